package ice.event;

import ice.event.communication.ExperimentChangeEvent;
import ice.util.ICEListenerList.ICEListener;

/**
 * This listener is informed when the experiment status changes
 */
public interface ExperimentChangeListener
        extends ICEListener
{

    /**
     * Takes the ExperimentChangeEvent from the communication package, not ExpChangeEvent from this
     * package.
     */
    void actionPerformed(ExperimentChangeEvent ose);
}
