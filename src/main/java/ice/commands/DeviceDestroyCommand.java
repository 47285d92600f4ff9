package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * Encapsulates the DEVICE DESTROY command.
 * The DEVICE DESTROY command is an ICE command to destroy a device.
 * 
 * 
 */

public class DeviceDestroyCommand extends QueuedCommand {
    
	private enum ErrorType {
        UNKNOWN
	}
	/**
	 * The server's reply is compared ignoring case, so the casing of this keyword does not matter
	 * for parsing.
	 */
	private static String command = "Device Destroy";
	protected ErrorType errorType = ErrorType.UNKNOWN;
	protected String deviceName;

	/**
	 * This constructor creates an object with default empty values.
	 * 
	 */
	public DeviceDestroyCommand()
		throws NoClientAPIInstanceException {
		
	}
	
	public DeviceDestroyCommand(String deviceName, ClientAPI clientApiRef) {
		
		// The empty string is replaced by the generated string below.
		super("", clientApiRef);
		
		this.deviceName = deviceName;
		generateCommandString();
	}
	
	/**
	 * This constructor calls generation methods to initialize the
	 * object.
	 * 
	 * @param deviceName
	 * @throws NoClientAPIInstanceException
	 */
	public DeviceDestroyCommand(String deviceName) 
		throws NoClientAPIInstanceException {
		
		this.deviceName = deviceName;
		generateCommandString();
	}

	/**
	 * Generates the command string for the command. 
	 * 
	 * @return the command string
	 */
	public synchronized String generateCommandString() {
		// Example: deviceName "m1" gives "Device Destroy m1".
		setCommandString(command  + " " + deviceName);
		return (getCommandString());
	}
	
	protected void parseSynchronousResponse() {
        
		if (parseOneLineResponse()) { // Gets the response string
			String response = getResponse();
			String expectedResponse = "Called Destroy for device [" + deviceName + "]";
			
			// The whole response must equal the expected text ignoring case; any extra text makes
			// it an error. Only a mismatch changes the flags here.
			if (response.compareToIgnoreCase(expectedResponse) != 0) {
				 this.setError(true);
				 this.setSuccess(false);
			}
		
		}
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		// Does not regenerate the string; runSynchronous rebuilds it before issuing.
		this.deviceName = deviceName;
	}

}
