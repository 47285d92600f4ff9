package ice.clientAPI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the "(commandId=N)" tag the server appends to the messages of a queued command.
 */
public class Message {

	// Case-sensitive: the Stack Add reply "Queued (commandID=N)" is not one of the command's messages.
	private static final Pattern commandIdRegEx =
		Pattern.compile("\\(commandId=([-+]*[0-9]+)\\)");

	private Message() {
	}

	/**
	 * Returns the id of the first tag with its sign, e.g. -12 for "User 3: Moving m1 1.5
	 * (commandId=-12)"; 0 for null text, no tag, or an id that is not an int (e.g. "--5").
	 */
	public static int parseForCommandId(String message) {
		if (message == null)
			return 0;
		Matcher matcher = commandIdRegEx.matcher(message);
		if (!matcher.find())
			return 0;
		try {
			return Integer.parseInt(matcher.group(1));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
