package ice.commands;

import ice.clientAPI.MessageQueue;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * Encapsulates the Data Init command.
 * The Data Init command is an ICE command to write
 * an initialization string to a data handler.
 * 
 * 
 */

public class DataInitCommand extends QueuedCommand {
    
	/**
	 * Possible error types generated from parsing ICE response
	 * Only one error type available from ICE for this command. 
	 */
	public enum ErrorType {
        UNKNOWN
	}
	
	/**
	 * Stays null until a parse finds an error queued for this command.
	 */
	protected ErrorType errorType;  // Contains the error type after the response has been parsed

	private static final String command = "DATA INIT";
	
	/**
	 * This constructor creates the object so all important variables
	 * are null. It is only valid to use this constructor when attributes
	 * have been set manually.
	 * 
	 * @throws NoClientAPIInstanceException
	 */
	public DataInitCommand()
	throws NoClientAPIInstanceException {
		
	}
	
	/**
	 * Creates the command in text form.
	 * 
	 * @return the command
	 */
	public synchronized String generateCommandString() {
		setCommandString(command);
		return (command);
	}


	/**
	 * Parses the response of the command.
	 */
	protected synchronized void parseSynchronousResponse() {
		
		MessageQueue<String> errorQueue = getErrorMessageQueue();
		
		// Only errors filed under this command's ID count; errors for other commands stay in the
		// shared queue.
		MessageQueue<String> commandErrorQueue = errorQueue.getMessagesForAbsCommandId(this.getCommandId());
		
		if (commandErrorQueue.size() > 0) {
			// Only the first error becomes the response; it is removed so a later parse will not
			// see it again, and any further errors stay queued.
			String firstErrorString = commandErrorQueue.remove();
			setResponseString(firstErrorString);
			
			// Determine and set the error type
			errorType = ErrorType.UNKNOWN;
			
			setError(true);
			setSuccess(false);
		}
		else {
			// No queued error for this ID is taken as success.
			setSuccess(true);
			setError(false);
		}
		
	}
	

	
}
