package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * Encapsulates the DEVICE ADD command.
 * The DEVICE ADD command is an ICE command to tell a server
 * to add a device.
 * 
 *
 */

public class DeviceAddCommand extends QueuedCommand {
    

	public enum DeviceType {
		MOTOR,
		COUNTER,
		ENV,
		ALIAS,
		Placeholder;
		
	}
	
	/**
	 * Possible error types generated from parsing ICE response
	 * Only one error type available from ICE for this command. 
	 */
	private enum ErrorType {
        UNKNOWN
	}
	
	protected ErrorType errorType;  // Contains the error type after the response has been parsed
	
	//DEVICE ADD [deviceType] [name] [handler] -d [0 or 1(dummy)]
	//				-b[0 or 1(busy check)] -u[busy update time]
	//				-s[silent update time] -f (to file)
	//				-a[alias]
	
	protected String deviceName;
	/**
	 * Set only by the alias constructors; null is written as an empty field in the command string.
	 */
	protected String handleName;
	protected DeviceType deviceType;
	/**
	 * For these boxed options, null means the switch is left out of the command string entirely.
	 */
	protected Boolean dummyFlag = null;
	protected Boolean busyCheck = null;
	protected Double busyUpdateTime = null;
	protected Double silentUpdateTime = null;
	protected String alias = null;
	protected boolean toFile = false;

	/**
	 * This constructor creates the object with references to
	 * values passed in as parameters.
	 * 
	 * @param deviceName
	 * @param deviceType
	 * @param dummyFlag
	 * @param busyCheck
	 * @param busyUpdateTime
	 * @param silentUpdateTime
	 * @param toFile
	 * @param alias
	 * @param clientApiRef
	 */
	public DeviceAddCommand(String deviceName, DeviceType deviceType, Boolean dummyFlag,
			Boolean busyCheck, Double busyUpdateTime, Double silentUpdateTime, 
			boolean toFile, String alias, ClientAPI clientApiRef) {
		
		// The empty string is replaced by generateCommandString at the end of the constructor.
		super("", clientApiRef);
		
		this.errorType = ErrorType.UNKNOWN;
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		this.dummyFlag = dummyFlag;
		this.busyCheck = busyCheck;
		this.busyUpdateTime = busyUpdateTime;
		this.silentUpdateTime = silentUpdateTime;
		this.toFile = toFile;
		this.alias = alias;
		
		generateCommandString();
	}

	/**
	 * This constructor gets an instance of ClientAPI and then
	 * assigns it to the field and uses its values.
	 * 
	 * @param deviceName
	 * @param deviceType
	 * @param dummyFlag
	 * @param busyCheck
	 * @param busyUpdateTime
	 * @param silentUpdateTime
	 * @param toFile
	 * @param alias
	 * @throws NoClientAPIInstanceException
	 */
	public DeviceAddCommand(String deviceName, DeviceType deviceType, Boolean dummyFlag,
			Boolean busyCheck, Double busyUpdateTime, Double silentUpdateTime, 
			boolean toFile, String alias)
	throws NoClientAPIInstanceException {
		this(deviceName, deviceType, dummyFlag, busyCheck, busyUpdateTime, silentUpdateTime, 
				toFile, alias, ClientAPI.getInstance());
	}

	/**
	 * This constructor initializes the object with values passed in as 
	 * parameters and sets the ClientAPI reference.
	 * 
	 * @param deviceName
	 * @param deviceType
	 * @param dummyFlag
	 * @param clientApiRef
	 */
	public DeviceAddCommand(String deviceName, DeviceType deviceType, Boolean dummyFlag, ClientAPI clientApiRef) {
		
		super("", clientApiRef);
		
		this.errorType = ErrorType.UNKNOWN;
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		this.dummyFlag = dummyFlag;
		
		generateCommandString();
	}

	/**
	 * Constructor acquires current instance of ClientAPI and sets
	 * appropriate values for object. 
	 * 
	 * @param deviceName
	 * @param deviceType
	 * @param dummyFlag
	 * @throws NoClientAPIInstanceException
	 */
	public DeviceAddCommand(String deviceName, DeviceType deviceType, Boolean dummyFlag)
	throws NoClientAPIInstanceException {
		
		// Uses the superclass no-argument constructor; the optional fields stay null and toFile
		// false, so only the -d switch can appear.
		this.errorType = ErrorType.UNKNOWN;
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		this.dummyFlag = dummyFlag;
		
		generateCommandString();
	}

	/**
	 * Sets attributes for an alias device
	 * using the given ClientAPI reference.
	 * 
	 * @param alias
	 * @param deviceHandleName
	 * @param dummyFlag
	 * @param clientApiRef
	 */
	public DeviceAddCommand(String alias, String deviceHandleName, boolean dummyFlag, ClientAPI clientApiRef) {
		
		super("", clientApiRef);
		
		this.errorType = ErrorType.UNKNOWN;
		this.deviceName = alias;
		this.deviceType = DeviceType.ALIAS;
		// Alias devices are sent without a -d switch; dummyFlag is forced to null whatever is
		// passed.
		this.dummyFlag = null;
		this.handleName = deviceHandleName;
		
		generateCommandString();
	}

	/**
	 * This constructor sets default values for the object.
	 * It acquires an instance of ClientAPI.
	 * 
	 * @param alias
	 * @param deviceHandleName
	 * @throws NoClientAPIInstanceException
	 */
	public DeviceAddCommand(String alias, String deviceHandleName)
	throws NoClientAPIInstanceException {
		
		this.errorType = ErrorType.UNKNOWN;
		this.deviceName = alias;
		this.deviceType = DeviceType.ALIAS;
		this.dummyFlag = null;
		this.handleName = deviceHandleName;
		
		generateCommandString();
	}
	
	
	public synchronized String generateCommandString() {
		String dummySwitchText = "";
		String busyCheckText = "";
		String busyUpdateText = "";
		String silentUpdateText = "";
		String aliasNameText = "";
		
		// toFile is primitive and has no omitted state; false simply drops "-f ".
		String toFileText = toFile ? "-f " : ""; 
		String handleText = handleName == null ? "" : handleName;
	
		// Only set the Dummy String and BusyString if it is not null i.e. if it is relevant to the deviceType
		if (dummyFlag != null) {
			// Booleans are sent as 1 or 0.
			dummySwitchText = "-d " + (dummyFlag ? "1" : "0") + " ";
       
		}
		if (busyCheck != null) {
			busyCheckText = "-b " + (busyCheck ? "1" : "0") + " ";
        
		}
		if (busyUpdateTime != null)
			busyUpdateText = "-u " + (String.valueOf(busyUpdateTime)) + " ";
		if (silentUpdateTime != null) {
			silentUpdateText = "-s " + (String.valueOf(silentUpdateTime)) + " ";
		}
		if (alias != null) {
			aliasNameText = "-a " +(alias);
		}
	
		// Example: deviceType MOTOR, deviceName "m1", no handle and dummyFlag false give "DEVICE
		// ADD MOTOR m1  -d 0", with two spaces where the handle would go.
		setCommandString("DEVICE ADD " + deviceType + " " + deviceName 
						+ " " + handleText + " " +  dummySwitchText 
						+ busyCheckText + busyUpdateText + silentUpdateText
						+ toFileText + aliasNameText);
		
		return getCommandString();
	}

	
	/**
	 * {@inheritDoc}
	 * 
	 * Parses the response for the Device Add command.
	 */
	@Override
	protected void parseSynchronousResponse() {
	
		// Success is the default; only a parsed response lacking the expected text turns it into
		// an error.
		this.setError(false);
		this.setSuccess(true);
		
        
		if (parseOneLineResponse()) { // Gets the response string
			// Case-insensitive substring match, so "ADDED motor m1" followed by more text still
			// counts as success.
			String response = getResponse().toLowerCase();
			String expectedResponse = ("Added " + deviceType + " " +  deviceName).toLowerCase();
			
			if (!response.contains(expectedResponse)) 
			{
				 this.setError(true);
				 this.setSuccess(false);
			}
		
		}
	}
	
	
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Unlike the setters in some sibling commands, these do not regenerate the string;
	 * runSynchronous rebuilds it before issuing.
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
	
	public boolean isDummyFlag() {
		return Boolean.TRUE.equals(dummyFlag);
	}

	public void setDummyFlag(boolean dummyFlag) {
		this.dummyFlag = dummyFlag;
	}
}
