/*
 * Property-change event for instrument values; the constructor hands the source, property name,
 * old value and new value unchanged to ICEPropertyChangeEvent.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEPropertyChangeEvent;

/**
 * Property change event for an instrument value.
 *  
 */
public class InstrumentValueChangedEvent extends ICEPropertyChangeEvent {
    public InstrumentValueChangedEvent(Object source, String propertyName, Object oldValue, Object newValue) {
        super(source, propertyName, oldValue, newValue);
    }    
}
