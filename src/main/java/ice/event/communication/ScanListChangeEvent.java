/*
 * Describes a change to a list of scans in three parts: new, changed and deleted scans. The
 * constructor takes only the source, and each part is filled in later through its own setter. A
 * part that is never set stays null, so listeners need to check each part before using it.
 */
package ice.event.communication;

import ice.data.BaseScan;
import ice.util.ICEListenerList.ICEEvent;

import java.util.ArrayList;

public class ScanListChangeEvent extends ICEEvent 
{
	/**
	 * Stays null until its setter runs; each setter stores the list it is given, not a copy.
	 */
	private ArrayList<BaseScan> newScanList = null;
	private ArrayList<BaseScan> changedScanList = null;
	private ArrayList<BaseScan> deletedScanList = null;

	public ScanListChangeEvent(Object source)
	{
		super(source);
	}

	public ArrayList<BaseScan> getNewScanList()
	{
		return newScanList;
	}

	public ArrayList<BaseScan> getChangedScanList()
	{
		return changedScanList;
	}

	public ArrayList<BaseScan> getDeletedScanList()
	{
		return deletedScanList;
	}

	public void setNewScanList(ArrayList<BaseScan> newScanList)
	{
		this.newScanList=newScanList;
	}

	public void setChangedScanList(ArrayList<BaseScan> changedScanList)
	{
		this.changedScanList=changedScanList;
	}

	public void setDeletedScanList( ArrayList<BaseScan> deletedScanList)
	{
		this.deletedScanList=deletedScanList;
	}
}
