/*
 * Builds a command string by looking up a pattern property and filling its {n} placeholders from
 * args with MessageFormat.
 */
package ice.util;

import java.text.MessageFormat;

public class CommandBuilder {

	public static String build(PropertiesManager.Properties command, String[] args) {
		String theCommand = null;
		MessageFormat messageFormat = null;
		
		theCommand = PropertiesManager.getProperty(command);
		messageFormat = new MessageFormat(theCommand);
		theCommand = messageFormat.format(args); 
		
		return theCommand;
	}
}
