/*
 * Property-change event that passes the source, property name, and old and new values unchanged to
 * ICEPropertyChangeEvent, adding nothing.
 */
package ice.event;

import ice.util.ICEListenerList.ICEPropertyChangeEvent;

public class MonochromatorPropertyChangedEvent extends ICEPropertyChangeEvent
{
    public MonochromatorPropertyChangedEvent(Object source, String propertyName, Object oldValue, Object newValue)
    {
        super(source, propertyName, oldValue, newValue);
    }
}
