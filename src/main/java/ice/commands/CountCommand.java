package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * Encapsulates the Count command.
 * The COUNT command is an ICE command to count a device.
 * 
 *
 */

public class CountCommand extends QueuedCommand {
    

	private static final String command = "COUNT ";
	private String deviceName = null;
	private int counter = 0;
	private long commandID = 0;

	
	/**
	 * Leaves deviceName null and counter 0; unless setters are called first, a run sends "COUNT
	 * null 0".
	 */
	public CountCommand()
		throws NoClientAPIInstanceException {
		

	}
	
	public CountCommand(String deviceName, int counter) 
		throws NoClientAPIInstanceException { 
		
		// Example: deviceName "d1" and counter 5 give "COUNT d1 5", and the superclass receives
		// the same text.
		super(command + "" + deviceName + " " + counter);
		this.deviceName = deviceName;
		this.counter = counter;
		// Copies the ID the superclass holds at construction; setCommandID updates both copies
		// together.
		this.commandID = getCommandId();
		generateCommandString();
	}
	
	public CountCommand(String deviceName, int counter, ClientAPI clientApiRef) { 
		
		super(command + "" + deviceName + " " + counter, clientApiRef);
		this.deviceName = deviceName;
		this.counter = counter;
		this.commandID = getCommandId();
		generateCommandString();
	}


	/**
	 * Creates the command in text form.
	 * 
	 * @return the command in text form.
	 */
	public synchronized String generateCommandString() {
		setCommandString(command + "" + deviceName + " " + counter);
		return (command + "" + deviceName + " " + counter);
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		generateCommandString();
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
		generateCommandString();
	}

	public void setCommandID(long id) {
		this.commandID = id;
		super.setCommandId(id);
		generateCommandString();
	}

	public String getQueueCommandString() {
		// Not using getCommandString() as this could get out of sync
		return command + "" + deviceName + " " + counter;
	}
	

}
