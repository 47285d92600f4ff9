/*
 * Builds the DEVICE FREE text for one named device and, after an asynchronous run, sets success
 * only if the server reply contains that command prefix.
 */
package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

public class DeviceFreeCommand extends QueuedCommand {
    

	private static final String command = "DEVICE FREE ";
	private String deviceName = null;
	
	
	
	/**
	 * deviceName stays null here, giving "DEVICE FREE null" until setDeviceName supplies a name.
	 */
	public DeviceFreeCommand()
		throws NoClientAPIInstanceException {
		

	}
	
	
	public DeviceFreeCommand(String deviceName) 
		throws NoClientAPIInstanceException { 
		
		super(command + "" + deviceName);
		this.deviceName = deviceName;
		generateCommandString();
	}

	
	public DeviceFreeCommand(String deviceName, ClientAPI clientApiRef) { 
		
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
		// The trailing space in the constant separates the name, so "m2" yields "DEVICE FREE m2".
		setCommandString(command + "" + deviceName);
		return (command + "" + deviceName);
	}

	protected synchronized void parseAsynchronousResponse() {
		// The check is case-sensitive, so an empty or lower-case reply fails and sets error.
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
	 * Rebuilds the text at once so a later run sends the updated name.
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		generateCommandString();
	}
	
	

}
