package ice.gui.panel.sans.events;

import java.util.EventObject;

/**
 * Reports an exception raised in a SANS panel; ErrorMessagePanel shows its message.
 */
@SuppressWarnings("serial")
public class SansPanelErrorEvent extends EventObject {

	private Exception exception;

	public SansPanelErrorEvent(Object source, Exception e) {
		super(source);
		this.exception = e;
	}

	public Exception getException() {
		return exception;
	}
}
