package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * 
 * This is a queued scan run command for the Ice XML Queue.
 * <p>
 * A queued command is used as an XML element in the queue.In order to be successfully parsed by the Ice
 * application it must have a specific command string that it creates within itself. The command string can be
 * generated but this can have a negtive impact on performance due to the resource demand it requires. Therefore it is
 * suggested that the command string be created once and then set.
 */
public class ScanRunCommand extends QueuedCommand {
	/**
	 * The trailing space lets the scan name be appended directly, so "a.scn" gives "SCAN RUNSCAN
	 * a.scn".
	 */
	private static final String command = "SCAN RUNSCAN ";
	private String scanName = null;
	/**
	 * Holds a copy of the ID taken at construction; setCommandID keeps it and the superclass ID in
	 * step.
	 */
	private long commandID = 0;

	/**
	 * Default constructor does nothing. To execute this command you must use a ClientAPI instance as the second
	 * parameter.
	 */
	public ScanRunCommand() throws NoClientAPIInstanceException {
	}

	/**
	 * Full argument constructor. Sets the scanFileName, returns the scan file name in the response and generates the
	 * commandString. This will use the deprecated getInstance() method to execute.
	 * 
	 * @param scanFileName
	 *            This a String scanFile
	 */
	public ScanRunCommand(String scanFileName) throws NoClientAPIInstanceException {
		// The superclass receives the full command text before the fields below are set. A null
		// scanFileName yields "SCAN RUNSCAN null".
		super(command + scanFileName);
		scanName = scanFileName;
		// This must run after super(...) so that it copies the ID the superclass assigned.
		commandID = getCommandId();
		generateCommandString();
	}

	/**
	 * Full argument constructor. Sets the scan file name, returns the scanFileName in the response and generates the
	 * commandString.
	 * 
	 * @param scanFileName
	 *            This a String scanFile
	 * @param clientApiRef
	 *            An instance of the ClientAPI class that clients use to communicate with and execute commands to Ice via
	 *            the API
	 */
	public ScanRunCommand(String scanFileName, ClientAPI clientApiRef) {
		super(command + scanFileName, clientApiRef);
		scanName = scanFileName;
		commandID = getCommandId();
		generateCommandString();
	}

	/*
	 * (non-Javadoc)
	 * @see ice.clientAPI.commandAPI.Command#generateCommandString()
	 */
	public synchronized String generateCommandString() {
		// This recomputes from the current scanName on each call, so a setter change reaches the
		// superclass command string.
		setCommandString(command + scanName);
		return (command + scanName);
	}

	/**
	 * Returns the scan file name to be executed.
	 * 
	 * @return
	 */
	public String getScanFileName() {
		return scanName;
	}

	/**
	 * Sets the scan file name and regenerates the command string.
	 * 
	 * @param scanFileName
	 */
	public void setScanFileName(String scanFileName) {
		this.scanName = scanFileName;
		generateCommandString();
	}

	/**
	 * Sets the commandID and regenerates the command string.
	 * 
	 * @param id
	 */
	public void setCommandID(long id) {
		this.commandID = id;
		// Both copies of the ID are updated so that this class and the superclass report the same
		// value.
		setCommandId(id);
		generateCommandString();
	}

	/**
	 * Returns the command string used in the queue.
	 * @return String
	 */
	public String getQueueCommandString() {
		// This is built from scanName on demand and does not read the stored command string.
		return command + scanName;
	}

}
