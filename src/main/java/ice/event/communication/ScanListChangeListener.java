/*
 * Callback interface; implementers receive ScanListChangeEvent objects through actionPerformed.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface  ScanListChangeListener extends ICEListener
{
	public void actionPerformed(ScanListChangeEvent event);
}
