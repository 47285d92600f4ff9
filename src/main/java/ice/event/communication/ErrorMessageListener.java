package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

/**
 * Implement this for reporting back errors. 
 */
public interface ErrorMessageListener extends ICEListener {    
    /**
     * Implement this for reporting back errors. 
     * 
     * @param evt error event.
     */
    public void actionPerformed(ErrorMessageEvent evt);
}
