package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

/**
 * Describes that a Message containing the contents of a command file has been received 
 * by the application.
 * <br />
 * This event may be sent with SICS directly, or sent with an ICE select statement.
 */
public class IceFileContentsChangeEvent extends ICEEvent {
    
    private String contents;
    private String filename;
    private String parent = null;
    
    public IceFileContentsChangeEvent(Object source, String filename, String parent, String contents) {
        super(source);
        this.filename = filename;
        // The null default is always overwritten by this argument, which may itself be null.
        this.parent = parent;
        this.contents = contents;
    }
    
    public String getContents() {
        return contents;
    }
    
    public String getFilename() {
        return filename;
    }
    
    public String getParent() {
        return parent;
    }
    
    
}
