package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * The command form is "SETDEVICELOCKID <device> <lockID>". The lock ID defaults to the string "0".
 */
public class SetDeviceLockIDCommand extends ImmediateCommand {
	private static final String command = "SETDEVICELOCKID";
	private String lockID = "0";
	private String deviceName = null;

	/**
	 * Default constructor. Calls super class default constructor
	 * @throws NoClientAPIInstanceException 
	 */
	public SetDeviceLockIDCommand() throws NoClientAPIInstanceException {
		super();
	}

	/**
	 * Full argument constructor. This uses the deprecated getInstance() method to receive a ClientAPI instance.
	 * @param deviceName The name of the device
	 * @param lockID The lockID
	 * @throws NoClientAPIInstanceException 
	 */
	public SetDeviceLockIDCommand(String deviceName, String lockID) throws NoClientAPIInstanceException {
		super(command + " " + deviceName + " " + lockID);
		this.deviceName = deviceName;
		this.lockID = lockID;
		// This rebuilds the same text passed to super, so the stored command string matches the
		// fields.
		generateCommandString();
	}

	/**
	 * Full argument constructor.
	 * @param deviceName The name of the device
	 * @param lockID The lockID
	 * @param clientApiRef An instance of the ClientAPI class that clients must use to execute commands
	 */
	public SetDeviceLockIDCommand(String deviceName, String lockID, ClientAPI clientApiRef) {
		super(command + " " + deviceName + " " + lockID, clientApiRef);
		this.deviceName = deviceName;
		this.lockID = lockID;
		generateCommandString();
	}

	/**
	 * Generates the command string and returns it using the passed-in information.
	 * @return String
	 */
	public synchronized String generateCommandString() {
		String cmd = command + " " + deviceName + " " + lockID;
		setCommandString(cmd);
		return cmd;
	}

	/**
	 * Handles basic pass-fail response for this command.
	 */
	protected synchronized void parseSynchronousResponse() {
		String response = getResponse();
		// Both the device name and the lock ID appear in the expected reply. Changing either after
		// sending makes a correct reply fail.
		String expectedResponse = "Set lockID of device " + deviceName + " to " + lockID;
		// The comparison is exact and case sensitive. A null response throws here.
		if (response.equals(expectedResponse)) {
			setSuccess(true);
			setError(false);
		} else {
			setSuccess(false);
			setError(true);
		}
	}

	/**
	 * Gets the deviceName
	 * @return String
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Sets the deviceName
	 * @param deviceName
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		generateCommandString();
	}

	/**
	 * Gets the lockID
	 * @return String
	 */
	public String getLockID() {
		return lockID;
	}

	/**
	 * Sets the lockID
	 * @param lockID
	 */
	public void setLockID(String lockID) {
		this.lockID = lockID;
		// This rebuilds the command string so the next send uses the new lock ID.
		generateCommandString();
	}

	/**
	 * Returns the command string for immediate execution.
	 * @return String
	 */
	public String getImmediateCommandString() {
		return command + " " + deviceName + " " + lockID;
	}

}
