package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * Get the reading of a device, note that this command bypasses the command queue. 
 *  
 */
public class DeviceReadCommand extends ImmediateCommand{
	
	/**
	 * The trailing space separates the command from the device name.
	 */
	private static final String command = "DEVICE READ ";
	private String deviceName = null;
	
	/**
	 * Default constructor which skips the setCommandString call.
	 */
	public DeviceReadCommand() throws NoClientAPIInstanceException{
		super();
	}
	
	/**
	 * Constructor for generating a DeviceReadCommand.
	 * @param deviceName the device to read
	 */
	public DeviceReadCommand(String deviceName) throws NoClientAPIInstanceException{
		
		super(command + deviceName);
		this.deviceName = deviceName;
		generateCommandString();
	}
	
	//as above but with an explicit clientAPI
	public DeviceReadCommand(String deviceName, ClientAPI clientApiRef){
		
		super(command + deviceName, clientApiRef);
		this.deviceName = deviceName;
		generateCommandString();
	}

	/* (non-Javadoc)
	 * @see ice.commands.ImmediateCommand#generateCommandString()
	 */
	@Override
	synchronized public String generateCommandString() {
		this.setCommandString(command + deviceName);
		return command + deviceName;
	}

	/* (non-Javadoc)
	 * @see ice.commands.ImmediateCommand#parseSynchronousResponse()
	 */
	@Override
	synchronized protected void parseSynchronousResponse() {
	
		//check that the response is a number
		try{
			// The value is only checked, not stored, so callers read the raw reply through
			// getResponse. parseDouble ignores surrounding whitespace and accepts forms such as
			// "1e3" and "NaN". A null reply throws NullPointerException, which is not caught here.
			Double.parseDouble(this.getResponse());
			this.setSuccess(true);
			this.setError(false);
		}catch(NumberFormatException notDouble){
			this.setSuccess(false);
			this.setError(true);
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

}
