package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * Encapsulates the Device Components command.
 * The Device Components command is an ICE command to query
 * a device component from a server on a host.
 * 
 * 
 */

public class DeviceComponentsCommand extends ImmediateCommand {
    
	private static final String command = "DEVICE COMPONENTS ";
	private String deviceName = null;
	/**
	 * Null until a response containing "=" or a newline is parsed, so getParsedResponse can return
	 * null.
	 */
	private String[] responseValues;
	

	/**
	 * Creates an object with empty values.
	 * To create the command string, generate
	 * command string must be called at some point.
	 * 
	 * @throws NoClientAPIInstanceException
	 */
	public DeviceComponentsCommand()
		throws NoClientAPIInstanceException {
		
	}
	
	/**
	 * This constructor generates the command string.
	 * 
	 * @param deviceName Name of device required for creating command
	 * @throws NoClientAPIInstanceException
	 */
	public DeviceComponentsCommand(String deviceName) 
		throws NoClientAPIInstanceException { 
		
		super(command + "" + deviceName);
		this.deviceName = deviceName;
		generateCommandString();
	}

	/**
	 * This constructor uses the given ClientAPI reference.
	 * 
	 * @param deviceName Device name of required
	 * @param clientApiRef
	 */
	public DeviceComponentsCommand(String deviceName, ClientAPI clientApiRef) { 
		
		super(command + "" + deviceName, clientApiRef);
		this.deviceName = deviceName;
		generateCommandString();
	}
	

	/**
	 * Creates the command in text form.
	 * 
	 * @return the command in text form.
	 */
	public synchronized String generateCommandString() {
		setCommandString(command + "" + deviceName);
		return (command + "" + deviceName);
	}

	/**
	 * Parses the string which has been passed back
	 */
	protected synchronized void parseSynchronousResponse() {
		try {
			String response = this.getResponse();
			
			// Newlines become "=" so that line breaks and key=value pairs split on the same
			// delimiter; "a=1\nb=2" gives ["a", "1", "b", "2"].
			response = response.replace("\n", "=");
			// check to see if there is a return
			if (response.contains("=")) {
				String delims =  "=";
				this.responseValues = response.split(delims);
			}
		} catch (Exception e) {
			// Any exception is only printed; the success and error flags are not changed here.
			e.printStackTrace();
		}
	}
	
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		generateCommandString();
	}
	
	public String getImmediateCommandString() {
		// Not using getCommandString() as this could get out of sync
		return command + "" + deviceName;
	}
	
	/**
	 * Returns the parsed response.
	 * 
	 * @return array of Strings which have been parsed from the response
	 */
	public String[] getParsedResponse() {
		return this.responseValues;
	}

	

}
