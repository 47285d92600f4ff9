/*
 * Callback interface; implementers receive QueueChangeEvent objects through actionPerformed.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface QueueChangeListener extends ICEListener {

	public void actionPerformed(QueueChangeEvent event); 
}
