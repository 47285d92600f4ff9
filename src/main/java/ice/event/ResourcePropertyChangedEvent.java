/*
 * Property-change event that forwards its source, property name, and old and new values to
 * ICEPropertyChangeEvent unchanged.
 */
package ice.event;

import ice.util.ICEListenerList.ICEPropertyChangeEvent;

public class ResourcePropertyChangedEvent extends ICEPropertyChangeEvent
{
    public ResourcePropertyChangedEvent(Object source, String propertyName, Object oldValue, Object newValue)
    {
        super(source, propertyName, oldValue, newValue);
    }
}
