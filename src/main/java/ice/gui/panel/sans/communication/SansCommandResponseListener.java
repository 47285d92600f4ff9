/*
 * Listener interface for SANS command response events, so it can be held in an ICE listener list.
 */
package ice.gui.panel.sans.communication;

import ice.util.ICEListenerList.ICEListener;

@SuppressWarnings("javadoc")
public interface SansCommandResponseListener extends ICEListener {
  public void actionPerformed(SansCommandResponseEvent event);
}
