package ice.event;

import ice.util.ICEListenerList.ICEListener;

/**
 * This is essentially an interface to PropertyChangeListener (from java.beans)
 * with an AnalyzerPropertyChangedEvent as the argument to prevent accidental
 * registration for the wrong listener.  This is a semi-workaround for the fact that
 * PropertyChangeEvent has a protected constructor.
 */
public interface AnalyzerPropertyChangedListener
    extends ICEListener
{
    /**
     * Called once per analyzer property change, with the property name and the old and new values.
     */
    void actionPerformed(AnalyzerPropertyChangedEvent ae);

}
