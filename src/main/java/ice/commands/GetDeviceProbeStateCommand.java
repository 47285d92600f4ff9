package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * Class for issuing a getdeviceprobestate  command to the server.
 *
 */
public class GetDeviceProbeStateCommand extends ImmediateCommand{
	
	private static final String command = "GETDEVICEPROBESTATE";
	private String deviceName = null;
	private int state = 0;	//can be 0 or 1  0 for false 1 for true
	
	/**
	 * Default constructor which skips the setCommandString call.
	 */
	public GetDeviceProbeStateCommand() throws NoClientAPIInstanceException{
		super();
	}
	
	/**
	 * Constructor for generating a GetDeviceProbeStateCommand.
	 * @param deviceName is a string indicating the device or group of devices
	 * for which the probe state is wanted.
	 * @throws NoClientAPIInstanceException 
	 */
	public GetDeviceProbeStateCommand(String deviceName) throws NoClientAPIInstanceException{
		
		// The space separates the command from the device name.
		super(command + " " + deviceName);
		this.deviceName = deviceName;
		generateCommandString();		
	}
	
	//as above but with an explicit clientAPI
	public GetDeviceProbeStateCommand(String deviceName, ClientAPI clientApiRef){
		
		super(command + " " + deviceName, clientApiRef);
		this.deviceName = deviceName;
		generateCommandString();		
	}

	/* (non-Javadoc)
	 * @see ice.commands.ImmediateCommand#generateCommandString()
	 */
	@Override
	synchronized public String generateCommandString() {
		this.setCommandString(command + " " + deviceName);
		return command + " " + deviceName;
	}

	/* (non-Javadoc)
	 * @see ice.commands.ImmediateCommand#parseSynchronousResponse()
	 */
	@Override
	synchronized protected void parseSynchronousResponse() {
	
		//the response must be 0 or 1
		String response = this.getResponse();
		
		try{
			// parseInt does not trim, so " 1" fails. "+1" is accepted.
			state = Integer.parseInt(response);
			if(state >= 0 && state <= 1){
				this.setSuccess(true);
				this.setError(false);
			}
			else {
				// State is reset to 0 on every failure, so getState only returns 0 or 1.
				state = 0;
				this.setSuccess(false);
				this.setError(true);
			}
		}catch(NumberFormatException notInteger){
			state = 0;
			this.setSuccess(false);
			this.setError(true);
		}
	}

	/**
	 * @return the state of the device
	 */
	public int getState() {
		return state;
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
		this.generateCommandString();
	}
	
	public String getImmediateCommandString()
	{
		return command + " " + deviceName;
	}

}
