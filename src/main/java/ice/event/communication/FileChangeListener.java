package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

/**
 * Creates an instance of this listener that reports back when a file or 
 * number of files change.
 */
public interface FileChangeListener extends ICEListener {
    
    /**
    * Call back when the file name changes
    * @param fce
    */
    public void actionPerformed(FileChangeEvent fce);
}
