/*
 * Sends "Device SetProperty <device> <property> <value>" through the command queue and checks that
 * the server echoes "<property> set to <value>". The echo is checked only when
 * parseOneLineResponse returns true. A mismatch sets the error flag, clears success and sets
 * errorType to UNKNOWN, the enum's only value. The setters do not rebuild the command string, so
 * generateCommandString must be called again before the command is reissued.
 */
package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

public class DeviceSetPropertyCommand extends QueuedCommand {
	private enum ErrorType{UNKNOWN};
	private static String command = "Device SetProperty";
	
	protected ErrorType errorType = ErrorType.UNKNOWN;
	
	protected String deviceName;
	protected String propertyName;
	protected String propertyValueString;

	public DeviceSetPropertyCommand() throws NoClientAPIInstanceException{
		super();
	}

	public DeviceSetPropertyCommand(String deviceName, String propertyName, String propertyValueString, ClientAPI clientApiRef) {
		// Passes an empty command because the real string is built from fields that are only set
		// on the following lines.
		super("", clientApiRef);
		this.deviceName = deviceName;
		this.propertyName = propertyName;
		this.propertyValueString = propertyValueString;
		this.generateCommandString();
	}

	public DeviceSetPropertyCommand(
		String deviceName, String propertyName, String propertyValueString) throws NoClientAPIInstanceException{
		this.deviceName = deviceName;
		this.propertyName = propertyName;
		this.propertyValueString = propertyValueString;
		generateCommandString();
	}

	@Override
	synchronized public String generateCommandString() {
		this.setCommandString(command + " " + deviceName + " " + propertyName + " " + propertyValueString);
		return this.getCommandString();
	}

	@Override
	protected void parseSynchronousResponse(){
		// When parseOneLineResponse returns false, the flags it set stand and the echo is not
		// compared.
		if(this.parseOneLineResponse()){
			String response = getResponse();
			// For property "mode" with value "Auto", the expected echo is "mode set to Auto", and
			// a reply of "MODE SET TO auto" passes because case is ignored. Any extra whitespace
			// makes the comparison fail.
			String expectedResponse = 
					propertyName + " set to " + propertyValueString;
			if(response.compareToIgnoreCase(expectedResponse) != 0){
				this.setError(true);
				this.setSuccess(false);
				errorType = ErrorType.UNKNOWN;
				return;
			}
		}
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValueString() {
		return propertyValueString;
	}

	/**
	 * The command string keeps the old value until generateCommandString is called.
	 */
	public void setPropertyValueString(String propertyValueString) {
		this.propertyValueString = propertyValueString;
	}
}
