/*
 * ICEListener with one callback taking a BroadcastMessageEvent.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface BroadcastMessageListener extends ICEListener {
	public void actionPerformed(BroadcastMessageEvent e);
}
