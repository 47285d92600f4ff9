package ice.gui.panel.tas.bt7;

import com.l2fprod.common.swing.JTaskPaneGroup;

import ice.Controller;
import ice.communication.CommunicationManager;
import ice.data.tas.bt7.Instrument;
import ice.event.communication.DataMessageEvent;
import ice.event.communication.DataMessageListener;
import ice.exceptions.IcePanelException;
import ice.gui.core.PlotPanel;
import ice.swing.Bag;
import ice.util.I18N;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import ptolemy.plot.Plot;

/**
 * 
 * widgets displays data when activated
 */
public class LiveDataPanel extends PlotPanel implements DataMessageListener, 
        ItemListener, PropertyChangeListener {
    private static Logger logger = Logger.getLogger(
        "WidgetLogger.LiveDataLogger");
    
    /** Number of detectors in diffraction mode */
    private final int NUMDIFFRACTIONDETECTORS = 3;
    
    /** Number of individual detectors in single detector mode */
    private final int NUMSINGLEDETECTORS = 3;
    
    /** Number of door detectors in single detector mode */

    private final int NUMDOORDETECTORS = 11;

    /** Number of detectors used for position sensitive mode */
    private final int NUM_PSD_DETECTORS = 48;
    
    /** Instrument */
    private Instrument instrument;

    private TreeMap<String, TreeMap<Integer, Double>> dataMap;
    
    private JComboBox xVarComboBox;

    private JComboBox yVarComboBox;

    private Plot plot;
    
    private Plot secondaryPlot;

    private JPanel statusBar;
    
    private JLabel currPointLabel;
    
    private JLabel totalPointsLabel;
    
    private JTaskPaneGroup secondaryPlotPanel;
    
    private JSlider slider;
    
    protected JLabel sliderLabel;
    
    private TreeMap<Integer, Double> xMap;
    
    private TreeMap<Integer, Double> yMap;
    
    private TreeMap<Integer, TreeMap<Integer, Double>> doorDetPoints;

    protected TreeMap<Integer, TreeMap<Integer, Double>> psDetPoints;

    private int currentSum = 1;

    protected int numScanPoints = 0;

    protected Hashtable<Integer, JLabel> sdLabelTable;

    protected Hashtable<Integer, JLabel> psdLabelTable;

    protected Instrument.DetectorMode lastScanDetectorMode;
    
    private Controller controller;
    
    public LiveDataPanel() throws IcePanelException {
        super("Live Data");
    }
    
    protected void init() {
        controller = Controller.getReference();
        
        // Get the instrument before registering the data message listener
        instrument = controller.getInstrument();
        // Seeds the mode that initState uses to set up the secondary plot when the GUI is built.
        lastScanDetectorMode = instrument.getDetectorMode();
        
        CommunicationManager comManager = controller.getCommMgr();
        
        try {
            // If registration fails, it is only logged, and the panel shows no live data.
            comManager.addDataMessageListener(this);
            
        } catch (ICEListenerListExceptionBase e1) {
            logger.error(
                "LiveDataPanel.init could not add listener " + e1); 
            
        }
        
        // Set up dataMap...this will hold our data that we get from the server.
        // DATA is the default, user-selectable data holder that we can use for
        // the Y variable (though alternatives can be selected via the combo box).
        // We initialize the array X to null and Y to the default data map.
        // In DD, SD, and PS scans, DDCSUM, SDCSUM, and PSDSUM are also kept
        // under dataMap and selectable through the combo boxes.
        dataMap = new TreeMap<String, TreeMap<Integer, Double>>();
        // DATA always exists, so yMap has a map before any scan is declared.
        dataMap.put("DATA", new TreeMap<Integer, Double>());
        
        plot = new Plot();
        plot.setMarksStyle("dots");
        plot.setXRange(0, 1);
        plot.setYRange(0, 1);
        
        secondaryPlot = new Plot();
        secondaryPlot.setMarksStyle("dots");
        secondaryPlot.setXRange(0, 1);
        secondaryPlot.setYRange(0, 1);
        
        slider = new JSlider(SwingConstants.HORIZONTAL);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        slider.setMinimum(1);
        slider.setSnapToTicks(true);
        slider.addChangeListener(new SliderMonitor());
 
        sdLabelTable = new Hashtable<Integer, JLabel>();

        // 6 single detector counts, so 6 labels for 6 positions
        for (int i = 0; i < 6; ++i) {
            // Key is the slider position (1..6). The label shows how many detectors are summed
            // there, 1, 3, ... 11.
            sdLabelTable.put(new Integer(i + 1), new JLabel(String.valueOf(
                (i * 2) + 1)));
            
        }
        
        psdLabelTable = new Hashtable<Integer, JLabel>();
        
        // Labels every third value starting at 1, giving 16 entries.
        for (int i = 1; i <= 48; i += 3) {
            psdLabelTable.put(new Integer(i), new JLabel(String.valueOf(i)));
            
        }
        
        statusBar = new JPanel();
        currPointLabel = new JLabel();
        totalPointsLabel = new JLabel();
        
        // No X variable until a scan declares its devices; Y defaults to DATA
        xMap = null;
        yMap = dataMap.get("DATA");
        
        doorDetPoints = new TreeMap<Integer, TreeMap<Integer, Double>>();
        psDetPoints = new TreeMap<Integer, TreeMap<Integer, Double>>();

    }
    
    protected void buildGUI() {
        setLayout(new BorderLayout());
        
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints mainConstraints = new GridBagConstraints();
        mainConstraints.gridx = 0;
        mainConstraints.gridy = 0;
        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainConstraints.weightx = 1;
        mainConstraints.weighty = 0;
        
        JPanel toolPanel = new JPanel(new GridBagLayout());
        GridBagConstraints toolConstraints = new GridBagConstraints();
        toolConstraints.gridx = 0;
        toolConstraints.gridy = 0;
        toolConstraints.fill = GridBagConstraints.NONE;
        toolConstraints.weightx = 0;
        toolConstraints.insets = new Insets(0, 5, 0, 5);
        
        JLabel xVarLabel = new JLabel("X Variable:");
        String emptyList1[] = {"N/A"};
        xVarComboBox = new JComboBox<String>(emptyList1);
        xVarComboBox.addItemListener(this);
        
        JLabel yVarLabel = new JLabel("Y Variable:");

        String emptyList2[] = {"N/A"};
        yVarComboBox = new JComboBox<String>(emptyList2);
        yVarComboBox.addItemListener(this);
        
        toolPanel.add(xVarLabel, toolConstraints);
        toolConstraints.gridx += 1;
        toolPanel.add(xVarComboBox, toolConstraints);
        toolConstraints.gridx += 1;
        toolPanel.add(yVarLabel, toolConstraints);
        toolConstraints.gridx += 1;
        toolPanel.add(yVarComboBox, toolConstraints);

        // This is the panel that holds the slider bar
        JPanel sliderPanel = new JPanel(new GridBagLayout());
        Bag sliderConstraints = new Bag();
                
        sliderLabel = new JLabel("undefined");
        sliderPanel.add(sliderLabel, sliderConstraints.cell(0, 0).fillnone());
        sliderPanel.add(slider, sliderConstraints.cell(0, 1).fillx(1.0));
        
        // Assemble primary plot panel.  Contains graph and toolPanel
        JTaskPaneGroup plotPanel = new JTaskPaneGroup();
        plotPanel.setTitle("Plot 1");
        plotPanel.setLayout(new GridBagLayout());

        Bag plotBag = new Bag();
        int x = 0;
        int y = 0;
        plotPanel.add(plot, plotBag.cell(x, y));
        ++y;
        plotPanel.add(toolPanel, plotBag.cell(x, y));
        
        // Assemble secondary plot panel.  Contains graph and slider bar.
        // Its state is determined in initState.
        secondaryPlotPanel = new JTaskPaneGroup();
        secondaryPlotPanel.setLayout(new GridBagLayout());
        Bag secondaryPlotBag = new Bag();
        y = 0;
        x = 0;

        secondaryPlotPanel.setTitle("Plot 2");
        secondaryPlotPanel.add(secondaryPlot, secondaryPlotBag.cell(x, y));
        ++y;
        secondaryPlotPanel.add(sliderPanel, secondaryPlotBag.cell(x, y));
     
        // Assemble Main.
        mainPanel.add(plotPanel, mainConstraints);
        mainConstraints.gridy += 1;
        mainPanel.add(secondaryPlotPanel, mainConstraints);
        
        // Graphs float to top, not center
        mainConstraints.gridy += 1;
        mainConstraints.fill = GridBagConstraints.VERTICAL;
        mainConstraints.weighty = 1;
        mainPanel.add(new JLabel(""), mainConstraints);
        
        this.add(mainPanel);

        // Must run after the slider label and secondary panel are created above, since the state
        // update writes to them.
        initState();
        buildStatusBar();
    }

    /**
     * Determines and inits the initial state of the 
     * secondary plot panel.
     */
    private void initState() {
        new UpdateSecondaryPlotPanelState(lastScanDetectorMode).run();
    }
    
    private void buildStatusBar() {
        statusBar.setLayout(new BoxLayout(statusBar, BoxLayout.X_AXIS));
        currPointLabel.setText("Current Point: N/A");
        totalPointsLabel.setText("Total Points: N/A");
        statusBar.add(currPointLabel);
        statusBar.add(new JLabel(", "));
        statusBar.add(totalPointsLabel);
        
        // Add the statusBar to a layered pane.  Single item in the pane
        // will make it appear in lower left hand corner.
        layeredStatusPane.add(statusBar, new Integer(1));
        layeredStatusPane.revalidate();
    }
    
    /**
     * Clears old scan data and information.
     * Remaps the list of device names to X, Y, or none.
     * Also, determines data count method to use:
     *   Diffraction detector
     *   Single detector
     *   ... or other (use dataMap as default)
     * @param numPoints
     * @param filename
     * @param deviceList
     */
    protected void setupForNewScan(int numPoints, String filename, 
        ArrayList<String> deviceList) {
        numScanPoints = numPoints;
        ArrayList<String> scanVars = null;

        // Works on its own copy of the device list.
        ArrayList<String> devices = new ArrayList<String>(deviceList);

        logger.debug("new XPeek set");
        
        // Show the filename being scanned in the title, and clear graphs
        clearGraphs("File: " + filename);
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Back to the first slider position. In single detector mode that is one summed
                // door detector.
                slider.setValue(1);
                
            }
            
        });
        

        // Clean door detector and position sensitive point maps
        doorDetPoints.clear();
        psDetPoints.clear();
        
        // Set to defaults
        currPointLabel.setText("Current Point: N/A");
        totalPointsLabel.setText("Total Points: " + numScanPoints);
        
        // Reset dataMap.  Data that won't be used anymore will be dumped
        // to the garbage collector here, hopefully.
        dataMap = new TreeMap<String, TreeMap<Integer, Double>>();
        // Old point maps are dropped. xMap still refers to the previous scan's map until
        // reassigned below.
        dataMap.put("DATA", new TreeMap<Integer, Double>());
        
        // Be sure to set yMap to DATA prior to processing new request,
        // otherwise it will remain as, say, DDCSUM from the last scan
        yMap = dataMap.get("DATA");
        
        // Initialize detector arrays as possible plottable variables
        scanVars = new ArrayList<String>();
        scanVars.add("DATA");


        for (int i = 0; i < devices.size(); ++i) {
            scanVars.add(devices.get(i));            
            dataMap.put(devices.get(i), new TreeMap<Integer, Double>());
           
            // The first declared device becomes the default X variable. With an empty device list,
            // xMap keeps whatever it pointed at before.
            if (i == 0) {
                xMap = dataMap.get(devices.get(i));
            }
        }
    
        if (instrument.getDetectorMode() == 
            Instrument.DetectorMode.DIFFRACTIONDETECTOR) {
            scanVars.add("DDCSUM");
            dataMap.put("DDCSUM", new TreeMap<Integer, Double>());
                
        } else if (instrument.getDetectorMode() == 
            Instrument.DetectorMode.SINGLEDETECTOR) {
            scanVars.add("SDCSUM");
            scanVars.add("TDCSUM");
            
            dataMap.put("SDCSUM", new TreeMap<Integer, Double>());
            dataMap.put("TDCSUM", new TreeMap<Integer, Double>());

        } else if (instrument.getDetectorMode() ==
            Instrument.DetectorMode.POSITIONSENSITIVEDETECTOR) {
            scanVars.add("PSDSUM");
            dataMap.put("PSDSUM", new TreeMap<Integer, Double>());
        }
            
        
        // The Thread is never started. It is only passed to invokeLater as a Runnable, so the
        // refill runs on the event thread.
        Thread thread1 = new Thread(new UpdateScanVars(xVarComboBox, scanVars));
        SwingUtilities.invokeLater(thread1);
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Filling the combo box selects "DATA" first, which fires itemStateChanged and
                // points xMap at DATA. This runnable is queued after the refill, so it then moves
                // X to the first device (index 1). It only does so if a device exists.
                if (xVarComboBox.getModel().getSize() > 1) {
                    xVarComboBox.setSelectedIndex(1);
                    
                }                
            }
            
        });
        
        Thread thread2 = new Thread(new UpdateScanVars(yVarComboBox, scanVars));
        SwingUtilities.invokeLater(thread2);

        // Do we show the secondary plot, full of slider bar and plot?
        Instrument.DetectorMode currDetectorMode = instrument.getDetectorMode();
        
        // Secondary panel layout is recomputed only when the detector mode differs from the
        // previous scan's.
        if (lastScanDetectorMode != currDetectorMode) {
            new UpdateSecondaryPlotPanelState(currDetectorMode).run();
            lastScanDetectorMode = currDetectorMode;     
        }
        
    }
    
    /**
     * Handles one server message, under this object's lock. A new-start message resets everything
     * for the next scan. A point message stores each value under its device name, updates the
     * mode's sum, and plots. Messages that carry fit data are ignored here.
     */
    public synchronized void actionPerformed(DataMessageEvent dme) {
        // Set the title to be the new filename, and clear the existing graph
        if (dme.isNewStart()) {
            
            setupForNewScan(dme.getNumPoints(), dme.getFilename(), 
                dme.getDevices());
            
        } else if (!dme.hasFitData()) {
          
            // Insert the new data points into a map, add to dataMap
            int pointNum = dme.getPointNum();
            currPointLabel.setText("Current Point: " + pointNum);
            Map<String, Double> pointMap = dme.getPointMap();
            
            if (pointMap == null) {
                logger.error("New point received: pointMap is null");
                return;
            }
            
            Iterator keyIterator = pointMap.keySet().iterator();
            
            // Copy data point to history array.
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                Double point = pointMap.get(key);
                TreeMap<Integer, Double> deviceMap = dataMap.get(key);
                
                if (deviceMap != null) {
                    deviceMap.put(new Integer(pointNum), point);
                    
                } else {
                    logger.error("Invalid point.  Device \"" + key + "\" does " + 
                        "not match any declared in new point declaration.  " +
                        "Ignoring");
                    
                }
            }
            
            // Accumulate the sums of the detectors for the current mode.
            // Use a try...catch block for the NullPointerExceptions.  NPEs
            // occur when trying to get a nonexistent key, from a SD file to
            // DD, or even a DD to a SD file
            if (lastScanDetectorMode == Instrument.DetectorMode.SINGLEDETECTOR) {
                try {
                    Double sdcSum = 0.0;
                    
                    for (int i = 0; i < NUMSINGLEDETECTORS; ++i) {
                        // Adding a null Double unboxes it and throws the NullPointerException
                        // caught below.
                        sdcSum = sdcSum + pointMap.get(String.format("SDC%02d", i));
                        
                    }
    
                    dataMap.get("SDCSUM").put(pointNum, sdcSum);
                    
                } catch (NullPointerException npe) {
                    logger.error("Single Detector point(s) were missing from map." +
                        "  Unable to sum.  This shouldn't happen.", npe);
                    
                }
                
                // Now sum Tdc values
                try {
                    Double tdcSum = 0.0;
                    
                    for (int i = 0; i < NUMDOORDETECTORS; ++i) {
                        tdcSum = tdcSum + pointMap.get(String.format("TDC%02d", i));
                    }
                    
                    dataMap.get("TDCSUM").put(pointNum, tdcSum);
                
                } catch (NullPointerException npe) {
                    logger.error("Door Detector point(s) were missing from map." +
                    "  Unable to sum.  This shouldn't happen.", npe);
                    
                }
                
            } else if (lastScanDetectorMode == 
                Instrument.DetectorMode.DIFFRACTIONDETECTOR) {
                try {
                    Double ddcSum = 0.0;
                    
                    for (int i = 0; i < NUMDIFFRACTIONDETECTORS; ++i) {
                        ddcSum = ddcSum + pointMap.get(String.format("DDC%02d", i));
                        
                    }
    
                    dataMap.get("DDCSUM").put(pointNum, ddcSum);
                    
                } catch (NullPointerException npe) {
                    logger.error("Diffraction Detector point(s) were missing from map." +
                        "  Unable to sum.  This shouldn't happen.", npe);
                    
                }
                
            } else if (lastScanDetectorMode == 
                Instrument.DetectorMode.POSITIONSENSITIVEDETECTOR) {
                try {
                    Double psdSum = 0.0;
                    
                    for (int i = 0; i < NUM_PSD_DETECTORS; ++i) {
                        psdSum = psdSum + pointMap.get(String.format("PSDC%02d", i));
                        
                    }
    
                    dataMap.get("PSDSUM").put(pointNum, psdSum);
                    
                } catch (NullPointerException npe) {
                    logger.error("Position Sensitive Detector point(s) were missing from map." +
                        "  Unable to sum.  This shouldn't happen.", npe);
                    
                }                
            }
            
            // Fetch x and y
            if (xMap != null && yMap != null) {                               
                logger.debug("xMap and yMap not null.");
                Double x = xMap.get(pointNum);
                Double y = yMap.get(pointNum);
                
                if (x != null && y != null) {
                    plotPoint(0, x, y);
                    
                } else {
                    logger.error("Error: Unable to get points to plot.  This " +
                        "probably shouldn't happen.");
                }
            }
            // plot door points when receiving a new scan point in
            // single detector mode

            if (lastScanDetectorMode == Instrument.DetectorMode.SINGLEDETECTOR) {
                TreeMap<Integer, Double> tdcPoints = new TreeMap<Integer, Double>();

                for (int i=0; i<NUMDOORDETECTORS; ++i) {
                    String key = "TDC";
                    String suffix = String.format("%02d", i);
                    // A detector absent from the message is stored as null. plotDDPoint then
                    // catches the resulting NullPointerException and skips the point.
                    Double tdc = pointMap.get(key+suffix);

                    tdcPoints.put(new Integer(i), tdc);
                }
                
                // cache the door detector points for replotting on slider changes
                doorDetPoints.put(new Integer(pointNum), tdcPoints);
                
                // slider position n sums the 2n-1 detectors centered on
                // the middle door detector
                plotDDPoint(pointNum, ((slider.getValue() - 1) * 2) + 1);
                return;
            } else if (lastScanDetectorMode == 
                Instrument.DetectorMode.POSITIONSENSITIVEDETECTOR) {

                TreeMap<Integer, Double> psdPoints = new TreeMap<Integer, Double>();
                
                for (int i = 0; i < NUM_PSD_DETECTORS; ++i) {
                    String key = "PSDC";
                    String suffix = String.format("%02d", i);
                    Double tdc = pointMap.get(key + suffix);

                    psdPoints.put(new Integer(i), tdc);
                }

                psDetPoints.put(new Integer(pointNum), psdPoints);
                
                // Only the scan point selected on the slider is drawn. Other points are cached for
                // when the slider moves.
                if (pointNum == slider.getValue()) {
                    plotPSDPoints(pointNum);
                }

                return;
            }
        }
    }
    
    // Inner class
    private class UpdateScanVars implements Runnable {
        private JComboBox scanVarComboBox;
        private ArrayList<String> scanVars;
        
        public UpdateScanVars(JComboBox scanVarComboBox, 
            ArrayList<String> scanVars) {
            this.scanVarComboBox = scanVarComboBox;
            this.scanVars = scanVars;
        }
        
        public void run() {
            scanVarComboBox.removeAllItems();
            
            for (int i = 0; i < scanVars.size(); ++i) {
                scanVarComboBox.addItem(scanVars.get(i));
            }
        }
    }
    
    /**
     * Queued on the event thread; dataset 0 is the only set used on the plots here.
     */
    private synchronized void plotPoint(int dataset, double x, double y) {
        // Error bar is y plus or minus sqrt(y). For example, y = 100 gives 90..110. A negative y
        // gives NaN bounds.
        SwingUtilities.invokeLater(new PlotPanel.PlotPoint(plot, 
            dataset, x, y, false, new Double(y - Math.sqrt(y)), 
            new Double(y + Math.sqrt(y)), true));
    }
    
    /**
     * Both plots get the same title.
     */
    public synchronized void clearGraphs(String title) {
        logger.debug("Clearing graph.");
        SwingUtilities.invokeLater(new PlotPanel.ClearGraph(plot, title));
        SwingUtilities.invokeLater(new PlotPanel.ClearGraph(secondaryPlot, title));
    }
    
    public synchronized void itemStateChanged(ItemEvent ie) 
    {
        // Combo boxes also fire DESELECTED events; only the new selection matters.
        if (ie.getStateChange() == ItemEvent.SELECTED) {
            JComboBox cb = (JComboBox) ie.getSource();
            String selectedVar = (String) cb.getSelectedItem();
            
            logger.debug("selectedVar: " + selectedVar);
            
            // Set the plottable vars
            if (cb == xVarComboBox) {
                logger.debug("xmap combo box change");
                // A name not in dataMap sets the map to null.
                xMap = dataMap.get(selectedVar);
                
            } else if (cb == yVarComboBox) {
                logger.debug("ymap combo box change");
                yMap = dataMap.get(selectedVar);
                
            }
            
            // Plot the selected set of points
            replotGraph();
            
        }
    }
    
    public synchronized void replotGraph() {
        // The clear is queued before the points, so the event thread wipes the plot first and then
        // redraws.
        PlotPanel.ClearGraph clearGraph = new PlotPanel.ClearGraph(plot, null);
        SwingUtilities.invokeLater(clearGraph);
        // Requires xMap to be non-null. Points lacking a Y value are skipped with an error.
        Iterator<Integer> xIterator = xMap.keySet().iterator();
        
        while (xIterator.hasNext()) {
            Integer pt = xIterator.next();
            Double x = xMap.get(pt);
            Double y = yMap.get(pt);
            
            if (x == null || y == null) {
                logger.error("For some reason unable to replot graph " +
                    "(x or y point is null, prolly y): " +
                    "(" + x + ", " + y + ").");
                continue;
            } else {
                plotPoint(0, x.doubleValue(), y.doubleValue());
            }
        }
    }
    
    public void propertyChange(PropertyChangeEvent pce) {
        // Only the instrument's detectorMode property is handled. It also changes which sums
        // actionPerformed computes during a running scan.
        if (pce.getSource() == instrument) {
            if ("detectorMode".equals(pce.getPropertyName())) {
                logger.debug("instrument mode changed.");
                lastScanDetectorMode = instrument.getDetectorMode();
                new UpdateSecondaryPlotPanelState(lastScanDetectorMode).run();             
                return;
            }
        }
    }
    
    private class UpdateSecondaryPlotPanelState implements Runnable {
        private Instrument.DetectorMode detectorMode;
        
        public UpdateSecondaryPlotPanelState(Instrument.DetectorMode detectorMode) {
            this.detectorMode = detectorMode;
        }
        
        /**
         * run() is called directly, not through invokeLater, so it runs on the caller's thread.
         * Only diffraction and unknown modes change the panel's expansion. The other two modes set
         * the axis label, slider range and tick labels.
         */
        public void run() {
            // Instrument in single detector mode...show the plot
            // of the door detectors
            if (detectorMode == Instrument.DetectorMode.SINGLEDETECTOR) {
                secondaryPlotPanel.setExpanded(true);
                secondaryPlot.setXLabel("Point Number");
                sliderLabel.setText(I18N.getString("liveData.slider.sdMode.label"));
                // Six positions map to 1, 3, 5, 7, 9 and 11 summed door detectors.
                slider.setMaximum(6);
                slider.setLabelTable(sdLabelTable);    
                
            } else if (detectorMode == 
                Instrument.DetectorMode.POSITIONSENSITIVEDETECTOR) {
                secondaryPlotPanel.setExpanded(true);
                secondaryPlot.setXLabel("Detector Number");
                sliderLabel.setText(I18N.getString("liveData.slider.psdMode.label"));
                // One slider position per scan point up to 48, labelled every third by the
                // sixteen entries in psdLabelTable.
                slider.setMaximum(48);
                slider.setLabelTable(psdLabelTable);

            } else if (detectorMode == Instrument.DetectorMode.DIFFRACTIONDETECTOR ||
                detectorMode == Instrument.DetectorMode.UNKNOWN) {
                secondaryPlotPanel.setExpanded(false);
            } 
        }    
    }
    
    /**
     * Plot a point from the door detector (SD mode) based upon a
     * scan point (x) and number of detectors to sum (y).
     * 
     * @param xPoint - The scan point number of this data set.
     * @param numToSum - The number of door detectors to sum for the current
     * plot.
     */
    protected void plotDDPoint(long xPoint, int numToSum) {
        // Only odd counts from 1 to 11 are accepted, so the window is always symmetric around the
        // middle detector at index 5.
        if ((numToSum < 1) || (numToSum > 11) || (numToSum % 2 == 0)) {
            throw new IllegalArgumentException("Number (" + numToSum + 
                ") must be between 1 and 11, and must be odd.");
        }
        
        // The long scan point is narrowed to the int key used by doorDetPoints.
        TreeMap<Integer, Double> pointMap = 
            doorDetPoints.get(new Long(xPoint).intValue());
        
        try {
            //total counts at data point
            //5 is hardcoded here but it could be NUMDOORDETECTORS/2.
            //since the detector boxes are examined symmetrically around
            //the scanpoint, start with the middle detector (index 5)
            //(0-indexed) and then add symmetrically from there.
            double doorDetCount = pointMap.get(5).doubleValue();

            int leftNum  = 4;
            int rightNum = 6;

            // Each pass widens the window by one detector on each side. For example, numToSum = 5
            // adds indices 4 and 6, then 3 and 7, summing indices 3..7. With 11 the window covers
            // 0..10.
            for (int i = 3; i <= numToSum; i += 2) {
                doorDetCount += pointMap.get(leftNum).doubleValue() +
                                 pointMap.get(rightNum).doubleValue();                
                --leftNum;
                ++rightNum;
            }

            // Same plus-or-minus sqrt error bar as plotPoint.
            PlotPanel.PlotPoint plotPoint = new PlotPanel.PlotPoint(secondaryPlot, 
                0, xPoint, doorDetCount, false, 
                new Double(doorDetCount - Math.sqrt(doorDetCount)), 
                new Double(doorDetCount + Math.sqrt(doorDetCount)), true);
        
            SwingUtilities.invokeLater(plotPoint);
            
        } catch (NullPointerException npe) {
            logger.error("Null point.  Probably from a previous scan in non-SD mode.  Ignoring.");
            return;
        }       
    }
    
    protected void plotPSDPoints(long scanPoint) {
        logger.debug("scanPoint: " + scanPoint);
        
        // Only one scan point's detector profile is shown at a time, so the plot is cleared before
        // drawing.
        SwingUtilities.invokeLater(new PlotPanel.ClearGraph(secondaryPlot));
        TreeMap<Integer, Double> pointMap = psDetPoints.get(new Long(scanPoint).intValue());
        if (pointMap != null) {        
            Iterator<Integer> xIterator = pointMap.keySet().iterator();

            while (xIterator.hasNext()) {
                int x = xIterator.next().intValue();
                // Assumes every detector value for this scan point is present. A null value fails
                // on unboxing.
                double y = pointMap.get(x).doubleValue();

                SwingUtilities.invokeLater(new PlotPanel.PlotPoint(secondaryPlot, 0, 
                    x, y, false, new Double(y - Math.sqrt(y)), new Double(y + Math.sqrt(y)),
                    true));
            }
        }
    }
    
    private class SliderMonitor implements ChangeListener {
        public void stateChanged(ChangeEvent ce) {
            JSlider source = (JSlider) ce.getSource();
            int value = source.getValue();
            
            // Behaviour follows the mode of the current scan, not the slider range.
            if (lastScanDetectorMode == Instrument.DetectorMode.SINGLEDETECTOR) {
                // 6 single detector plot positions, mapping slider
                // positions 1..6 to 1, 3, ..., 11 summed detectors
                int numDetectors = 2 * (value - 1) + 1;
                
                // currentSum starts at 1, matching the slider minimum. Repeated events at the same
                // position do not trigger a full replot.
                if (numDetectors == currentSum) {
                    return;
                }
                
                currentSum = numDetectors;
                SwingUtilities.invokeLater(new PlotPanel.ClearGraph(secondaryPlot, null));
                
                // get points from cached points, and plot again
                synchronized (LiveDataPanel.this) {
                Set<Integer> xPoints = doorDetPoints.keySet();
                Iterator<Integer> xPointIterator = xPoints.iterator();

                // Keys come out of the TreeMap in ascending scan point order.
                while (xPointIterator.hasNext()) {
                    long xPoint = xPointIterator.next().longValue();

                    plotDDPoint(xPoint, numDetectors);
                }
                }
                
            } else if (lastScanDetectorMode == 
                Instrument.DetectorMode.POSITIONSENSITIVEDETECTOR) {
                // In this mode the slider value is taken as the scan point number whose detector
                // profile is drawn.
                int scanPoint = slider.getValue();
                plotPSDPoints(scanPoint);
                
            }
        }        
    }

    @Override
    public void updateLockState() {
    }
}
