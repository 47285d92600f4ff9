/*
 * Builds the DEVICE FIX text for one named device and, after an asynchronous run, marks success
 * only when the server reply echoes that command prefix.
 */
package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

public class DeviceFixCommand extends QueuedCommand {
    

	private static final String command = "DEVICE FIX ";
	private String deviceName = null;
	
	
	
	/**
	 * Leaves deviceName null, so the generated text reads "DEVICE FIX null" until setDeviceName is
	 * called.
	 */
	public DeviceFixCommand()
		throws NoClientAPIInstanceException {
		

	}
	
	
	public DeviceFixCommand(String deviceName) 
		throws NoClientAPIInstanceException { 
		
		super(command + "" + deviceName);
		this.deviceName = deviceName;
		generateCommandString();
	}

	
	public DeviceFixCommand(String deviceName, ClientAPI clientApiRef) { 
		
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
		// The constant's trailing space is the separator, so deviceName "m1" gives "DEVICE FIX
		// m1".
		setCommandString(command + "" + deviceName);
		return (command + "" + deviceName);
	}

	protected synchronized void parseAsynchronousResponse() {
		// The case-sensitive match includes the trailing space, so an empty reply or "device fix
		// m1" counts as an error.
		if (this.getResponse().contains(command)) {
			setSuccess(true);
			setError(false);
		}
		else {
			// The response does not refer to this command
			setSuccess(false);
			setError(true);
		}
	}

	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Regenerating keeps the stored command string in step with the new name.
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		generateCommandString();
	}
	
	

}
