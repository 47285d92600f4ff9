package ice.event.communication;

import ice.event.DeviceEvent;
import ice.util.ICEListenerList.ICEListener;

/**
 * Implement message from devices (or clients taking on the job of 
 * describe an instrument's devices) describing a change in state of
 * an installed device on an instrument
 * 
 */
public interface DeviceChangeListener extends ICEListener{
    /**
     * Implement message from devices (or clients taking on the job of 
     * describe an instrument's devices) describing a change in state of
     * an installed device on an instrument
     * 
     * @param de the event descrbing the change
     */
    public void actionPerformed(DeviceEvent de);
}
