package ice.swing;

import ice.data.IceFile;
import ice.event.IceFileEvent;
import ice.event.IceFileListener;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * Lists the children of one root IceFile and listens to that root, keeping its rows and row events
 * in step with added and removed children.
 */
public class IceFileTableModel extends AbstractTableModel implements IceFileListener {

	//*******************************************************************************************************
	// Static variables
	//*******************************************************************************************************

	private static Logger logger = Logger.getLogger("IceFileLogger.TableModelLogger");
	
	public static String nameColumn = "Name";
	public static String typeColumn = "Type";
	public static String commentsColumn = "Comments";
	
	//*******************************************************************************************************
	// Instance variables
	//*******************************************************************************************************
	private ArrayList<IceFile> files;
	private ArrayList<String> displayedColumns;
	private IceFile root;
	
	public IceFileTableModel(IceFile root) {
		super();
		files = new ArrayList<IceFile>();
		displayedColumns = new ArrayList<String>();
		displayedColumns.add(IceFileTableModel.nameColumn);
		displayedColumns.add(IceFileTableModel.typeColumn);
		displayedColumns.add(IceFileTableModel.commentsColumn);
		this.setRoot(root);
	}

	public int getColumnCount() {
		return displayedColumns.size();
	}

	public int getRowCount() {
		return files.size();
	}

	@Override
	public String getColumnName(int c) {
		return displayedColumns.get(c);
	}

	/**
	 * The Name column reports IceFile.class. The other columns report String.class, the class of
	 * the column name.
	 */
	@Override
	public Class getColumnClass(int c) {
		if (displayedColumns.get(c).equals(IceFileTableModel.nameColumn)){
			return IceFile.class;
		} else {
			return displayedColumns.get(c).getClass();
		}
	}

	@Override
	public int findColumn(String columnName) {
		return displayedColumns.indexOf(columnName);
	}

	/**
	 * Reads are synchronized with the methods that change the file list.
	 */
	@Override
	public synchronized Object getValueAt(int rowIndex, int columnIndex) {
		// Values are chosen by column position 0 to 2, and any other column yields "N/A". A row
		// index out of range yields an empty string instead of throwing.
		try {
			IceFile file = files.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return file;
			case 1:
				return file.getFileType().toString();
			case 2:
				return root.getName();
			default:
				return "N/A";
			}
			
		} catch (IndexOutOfBoundsException e) {
			return "";
		}
	}
	
	private synchronized void addFile(IceFile file) {
		files.add(file);
	}

	public synchronized void insertFile(IceFile file, int rowIndex) {
		
		files.add(rowIndex, file);
	}
	
	/**
	 * Detaches from the old root, rebuilds the rows from the new root's children, attaches, and
	 * tells the table that all rows changed. If attaching fails it is only logged, and later
	 * changes are not tracked.
	 */
	public synchronized void setRoot(IceFile rootFile) {
		logger.debug("set root: " + rootFile.getName());
		
		// remove all listeners and remove the listener from the root
		if (root != null) {
			root.removeIceFileListener(this);
			logger.debug("root listener removed");
		}
		root = rootFile;
		
		// clear all files and add all the new files of the root
		files.clear();
		ArrayList<IceFile> children = rootFile.getChildren();
		Iterator<IceFile> iterator = children.iterator();
		IceFile file;
		while (iterator.hasNext()) {
			file = iterator.next();
			this.addFile(file);
		}
		
		// add listener to the root
		try {
			root.addIceFileListener(this);
		} catch (ICEListenerListExceptionBase e) {
			
			// An errored occurred adding the listener.
			// Report the error.
			Logger.getLogger("ErrorLogger").error("IceFileTableModel.setRoot " + e);
		}
		fireTableDataChanged();
	}

	/**
	 * Only events whose source is the current root are applied.
	 */
	public synchronized void childrenAdded(IceFileEvent ife) {
		// ignore events coming from some other file except root.
		if (ife.getSource() != root) return;
		
		logger.debug("children added");
		
		// get the indexes to insert the file.
		int[] indices = ife.getIndices().clone();
		int [] copy = indices.clone();
		// Sorting a clone leaves the event's array untouched. Ascending order lets lower inserts
		// happen first, so later indices land at their final positions.
		Arrays.sort(indices);
		
		// add each child and notify the change
		IceFile parent = ife.getParent();
		IceFile child;
		for (int i = 0; i < indices.length; i++) {
			child = parent.getChildAt(indices[i]);
			logger.debug("adding child: " + child.getName() + " to " + root.getName());

			// if the index is less then the file length then insert at that index
			if (indices[i] >= files.size()) {
				// An index at or past the end appends instead of inserting.
				files.add(child);
			} else {
				files.add(indices[i], child);
			}
		}

		// Sorted indices are reported in runs. For example, {5,2,3} fires rows (2,3) and then
		// (5,5).
		if (indices.length > 1) {
			// File with multiple elements added
			int firstNum = indices[0];
			int secondNum = -1;
			
			
			for (int i = 1; i < indices.length; i++) {
				if (indices[i] == firstNum + 1) {
					// numbers in succession from the firstNum
					secondNum = indices[i];
				} else {
					// numbers are not directly in succession.  Either part of
					// of a multiple or brand new range.  Need to signal a fire to
					// the tree for range from finalNum to lastInSeq
					if (secondNum != -1) {
						this.fireTableRowsInserted(firstNum, secondNum);
					} else {
						this.fireTableRowsInserted(firstNum, firstNum);
					}

					firstNum = indices[i];
					secondNum = -1;
				}
			} 
			
			// Fire the last signal
			if (secondNum != -1) {
				this.fireTableRowsInserted(firstNum, secondNum);
			} else {
				this.fireTableRowsInserted(firstNum, firstNum);
			}
			
		} else if (indices.length > 0) {
			// single table adding
			this.fireTableRowsInserted(indices[0], indices[0]);
		}
	}

	/**
	 * Only events whose source is the current root are applied.
	 */
	public synchronized void childrenRemoved(IceFileEvent ife) {
		// ignore events coming from some other file except root.
		if (ife.getSource() != root) return;
		
		// get indecies removed and length of removal list
		IceFile[] childrenRemoved = ife.getRemovedChildren();
		int[] removeIndices = new int[childrenRemoved.length];
		
		// Each index is taken just before its own removal, so it reflects earlier removals in this
		// loop. For example, removing rows 2 and 3 records {2,2}.
		for (int i = 0; i < childrenRemoved.length; i++) {
			removeIndices[i] = files.indexOf(childrenRemoved[i]);
			files.remove(childrenRemoved[i]);
			logger.debug(childrenRemoved[i].getName() + " removed.");
		}
		
		// Sort the index to get a cascading element to document
		Arrays.sort(removeIndices);
		if (removeIndices.length > 1) {
			int firstNum = removeIndices[0];
			int secondNum = -1;

			for (int i = 1; i < removeIndices.length; i++) {
				if (removeIndices[i] == firstNum + 1) {
					// numbers in succession from the firstNum
					secondNum = removeIndices[i];
				} else {
					// numbers are not directly in succession.  Either part of
					// of a multiple or brand new range.  Need to signal a fire to
					// the tree for range from finalNum to lastInSeq
					if (secondNum != -1) {
						this.fireTableRowsDeleted(firstNum, secondNum);
					} else {
						this.fireTableRowsDeleted(firstNum, firstNum);
					}

					firstNum = removeIndices[i];
					secondNum = -1;
				}
			} 

			// Fire the last signal
			if (secondNum != -1) {
				this.fireTableRowsDeleted(firstNum, secondNum);
			} else {
				this.fireTableRowsDeleted(firstNum, firstNum);
			}
		} else if (removeIndices.length > 0) {
			logger.debug("one element removed");
			// no removing only one element
			this.fireTableRowsDeleted(removeIndices[0], removeIndices[0]);
		}
	}

	/**
	 * Property changes do not affect the rows.
	 */
	public void propertyChanged(IceFileEvent ife) {
		// do nothing for now
		
	}

	/**
	 * Only ADDED and REMOVED are handled; any other type is logged as an error.
	 */
	@Override
	public void actionPerformed(IceFileEvent ife) {
		IceFileEvent.Type theType = ife.getType();
		switch (theType) {
		case ADDED:
			childrenAdded(ife);
			break;
		case REMOVED:
			childrenRemoved(ife);
			break;
		default:
			logger.error("IceFileTableModel.actionPerformed(ICEFileEvent) illegal event sent should be of type " +
					"ADDED or REMOVED");
			
		}
	}

	public IceFile getRoot() {
		return root;
	}
}
