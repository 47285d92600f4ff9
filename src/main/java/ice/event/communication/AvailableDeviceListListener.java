/*
 * ICEListener in the communication package whose one callback takes an
 * ice.event.AvailableDeviceEvent.
 */
package ice.event.communication;

import ice.event.AvailableDeviceEvent;
import ice.util.ICEListenerList.ICEListener;

public interface AvailableDeviceListListener extends ICEListener
{
    public void actionPerformed(AvailableDeviceEvent evt);
}
