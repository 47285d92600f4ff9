/*
 * ICEListener with one callback taking a ClientMessageEvent.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface ClientMessageListener extends ICEListener {
	public void actionPerformed(ClientMessageEvent e);
}
