/*
 * Callback interface; implementers receive StatusChangeEvent objects through statusChanged.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface StatusChangeListener extends ICEListener {
	 
	public void statusChanged(StatusChangeEvent event);
}
