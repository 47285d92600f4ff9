/*
 * Wraps one response message string and, when it contains a colon, keeps the text before the first
 * colon as its label.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

public class ResponseMessageEvent extends ICEEvent {

	private static final long serialVersionUID = 1L;
	private String message;
        private String label = null;
	
	public ResponseMessageEvent(Object source, String m) {
		super(source);
		message=m;
                // For example, "status:ok" gives the label "status". A message with no colon
                // leaves the label null, and a null message throws here.
                if (m.contains(":")) {
                        label = m.substring(0,m.indexOf(":"));
                }

	}
	
	public String getMesage() {
		return message;
	}
        
        public String getLabel() {
                return label;
        }
}
