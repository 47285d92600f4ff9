/*
 * Callback interface; implementers receive UBCalcDestinationResponseEvent objects through
 * actionPerformed.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface UBCalcDestinationResponseListener extends ICEListener {

	
	public void actionPerformed(UBCalcDestinationResponseEvent event);
}
