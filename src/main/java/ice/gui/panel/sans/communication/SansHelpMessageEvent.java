package ice.gui.panel.sans.communication;

import java.util.EventObject;

/**
 * Carries a help text for the SANS help panel.
 */
@SuppressWarnings("serial")
public class SansHelpMessageEvent extends EventObject {

	private String message;

	public SansHelpMessageEvent(Object source, String message) {
		super(source);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
