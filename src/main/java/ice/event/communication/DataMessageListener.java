package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

/**
 * Listener to obtain messages related to SICS data streams
 */
public interface DataMessageListener extends ICEListener {

    /**
     * Handles a message related to SICS data streams.
     * 
     * @param dme message event
     */
    public void actionPerformed(DataMessageEvent dme);
}
