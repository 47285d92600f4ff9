package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * The <code>StackAddCommand</code> class is an <code>ImmediateCommand</code> meant
 * for executing <code>StackAdd</code> commands that are placed at the top of 
 * an ICE stack
 */
public class StackAddCommand extends ImmediateCommand {
	/**
	 * This holds the command with each double quote replaced by "&quot;", so "a \"b\"" becomes "a
	 * &quot;b&quot;".
	 */
	private String queueCommandString = null;
	private long commandID = 0;
	private static final String responseIDLabel = "(commandID=";

	/**
	 * Full argument constructor. This uses the deprecated getInstance() method to receive a ClientAPI instance.
	 * @param command The command that is placed at the top of an ICE stack
	 * @throws NoClientAPIInstanceException 
	 */
	public StackAddCommand(String command) throws NoClientAPIInstanceException {
		// Quotes are escaped before sending. A null command throws here.
		super("STACK ADD " + command.replace("\"", "&quot;"));
		queueCommandString = command.replace("\"", "&quot;");
	}

	/**
	 * Full argument constructor.
	 * @param command The command that is placed at the top of an ICE stack
	 * @param clientApiRef An instance of the ClientAPI class that clients use to communicate with and execute commands via ICE
	 */
	public StackAddCommand(String command, ClientAPI clientApiRef) {
		super("STACK ADD " + command.replace("\"", "&quot;"), clientApiRef);
		queueCommandString = command.replace("\"", "&quot;");

	}

	/**Generates the command string to be used for the queue, stack or immediate command
	 * @return String
	 */
	public synchronized String generateCommandString() {
		// Escaping again has no effect, because "&quot;" contains no double quote. The escaped
		// command is then wrapped in literal quotes.
		String cmd = "STACK ADD \"" + queueCommandString.replace("\"", "&quot;") + "\"";
		setCommandString(cmd);
		return cmd;
	}

	/**
	 * After the command is executed the response is parsed to retrieve information
	 * pertaining to the success or failure of the execution of this command.
	 */
	protected synchronized void parseSynchronousResponse() {
		if (getResponse().startsWith("Queued")) {
			// This needs "(commandID=" followed later by ")"; for example, "Queued (commandID=42)"
			// yields 42. Without both, substring or Long.valueOf throws.
			setCommandID(Long.valueOf(getResponse().substring(getResponse().indexOf(responseIDLabel) + responseIDLabel.length(), getResponse().indexOf(")",
							getResponse().indexOf(responseIDLabel)))));
			// The response counts as success only when the parsed ID is positive. An ID of 0 or
			// below is a failure without an error flag.
			setSuccess(getCommandID() > 0);
			setError(false);

		} else {
			setSuccess(false);
			setError(true);
		}
	}

	/**
	 * Gets the command string used for this command
	 * @return String
	 */
	public String getQueueCommandString() {
		return queueCommandString;
	}

	/**
	 * Sets the command string used for this command
	 * @param queueCommandString
	 */
	void setQueueCommandString(String queueCommandString) {
		this.queueCommandString = queueCommandString.replace("\"", "&quot;");
		generateCommandString();
	}

	/**
	 * Sets the command id for this queued command
	 * @param id
	 */
	protected void setCommandID(long id) {
		this.commandID = id;
	}

	/**
	 * Gets the command id for the queued command associated with this immediate command
	 * @return long
	 */
	public long getCommandID() {
		return commandID;
	}
}
