package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

/**
 * Implement this to receive events when the value or other propertie
 * of a device changes.
 *  
 */
public interface DeviceValueChangedListener extends ICEListener{
    /**
     * Implement this to receive events when the value or other property
     * of a device changes.
     * 
     * @param evt instance of the polling event
     */
    public void actionPerformed(DeviceValueChangedEvent evt);
}
