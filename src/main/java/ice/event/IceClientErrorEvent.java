package ice.event;

import java.util.EventObject;

/**
 * An error to show to the user. A Component source places the error dialog.
 */
@SuppressWarnings("serial")
public class IceClientErrorEvent extends EventObject {

	private Exception exception;

	/**
	 * @param source the reporter; a null source (e.g. a dialog without parent) is replaced by this
	 *        class, since EventObject rejects null, and the dialog is then centred on the screen
	 */
	public IceClientErrorEvent(Object source, Exception e) {
		super(source == null ? IceClientErrorEvent.class : source);
		this.exception = e;
	}

	public Exception getException() {
		return exception;
	}
}
