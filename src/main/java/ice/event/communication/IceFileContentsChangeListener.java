package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

/**
 * Implement this when contents from a SICS file have been received 
 * by ICE and the caller wants that update.
 */
public interface IceFileContentsChangeListener  extends ICEListener{
    /**
     * This is called with a received file's name, parent and contents.
     */
    public void actionPerformed(IceFileContentsChangeEvent evt);
}
