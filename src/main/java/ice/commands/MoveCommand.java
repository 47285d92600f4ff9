package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.MessageQueue;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The move command is a wrapper class for the MOVE server command, which moves
 * a device to a given position.
 */
public class MoveCommand extends QueuedCommand {
	
	/**
	 * An enum to store the different types of errors that an move command will
	 * encounter
	 */
	public enum ErrorType {
		/**
		 * SOFTLIMIT covers both the device-limit message and the temperature set-point message;
		 * UNKNOWN is the value before parsing and for any error-queue message not recognised.
		 */
		SOFTLIMIT, HARDLIMIT, OUTSIDE_TOLERANCE, INVALID_SERVER_RESPONSE, UNKNOWN
	};
	protected ErrorType errorType;	
    
	private static final String command = "MOVE "; // Base command
	
	private String deviceName = null; // The name of the device to be moved
	private String movePosition; // The device position, in string form, to move to
	private boolean relative; //if true move is relative
	
	/**
	 * Stays 0 after construction, because the base id is 0 until the command is issued or
	 * setCommandID is called.
	 */
	private long commandID = 0;	// The command ID (only used for an instance
								// command)
	
	private Hashtable<String,String> properties = null; //properties to be applied to the device being moved if any
	
    /**
     * Default constructor
     */
    public MoveCommand()
            throws NoClientAPIInstanceException {
        super();
        this.errorType = ErrorType.UNKNOWN;
        setRelative(false);
    }

	/**
	 * Creates a new MoveCommand
	 * 
	 * @param DeviceName
	 *            Name of the device to be moved
	 * @param position
	 *            String description of the position to be moved to
	 */
	public MoveCommand(String DeviceName, String position)
			throws NoClientAPIInstanceException {
		// The string passed to super is replaced by generateCommandString below, which also adds
		// properties and the relative flag.
		super(command + DeviceName + " " + position);
		deviceName = DeviceName;
		movePosition = position;
		commandID = getCommandId();
		this.errorType = ErrorType.UNKNOWN;
		setRelative(false);
		generateCommandString();
	}

	/**
	 * Creates a new MoveCommand
	 * 
	 * @param DeviceName
	 *            Name of the device to be moved
	 * @param position
	 *            Double description of the position to be moved to
	 */
	public MoveCommand(String DeviceName, double position)
			throws NoClientAPIInstanceException {
		super(command + DeviceName + " " + position);
		deviceName = DeviceName;
		movePosition = Double.toString(position);
		commandID = getCommandId();
		setRelative(false);
		this.errorType = ErrorType.UNKNOWN;
		generateCommandString();
	}

	/**
	 * Creates a new MoveCommand that may move relative to the current position
	 * 
	 * @param DeviceName
	 *            Name of the device to be moved
	 * @param position
	 *            Double description of the position to be moved to
	 * @param relative
	 *            true if the move is relative
	 * @throws NoClientAPIInstanceException
	 */
	
	public MoveCommand(String DeviceName, double position, boolean relative)
	throws NoClientAPIInstanceException {
		// With no explicit super call, the no-argument QueuedCommand constructor runs first and no
		// command string is set until generateCommandString.
		this.deviceName = DeviceName;
		movePosition = Double.toString(position);
		commandID = getCommandId();
		this.errorType = ErrorType.UNKNOWN;
		// Must come before generateCommandString so the " -relative" suffix is included.
		setRelative(relative);
		generateCommandString();
	}

	/**
	 * Creates a new MoveCommand
	 * 
	 * @param deviceName
	 *            Name of the device to be moved
	 * @param position
	 *            Double description of the position to be moved to
	 * @param properties
	 *            properties to be applied to the device being moved
	 */
	public MoveCommand(String deviceName, double position,
			Hashtable<String,String> properties)
			throws NoClientAPIInstanceException {
		this.deviceName = deviceName;
		movePosition = Double.toString(position);
		commandID = getCommandId();
		this.errorType = ErrorType.UNKNOWN;
		// Must be assigned before generateCommandString so the preset option is part of the
		// command.
		this.properties = properties;
		setRelative(false);
		generateCommandString();
	}

	/**
	 * Creates a new MoveCommand
	 * 
	 * @param DeviceName
	 *            Name of the device to be moved
	 * @param position
	 *            Double description of the position to be moved to
	 * @param clientApiRef
	 *            the client API to use
	 */
	public MoveCommand(String DeviceName, double position, ClientAPI clientApiRef) {
		// Does not call setRelative; relative keeps its field default of false.
		super(command + DeviceName + " " + position, clientApiRef);
		deviceName = DeviceName;
		movePosition = Double.toString(position);
		commandID = getCommandId();
		this.errorType = ErrorType.UNKNOWN;
		generateCommandString();
	}

	/**
	 * Builds the preset option, e.g. device m1 with {speed=2} gives ` -presetdevicesproperties"m1
	 * speed 2"`. Entries follow Hashtable key order, not insertion order; null or empty values are
	 * left out; null or empty properties give "".
	 */
	public String generatePropertyString() {
		String returnValue = "";
		if (this.properties != null && this.properties.size() > 0) {
			Set<String> keys = null;
			String value = null;
			returnValue += " -presetdevicesproperties\"" + this.deviceName
					+ " ";
			keys = this.properties.keySet();
			int headerLength = returnValue.length();
			for (String key : keys) {
				value = this.properties.get(key);
				if (value != null && !value.equals("")) {
					returnValue += key + " " + value + ", ";
				}
			}
			if (returnValue.length() == headerLength) {
				return "";
			}
			// strip off final comma
			returnValue = returnValue.substring(0, returnValue.length() - 2);
			returnValue += "\"";
			return returnValue;
		}
		return returnValue;
	}

	/**
	 * Generates the actual command string to be sent to server. This is a helper
	 * class for the MoveCommand
	 * @return the string to be sent to the server
	 */
	public synchronized String generateCommandString() {
		// E.g. device m1, position 1.5, relative, no properties: the string ends with "m1 1.5
		// -relative".
		String propertyString = "";
		String commandString = "";
		propertyString = generatePropertyString();
		commandString = MoveCommand.command + propertyString + " " + this.deviceName + " " + this.movePosition;
		if (this.relative) {
			commandString += " -relative";
		}
		// The setters call this method so the stored command string follows each field change.
		setCommandString(commandString);
		return commandString;	
	}
    
	/**
	 * Error-queue messages take precedence. Otherwise two response lines are expected: the first a
	 * "Moving <device> <position>" line, the second classified as soft limit, outside tolerance or
	 * hard limit.
	 */
	@Override
	protected void parseSynchronousResponse() {
		
		// Define regular expressions needed to parse the server's response
		Pattern moveRegEx = Pattern.compile("Moving\\s(\\S*)\\s(\\S*)"); // the prefix used
		// to determine the nature of a response
		Pattern hardLimitRegEx = Pattern.compile("Motor_Move_HARDLIMIT_ERROR: " +
				"\\S*\\s*hit a hard limit at \\S*");
		// the prefix used to determine the nature of an
		// error
		Pattern outsideToleranceRegEx = Pattern.compile("Motor_Move_ERROR: "
						+ " \\S* failed to reach its backlash correction destination.  "
						+ "Backlash correction destination: \\S*  Location: \\S*");
		// the prefix used to
		// determine the
		// nature of an error
		Pattern softLimitRegEx = Pattern
				.compile("Error: Cannot move device \\S* to \\S* because it is outside of the device's limits: \\S* \\S*");
		// Checked against both the first error message and the first response line, and mapped to
		// SOFTLIMIT.
		Pattern temperatureSoftLimitRegEx = Pattern.compile(
		"DaliError: set point outside software limits");
		Matcher matcher = null;
		
		
		MessageQueue<String> messageQueue = getResponseMessageQueue();
		MessageQueue<String> errorQueue = getErrorMessageQueue();
		// Narrows each queue to the messages for this command's id.
		MessageQueue<String> commandMessageQueue = messageQueue
				.getMessagesForAbsCommandId(getCommandId());
		MessageQueue<String> commandErrorQueue = errorQueue
				.getMessagesForAbsCommandId(getCommandId());
		String firstErrorString;
		
		// Only the first error message is classified; the rest stay in the queue.
		if (commandErrorQueue.size() > 0){
			firstErrorString = commandErrorQueue.remove();
			firstErrorString = this.stripResponseString(firstErrorString);
			
			matcher = temperatureSoftLimitRegEx.matcher(firstErrorString);
			if(matcher.matches()){
				this.setResponseString(firstErrorString);
				this.errorType = MoveCommand.ErrorType.SOFTLIMIT;
				this.setError(true);
				this.setSuccess(false);
				return;
			}
			this.setResponseString(firstErrorString);
			errorType = MoveCommand.ErrorType.UNKNOWN;
			this.setError(true);
			this.setSuccess(false);
			return;
			
		}
		
		// Fewer than two response lines cannot be classified.
		if (messageQueue.size() < 2) {
			
			this.setError(true);
			this.setSuccess(false);
			errorType = MoveCommand.ErrorType.INVALID_SERVER_RESPONSE;
			return;
		}

		String firstMessageString = commandMessageQueue.remove(); // remove
		// first
		// message
		// from list
		firstMessageString = this.stripResponseString(firstMessageString);

		String secondMessageString = commandMessageQueue.remove(); // remove
		// second
		// message
		// from
		// list
		secondMessageString = this.stripResponseString(secondMessageString);
		
		// The temperature message is recognised on the first line before the second line is
		// examined.
		matcher = temperatureSoftLimitRegEx.matcher(firstMessageString);
		if(matcher.matches()){
			this.errorType = MoveCommand.ErrorType.SOFTLIMIT;
			this.setError(true);
			this.setSuccess(false);
			return;
		}

		// check the second message to see if it is a soft limit error
		matcher = softLimitRegEx.matcher(secondMessageString);
		if (matcher.matches()) {
			this.errorType = MoveCommand.ErrorType.SOFTLIMIT;
			this.setError(true);
			this.setSuccess(false);
		} else {
			// if this is not a soft limit error then check to see if this is an
			// error due to the fact that the command was outside the motors
			// tolerance

			matcher = moveRegEx.matcher(firstMessageString);
			// if true then the error is something more serious
			if (matcher.matches()
					&& matcher.group(1).compareToIgnoreCase(deviceName) == 0) {
				// Reached only when the first line is a Moving line for this device, with names
				// compared ignoring case.
				matcher = outsideToleranceRegEx.matcher(secondMessageString);
				if (matcher.matches()) {
					this.errorType = MoveCommand.ErrorType.OUTSIDE_TOLERANCE;
					this.setError(true);
					this.setSuccess(false);
				} else {
					matcher = hardLimitRegEx.matcher(secondMessageString);
					if (matcher.matches()) {
						this.errorType = MoveCommand.ErrorType.HARDLIMIT;
						this.setError(true);
						this.setSuccess(false);
					} else {
						
						// The second line matches neither known move error: the move completed.
						this.setError(false);
						this.setSuccess(true);
					}
				}
			} else {

				// The first line is not a Moving line for this device.
				this.setError(true);
				this.setSuccess(false);
				this.errorType = MoveCommand.ErrorType.INVALID_SERVER_RESPONSE;
			}
		}
	}
    
	/**
	 * Returns the name of the device to be moved
	 * 
	 * @return The name of the device
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * sets the name of the device to be moved
	 * 
	 * @param deviceName
	 *            name of the device
	 */
	public void setDeviceName(String deviceName) {
		// Regenerates so the command string uses the new name.
		this.deviceName = deviceName;
		generateCommandString();
	}

	/**
	 * gets the position to move to
	 * 
	 * @return position
	 */
	public String getMovePosition() {
		return movePosition;
	}

	/**
	 * sets the position to move to 
	 * 
	 * @param movePosition
	 *            the position to move to
	 */
	public void setMovePosition(double movePosition) {
		// Stored as Double.toString text, e.g. 1.5 becomes "1.5".
		this.movePosition = Double.toString(movePosition);
		generateCommandString();
	}

	/**
	 * Sets the command ID that uniquely refers to this command if and only if
	 * this command is used as an instance command in the ClientAPI
	 * 
	 * @param id
	 *            The ID to apply to this instance
	 */
	public void setCommandID(long id) {
		// Keeps the local copy and the base id in step.
		commandID = id;
		setCommandId(id);
		generateCommandString();

	}

	/**
	 * 
	 * @return returns a string(without the command id prefix) to be added to the
	 *         client api queues
	 */
	public String getQueueCommandString() {
		// Leaves out the property option and the " -relative" suffix that generateCommandString
		// adds.
		return command + deviceName + " " + movePosition;
	}

	/**
	 * @return the errorType for this command
	 */
	public ErrorType getErrorType() {
		return errorType;
	}

	/**
	 * sets the error type for this command
	 * @param errorType The new error type
	 */
	public void setErrorType(ErrorType errorType) {
		this.errorType = errorType;
	}

	/**
	 * Checks to see if this command resulted in the move device
	 * hitting a soft limit
	 * @return true if a soft limit was hit
	 */
	public boolean hitSoftLimit(){
		
		// True for both the device-limit and the temperature set-point messages.
		if(errorType == ErrorType.SOFTLIMIT){
			return true;
		}
		return false;
	}

	/**
	 * Does not rebuild the command string; the constructors call it before generateCommandString
	 * so the flag takes effect.
	 */
	public void setRelative(boolean relative) {
		this.relative = relative;
	}

	public boolean isRelative() {
		return relative;
	}
	
	
	
	
}
