package ice.data;

import ice.event.ScanListEvent;
import ice.event.ScanListListener;
import ice.gui.panel.sans.data.SansScan;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * A list of <code>BaseScan</code>s. Provides thread-safe access to the list.
 * Listeners can receive notification when the list is modified.
 *
 */
public class ScanList {

  public ScanList() {
    super();
  }

  /**
   * The same list object is handed out by getScanList and replaced by setScanList; changes made
   * through that reference send no events to listeners.
   */
  public ArrayList<BaseScan> scanList = new ArrayList<BaseScan>();
  private ICEListenerList<ScanListListener, ScanListEvent> listeners =
      new ICEListenerList<ScanListListener, ScanListEvent>();

  /**
   * Add a ScanListListener.
   *
   * @param sll ScanListListener
   * @throws ICEListenerListExceptionBase
   * @see ice.util.ICEListenerList.ICEListenerList
   */
  public void addScanListListener(ScanListListener sll) throws ICEListenerListExceptionBase {
    listeners.addListener(sll);
  }

  /**
   * Remove a ScanListListener
   *
   * @param sll ScanListListener to remove
   * @see ice.util.ICEListenerList.ICEListenerList
   */
  public void removeScanListListener(ScanListListener sll) {
    listeners.removeListener(sll);
  }

  /**
   * Returns the current scan list.
   *
   * @return the current scan list
   */
  public synchronized ArrayList<BaseScan> getScanList() {
    // Returns the live list, so a caller changing it afterwards is not covered by this object's
    // lock.
    return scanList;
  }

  /**
   * Sets the current scan list to the given one. No listeners are
   * notified about this change - use at your own discretion.
   *
   */
  public synchronized void setScanList(ArrayList<BaseScan> scanList) {
    this.scanList = scanList;
  }

  /**
   * Replaces the current list of scans with the new list. Scans are added,
   * removed or updated as necessary.
   *
   * @param newScanList ArrayList<BaseScan>
   */
  public synchronized void replaceScanList(ArrayList<BaseScan> newScanList) {
    // get a list of scans to be removed
    ArrayList<BaseScan> scansToRemove = new ArrayList<BaseScan> ();
    // Scans are matched by name only, and every scan in both lists must have a non-null name or
    // getName().equals throws NullPointerException.
    ArrayList<Integer> removeIndices = new ArrayList<Integer>();
    ArrayList<BaseScan> scansToAdd = new ArrayList<BaseScan> ();
    ArrayList<Integer> addIndices = new ArrayList<Integer>();
    for(int i=0; i<scanList.size(); i++) {
      BaseScan serverScan = scanList.get(i);
      boolean matchFound = false;
      // if the name of this scan is in the newScanList, update it
      // otherwise we'll remove it
      for(int j=0; j<newScanList.size(); j++) {
        if(serverScan.getName().equals(
          newScanList.get(j).getName())) {
          // The existing scan object is changed in place, so other holders of it see the new
          // values; no UPDATE event is sent from this method.
          updateScan(serverScan, newScanList.get(j));
          matchFound = true;
          break;
        }
      }
      if(!matchFound) {
        scansToRemove.add(serverScan);
        // Removal indices are positions in the list as it was before anything was removed.
        removeIndices.add(new Integer(i));
      }
    }
    // now check to see if we have to add any scans
    for(int i=0; i<newScanList.size(); i++) {
      BaseScan newScan = newScanList.get(i);
      boolean matchFound = false;
      for(int j=0; j<scanList.size(); j++) {
        if(newScan.getName().equals(
          scanList.get(j).getName())) {
          matchFound = true;
          break;
        }
      }
      // if the name of this scan isn't in the scanList, add it
      if(!matchFound) {
        scansToAdd.add(newScan);
        // Add indices are positions in newScanList, not in the current list.
        addIndices.add(new Integer(i));
      }
    }
    // do the removing then the adding
    for(Iterator<BaseScan> i = scansToRemove.iterator(); i.hasNext();) {
      // Removal must come before insertion so the add indices line up. Example: old [A,B,C], new
      // [B,D,C]: A goes, leaving [B,C], then D is inserted at 1, giving [B,D,C].
      scanList.remove(i.next());
    }
    Iterator<Integer> indexIter = addIndices.iterator();
    for(Iterator<BaseScan> addIterator = scansToAdd.iterator(); addIterator.hasNext();) {
      // Both lists were filled in ascending index order, so each insert lands after the earlier
      // ones are already in place.
      scanList.add((indexIter.next()).intValue(), addIterator.next());
    }
    // create index lists and event objects
    int[] removeIndicesArray = new int[removeIndices.size()];
    for(int i=0; i<removeIndices.size(); i++) {
      removeIndicesArray[i] = (removeIndices.get(i)).intValue();
    }
    BaseScan[] removedScans = new BaseScan[scansToRemove.size()];
    for(int i=0; i<scansToRemove.size(); i++) {
      removedScans[i] = scansToRemove.get(i);
    }
    int[] addIndicesArray = new int[addIndices.size()];
    for(int i=0; i<addIndices.size(); i++) {
      addIndicesArray[i] = (addIndices.get(i)).intValue();
    }
    // Both events fire even when their arrays are empty, and both fire after the list already
    // holds its final contents. Listeners run while this object's lock is held. REMOVE (old-list
    // indices) goes first and ADD (final-list indices) second, the order the list was changed in.
    notifyListenersOfRemove(removeIndicesArray, removedScans);
    notifyListenersOfAdd(addIndicesArray);
  }

  /**
   * Update the current scan list with the given values. New scans are inserted
   * at their index in the given list.
   *
   * @param changedScanList ArrayList<BaseScan>
   */
  public synchronized void updateScanList(ArrayList<BaseScan> changedScanList) {
    // run through each scan in newList, check to see if it's in our
    // current scan list
    ArrayList<BaseScan> scansToAdd = new ArrayList<BaseScan> ();
    ArrayList<Integer> addIndices = new ArrayList<Integer>();
    ArrayList<Integer> updateIndices = new ArrayList<Integer>();
    for(int i=0; i<changedScanList.size(); i++) {
      BaseScan newScan = changedScanList.get(i);
      boolean matchFound = false;
      for(int j=0; j<scanList.size(); j++) {
        if(newScan.getName().equals(
          scanList.get(j).getName())) {
          updateIndices.add(Integer.valueOf(j));
          updateScan(scanList.get(j), newScan);
          matchFound = true;
          break;
        }
      }
      if(!matchFound) {
        scansToAdd.add(newScan);
        addIndices.add(new Integer(i));
      }
    }
    // UPDATE fires only when something matched, and before the inserts, so its indices match the
    // list as it stands at that moment.
    if(updateIndices.size() > 0) {
      int[] updateIndicesArray = new int[updateIndices.size()];
      for(int i=0; i<updateIndices.size(); i++) {
        updateIndicesArray[i] = (updateIndices.get(i)).intValue();
      }
      notifyListenersOfUpdate(updateIndicesArray);
    }
    Iterator<Integer> indexIter = addIndices.iterator();
    for(Iterator<BaseScan> addIterator = scansToAdd.iterator(); addIterator.hasNext();) {
      // New scans go in at their index in changedScanList. Example: current [A], changed [A,B,C]
      // gives adds at 1 then 2, so the result is [A,B,C].
      scanList.add((indexIter.next()).intValue(), addIterator.next());
    }
    int[] addIndicesArray = new int[addIndices.size()];
    for(int i=0; i<addIndices.size(); i++) {
      addIndicesArray[i] = (addIndices.get(i)).intValue();
    }
    // Fires even when nothing was added, with an empty index array.
    notifyListenersOfAdd(addIndicesArray);
  }

  /**
   * Remove all the scans in the given list from our current scan list
   *
   * @param deletedScanList ArrayList<BaseScan>
   */
  public synchronized void removeScanList(ArrayList<BaseScan> deletedScanList) {
    ArrayList<BaseScan> scansToRemove = new ArrayList<BaseScan>();
    ArrayList<Integer> removeIndices = new ArrayList<Integer>();
    for(int i=0; i<scanList.size(); i++) {
      BaseScan serverScan = scanList.get(i);
      // if the name of this scan is in the deletedScanList, then we'll remove it
      for(int j=0; j<deletedScanList.size(); j++) {
        // Names in deletedScanList that are not in the current list are ignored. Example: [A,B,C]
        // minus [B,X] removes only B, reporting index 1.
        if(serverScan.getName().equals(deletedScanList.get(j).getName())) {
          scansToRemove.add(serverScan);
          removeIndices.add(new Integer(i));
          break;
        }
      }
    }
    // do the removing
    for(Iterator<BaseScan> i = scansToRemove.iterator(); i.hasNext();) {
      scanList.remove(i.next());
    }
    // create index lists and event objects
    int[] removeIndicesArray = new int[removeIndices.size()];
    for(int i=0; i<removeIndices.size(); i++) {
      removeIndicesArray[i] = (removeIndices.get(i)).intValue();
    }
    BaseScan[] removedScans = new BaseScan[scansToRemove.size()];
    for(int i=0; i<scansToRemove.size(); i++) {
      removedScans[i] = scansToRemove.get(i);
    }
    // Fires even when nothing was removed.
    notifyListenersOfRemove(removeIndicesArray, removedScans);
  }

  /**
   * Transfers all the values from newScan to oldScan. oldScan takes on
   * the values of newScan
   *
   * @param oldScan BaseScan
   * @param newScan BaseScan
   */
  private void updateScan(BaseScan oldScan, BaseScan newScan) {
    // Called only for scans whose names already match, so setting the name leaves it unchanged.
    oldScan.setName(newScan.getName());
    oldScan.setPrefix(newScan.getPrefix());
    oldScan.setComments(newScan.getComments());
    oldScan.setScanType(newScan.getScanType());
    oldScan.setSubmissionID(newScan.getSubmissionID());
    oldScan.setNumPoints(newScan.getNumPoints());
    oldScan.setPrefactor(newScan.getPrefactor());
    oldScan.setBaseCount(newScan.getBaseCount());
    oldScan.setDataOfInterest(newScan.getDataOfInterest());
    oldScan.setCountType(newScan.getCountType());
    oldScan.setCountTimeout(newScan.getCountTimeout());
    oldScan.setFixedEnergyDevice(newScan.getFixedEnergyDevice());
    oldScan.setFixedEnergy(newScan.getFixedEnergy());
    oldScan.setPointHold(newScan.getPointHold());
    oldScan.setPreScanHold(newScan.getPreScanHold());
    oldScan.setRangeMode(newScan.getRangeMode());
    oldScan.setDeviceRanges(newScan.getDeviceRanges());
    oldScan.settempSetPoint(newScan.gettempSetPoint());
    oldScan.settempMaxWaitTime(newScan.gettempMaxWaitTime());
    oldScan.settempTolerance(newScan.gettempTolerance());
    oldScan.settempToleranceBT(newScan.gettempToleranceBT());
    oldScan.setmagSetPoint(newScan.getmagSetPoint());
    oldScan.setmagTolerance(newScan.getmagTolerance());
    // When oldScan is a SansScan, newScan must be one too, or the casts throw ClassCastException.
    if (oldScan instanceof SansScan) {
      ((SansScan)oldScan).updateScanValues(((SansScan)newScan).getScanValues());
      ((SansScan)oldScan).updateSampleValues(((SansScan)newScan).getSampleValues());
      ((SansScan)oldScan).updateAngleValues(((SansScan)newScan).getAngleValues());
    }
    oldScan.updatePresetDeviceProperties(newScan.getPresetDeviceProperties());
  }

  /**
   * Tell listeners that new scans have been added to the list
   *
   * @param indices int[]
   */
  private void notifyListenersOfAdd(int[] indices) {
    // The event carries scanList as it stands after the change.
    ScanListEvent event = new ScanListEvent(
      ScanListEvent.Type.ADD, this, scanList, indices);
    listeners.notifyListeners(event);
  }

  /**
   * Tell listeners that some scans have been removed from the list
   *
   * @param indices int[]
   * @param removedScans BaseScan[]
   */
  private void notifyListenersOfRemove(int[] indices, BaseScan[] removedScans) {
    ScanListEvent event = new ScanListEvent(
      ScanListEvent.Type.REMOVE, this, scanList, indices, removedScans);
    listeners.notifyListeners(event);
  }

  /**
   * Tell listeners that some scans in the list have been updated
   *
   * @param indices int[]
   */
  private void notifyListenersOfUpdate(int[] indices) {
    ScanListEvent event = new ScanListEvent(
      ScanListEvent.Type.UPDATE, this, scanList, indices);
    listeners.notifyListeners(event);
  }

}
