/*
 * Property-change event whose constructor hands source, property name, old value and new value
 * straight to ICEPropertyChangeEvent.
 */
package ice.event;

import ice.util.ICEListenerList.ICEPropertyChangeEvent;

public class PeakSetPropertyChangedEvent extends ICEPropertyChangeEvent
{
    public PeakSetPropertyChangedEvent(Object source, String propertyName, Object oldValue, Object newValue)
    {
        super(source, propertyName, oldValue, newValue);
    }
}
