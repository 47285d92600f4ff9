/*
 * Property-change event that forwards source, property name, old value and new value to
 * ICEPropertyChangeEvent, adding nothing.
 */
package ice.event;

import ice.util.ICEListenerList.ICEPropertyChangeEvent;

public class UBMatrixPropertyChangedEvent extends ICEPropertyChangeEvent
{
    public UBMatrixPropertyChangedEvent(Object source, String propertyName, Object oldValue, Object newValue)
    {
        super(source, propertyName, oldValue, newValue);
    }
}
