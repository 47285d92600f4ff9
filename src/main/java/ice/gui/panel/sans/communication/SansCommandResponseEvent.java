package ice.gui.panel.sans.communication;

import ice.util.ICEListenerList.ICEEvent;

/**
 * Carries the reply of a SANS command back to its listener. The reply (a String or a
 * String[]) is the event source; the tag tells which request it answers.
 */
@SuppressWarnings("serial")
public class SansCommandResponseEvent extends ICEEvent {

	private String tag;

	public SansCommandResponseEvent(Object response, String tag) {
		// A null response throws here, as for any EventObject.
		super(response);
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
