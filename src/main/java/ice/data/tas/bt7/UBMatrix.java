package ice.data.tas.bt7;

import ice.event.UBMatrixPropertyChangedEvent;
import ice.event.UBMatrixPropertyChangedListener;
import ice.event.tas.bt7.PeakSetListModifiedEvent;
import ice.event.tas.bt7.PeakSetListModifiedListener;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the reference plane, the peak sets and which one is primary. Changes are announced on two
 * separate listener lists: one for property changes and one for peak sets added or removed.
 */
public class UBMatrix
{

	public static enum ReferencePlane { A, B, UNKNOWN }

	 /**
	  * These strings are sent as the property name in property-change events, so listeners compare
	  * against these fields.
	  */
	 public static String referencePlaneFieldName = "referencePlane";
	    public static String inputChangedSinceLastCalcFieldName = "inputChangedSinceLastCalc";
	    public static String primaryPeakSetFieldName = "primaryPeakSet";

	    ///////////////////
	    // Data fields
	    ///////////////////

	    protected ReferencePlane referencePlane = ReferencePlane.UNKNOWN;

	    protected Boolean inputChangedSinceLastCalc = null;

	    // Choose a peak set to be the "primary peak set" -- the peak set that
	    // will be used to populate Equation 26 in Busing & Levy (CalcHKL
	    // equivalent).
	    protected PeakSet primaryPeakSet = null;
	    
	    /**
	     * Lookups by id take the first matching entry. Nothing here stops two sets from sharing an
	     * id.
	     */
	    protected ArrayList<PeakSet> peakSetList = new ArrayList<PeakSet>();

	    //////////////////////
	    // Listener lists
	    //////////////////////
	    protected ICEListenerList<UBMatrixPropertyChangedListener,UBMatrixPropertyChangedEvent> propertyChangeListeners =
	        new ICEListenerList<UBMatrixPropertyChangedListener,UBMatrixPropertyChangedEvent>();

	    protected ICEListenerList<PeakSetListModifiedListener,PeakSetListModifiedEvent> peakSetListModifiedListeners =
	        new ICEListenerList<PeakSetListModifiedListener,PeakSetListModifiedEvent>();

	    /**
	     * Returns true if the input to the UB matrix calculation has changed since the
	     * last calculation.
	     */
	    public boolean isInputChangedSinceLastCalc() {
	        return Boolean.TRUE.equals(this.inputChangedSinceLastCalc);
	    }

	    /**
	     * Sets the flag indicating (if true) that one or more input parameters to
	     * the UB matrix calculation have changed since the last calculation and (if false)
	     * that the calculation was done with the currently set parameters.
	     */
	    public void setInputChangedSinceLastCalc(boolean newInputChangedSinceLastCalc) {
	        Boolean oldInputChangedSinceLastCalc = this.inputChangedSinceLastCalc;
	        this.inputChangedSinceLastCalc = newInputChangedSinceLastCalc;
	        notifyPropertyChangeListeners(inputChangedSinceLastCalcFieldName,
	            oldInputChangedSinceLastCalc, this.inputChangedSinceLastCalc);
	    }

	    /**
	     * Returns the PeakSet that is currently chosen as the "primary" peak set for the
	     * instrument configuration.
	     */
	    public PeakSet getPrimaryPeakSet() {
	        return primaryPeakSet;
	    }

	    /**
	     * Sets the PeakSet that is currently chosen as the "primary" peak set to the given peak set.
	     */
	    public void setPrimaryPeakSet(PeakSet newPrimaryPeakSet) {
	        // Sets the field without notifying property-change listeners, unlike the ID overload.
	        // Both remove methods call this to clear the primary before sending their removal
	        // event.
	        primaryPeakSet = newPrimaryPeakSet;
	    }

	    /**
	     * Sets the PeakSet that is currently chosen as the "primary" peak set based on its 
	     * PeakSet ID.
	     */
	    public void setPrimaryPeakSet(Integer newPrimaryPeakSetID) {
	    	// Null clears the primary and notifies. An ID with no match throws and leaves the
	    	// primary unchanged. If two sets share the ID, the first one in the list wins.
	    	boolean successful = false;
	    	PeakSet oldPrimaryPeakSet = primaryPeakSet;
	    	if (newPrimaryPeakSetID != null) {
	    		int size = peakSetList.size();
	    		for (int i = 0; i < size; i++) {
	    			if (peakSetList.get(i).getId()== newPrimaryPeakSetID.intValue()) {
	    				primaryPeakSet = peakSetList.get(i);
	    				successful = true;
	    				break;
	    			}
	    		}
	    	} else {
	    		primaryPeakSet = null;
	    		successful = true;
	    	}
	    	if (successful) {
	    		// Listeners are notified even when the old and new set are the same object.
	    		notifyPropertyChangeListeners(primaryPeakSetFieldName, oldPrimaryPeakSet, primaryPeakSet);
	    		
	    	}
	    	else {
	    		throw new IllegalArgumentException("No PeakSet with specified ID exists.");
	    	}
	    }

	    /**
	     * Returns the current reference plane of this UBMatrix (which remembers
	     * reference plane when in one of the two (A or B) modes, and represents
	     * the "no reference plane) state (represented by UNKNOWN).
	     */
	    public ReferencePlane getReferencePlane() {
	        return referencePlane;
	    }

	    /**
	     * Sets the current reference plane of this UBMatrix.
	     */
	    public void setReferencePlane(ReferencePlane newReferencePlane) {
	        ReferencePlane oldRefPlane = referencePlane;
	        referencePlane = newReferencePlane;
	        notifyPropertyChangeListeners(referencePlaneFieldName,
	            oldRefPlane, referencePlane);
	    }

	    public void addPeakSet(PeakSet ps) {
	       // Duplicates are not checked, so the same set can be added twice, with an added event
	       // each time.
	       peakSetList.add(ps);
	       notifyPeakModifiedListeners(PeakSetListModifiedEvent.EventType.PEAK_SET_ADDED, ps);
	    }

	    public void removePeakSet(PeakSet ps) {
	    	// Clear the primary first so it never refers to a set that is no longer in the list.
	    	if (primaryPeakSet == ps) {
	    		setPrimaryPeakSet((PeakSet)null);
	    	}
	        // Removes only the first entry equal to ps. The removed event is sent whether or not
	        // ps was in the list.
	        peakSetList.remove(ps);
	        notifyPeakModifiedListeners(PeakSetListModifiedEvent.EventType.PEAK_SET_REMOVED, ps);
	    }

	    public ArrayList<PeakSet> getPeakSetList() {
	        // This is the live list; changes made through it send no events.
	        return peakSetList;
	    }

	    public void addPropertyChangeListener(UBMatrixPropertyChangedListener pcl) throws ICEListenerListExceptionBase
	    {
	        propertyChangeListeners.addListener(pcl);
	    }

	    public void removePropertyChangeListener(UBMatrixPropertyChangedListener pcl)
	    {
	        propertyChangeListeners.removeListener(pcl);
	    }

	    public void addPeakSetListModifiedListener(PeakSetListModifiedListener pslml) throws ICEListenerListExceptionBase
	    {
	        peakSetListModifiedListeners.addListener(pslml);
	    }

	    public void removePeakSetListModifiedListener(PeakSetListModifiedListener pslml)
	    {
	        peakSetListModifiedListeners.removeListener(pslml);
	    }

	    /**
	     * Retrieves a peak set by its id.
	     *
	     * @param id The id of the peak set to be retrieved.
	     */
	    public PeakSet getPeakSet(int id)
	    {
	        Iterator<PeakSet> iterator = peakSetList.iterator();
	        while (iterator.hasNext())
	        {
	            PeakSet ps = iterator.next();
	            if (ps.getId() == id)
	            {
	                return ps;
	            }
	        }

	        // Null when no set has this id.
	        return null;
	    }

	    public void notifyPropertyChangeListeners(String propertyName, Object oldValue, Object newValue) {
	        UBMatrixPropertyChangedEvent event = new UBMatrixPropertyChangedEvent(this, propertyName, oldValue, newValue);
	        propertyChangeListeners.notifyListeners(event);
	    }

	    public boolean removePeakSet(int id) {
	    	int size = peakSetList.size();
	    	// Caching the size is fine because the loop returns as soon as it removes an entry.
	    	for (int i = 0; i < size; i++) {
	    		PeakSet peakSet = peakSetList.get(i);
	    		if (peakSet.getId() == id) {
	    			if (peakSet == primaryPeakSet) {
	    				setPrimaryPeakSet((PeakSet)null);
	    			}
	    			peakSetList.remove(i);
	    			notifyPeakModifiedListeners(PeakSetListModifiedEvent.EventType.PEAK_SET_REMOVED, peakSet);
	    			return true;
	    		}
	    	}
			return false;
	    }

	    /**
	     * Listeners are called after the list has already changed.
	     */
	    protected void notifyPeakModifiedListeners(PeakSetListModifiedEvent.EventType eventType, PeakSet peakSet)
	    {
	        PeakSetListModifiedEvent pslme =
	            new PeakSetListModifiedEvent(this, eventType, peakSet);

	        peakSetListModifiedListeners.notifyListeners(pslme);
	    }

}
