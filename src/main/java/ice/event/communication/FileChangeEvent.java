package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Event describing when a watched directory artifact has changed.
 *
 */
public class FileChangeEvent extends ICEEvent {
    
    private static Logger logger = Logger.getLogger("EventLogger");
    
    private String magicWord;
    private String absolutePath;
    private ArrayList<String> files;
    
    /**
     * 
     * @param source the object initiating the instance of this event
     * @param magicWord word the directory is being watched for
     * @param absolutePath path pointing to the directory being watched
     * @param files list of files words the magic word
     */
    public FileChangeEvent(Object source, String magicWord, String absolutePath, Collection<String> files) {
        super(source);
        // The word is stored upper-cased, e.g. "scan" is returned as "SCAN". A null word throws
        // NullPointerException.
        this.magicWord = magicWord.toUpperCase();
        this.absolutePath = absolutePath;
        // The names are copied into a new list, so later changes to the caller's collection do not
        // show here. A null collection throws.
        this.files = new ArrayList<String>(files.size());
        for(String filename : files) {
            this.files.add(filename);
        }
    }
    
    /**
     * Returns the location of the director where the file was spotted
     * 
     * @return absolute path of the directory
     */
    public String getAbsolutePath() {
        return absolutePath;
    }
    
    /**
     * Returns the list of files
     * @return files list of files that contain that magic word
     */
    public ArrayList<String> getFiles() {
        // This returns the internal list itself, so changes made through it alter this event.
        return files;
    }
    
    /**
     * Returns the magic word that was found at the beginning of the file
     * @return magic word for that file
     */
    public String getMagicWord() {
        return magicWord;
    }
}
