package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

/**
 * Event indicating that a device will no longer be listened to.
 *  
 */
public class DeviceRemoveEvent extends ICEEvent {
    private String deviceName;
    
    public DeviceRemoveEvent(Object source, String deviceName) {
        super(source);
        // Only the name is kept, not a device object.
        this.deviceName = deviceName;
    }
    
    public String getDeviceName() {
        return deviceName;
    }
   
}
