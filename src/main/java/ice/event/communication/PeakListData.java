package ice.event.communication;

import java.util.ArrayList;

/**
 * 
 * class to store Peaks data which will include the primary peak (the one designate to scan) 
 * together with some maximum other peaks
 *
 */
public class PeakListData {
    protected Integer primaryPeakSetID;
    protected ArrayList<PeakSetData> peakSetDataList;
    public PeakListData (Integer primaryPeakSetID) {
        this.primaryPeakSetID = primaryPeakSetID;
        // The list starts empty and keeps entries in the order they are added, duplicates
        // included.
        this.peakSetDataList = new ArrayList<>();
    }
    public Integer getPrimaryPeakSetID () {return this.primaryPeakSetID; }
    public ArrayList<PeakSetData> getPeakSetDataList() {
        // This returns the live list, so callers can change it directly.
        return this.peakSetDataList;
    }
    
    public void addPeakSetData(PeakSetData psd) {
        this.peakSetDataList.add(psd);
    }
}
