/*
 * Callback interface; implementers receive ResponseMessageEvent objects through actionPerformed.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface ResponseMessageListener extends ICEListener {

	
	public void actionPerformed(ResponseMessageEvent event);
}
