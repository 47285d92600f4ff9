package ice.event;

import java.util.EventObject;

/**
 * An informational message to show to the user. A Component source places the dialog.
 */
@SuppressWarnings("serial")
public class IceClientInfoEvent extends EventObject {

	private String message;

	public IceClientInfoEvent(Object source, String message) {
		super(source);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
