package ice.event;

import ice.util.ICEListenerList.ICEPropertyChangeEvent;

/**
 * This class is (nearly) identical to ExperimentPropertyChangeEvent, but provides a
 * wrapper to prevent accidental registration for the wrong listener.  This is
 * a semi-workaround for the fact that PropertyChangeEvent has a protected constructor
 */
public class AnalyzerPropertyChangedEvent
    extends ICEPropertyChangeEvent
{
    /**
     * Passes all four values unchanged to ICEPropertyChangeEvent. The separate type keeps analyzer
     * listeners from receiving other property events.
     */
    public AnalyzerPropertyChangedEvent(Object source, String propertyName, Object oldValue, Object newValue)
    {
        super(source, propertyName, oldValue, newValue);
    }
}
