package ice.commands.exceptions;

import ice.commands.Command;
import ice.exceptions.ICEBaseException;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

/**
 * Exception to be thrown when executing a command throws an exception.
 * Clients should be able to inspect the exception to determine what command
 * threw the exception.  
 */
public class CommandException extends ICEBaseException {

	/**
	 * The message is held in this class's own field, so getMessage returns exactly the string
	 * given to the constructor, which may be null.
	 */
	protected String message =null;         //Error Message
	protected Command cmd=null;

	/**
	 * Constructor
	 * @param message Error Message
	 */
	public CommandException(Command cmd, String message, ICEListenerListExceptionBase e) {
		this.cmd = cmd;
		this.message = message;
	}

	/**
	 * Constructor
	 * @param message Error Message
	 */
	public CommandException(Command cmd, String message, ICEBaseException causingException) {
		this.cmd = cmd;
		this.message = message;
	}

	
	/**
	 * Returns the error message string of this throwable object.
	 * @return  the error message string of this <code>CommandException</code> object
	 * if it was created with an error string;
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Lets callers find out which command failed; null if the constructor was given null.
	 */
	public Command getCommand() {
		return cmd;
	}

	private static final long serialVersionUID = 1L;
}
