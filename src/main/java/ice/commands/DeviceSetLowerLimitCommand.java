package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

public class DeviceSetLowerLimitCommand extends ImmediateCommand {

	private static final String command = "DEVICE SETLOWERLIMIT ";

	private double lowerLimit = 0;
	private String deviceName = null;

	public DeviceSetLowerLimitCommand() throws NoClientAPIInstanceException{
		super();
	}

	public DeviceSetLowerLimitCommand(String deviceName, double lowerLimit) throws NoClientAPIInstanceException{

		// The double is appended through Double.toString, so 5 is sent as "5.0" and 0.0001 as
		// "1.0E-4".
		super(command + deviceName + " " + lowerLimit);
		this.deviceName = deviceName;
		this.lowerLimit = lowerLimit;
		generateCommandString();
	}

	public DeviceSetLowerLimitCommand(String deviceName, double lowerLimit, ClientAPI clientApiRef){

		super(command + deviceName + " " + lowerLimit, clientApiRef);
		this.deviceName = deviceName;
		this.lowerLimit = lowerLimit;
		generateCommandString();
	}

	/* (non-Javadoc)
	 * @see ice.commands.ImmediateCommand#generateCommandString()
	 */
	@Override
	synchronized public String generateCommandString() {
		this.setCommandString(command + deviceName + " " + lowerLimit);
		return command + deviceName + " " + lowerLimit;
	}

	/* (non-Javadoc)
	 * @see ice.commands.ImmediateCommand#parseSynchronousResponse()
	 */
	@Override
	synchronized protected void parseSynchronousResponse() {
		//check to see if lower limit is valid number
		String lowerLimitStr;
		int openBracketIndex;
		int closedBracketIndex;
		
		try{
			lowerLimitStr = this.getResponse();
			
			//parse response to retreive only the lower limit value
			openBracketIndex = lowerLimitStr.lastIndexOf("[") + 1;
			// With no ']', or a ']' before the '[', the response is treated as not a number.
			closedBracketIndex = lowerLimitStr.lastIndexOf("]");
			if (closedBracketIndex < openBracketIndex) {
				throw new NumberFormatException(lowerLimitStr);
			}
			lowerLimitStr = lowerLimitStr.substring(openBracketIndex, closedBracketIndex);
			
			//test now to see if valid number
			Double.parseDouble(lowerLimitStr);
			// The returned number is only checked. lowerLimit keeps the requested value.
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
		this.generateCommandString();
	}

	/**
	 * @return the lowerlimit of the encoder
	 */
	public double getLowerlimit() {
		return lowerLimit;
	}

	/**
	 * @param lowerLimit the lowerlimit to set for the encoder
	 */
	public void setLowerLimit(double lowerLimit) {
		this.lowerLimit = lowerLimit;
		this.generateCommandString();
	}
	
	public String getImmediateCommandString()
	{
		return command + deviceName + " " + lowerLimit;
	}

}
