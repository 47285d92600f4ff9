/*
 * Asks the server for one property of a device with "Device GetProperty <device> <property>" and
 * checks that the reply has the form "name = value". The name in the reply must match the
 * requested property, ignoring case. If it does, only the value is kept as the response string.
 * The setters do not rebuild the command string, so generateCommandString must be called after
 * changing the device or property.
 */
package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceGetPropertyCommand extends ImmediateCommand {
	 /**
	  * UNKNOWN marks a reply that does not fit the pattern, and INVALID_SERVER_RESPONSE marks a
	  * reply that names a different property.
	  */
	 private enum ErrorType{UNKNOWN, INVALID_SERVER_RESPONSE};
	 private static String command = "Device GetProperty";

	 protected ErrorType errorType = ErrorType.UNKNOWN;
		
	 protected String deviceName;
	 protected String propertyName;

	 public DeviceGetPropertyCommand() throws NoClientAPIInstanceException{
		 super();
	 }

	 public DeviceGetPropertyCommand(String deviceName, String propertyName, ClientAPI clientApiRef) {
		 // Passes an empty command because the real string needs both fields, which are only set
		 // on the following lines.
		 super("", clientApiRef);
		 this.deviceName = deviceName;
		 this.propertyName = propertyName;
		 this.generateCommandString();
	 }

	 public DeviceGetPropertyCommand(
		 String deviceName, String propertyName) throws NoClientAPIInstanceException{
		 this.deviceName = deviceName;
		 this.propertyName = propertyName;
		 this.generateCommandString();
	 }

	 @Override
	 synchronized public String generateCommandString() {
		 this.setCommandString(command + " " + deviceName + " " + propertyName);
		 return this.getCommandString();
	 }
	
	 /**
	 * Parse the response to this command.  Set this.responseString, this.success and this.error
	 * accordingly.
	 */
	 @Override
	 protected void parseSynchronousResponse(){
		 // If an earlier step, such as a failed send, already set the error flag, the reply is
		 // left unparsed and the flags stay as they are.
		 if(!isError()){
			 String response = this.getResponse();

			 // The whole reply must match: "speed = 2.5" gives name "speed" and value "2.5", while
			 // "speed=2.5" or a reply spanning several lines fails.
			 Pattern getpropertyRegEx = Pattern.compile("([^= ]+) = (.+)");
			 Matcher matcher = getpropertyRegEx.matcher(response);
			 if(!matcher.matches()){
				 this.setError(true);
				 this.setSuccess(false);
				 errorType = ErrorType.UNKNOWN;
				 return;
			 }
			 // Case is ignored, so the reply "SPEED = 2" is accepted for the property "speed".
			 if(matcher.group(1).compareToIgnoreCase(propertyName) != 0){
				 this.setError(true);
				 this.setSuccess(false);
				 errorType = ErrorType.INVALID_SERVER_RESPONSE;
				 return;
			 }

			 this.setResponseString(matcher.group(2));
			 this.setSuccess(true);
		 }
	 }

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
}
