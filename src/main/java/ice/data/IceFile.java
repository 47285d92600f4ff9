/*
 * Models a node in a file tree, such as a directory, scan list or script, that can hold ordered
 * child nodes and be dragged as a clipboard Transferable. add, remove and removeAllChildren change
 * the children list and send IceFileEvents with the affected indices to IceFileListeners. Length,
 * last-modified and parent changes go through notifyPropertyChangeListeners from the Resource base
 * class. Only directory and scan-list nodes accept children.
 */
package ice.data;

import ice.event.IceFileEvent;
import ice.event.IceFileListener;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class IceFile extends Resource implements Comparable, Transferable, Cloneable {
	private static Logger logger = Logger.getLogger("IceFileLogger");
	
	public static final String FileLengthFieldName = "fileLength";
	public static final String FileLastModifiedFieldName = "fileLastModified";
	public static final String FileParentFieldName = "fileParent";
	
	/**
	 * Custom flavor that carries the node itself. The other flavor offered is the plain string
	 * flavor, which carries the node's name.
	 */
	private DataFlavor flavor;
	private DataFlavor [] availableFlavors;
	
	private long lastModified;
	private long length;
	private IceFile parent;
	private ArrayList<IceFile> children;
	private boolean magicWord;
    protected ICEListenerList<IceFileListener, IceFileEvent> listeners;
	/**
	 * Starts false in the constructor. Only setInitialized changes it; this class never reads it.
	 */
	private boolean initialized;


	public IceFile(String filename, IceFileType fileType) {
		this(filename, null, fileType);
	}
	public IceFile(String filename, String contents, IceFileType fileType) {
		this(filename, contents, fileType, false);
	}
	
	public IceFile(String filename, IceFileType fileType, boolean magicWord) {
		this(filename, null, fileType, magicWord);
	}

	/**
	 * The other constructors delegate here, passing null contents and a false magicWord where the
	 * caller leaves them out.
	 */
	public IceFile(String filename, String contents, IceFileType fileType, boolean magicWord) {
		super(filename, contents, fileType);
		children = new ArrayList<IceFile>();
		this.magicWord = magicWord;
				
		this.flavor = new DataFlavor(IceFile.class, "IceFile");
		availableFlavors = new DataFlavor[] {flavor, DataFlavor.stringFlavor};
				

		initialized = false;

	    // init runs inside the constructor. If a subclass overrides it, the override runs before
	    // that subclass's own field initializers.
	    init();
	}

		

	protected void init(){
		listeners = new ICEListenerList<IceFileListener, IceFileEvent>();
	}
	
	
	public void addIceFileListener(IceFileListener ifl) throws ICEListenerListExceptionBase {
		listeners.addListener(ifl);
	}

	public void removeIceFileListener(IceFileListener ifl) {
		listeners.removeListener(ifl);
	}

	/**
	 * Linear search by name that returns the first child whose name matches, or -1 if none does.
	 */
	public int getIndexOfChild(String name) {
		for (int i=0; i<children.size(); i++) {
			if (children.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Empties the list through the iterator and records each removed child with its old position
	 * 0, 1, 2 and so on. One REMOVED event then covers all of them. With no children, the event
	 * still fires, with empty arrays.
	 */
	public void removeAllChildren(){
		   int [] indices = new int[children.size()];
		   IceFile [] childrenRemoved = new IceFile[children.size()];
		   
		   int i = 0;
		   for (Iterator<IceFile> iterator = children.iterator(); iterator.hasNext();) {
			   IceFile child = iterator.next();
			   childrenRemoved[i] = child;
			   iterator.remove();
			   
			   indices[i] = i;
			   i++; 
		   }
		   notifyListenersOfRemove(indices, childrenRemoved);

	}
	
	
	/**
	 * Listeners are told before the child leaves the list. If the file is not a child, the event
	 * reports index -1 and the method returns false.
	 */
	public boolean remove(IceFile fileToRemove) {
		int index = children.indexOf(fileToRemove);
		int [] indices = {index};
		IceFile [] files = {fileToRemove};
		notifyListenersOfRemove(indices, files);

		return children.remove(fileToRemove);
	}

	/**
	 * Nodes that are neither directory nor scanList refuse children and return false without
	 * changing anything.
	 */
	public boolean add(IceFile newChild) {
		
		if ((this.getFileType() != IceFileType.directory) && (getFileType() != IceFileType.scanList)) {
			return false;
		}

		boolean result = children.add(newChild);
		if (result) {
			newChild.setParent(this);
			// indexOf returns the first match, so if the same child is added twice, the event
			// reports the earlier position. For example, the second add of a child at index 0
			// reports 0, not 1.
			int index = children.indexOf(newChild);
			logger.debug("adding " + newChild.getName() + " to " + this.getName() + " at index " + index);
			int [] indices = {index};
			notifyListenersOfAdd(indices);
		}
		return result;
	}

	/**
	 * The event names this node as both source and parent of the added indices.
	 */
	private void notifyListenersOfAdd(int [] indices) {
		IceFileEvent iceFileEvent = new IceFileEvent(IceFileEvent.Type.ADDED,
		                                             this, this, indices); 
		listeners.notifyListeners(iceFileEvent);
	}

	private void notifyListenersOfRemove(int [] indices, IceFile[] childrenRemoved) {
		IceFileEvent iceFileEvent = new IceFileEvent(IceFileEvent.Type.REMOVED,
		                                             this, this, indices, childrenRemoved); 
		listeners.notifyListeners(iceFileEvent);
	}

    public int getIndexOfChild(IceFile child) {
		return children.indexOf(child);
    }

	public boolean hasChildren() {
	    if (children.size() == 0) 
            return false;
        return true;
	}

	public int getNumChildren() {
		return children.size();
	}

	public IceFile getChildAt(int i) {
		return children.get(i);
	}
	
	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		long oldLastModified = this.lastModified;
		this.lastModified = lastModified;
		notifyPropertyChangeListeners(FileLastModifiedFieldName, oldLastModified, this.lastModified);
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		long oldLength = this.length;
		this.length = length;
		notifyPropertyChangeListeners(FileLengthFieldName, oldLength, this.length);
	}

	public IceFile getParent() {
		return parent;
	}

	/**
	 * Sends a parent-change notification whose old and new values are the former and new parent
	 * nodes. add calls this method for every accepted child.
	 */
	public void setParent(IceFile parent) {
		IceFile oldParent = this.parent;
		this.parent = parent;
		notifyPropertyChangeListeners(FileParentFieldName, oldParent, this.parent);
	}

	public boolean isRoot(){
		return (parent == null);
	}
    
	/**
	 * Returns the live list, so edits made through it send no IceFileEvents and do not update the
	 * children's parents.
	 */
	public ArrayList<IceFile> getChildren() {
		return children;
	}

	public boolean isMagicWord() {
		return this.magicWord;
	}

	/**
	 * Returns this node for its own flavor and the name for the string flavor. Any other flavor
	 * throws UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor flavor) throws
	java.awt.datatransfer.UnsupportedFlavorException {
		if (this.flavor.equals(flavor)) {
			return this;
		} else if (DataFlavor.stringFlavor.equals(flavor)) {
			return getName();
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}
	
	public DataFlavor [] getTransferDataFlavors() {
		return availableFlavors;
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (this.flavor.equals(flavor) ||
			DataFlavor.stringFlavor.equals(flavor)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds one node of type other and discards it.
	 */
	public static void main(String [] s) {
	    new IceFile("blah", IceFileType.other);
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	public void setInitialized(boolean initialized) { 
		this.initialized = initialized;
	}
	
	 public Object cloneWithNewListeners()
     {
      Object returnValue = null;
      // The copy gets an empty IceFile listener list and a shallow copy of the children list. The
      // children themselves are shared with this node and still name it as their parent.
      returnValue = super.cloneWithNewListeners();
       ((IceFile)returnValue).listeners = new ICEListenerList<IceFileListener,IceFileEvent>();
       ((IceFile)returnValue).children = new ArrayList<IceFile>();
       ((IceFile)returnValue).children= (ArrayList<IceFile>)children.clone(); 
       
      return returnValue;
      
     }
	
	
}
