package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

/**
 * Listener to capture fitting operations.
 *  
 */
public interface FitResultListener extends ICEListener {
    
    /**
     * Called upon any fitting operation.
     * 
     * @param fre Fit result event
     */
    public void actionPerformed(FitResultEvent fre);
}
