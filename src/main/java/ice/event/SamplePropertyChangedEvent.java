/*
 * Property-change event whose four constructor arguments go unchanged to ICEPropertyChangeEvent,
 * with no fields of its own.
 */
package ice.event;

import ice.util.ICEListenerList.ICEPropertyChangeEvent;

public class SamplePropertyChangedEvent extends ICEPropertyChangeEvent
{
    public SamplePropertyChangedEvent(Object source, String propertyName, Object oldValue, Object newValue)
    {
        super(source, propertyName, oldValue, newValue);
    }
}
