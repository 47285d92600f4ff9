/*
 * Callback interface; implementers receive SampleChangeEvent objects through actionPerformed.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface SampleChangeListener extends ICEListener {

	public void actionPerformed(SampleChangeEvent event);
}
