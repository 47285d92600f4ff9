package ice.event;

import ice.util.ICEListenerList.ICEPropertyChangeEvent;

/**
 * This class is (nearly) identical to PropertyChangeEvent, but provides a
 * wrapper to prevent accidental registration for the wrong listener.  This is
 * a workaround for the fact that PropertyChangeEvent has a protected constructor.
 */
public class ExperimentPropertyChangeEvent
    extends ICEPropertyChangeEvent
{
    /**
     * Values go straight to ICEPropertyChangeEvent. The distinct type keeps experiment listeners
     * apart from other property listeners.
     */
    public ExperimentPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue)
    {
        super(source, propertyName, oldValue, newValue);
    }
}
