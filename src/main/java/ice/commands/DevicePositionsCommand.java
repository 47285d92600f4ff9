package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * Get the positions of a device.  This command bypasses the command queue.
 *
 */
public class DevicePositionsCommand extends ImmediateCommand{
	
	private static final String command = "DEVICE POSITIONS ";
	private String deviceName = null;
	/**
	 * Null until a bracketed reply has been parsed.
	 */
	private String[] responseValues; 
	
	/**
	 * Default constructor which skips the setCommandString call.
	 */
	public DevicePositionsCommand() throws NoClientAPIInstanceException{
		super();
	}
	
	/**
	 * Constructor for generating a DevicePositionsCommand.
	 * @param deviceName  deviceName is the identifier for the device whose positions
	 *                    are to be determined
	 */
	public DevicePositionsCommand(String deviceName) throws NoClientAPIInstanceException{
		
		super(command + deviceName);
		this.deviceName = deviceName;
		generateCommandString();
	}
	
	public DevicePositionsCommand(String deviceName, ClientAPI clientApiRef){
		
		super(command + deviceName, clientApiRef);
		this.deviceName = deviceName;
		generateCommandString();
	}

	@Override
	synchronized public String generateCommandString() {
		this.setCommandString(command + deviceName);
		return command + deviceName;
	}
	
	/**
	 * Splits a bracketed, comma separated response into its values.
	 */
	@Override
	synchronized protected void parseSynchronousResponse() {
		
		try{
			
			String responseString =  getResponse();
			
			// Only a bracketed reply is split. Otherwise responseValues keeps what it held before.
			// For example, "[1.0, 2.5]" gives {"1.0", " 2.5"}, with the space kept, and "[]" gives
			// one empty string.
			if(responseString.contains("[")){
				responseString = responseString.replace("[", "");
				responseString = responseString.replace("]", "");
				
				//set delimeter
				String delims = "[,]";
				
				//parse response vals into array
				responseValues = responseString.split(delims);
			}

		} catch (Exception e) {
			
		}
	}

	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @param deviceName the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		// Rebuilds the command string so that it follows the new name.
		this.generateCommandString();
	}
	
	public String getImmediateCommandString()
	{
		return command + deviceName;
	}
	
	/**
	 * Returns the internal array itself.
	 */
	public String[] getParsedResponse()
	{
		return responseValues;
	}

}
