package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * The <code>TransferCommand</code> is an implementation of an 
 * <code>ImmediateCommand</code>. It contains methods for executing
 * Ice Transfer command.
 */
public class TransferCommand extends ImmediateCommand {
	protected static final String BASE_COMMAND_STRING = "Transfer ";
	protected static final String VALID_BEGINING = "File ";
	protected static final String VALID_ENDING = " transfered";
	private String magicWord = null;
	private String fileName = null;
	private String contents = null;
	private String result = "";

	/**
	 * Full argument constructor. This uses the deprecated getInstance() method to receive a ClientAPI instance.
	 * @param magicWord magic word associated.
	 * @param fileName file name associated associated
	 * @param contents associated.
	 * @throws NoClientAPIInstanceException 
	 */
	public TransferCommand(String magicWord, String fileName, String contents) throws NoClientAPIInstanceException {
		// These constructors only store fields. The command string is set only when
		// generateCommandString runs.
		this.magicWord = magicWord;
		this.fileName = fileName;
		this.contents = contents;
	}

	/**
	 * Full argument constructor.
	 * @param magicWord magic word associated.
	 * @param fileName file name associated associated
	 * @param contents associated.
	 * @param clientApiRef An instance of the ClientAPI class that clients use to communicate with and execute commands via ICE
	 * @throws NoClientAPIInstanceException 
	 */
	public TransferCommand(String magicWord, String fileName, String contents, ClientAPI clientApiRef) throws NoClientAPIInstanceException {
		super(clientApiRef);
		this.magicWord = magicWord;
		this.fileName = fileName;
		this.contents = contents;
	}

	/**
	 * Default constructor.
	 * @throws NoClientAPIInstanceException 
	 */
	protected TransferCommand() throws NoClientAPIInstanceException {
		super();
	}

	/**
	 * Reference constructor. Passes a parameter to the super constructor
	 * @param clientApiRef An instance of the ClientAPI class that clients use to communicate with and execute commands via ICE
	 */
	protected TransferCommand(ClientAPI clientApiRef) {
		super(clientApiRef);
	}

	/**
	 * Full argument constructor.
	 * @param command The Ice transfer command string
	 * @param clientApiRef An instance of the ClientAPI class that clients use to communicate with and execute commands via ICE
	 */
	protected TransferCommand(String command, ClientAPI clientApiRef) {
		super(command, clientApiRef);
	}

	/**
	 * Full argument constructor. This uses the deprecated getInstance() method to receive a ClientAPI instance.
	 * @param command The Ice transfer command string
	 * @throws NoClientAPIInstanceException 
	 */
	protected TransferCommand(String command) throws NoClientAPIInstanceException {
		super(command);
	}

	/* (non-Javadoc)
	 * @see ice.clientAPI.commandAPI.Command#generateCommandString()
	 */
	public synchronized String generateCommandString() {
		// prepend magicWord
		String commandString = BASE_COMMAND_STRING;
		// A null or empty magic word is left out. ("mw", "a.txt", "xyz") gives "Transfer mw:a.txt
		// xyz", and ("", "a.txt", "xyz") gives "Transfer a.txt xyz".
		if (magicWord != null && !magicWord.equals("")) {
			commandString += magicWord + ":";
		}
		// append fileName
		commandString += fileName;
		// append contents of file
		commandString += " " + contents;
		// A null fileName or null contents appears as the text "null" in the command.
		setCommandString(commandString);
		return commandString;
	}

	/**
	 * After the command is executed the response is parsed to retrieve information
	 * pertaining to the success or failure of the execution of this command.
	 */
	protected synchronized void parseSynchronousResponse() {
		// command was accepted, parse the response
		String response = getResponse();
		// The response is trimmed before checking, so surrounding whitespace does not affect the
		// result. A null response throws at the trim.
		String limits = null;
		// clear out leading and trailing spaces
		response = response.trim();

		// check for valid response
		boolean success = response.startsWith(VALID_BEGINING);
		// If the response from ICE begins like a valid transfer response
		if (success) {
			// A valid reply must both start with "File " and end with " transfered", for example
			// "File a.txt transfered".
			success = response.endsWith(VALID_ENDING);
			if (!success) {
				setSuccess(false);
				setError(true);
			} else {
				setSuccess(true);
				setError(false);
			}
		} else {
			// the response did not indicate a valid transfer command
			setSuccess(false);
			setError(true);
		}
	}

	/**
	 * Returns the command result.
	 * @return String
	 */
	public String getResult() {
		// This starts as an empty string.
		return this.result;
	}
}
