package ice.event;

import ice.util.ICEListenerList.ICEEvent;

/**
 * Sent after a message has gone to the server; the source is the CommunicationManager.
 */
@SuppressWarnings("serial")
public class SendEvent extends ICEEvent {

	private String message;

	public SendEvent(Object source, String message) {
		super(source);
		this.message = message;
	}

	/**
	 * @return the message as given to sendMessage, without the display ID prefix
	 */
	public String getMessage() {
		return message;
	}
}
