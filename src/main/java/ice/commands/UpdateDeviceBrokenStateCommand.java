package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * The command form is "UPDATEDEVICEBROKENSTATE <device>".
 */
public class UpdateDeviceBrokenStateCommand extends ImmediateCommand {
	private static final String command = "UPDATEDEVICEBROKENSTATE";
	private String deviceName = null;

	/**
	 * Default constructor. Calls super class default constructor
	 * @throws NoClientAPIInstanceException 
	 */
	public UpdateDeviceBrokenStateCommand() throws NoClientAPIInstanceException {
		super();
	}

	/**
	 * Full argument constructor. This uses the deprecated getInstance() method to receive a ClientAPI instance.
	 * @param deviceName The name of the device
	 * @throws NoClientAPIInstanceException 
	 */
	public UpdateDeviceBrokenStateCommand(String deviceName) throws NoClientAPIInstanceException {
		super(command + " " + deviceName);
		this.deviceName = deviceName;
		// This rebuilds the same text passed to super, so the stored command string matches the
		// field.
		generateCommandString();
	}

	/**
	 * Full argument constructor.
	 * @param deviceName The name of the device
	 * @param clientApiRef An instance of the ClientAPI class that clients must use to execute commands
	 */
	public UpdateDeviceBrokenStateCommand(String deviceName, ClientAPI clientApiRef) {
		super(command + " " + deviceName, clientApiRef);
		this.deviceName = deviceName;
		generateCommandString();
	}

	/**
	 * Generates the command string and returns it using the passed-in information.
	 * @return String
	 */
	public synchronized String generateCommandString() {
		String cmd = command + " " + deviceName;
		setCommandString(cmd);
		return cmd;
	}

	/**
	 * Handles basic pass-fail response for this command.
	 */
	protected synchronized void parseSynchronousResponse() {
		String response = getResponse();
		// The expected reply ends with a period. The device name must still be the one that was
		// sent.
		String expectedResponse = "The broken state of device " + deviceName + " is being updated.";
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
		// This rebuilds the command string so the next send uses the new device name.
		generateCommandString();
	}

	/**
	 * Returns the command string for immediate execution.
	 * @return String
	 */
	public String getImmediateCommandString() {
		return command + " " + deviceName;
	}

}
