package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * The <code>StackContainsIDCommand</code> is an implementation of an 
 * <code>ImmediateCommand</code>. It contains methods for executing
 * Ice Stack command contain ID.
 */
public class StackContainsIDCommand extends ImmediateCommand {
	/**
	 * The trailing space lets the ID be appended directly, so 7 gives "STACK CONTAINSID 7".
	 */
	private static final String command = "STACK CONTAINSID ";
	private long stackID = 0;

	/**
	 * Default constructor. Calls super class default constructor
	 * @throws NoClientAPIInstanceException 
	 */
	public StackContainsIDCommand() throws NoClientAPIInstanceException {
		super();
	}

	/**
	 * Full argument constructor. This uses the deprecated getInstance() method to receive a ClientAPI instance.
	 * @param stackID The unique stack ID
	 * @throws NoClientAPIInstanceException 
	 */
	public StackContainsIDCommand(long stackID) throws NoClientAPIInstanceException {
		super(command + stackID);
		this.stackID = stackID;
		generateCommandString();
	}

	/**
	 * Full argument constructor.
	 * @param stackID The unique stack ID
	 * @param clientApiRef An instance of the ClientAPI class that clients use to communicate with and execute commands via ICE
	 */
	public StackContainsIDCommand(long stackID, ClientAPI clientApiRef) {

		super(command + stackID, clientApiRef);
		this.stackID = stackID;
		generateCommandString();
	}

	/* (non-Javadoc)
	 * @see ice.clientAPI.commandAPI.Command#generateCommandString()
	 */
	public synchronized String generateCommandString() {
		setCommandString(command + stackID);
		return (command + stackID);
	}

	/**
	 * After the command is executed the response is parsed to retrieve information
	 * pertaining to the success or failure of the execution of this command.
	 */
	protected synchronized void parseSynchronousResponse() {
		String response = getResponse();
		// "False" is checked first, so a reply containing both words counts as false. On this path
		// the error flag is left unchanged.
		if (response.contains("False")) {
			setSuccess(false);
		} else if (response.contains("True")) {
			setSuccess(true);
			setError(false);
		}
	}

	/**
	 * Return the command's stack ID
	 * @return
	 */
	public long getStackID() {
		return stackID;
	}

	/**
	 * Set the command's stack ID
	 * @param stackID
	 */
	public void setStackID(long stackID) {
		this.stackID = stackID;
		// This rebuilds the command string so the next send uses the new ID.
		generateCommandString();
	}

	/**
	 * Returns the command string for immediate execution.
	 * @return String
	 */
	public String getImmediateCommandString() {
		return command + stackID;
	}

}
