package ice.gui.panel.sans.subpanels.autodata;

import ice.Controller;
import ice.data.BaseScan;
import ice.data.InstalledDevice;
import ice.data.Sample;
import ice.data.ScanList;
import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.data.SansScanComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * This model is used to display scan data to the sans table. @see ScanList for
 * Scan information.
 */
public class SansTableModel extends AbstractTableModel {

    private static final long serialVersionUID = -444400496501558568L;
    private static Logger logger = Logger.getLogger("ErrorLogger.SansTableModel");
    private ArrayList<String> columnNames;
    private Vector<Object[]> scanData;
    private ArrayList<SansScan> scanList; // used to track current sans scans in
    // table. This will allow a way to watch
    // for scan changes.
    private ArrayList<String> controls;

    final public static int DEFAULT_FONT_SIZE = 12;
    final public static String DEFAULT_FONT_NAME = "Serif";

    public SansTableModel() {
        super();
        init();
    }

    private void init() {
        columnNames = new ArrayList<String>();
        columnNames.add(0, "Stp"); // this is being used for sans stops and ice
        // stops currently doesn't do anything
        columnNames.add(1, "No "); // scan # run
        columnNames.add(2, "Sample Label        "); // sample label (sample
        // title)
        columnNames.add(3, "FPrfx"); // file prefix
        columnNames.add(4, "CtTime"); // count time
        columnNames.add(5, "Int"); // integrated

        columnNames.add(6, "SamplPos"); // sample sample position

        columnNames.add(7, "HbrPos"); // sample husber translation position
        columnNames.add(8, "DetDist"); // detector distance pos
        columnNames.add(9, "DetOff"); // detector offset pos
        columnNames.add(10, "TmpSetPt"); // sample temperature setpoint
        columnNames.add(11, "MagField"); // magnet field(sans magnet) position
        columnNames.add(12, "RhPulses"); // rheo pulses
        columnNames.add(13, "SamplRot"); // sample rotation pos
        columnNames.add(14, "HbrRot"); // husber rotation pos
        columnNames.add(15, "WvLgth"); // wavelength
        columnNames.add(16, "WvLgthSprd"); // wavelength spread
        columnNames.add(17, "Gds"); // guides value?
        columnNames.add(18, "Atten"); // attenuator pos
        columnNames.add(19, "SrcAper"); // APERT aperture name (from guides)
        columnNames.add(20, "SampAper"); // apert value (aperture size)
        columnNames.add(21, "BmStp"); // beamstop in/out value / pos
        columnNames.add(22, "BmStpX"); // beamstop x position
        columnNames.add(23, "BmStpY"); // beamstop y position
        columnNames.add(24, "BmCntrX"); // beam X center
        columnNames.add(25, "BmCntrY"); // beam Y center
        columnNames.add(26, "SamplThck"); // sample thickness
        columnNames.add(27, "Trans"); // sample transmission
        columnNames.add(28, "Status"); // scan status

        /*
         * Keep these arraylists in sync with one another that way can search
         * for a control name and get the column value for it. This list is just
         * used for searching currently in RunListTable. Looping through
         * scan.getControlList will be sort of slow especially to do multiple
         * times rather search through this one since not very big or deep.
         */
        controls = new ArrayList<String>();
        controls.add(0, ""); // stop
        controls.add(1, ""); // no
        controls.add(2, ""); // SampLabel
        controls.add(3, ""); // FPrfx
        controls.add(4, ""); // CtTime
        controls.add(5, ""); // int
        controls.add(6, "SamplePosition"); // SamplPos
        controls.add(7, "HuberTranslation"); // husber pos
        controls.add(8, "DetectorPos"); // DetDist
        controls.add(9, "DetectorOffset"); // DetOffset
        controls.add(10, "Temp"); // TmpSetpoint
        controls.add(11, "MagField"); // MAgField
        controls.add(12, "RheoPulses"); // RheoPulses
        controls.add(13, "SampleRotation"); // SamplRot
        controls.add(14, "HuberRotation"); // HbrRot
        controls.add(15, "Wavelength"); // WvLgth
        controls.add(16, "WavelengthSpread"); // WvlgthSprd
        controls.add(17, "GuideTable"); // Gds
        controls.add(18, "Attenuator"); // Atten
        controls.add(19, "APERT"); // SrcAper
        controls.add(20, "apert"); // SampleApert
        controls.add(21, "BeamStop"); // BmStp
        controls.add(22, "BeamStopX"); // BmStpX
        controls.add(23, "BeamStopY"); // BmStpY
        controls.add(24, "BeamCenterX"); // BmCntrX
        controls.add(25, "BeamCenterY"); // BmCntrY
        controls.add(26, "Thk"); // tSamplThck
        controls.add(27, "Trans"); // smpl trans
        controls.add(28, "status"); // status

        /*
         * holds row data, note holding actual objects not string representation
         * because otherwise would have to keep parsing string for
         * sorting/filtering. If need to print data to table, just use
         * Object.toString to get the string value
         */
        scanData = new Vector<Object[]>();
        scanList = new ArrayList<SansScan>();

        /* NOTE * MAY NEED TO ADD SYNCHRONIZED BLOCK AROUND THIS METHOD */
        Controller controller = Controller.getReference();
        ScanList scanListController = controller.getServerScanList();
        ArrayList<BaseScan> scans = scanListController.getScanList();
        updateNewScanData(scans);
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public int getRowCount() {
        return scanData.size();
    }

    @Override
    public String getColumnName(int col) {
        return columnNames.get(col);
    }

    public Object[] getColumnNames() {
        return columnNames.toArray();
    }

    public ArrayList<String> getHeaderNames() {
        return columnNames;
    }

    @Override
    public Object getValueAt(int row, int col) {
        Object[] scanRow = null;
        Object value = null;
        try {
            scanRow = scanData.get(row);
            value = scanRow[col];
        } catch (Exception e) {
            logger.error("error updating table", e);
        }
        return value;
    }

    @Override
    public Class getColumnClass(int index) {
        Object value = getRowCount() > 0 ? getValueAt(0, index) : null;
        if (value instanceof Boolean) {
            return value.getClass();
        } else {
            return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // only the stop column is editable
        if (col < 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        Object[] row = scanData.get(rowIndex);
        row[colIndex] = value;
        fireTableCellUpdated(rowIndex, colIndex);
    }

    public SansScan getSansScan(int row) {
        SansScan scan = null;
        if (row != -1) {
            scan = scanList.get(row);
        }
        return scan;
    }

    public Object[] getRow(int index) {
        int size = scanData.size();
        if (index < 0 || index >= size) {
            return null;
        } else {
            Object[] rowData = scanData.get(index);
            return rowData;
        }
    }

    /**
     * this method is used for when scans are added. Need to check for scans
     * added and then update the table with all of them.
     * 
     * @param scans
     */
    public synchronized void updateNewScanData(ArrayList<BaseScan> scans) {
        synchronized (scans) {
            Collections.sort(scans, new SansScanComparator());
        }
        int i = 0;
        for (BaseScan scan : scans) {

            BaseScan.ScanType scanType = scan.getScanType();

            // only add a scan if it is a sans scan.
            if (scanType.getName().equals(BaseScan.ScanType.sansScan.getName())) {
                // NEED TO ADD SECOND WAY TO CONFIRM THAT SCAN REALLY IS SANS
                // TYPE
                // ALSO CHECK TO MAKE SURE THAT SCAN HAS NOT ALREADY BEEN ADDED
                // TO LIST AND THERE IS NO ISSUES
                SansScan sansScan = (SansScan) scan;
                this.addRow(i, sansScan);
                scanList.add(i++, sansScan);
            }
        }

    }

    /**
     * this method is used for when scans are updated. Need to check for scans
     * changed which can then be used to update the table. Using indeces in this
     * allows for retrieving scans which could be out of order when local indeces
     * do not match what index values exist for those scans on sever.
     * 
     * @params - indeces for corresponding scan indeces that have been changed
     * on sever side
     */
    public synchronized void updateScanData(ArrayList<BaseScan> scans, int[] indeces) {
        // possible for changes of scans to come in out of order, need to sort
        // first and then add
        Arrays.sort(indeces);

        // scans need to be from scanlistcontroller
        for (int index : indeces) {
            BaseScan scan = scans.get(index);
            BaseScan.ScanType scanType = scan.getScanType();

            // make sure update row is only being called for sans scans
            if (scanType.getName().equals(BaseScan.ScanType.sansScan.getName())) {
                SansScan sansScan = (SansScan) scan;

                // find the local row of this scan
                int loc = scanList.indexOf(scan);
                if (loc != -1) {
                    // update table data
                    this.updateRow(loc, sansScan);
                    // update scan stored in list
                    scanList.set(loc, sansScan);
                }
            }
        }
    }

    /*
     * for when a new scan or scans are added, need to make sure they are added
     * in the correct order of index.
     */
    public synchronized void addScanData(ArrayList<BaseScan> scans, int[] indeces) {

        // get scans and add to a new sorted map, use index of scan as key
        SortedMap<Integer, SansScan> scansToAdd = new TreeMap<Integer, SansScan>();

        for (int index : indeces) {
            BaseScan scan = scans.get(index);
            BaseScan.ScanType scanType = scan.getScanType();

            // make sure do not add a scan if its not sans scan
            if (scanType.getName().equals(BaseScan.ScanType.sansScan.getName())) {
                int scanIndex = Integer.valueOf(scan.getName());
                scansToAdd.put(scanIndex, (SansScan) scan); // cast to sans
                // scan not using
                // getSansScans
            }
        }

        // add only the scans which will be added
        Set<Integer> set = scansToAdd.keySet();
        for (Integer key : set) {
            try {
                SansScan sansScan = scansToAdd.get(key);
                int pos = insertPosition(key);
                this.addRow(pos, sansScan);
                scanList.add(pos, sansScan);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /*
     * NOTE Sample label column is used to display the sample name, this can be
     * modified but is not currently synced to scan list. Need to put more
     * thought into how this will be used.
     */
    public void addRow(int rowIndex, SansScan scan) {
        Object[] row = new Object[30];

        String stop = scan.getScanValue("sansstop");
        boolean stopCheck = false;
        if (stop == null) {
            stopCheck = true;
        } else if (stop.equals("1")) {
            stopCheck = true;
        }

        // basically means will only fill in the stop text at
        // beginning of row and
        // empty values for the rest of the columns
        // makes it look a lot better when in the table as a stop rather than
        // actual scan data for other columns
        if (stopCheck == true) {
            row[0] = stopCheck;
            row[1] = scan.getName(); // number
            row[2] = "STOP";

            for (int i = 3; i < row.length - 1; i++) {
                row[i] = "";
            }
            row[28] = scan.getScanValue("status"); // status
            synchronized (scanData) {
                scanData.add(rowIndex, row);
                // notify table of row insert
                fireTableRowsInserted(rowIndex, rowIndex);
            }
        } else {
            // if not stopped add full row
            this.addFullRow(rowIndex, stopCheck, scan);
        }

    }

    /*
     * NOTE Sample label column is used to display the sample name, this can be
     * modified but is not currently synced to scan list. Need to put more
     * thought into how this will be used.
     */
    public void updateRow(int rowIndex, SansScan scan) {
        Object[] row = new Object[30];

        String stop = scan.getScanValue("sansstop");
        boolean stopCheck = false;
        if (stop == null) {
            stopCheck = true;
        } else if (stop.equals("1")) {
            stopCheck = true;
        }

        // basically means will only fill in the stop text at
        // beginning of row and
        // empty values for the rest of the columns
        // makes it look a lot better when in the table as a stop rather than
        // actual scan data for other columns
        if (stopCheck == true) {
            row[0] = stopCheck;
            row[1] = scan.getName(); // number
            row[2] = "STOP";

            for (int i = 3; i < row.length - 1; i++) {
                row[i] = "";
            }
            row[28] = scan.getScanValue("status"); // status
            synchronized (scanData) {
                scanData.set(rowIndex, row);
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        } else {
            // if not stopped update full row
            this.updateFullRow(rowIndex, stopCheck, scan);
        }

    }

    /*
     * Creates a row of the data correct in accordance with column data.
     */
    private Object[] createFullRow(SansScan sansScan, boolean stop) {
        Object[] newRow = new Object[30];

        newRow[0] = stop;
        newRow[1] = sansScan.getName();
        newRow[2] = sansScan.getComments(); // sample label

        newRow[3] = sansScan.getPrefix();
        newRow[4] = sansScan.getBaseCount();
        newRow[5] = sansScan.getPrefactor();
        newRow[6] = sansScan.getAngleValue("SamplePosition");
        newRow[7] = sansScan.getAngleValue("HuberTranslation");
        newRow[8] = sansScan.getAngleValue("DetectorPos");
        newRow[9] = sansScan.getAngleValue("DetectorOffset");
        newRow[10] = sansScan.getAngleValue("Temp");
        newRow[11] = sansScan.getAngleValue("MagField");
        newRow[12] = sansScan.getScanValue("SANSRHEOPULSES"); // no angle in
        // control list
        newRow[13] = sansScan.getAngleValue("SampleRotation");
        newRow[14] = sansScan.getAngleValue("HuberRotation");
        newRow[15] = sansScan.getAngleValue("Wavelength");
        newRow[16] = getDeviceCurrentValue("WavelengthSpread");
        newRow[17] = sansScan.getAngleValue("GuideTable");
        newRow[18] = sansScan.getAngleValue("Attenuator");
        // source aperture is read from the guide table preset property
        newRow[19] = sansScan.getPresetDevicePropertyValue("GuideTable", "APERT");
        // ** BELOW IS A HACK **
        // sample x y aperture size is not in sans scan, need to find a way to
        // connect this
        // to sample for the time being, can get from sample to set this value.
        // This assumes that
        // sample x y is always box aperture
        newRow[20] = updateSampleApertureValue();
        newRow[21] = sansScan.getAngleValue("BeamStop");
        newRow[22] = sansScan.getAngleValue("BeamStopX");
        newRow[23] = sansScan.getAngleValue("BeamStopY");
        newRow[24] = sansScan.getAngleValue("BeamCenterX");
        newRow[25] = sansScan.getAngleValue("BeamCenterY");
        newRow[26] = sansScan.getSampleValue("Thk"); // returns value of
        // "None" not 0
        newRow[27] = sansScan.getSampleValue("Trans"); // sample trans
        newRow[28] = sansScan.getScanValue("status"); // status

        return newRow;
    }

    private void addFullRow(int rowIndex, boolean stop, SansScan sansScan) {
        Object[] newRow = this.createFullRow(sansScan, stop);

        synchronized (scanData) {
            scanData.add(rowIndex, newRow);
            // notify table of row insert at correct place
            fireTableRowsInserted(rowIndex, rowIndex);
        }
    }

    private void updateFullRow(int rowIndex, boolean stop, SansScan sansScan) {
        Object[] newRow = this.createFullRow(sansScan, stop);

        synchronized (scanData) {
            scanData.set(rowIndex, newRow);
            // notify table of row update at correct place
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    public synchronized void removeScanData(BaseScan[] scans, int[] indeces) {
        // removing here takes scans passed over form scan list and removes
        // based on the index
        // need to do for both because don't want to run a check on each scan
        // passed over after receiving message server side.
        try {
            // remove the rows of the given scans
            removeRows(scans);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // array is used for multiple removals at once.
    private void removeRows(BaseScan[] scans) {
        synchronized (scanData) {
            for (BaseScan scan : scans) {
                if (scanList.contains(scan)) {
                    int index = scanList.indexOf(scan);

                    scanData.remove(index);
                    fireTableRowsDeleted(index, index);
                    scanList.remove(scan);
                    if (scanData.size() == 0) {
                        logger.debug("no runs in the table");
                    }
                }
            }
        }
    }

    public ArrayList<String> getControlNames() {
        return this.controls;
    }

    // local row position for a scan number, keeps rows ordered by scan number
    private int insertPosition(int scanIndex) {
        int pos = 0;
        while (pos < scanList.size() && Integer.parseInt(scanList.get(pos).getName()) < scanIndex) {
            pos++;
        }
        return pos;
    }

    @SuppressWarnings("unused")
    public void printTableData(int start, int end) {
        int rows = this.getRowCount();
        int columns = this.getColumnCount();
        for (int i = start; i <= end; i++) {
            Object[] row = this.getRow(i);
            logger.debug(Arrays.toString(row));
        }
    }

    /**
     * The following two methods are used to get the current start values for
     * devices and properties. This is used as a last resort in case the
     * sansScan was not up when ran on server side BEFORE it had the chance to
     * send information, since current state of device cached and ucond values
     * not. Ultimately seems less than ideal but this is a workaround. Note also
     * that it may not snap at run start, this may need to be a workaround.
     */
    public static String getDeviceCurrentValue(String deviceName) {
        String value = "";
        Controller controller = Controller.getReference();
        InstalledDevice device = controller.getFirstDevice(deviceName);

        if (device != null) {
            value = device.getCurrValue();
        }

        return value;
    }

    /** 
     * special handler for sample aperature value, needs to get from Sample object
     * not sure why its not being sent correctly to server but will use sample for now since other
     * window has this value and seems to be working.
     */
    private String updateSampleApertureValue() {
        double value = -1;
        Controller controller = Controller.getReference();
        Sample sample = controller.getSample();

        if (sample != null) {
            value = sample.getApert();

        }

        return String.valueOf(value);
    }

    // not being used for table at the moment
    public static String getDevicePropertyValue(String deviceName, String propertyName) {
        String value = "";
        Controller controller = Controller.getReference();
        InstalledDevice device = controller.getFirstDevice(deviceName);

        if (device != null) {
            value = device.getAdditionalPropertyValue(propertyName);
        }

        return value;
    }
}
