/*
 * Event describing an ADD, REMOVE or UPDATE on a list of BaseScan objects, carrying the list, the
 * affected indices and any removed scans. Each constructor stores the references it is given
 * without copying them.
 */
package ice.event;

import ice.data.BaseScan;
import ice.util.ICEListenerList.ICEEvent;

import java.util.ArrayList;

public class ScanListEvent extends ICEEvent {

	private BaseScan[] removedChildren;
	private ArrayList<BaseScan> scanList;
	private int[] indices;
	private Type type;

	public ScanListEvent(Type type, Object source, ArrayList<BaseScan> scanList, int[] indices, BaseScan[] removedChildren) {
		super(source);
		this.type = type;
		this.scanList = scanList;
		this.indices = indices;
		this.removedChildren = removedChildren;
	}
	
	/**
	 * Sets removedChildren to an empty array, so getRemovedChildren returns a length-zero array
	 * rather than null.
	 */
	public ScanListEvent(Type type, Object source, ArrayList<BaseScan> scanList, int[] indices) {
		super(source);
		this.type = type;
		this.scanList = scanList;
		this.indices = indices;
		this.removedChildren = new BaseScan[0];
	}

	/**
	 * Leaves indices and removedChildren null.
	 */
	public ScanListEvent(Type type, Object source, ArrayList<BaseScan> scanList) {
		super(source);
		this.type = type;
		this.scanList = scanList;
	}
	
	public int[] getIndices() {
		return indices;
	}

	public BaseScan[] getRemovedChildren() {
		return removedChildren;
	}

	public ArrayList<BaseScan> getScanList() {
		return scanList;
	}

	public Type getType() {
		return type;
	}
	
	public enum Type {
		ADD,
		REMOVE,
		UPDATE,
	}

}
