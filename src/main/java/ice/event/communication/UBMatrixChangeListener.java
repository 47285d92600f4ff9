/*
 * Callback interface; implementers receive UBMatrixChangeEvent objects through actionPerformed.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface UBMatrixChangeListener extends ICEListener 
{
	public void actionPerformed(UBMatrixChangeEvent event);
}
