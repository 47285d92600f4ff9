package ice.swing;

import ice.data.BaseScan;
import ice.data.ScanList;
import ice.event.ScanListEvent;
import ice.event.ScanListListener;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * <p>This Model describes a AbstractTableModel which is built by using 
 * a ScanList.</p>
 *
 * <p>Description: </p>
 * <ul>
 * <li>Builds a Table to load into a Scantable GUI Viewer</li>
 * </ul>
 */
public class ScanTableModel extends AbstractTableModel implements ScanListListener{

	private static Logger logger = Logger.getLogger("BaseScanTableModelLogger");
	public static String nameColumn = "Name"; 
	public static String numPointsColumn = "Num Points";
	public static String countTypeColumn = "Count Against";
	public static String durationColumn = "Duration";
	public static String commentColumn = "Comment";
	public static String delayb4ScanColumn = "Delay Before Scan";
	public static String delaybtwnPtsColumn = "Delay Before Scan";
	public static String timeoutColumn = "Timeout";

    /**
     * One row per scan, in table order. Filled once from the ScanList and afterwards changed only
     * by the listener callbacks below.
     */
    private ArrayList<BaseScan> scans = new ArrayList<BaseScan>();
    /**
     * Header names in display order. Only the first four column constants are shown by default;
     * the others are matched in getValueAt but never added here.
     */
    private ArrayList<String> displayedColumns = new ArrayList<String>();

	public ScanTableModel(ScanList scanList) {
		super();
		// default
		displayedColumns.add(nameColumn);
		displayedColumns.add(numPointsColumn);
		displayedColumns.add(countTypeColumn);
		displayedColumns.add(durationColumn);
        // Copies the scans one by one, so later changes to the ScanList reach this model only
        // through listener events.
        Iterator<BaseScan> iterator = scanList.getScanList().iterator();
        while ( iterator.hasNext() ) {
        	scans.add(iterator.next());
        }    
        // add listener to updates from this scan list
        try {
            // A failed registration is only logged. The model then keeps showing the initial
            // snapshot and never fires row events.
            scanList.addScanListListener(this);
        }
        catch (ICEListenerListExceptionBase e) {
            logger.error("ScanTableModel can not add listener " + e);
        }
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return displayedColumns.size();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return scans.size();
	}

	/**
	 * Get Column Header Name
	 * 
	 * @param c	the column being queried
	 * @return the name of the displayed column
	 */
	public String getColumnName(int c) {
		return displayedColumns.get(c);
	}

	public Class getColumnClass(int c) {

		if ( displayedColumns.get(c) == nameColumn ) {
			return BaseScan.class;
		} else {
			Object value = getRowCount() > 0 ? getValueAt(0, c) : null;
			return value != null ? value.getClass() : Object.class;
		}
	}

	/**
	 * Returns -1 when the name is not among the displayed columns.
	 */
	public int findColumn(String columnName) {
		return displayedColumns.indexOf(columnName); 
	}

	/**
	 * Columns are matched by header name rather than position, so reordering displayedColumns
	 * needs no change here. A null scan gives null in every column.
	 */
	public Object getValueAt(int rowIndex, int colIndex) {
		BaseScan scan = scans.get(rowIndex);
		if ( scan != null ) {
			if ( displayedColumns.get(colIndex).equals(nameColumn) ) {
				return scan;
			}
			else if ( displayedColumns.get(colIndex).equals(numPointsColumn) ) {
				return (Object)(scan.getNumPoints());
			}
			else if ( displayedColumns.get(colIndex).equals(countTypeColumn) ) {
				return scan.getCountType();
			}
			else if ( displayedColumns.get(colIndex).equals(durationColumn) ) {
				// Duration is derived, e.g. a base count of 10 with a prefactor of 3 shows 30.
				return (scan.getBaseCount()*scan.getPrefactor());
			}
			else if ( displayedColumns.get(colIndex).equals(commentColumn) ) {
				return scan.getComments();
			}
			else if ( displayedColumns.get(colIndex).equals(delayb4ScanColumn) ) {
				// The delay and timeout columns always show the fixed text "N/A".
				return "N/A";
			}
			else if ( displayedColumns.get(colIndex).equals(delaybtwnPtsColumn) ) {
				return "N/A";
			}
			else if ( displayedColumns.get(colIndex).equals(timeoutColumn) ) {
				return "N/A";
			}
			else {
				return null;
			}
		} else {
			return null;
		}
	}

	
	/*
	 * Functions & classes added for listener and updates
	 */

    /**
     * <p>Describes what to do in response to the arrival of an <code>add</code>
     * event.</p>
     * @param sle a <code>ScanListEvent</code> containing whatever it contains
     */
    public void scansAdded(ScanListEvent sle) {
        String message = "scans added,";
        ArrayList<BaseScan> scanList = sle.getScanList();
        int[] indices = sle.getIndices(); 
        // Each index is used both to read from the event's list and as the row to insert at. It is
        // applied in event order, so ascending indices land each scan at its final row.
        for ( int i=0; i<indices.length; i++ ) {
            message += ", " + scanList.get(indices[i]);
            scans.add(indices[i],scanList.get(indices[i]));
        }
        logger.debug(message);
        // Sorts a copy so the notifications go out in row order and the event's own array is left
        // untouched.
        int[] sortedIndices = new int[indices.length];
        for ( int k=0,kk=indices.length; k<kk; k++ ) {
        	sortedIndices[k] = indices[k];
        }
        Arrays.sort(sortedIndices);
        if ( sortedIndices.length > 1 ) {
            int firstNum = sortedIndices[0],lastNum = -1;
            for ( int j=1; j<sortedIndices.length; j++ ) {
                if ( sortedIndices[j] == firstNum+1 ) {
                    lastNum = sortedIndices[j];
                }
                else {
                    if ( lastNum != -1 ) {
                        this.fireTableRowsInserted(firstNum,lastNum);
                    }
                    else {
                        this.fireTableRowsInserted(firstNum,firstNum);
                    }
                    firstNum = sortedIndices[j];
                    lastNum = -1;
                }
            }
            if ( lastNum != -1 ) {
                this.fireTableRowsInserted(firstNum,lastNum);
            }
            else {
                this.fireTableRowsInserted(firstNum,firstNum);
            }
        }
        else if (sortedIndices.length > 0 ) {
            this.fireTableRowsInserted(sortedIndices[0],sortedIndices[0]);
        }
    }

    /**
     * <p>Describes what to do in response to the arrival of a <code>remove</code>
     * event.</p>
     * @param sle a <code>ScanListEvent</code> containing whatever it contains
     */
    public void scansRemoved(ScanListEvent sle) {
    	int[] indices = sle.getIndices();
        // For the next message.
        BaseScan[] removedScans = sle.getRemovedChildren();        
        String message = "scans removed:";
        for ( int i=0; i<removedScans.length; i++ ) {
            message += ", " + removedScans[i];
            // Removes by object rather than by index, so earlier removals in this loop cannot
            // shift later ones. A scan that is not found is logged and skipped.
            if ( !scans.remove(removedScans[i]) ) {
                logger.debug("removing " + removedScans[i] + " failed");
                String allScans = "";
                Iterator<BaseScan> iterator = scans.iterator();
                while ( iterator.hasNext() ) {
                	allScans += ", " + iterator.next();
                }
            }

        }
        logger.debug(message);
        // Copy the indices so they can be sorted and grouped into
        // consecutive row ranges.
        int[] sortedIndices = new int[indices.length];
        for ( int k=0,kk=indices.length; k<kk; k++ ) {
        	sortedIndices[k] = indices[k];
        }
        Arrays.sort(sortedIndices);
        // Runs of consecutive indices become one notification. For example, {7,2,3,4} sorts to
        // {2,3,4,7} and fires deletions for rows 2-4 and 7-7.
        if ( sortedIndices.length > 1 ) {
            int firstNum = sortedIndices[0],lastNum = sortedIndices[0];
            for ( int j=1; j<sortedIndices.length; j++ ) {
                if ( sortedIndices[j] == lastNum+1 ) {
                    lastNum = sortedIndices[j];
                }
                else {
                    logger.debug("notifying of removed row(s): " + firstNum + "-" + lastNum);
                    this.fireTableRowsDeleted(firstNum,lastNum);
                    firstNum = sortedIndices[j];
                    lastNum = sortedIndices[j];
                }
            }
            logger.debug("notifying of removed row(s): " + firstNum + "-" + lastNum);
            this.fireTableRowsDeleted(firstNum,lastNum);
        }
        else if (sortedIndices.length > 0 ) {
            logger.debug("notifying of removed one row: " + sortedIndices[0]);
            this.fireTableRowsDeleted(sortedIndices[0],sortedIndices[0]);
        }
    }
    
    /**
     * <p>Describes what to do in response to the arrival of an <code>update</code>
     * event.</p>
     * @param sle a <code>ScanListEvent</code> containing whatever it contains
     */
    public void scansUpdated(ScanListEvent sle) {
        int[] indices = sle.getIndices();
        logger.debug("scans updated: " + Arrays.toString(indices));
        // The scans were changed in place, so only their rows are repainted.
        for ( int i=0; i<indices.length; i++ ) {
            this.fireTableRowsUpdated(indices[i],indices[i]);
        }
    }

	/**
	 * Routes by event type. Unknown types are ignored.
	 */
	public void actionPerformed(ScanListEvent event) {
		ScanListEvent.Type theType = event.getType();
		switch (theType) {
			case ADD : {
				scansAdded(event);
				break;
			}
			case REMOVE : {
				scansRemoved(event);
				break;
			}
			case UPDATE : {
				scansUpdated(event);
				break;
			}
			default: { break; }
		}
	    	
	}
	    		
}
