package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * The command form is "SETINTERFACERESETBROKENSTATE <device> <state>", separated by single spaces.
 */
public class SetInterfaceResetBrokenStateCommand extends ImmediateCommand {
	private static final String command = "SETINTERFACERESETBROKENSTATE";
	private int state = 0;
	private String deviceName = null;

	/**
	 * Default constructor. Calls super class default constructor
	 * @throws NoClientAPIInstanceException 
	 */
	public SetInterfaceResetBrokenStateCommand() throws NoClientAPIInstanceException {
		super();
	}

	/**
	 * Full argument constructor. This uses the deprecated getInstance() method to receive a ClientAPI instance.
	 * @param deviceName The name of the device
	 * @param state The state
	 * @throws NoClientAPIInstanceException 
	 */
	public SetInterfaceResetBrokenStateCommand(String deviceName, int state) throws NoClientAPIInstanceException {
		super(command + " " + deviceName + " " + state);
		this.deviceName = deviceName;
		this.state = state;
		// This rebuilds the same text passed to super, so the stored command string matches the
		// fields.
		generateCommandString();
	}

	/**
	 * Full argument constructor.
	 * @param deviceName The name of the device
	 * @param state The state
	 * @param clientApiRef An instance of the ClientAPI class that clients must use to execute commands
	 */
	public SetInterfaceResetBrokenStateCommand(String deviceName, int state, ClientAPI clientApiRef) {
		super(command + " " + deviceName + " " + state, clientApiRef);
		this.deviceName = deviceName;
		this.state = state;
		generateCommandString();
	}

	/**
	 * Generates the command string and returns it using the passed-in information.
	 * @return String
	 */
	public synchronized String generateCommandString() {
		String cmd = command + " " + deviceName + " " + state;
		setCommandString(cmd);
		return cmd;
	}

	/**
	 * Handles basic pass-fail response for this command.
	 */
	protected synchronized void parseSynchronousResponse() {
		String response = getResponse();
		// Only the device name is part of the expected reply, not the state. The name must still
		// match the one sent.
		String expectedResponse = "The interface reset broken state of device " + deviceName + " has been set";
		// The comparison is exact, so differences in case or whitespace count as failure. A null
		// response throws here.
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
	 * Gets the state
	 * @return int
	 */
	public int getState() {
		return state;
	}

	/**
	 * Sets the state
	 * @param state
	 */
	public void setState(int state) {
		this.state = state;
		// A change of state rebuilds the command string at once.
		generateCommandString();
	}

	/**
	 * Returns the command string for immediate execution.
	 * @return String
	 */
	public String getImmediateCommandString() {
		return command + " " + deviceName + " " + state;
	}

}
