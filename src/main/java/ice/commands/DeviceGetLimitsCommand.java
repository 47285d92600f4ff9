package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * Encapsulates the Device GetLimits command.
 * The Device GetLimits command is an ICE command to query
 * a device limits from a server on a host.
 * 
 *
 */

public class DeviceGetLimitsCommand extends ImmediateCommand {
    

	private static final String command = "DEVICE GETLIMITS ";
	
	private String deviceName = null;
	
	public DeviceGetLimitsCommand()
		throws NoClientAPIInstanceException {
		

	}
	
	
	public DeviceGetLimitsCommand(String deviceName) 
		throws NoClientAPIInstanceException { 
		
		super(command + "" + deviceName);
		this.deviceName = deviceName;
		generateCommandString();
	}

	
	public DeviceGetLimitsCommand(String deviceName, ClientAPI clientApiRef) { 
		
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

	

	protected synchronized void parseSynchronousResponse() {
		try {
			String response = this.getResponse();
			
			String lowerLimitStr = null, upperLimitStr = null, limits = null;
			int charSpaceIndex = 0;
			double lowerLimitDbl = 0.0, upperLimitDbl = 0.0;
			
			response = response.trim();
			// Drops the first word of the response; the rest must hold the two limits. For "m1
			// -10.5 20" this leaves "-10.5" and "20".
			limits = response.substring(response.indexOf(" "));
			// Now split the string into two!
			limits = limits.trim();
			charSpaceIndex = limits.indexOf(" ");
			lowerLimitStr = limits.substring(0, charSpaceIndex);
			// The upper part starts at the space and is trimmed next; anything after a further
			// space stays in it and makes parsing fail.
			upperLimitStr = limits.substring(charSpaceIndex, limits.length());
			upperLimitStr = upperLimitStr.trim();
			
			// Both values must parse as doubles for success; they are not stored, so only the
			// flags show the outcome.
			lowerLimitDbl = Double.parseDouble(lowerLimitStr);
			upperLimitDbl = Double.parseDouble(upperLimitStr);
			setSuccess(true);
			setError(false);
		} catch (NumberFormatException notDouble) {
			setSuccess(false);
			setError(true);
		} catch (StringIndexOutOfBoundsException noSpace) {
			setSuccess(false);
			setError(true);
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


}
