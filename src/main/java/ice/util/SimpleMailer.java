package ice.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Lazily created single instance that sends plain-text mail over SMTP. The server is taken from
 * the system properties mail.smtp.host (default localhost) and mail.smtp.port (default 25).
 */
public class SimpleMailer {
	private static SimpleMailer reference = null;

	private static final String HOST_KEY = "mail.smtp.host";
	private static final String PORT_KEY = "mail.smtp.port";

	private SimpleMailer() {
	}

	public static synchronized SimpleMailer getReference() {
		if (reference == null) {
			reference = new SimpleMailer();
		}
		return reference;
	}

	/**
	 * Sends one message.
	 *
	 * @param to one address, or several separated by commas
	 * @throws MessagingException if an address is malformed or the server refuses or cannot be
	 *         reached
	 */
	public void mail(String to, String from, String subject, String body) throws MessagingException {
		// The settings are read on every call, so a changed property applies to the next mail.
		Properties properties = new Properties();
		properties.setProperty(HOST_KEY, System.getProperty(HOST_KEY, "localhost"));
		properties.setProperty(PORT_KEY, System.getProperty(PORT_KEY, "25"));
		Session session = Session.getInstance(properties);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject);
		message.setText(body);
		Transport.send(message);
	}
}
