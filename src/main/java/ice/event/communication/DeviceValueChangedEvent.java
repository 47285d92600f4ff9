package ice.event.communication;

import ice.util.ICEListenerList.ICEPropertyChangeEvent;

/**
 * Send this event whenever there is a device property that changes.
 * 
 *
 */
public class DeviceValueChangedEvent extends ICEPropertyChangeEvent{
     /**
      * The property name and both values pass unchanged to the base class.
      */
     public DeviceValueChangedEvent(Object source, String propertyName, Object oldValue, Object newValue) {
        super(source, propertyName, oldValue, newValue);
    }
}
