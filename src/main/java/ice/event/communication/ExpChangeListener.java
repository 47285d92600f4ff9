package ice.event.communication;

import ice.event.ExpChangeEvent;

/**
 * Observe for when the experiment name changes.  This is in the  event
 * of possibly trying to load preferences from a saved information.
 */
public interface ExpChangeListener {
    
    /**
     * Called upon detection of an experiment name changed.
     * 
     * @param evt
     */
    public void expChange(ExpChangeEvent evt);
}
