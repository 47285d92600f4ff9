package ice.commands;

import ice.clientAPI.MessageQueue;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * Encapsulates the Data WritePoint command.
 * The Data WritePoint command is an ICE command to write
 * a point to a data handler.
 * 
 * 
 */

public class DataWritePointCommand extends QueuedCommand {
    

	/**
	 * Possible error types generated from parsing ICE response
	 * Only one error type available from ICE for this command. 
	 */
	public enum ErrorType {
        UNKNOWN
	}
	
	protected ErrorType errorType;  // Contains the error type after the response has been parsed

	/**
	 * The command takes no arguments, so the string is always exactly "DATA WRITEPOINT".
	 */
	private static final String command = "DATA WRITEPOINT";
	
	public DataWritePointCommand()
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
		
		// Filters the shared error queue down to messages carrying this command's ID.
		MessageQueue<String> commandErrorQueue = errorQueue.getMessagesForAbsCommandId(this.getCommandId());
		
		if (commandErrorQueue.size() > 0) {
			// The first error is removed and kept as the response; later errors for the same ID
			// are left queued.
			String firstErrorString = commandErrorQueue.remove();
			setResponseString(firstErrorString);
			
			// Determine and set the error type
			errorType = ErrorType.UNKNOWN;
			
			setError(true);
			setSuccess(false);
		}
		else {
			// An empty queue for this ID counts as success.
			setSuccess(true);
			setError(false);
		}
		
	}
	

	
}
