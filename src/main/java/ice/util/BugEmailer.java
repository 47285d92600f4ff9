/*
 * Mails a bug report. A single lazily created instance reads the recipient, sender and subject
 * from I18N once. emailBug then fills a localized message pattern with five report fields and
 * passes the result to SimpleMailer along with those three strings.
 */
package ice.util;

import java.text.MessageFormat;

import javax.mail.MessagingException;

public class BugEmailer {
	private static BugEmailer reference = null;
	
	/**
	 * The argument at index n fills placeholder {n} of the message pattern, so the fields map from
	 * 0 for the headline to 4 for the description.
	 */
	private static final int HEADLINE_INDEX = 0;
	private static final int SUBMITTER_EMAIL_INDEX = HEADLINE_INDEX+1;
	private static final int PRIORITY_INDEX = SUBMITTER_EMAIL_INDEX+1;
	private static final int INSTRUMENT_INDEX = PRIORITY_INDEX+1;
	private static final int DESCRIPTION_INDEX = INSTRUMENT_INDEX+1;
	
	private static final String MESSAGE_TO_KEY = "ice.utilBugEmailer.sentBugTo";
	private static final String MESSAGE_FROM_KEY = "ice.utilBugEmailer.bugFrom";
	private static final String MESSAGE_SUBJECT_KEY = "ice.utilBugEmailer.subject";
	private static final String MESSAGE_KEY = "ice.utilBugEmailer.message";
	
	String sentBugTo = null;
	String bugFrom = null;
	String subject = null;
	
	private BugEmailer() {
		init();
	}
	
	private void init() {
		sentBugTo = I18N.getString(MESSAGE_TO_KEY);
		bugFrom = I18N.getString(MESSAGE_FROM_KEY);
		subject = I18N.getString(MESSAGE_SUBJECT_KEY);
	}
	
	/**
	 * The instance is created on the first call, and later calls return that same instance.
	 */
	public static BugEmailer getReference() {
		if (reference == null) {
			reference = new BugEmailer();
		}
		
		return reference;
	}
	
	public void emailBug(String headline, String submitterEmail, String priority, String instrument, String description) throws MessagingException {
		String body = null;
		String[] messageArgs = new String[5];
		SimpleMailer simpleMailer = null;
		MessageFormat messageFormat = null;
		
    	try {
    		messageArgs[HEADLINE_INDEX] = headline;
    		messageArgs[SUBMITTER_EMAIL_INDEX] = submitterEmail;
    		messageArgs[PRIORITY_INDEX] = priority;
    		messageArgs[INSTRUMENT_INDEX] = instrument;
    		messageArgs[DESCRIPTION_INDEX] = description;
    		
    		body = I18N.getString(MESSAGE_KEY);
    		messageFormat = new MessageFormat(body);
    		// MessageFormat treats the String array as its argument list, so each entry replaces
    		// the placeholder with its index.
    		body = messageFormat.format(messageArgs);
    		
			simpleMailer = SimpleMailer.getReference();
			simpleMailer.mail(sentBugTo, bugFrom, subject, body);
			
		} catch (Throwable t) {
			throw t;
			
		} 
	}
}
