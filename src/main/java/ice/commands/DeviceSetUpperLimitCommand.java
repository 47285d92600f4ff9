package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

public class DeviceSetUpperLimitCommand extends ImmediateCommand {

	private static final String command = "DEVICE SETUPPERLIMIT ";

	private double upperLimit = 0;
	private String deviceName = null;

	/**
	 * Default constructor which skips the setCommandString call.
	 */
	public DeviceSetUpperLimitCommand() throws NoClientAPIInstanceException{
		super();
	}

	/**
	 * Constructor for generating a DeviceSetUpperLimitCommand.
	 * @param deviceName the device whose upper limit is set
	 * @param upperLimit the upper limit to set
	 */
	public DeviceSetUpperLimitCommand(String deviceName, double upperLimit) throws NoClientAPIInstanceException{

		// Double.toString formats the limit, so 12 is sent as "12.0" and 1.0E7 is sent in exponent
		// form.
		super(command + deviceName + " " + upperLimit);
		this.deviceName = deviceName;
		this.upperLimit = upperLimit;
		generateCommandString();
	}
	
	public DeviceSetUpperLimitCommand(String deviceName, double upperLimit, ClientAPI clientApiRef){

		super(command + deviceName + " " + upperLimit, clientApiRef);
		this.deviceName = deviceName;
		this.upperLimit = upperLimit;
		generateCommandString();
	}

	/* (non-Javadoc)
	 * @see ice.commands.ImmediateCommand#generateCommandString()
	 */
	@Override
	synchronized public String generateCommandString() {
		this.setCommandString(command + deviceName + " " + upperLimit);
		return command + deviceName + " " + upperLimit;
	}

	/* (non-Javadoc)
	 * @see ice.commands.ImmediateCommand#parseSynchronousResponse()
	 */
	@Override
	synchronized protected void parseSynchronousResponse() {
		//check to see if upper limit is valid number
		String upperLimitStr;
		int openBracketIndex;
		int closedBracketIndex;
		
		try{
			upperLimitStr = this.getResponse();
			
			//parse response to retreive only the upper limit value
			openBracketIndex = upperLimitStr.lastIndexOf("[") + 1;
			// If the reply has no ']', this is -1 and substring throws
			// StringIndexOutOfBoundsException, which is caught below and reported as a failure.
			closedBracketIndex = upperLimitStr.lastIndexOf("]");
			upperLimitStr = upperLimitStr.substring(openBracketIndex, closedBracketIndex);
			
			//test now to see if valid number
			Double.parseDouble(upperLimitStr);
			// Only the format is confirmed. upperLimit still holds the value that was sent.
			this.setSuccess(true);
			this.setError(false);
		}catch(StringIndexOutOfBoundsException noBrackets){
			this.setSuccess(false);
			this.setError(true);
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
	 * @return the upperlimit of the encoder
	 */
	public double getUpperLimit() {
		return upperLimit;
	}

	/**
	 * @param upperLimit the upperlimit to set for the encoder
	 */
	public void setUpperLimit(double upperLimit) {
		// Rebuilding keeps the command string in step with the new limit.
		this.upperLimit = upperLimit;
		this.generateCommandString();
	}
	
	public String getImmediateCommandString()
	{
		return command + deviceName + " " + upperLimit;
	}

}
