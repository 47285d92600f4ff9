/*
 * Listener contract that ICE listener lists call with an ExperimentPropertyChangeEvent.
 */
package ice.event;

import ice.util.ICEListenerList.ICEListener;

public interface ExperimentPropertyChangeListener
        extends ICEListener
{

    void actionPerformed(ExperimentPropertyChangeEvent ae);
}
