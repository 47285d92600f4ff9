/*
 * Shows scan data live as it arrives. Each data message is split by key prefix into counter,
 * device and detector-position values, which are stored per point number. Selected counters are
 * plotted against the device chosen in the Devices combo box, with optional P0, P1 or P2 fit
 * curves drawn as extra datasets. Data messages drive the flow through actionPerformed: a start
 * message resets the stores, each point is parsed and plotted at once, and a finish message
 * recomputes the fits. Changing the device, the fit option or the counter selection calls
 * replotGraph, which clears the plot and redraws every stored point; plot changes are queued onto
 * the Swing event thread with invokeLater.
 */
package ice.gui.panel.tas.macs;

import com.l2fprod.common.swing.JTaskPaneGroup;

import ice.Controller;
import ice.communication.CommunicationManager;
import ice.data.InstalledDevice;
import ice.data.tas.bt7.Instrument;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.ListControlEvent;
import ice.event.ListControlListener;
import ice.event.communication.DataMessageEvent;
import ice.event.communication.DataMessageListener;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.exceptions.IcePanelException;
import ice.gui.core.FitData;
import ice.gui.core.PlotPanel;
import ice.swing.ListControl;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ptolemy.plot.Plot;

public class LiveDataPanel extends PlotPanel implements ItemListener, ListControlListener, DataMessageListener, DeviceListListener, DeviceValueChangedListener {

    private static Logger logger = Logger.getLogger("WidgetLogger.LiveDataLogger");

    /**
     * Used only to place fit datasets after the data datasets: fit dataset indexes start at a
     * multiple of this value that is above the number of selected counters.
     */
    private static final int NUM_OF_PLOT_COLORS = 11;
    public static final String DIFF = "DIFF";
    public static final String SPEC = "SPEC";
    public static final String TIME = "Time";
    public static final String MONITOR = "Monitor";
    /**
     * Along with KIDNEY and DATA, not read anywhere in this class; parseMessage matches counters
     * by the DIFF, SPEC, TIME and MON prefixes instead.
     */
    public static final String DET = "Det";
    public static final String KIDNEY = "KIDNEY";
    public static final String DATA = "DATA";
    public static final String DETPOS = "DetPos";
    public static final String PTAI = "PTAI";
    public static final String A4 = "A4";
    public static final String NO_FIT = "Do Not Show Fit";
    public static final String FLAT_FIT = "P0";
    public static final String LINEAR_FIT = "P1";
    public static final String QUADRATIC_FIT = "P2";
    public static final String MON = "Mon";

    private Instrument instrument;
    /**
     * Point number to counter name to value, holding only keys starting with DIFF, SPEC, Time or
     * Mon; filled by parseMessage and emptied by setupForNewScan.
     */
    private TreeMap<Integer, TreeMap<String, Double>> counterMap;
    /**
     * Point number to device name to value, with one entry for each name in the Devices combo box
     * when the point arrived; a device absent from that message maps to null.
     */
    private TreeMap<Integer, TreeMap<String, Double>> deviceMap;
    /**
     * Point number to DetPos key to value, read when A4 is the selected device to find each
     * counter's x position.
     */
    private TreeMap<Integer, TreeMap<String, Double>> detPosMap;

    private JComboBox xVarComboBox;
    private ListControl listControl;
    private Plot plot;
    private Plot fitPlot;
    private JPanel statusBar;
    private JLabel currPointLabel;
    private JLabel totalPointsLabel;

    /**
     * Stays 0 until the first setupForNewScan; actionPerformed uses 0 to detect data arriving
     * without a start message.
     */
    protected int numScanPoints;

    /**
     * Replaced as a whole list on every selection change; its order sets the dataset index each
     * counter is drawn in.
     */
    private ArrayList<String> selectedCounters;

    /**
     * Null until the Devices combo box fires a selection; while null, nothing is plotted and no
     * fit is drawn.
     */
    private String selectedDevice;

    /**
     * Fit curves keyed by device name plus counter name plus fit option, or for A4 by the counter
     * list's toString plus fit option; cleared at each new scan and when a scan finishes.
     */
    private TreeMap<String, ArrayList<Double>> yFitPointsMap;
    private TreeMap<String, ArrayList<Double>> xFitPointsMap;

    private ArrayList<String> allCounterNames;
    private ArrayList<String> allDeviceNames;

    private JComboBox fitComboBox;

    private Controller controller;

    public LiveDataPanel() throws IcePanelException {
        super("Live Data");
    }

    protected void init() {

        // Listeners are registered here, so events can reach this panel before buildGUI has
        // created the combo boxes and list control.
        controller = Controller.getReference();
        instrument = controller.getInstrument();

        plot = new Plot();
        plot.setMarksStyle("various");
        fitPlot = new Plot();
        fitPlot.setMarksStyle("none");

        counterMap = new TreeMap<Integer, TreeMap<String, Double> >();
        deviceMap = new TreeMap<Integer, TreeMap<String, Double> >();
        detPosMap = new TreeMap<Integer, TreeMap<String, Double> >();
        yFitPointsMap = new TreeMap<String, ArrayList<Double> >();
        xFitPointsMap = new TreeMap<String, ArrayList<Double> >();

        statusBar    = new JPanel();
        currPointLabel  = new JLabel();
        totalPointsLabel = new JLabel();

        selectedCounters = new ArrayList<String>();
        selectedDevice = null;
        allCounterNames = new ArrayList<String>();
        allDeviceNames = new ArrayList<String>();
        controller.getDeviceListeners().add(this);

        controller.addDeviceListListener(this);

        CommunicationManager comManager = controller.getCommMgr();
        try {
            instrument.addPropertyChangeListener(this);
            comManager.addDataMessageListener(this);

        } catch(ICEListenerListExceptionBase e){
            logger.error("LiveDataPanel.init could not add listener " + e);
        } 

    }

    protected void buildGUI() {

        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints mainConstraints = new GridBagConstraints();

        JLabel xVarLabel = new JLabel("Devices:");

        // The "N/A" placeholder shows until the queued UpdateScanVars replaces the items with the
        // controller's non-counter devices.
        final String[] emptyList1 = {"N/A"};
        xVarComboBox = new JComboBox(emptyList1);
        xVarComboBox.addItemListener(this);

        JTaskPaneGroup taskPanel = new JTaskPaneGroup();
        taskPanel.setTitle("Properties");
        taskPanel.setLayout(new GridBagLayout());
        GridBagConstraints taskConstraints = new GridBagConstraints();

        listControl = new ListControl(instrument.getName());
        listControl.addListControlListener(this);
        // Takes the list control's initial selection so the plot is sized for it before any data
        // arrives.
        selectedCounters = new ArrayList<String>(listControl.getSelectedItems());
        resizePlot(selectedCounters);
        String[] fitOptions = {NO_FIT, FLAT_FIT, LINEAR_FIT, QUADRATIC_FIT};
        fitComboBox = new JComboBox(fitOptions);
        fitComboBox.setSelectedIndex(0);
        fitComboBox.addItemListener(this);

        // The list control spans three grid rows, so the label, the Devices box and the fit box
        // sit in the rows beside it.
        taskConstraints.gridheight = 3;
        taskPanel.add(listControl, taskConstraints);

        taskConstraints.insets = new Insets(15,10,0,0);
        taskConstraints.anchor = GridBagConstraints.NORTHWEST;
        taskConstraints.fill = GridBagConstraints.HORIZONTAL;
        taskConstraints.gridheight = 1;
        taskPanel.add(xVarLabel, taskConstraints);
        taskConstraints.gridx = 1;
        taskConstraints.gridy = 1;
        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        taskPanel.add(xVarComboBox, taskConstraints);    

        taskConstraints.gridx = 1;
        taskConstraints.gridy = 2;
        taskPanel.add(fitComboBox, taskConstraints);


        mainConstraints.gridx = 0;
        mainConstraints.gridy = 0;
        mainConstraints.fill = GridBagConstraints.NONE;
        mainPanel.add(taskPanel, mainConstraints);

        mainConstraints.ipady = 0;
        mainConstraints.gridy++;

        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainConstraints.weightx = 1.0;
        mainConstraints.weighty = 0;
        mainPanel.add(plot, mainConstraints);

        add(mainPanel); 
        buildStatusBar();
        
        // The Thread is never started; invokeLater only calls its run method later on the Swing
        // event thread.
        Thread thread1 = new Thread(new UpdateScanVars(xVarComboBox));
        javax.swing.SwingUtilities.invokeLater(thread1);
    }

    private void buildStatusBar() {

        statusBar.setLayout(new BoxLayout(statusBar, BoxLayout.X_AXIS));

        currPointLabel.setText("Current Point: N/A");
        totalPointsLabel.setText("Total Points: N/A");

        statusBar.add(currPointLabel);
        statusBar.add(new JLabel(", "));
        statusBar.add(totalPointsLabel);

        // The status bar goes on layer 1 of layeredStatusPane; revalidate and repaint make the new
        // labels show at once.
        layeredStatusPane.add(statusBar, new Integer(1));
        layeredStatusPane.revalidate();
        layeredStatusPane.repaint();
    }

    /**
     * Empties every point and fit map, so anything plotted after this comes only from the new
     * scan's messages.
     */
    protected void setupForNewScan(int numPoints, String fileName) {
        numScanPoints = numPoints;
        logger.debug("new data point set");

        clearGraphs("File: " + fileName);
		
        currPointLabel.setText("Current Point: N/A");
        totalPointsLabel.setText("Total Points: " + numScanPoints);

        deviceMap.clear();
        counterMap.clear();

        xFitPointsMap.clear();
        yFitPointsMap.clear();

        detPosMap.clear();

        ResetGraph rg = new ResetGraph(plot, "File: " + fileName, "Counters", "Devices");
        javax.swing.SwingUtilities.invokeLater(rg);
    }

    /**
     * Plots the points on the graph
    */
    private synchronized void plotPoint(int dataset, double x, double y) {
        // The two extra values are y minus and plus its square root, e.g. y = 100 passes 90 and
        // 110, the spread expected from a counting error.
        javax.swing.SwingUtilities.invokeLater(new PlotPoint(plot, dataset, x, y, false, y-Math.sqrt(y), y+Math.sqrt(y), true));
    }

    /**
     * Clears the graph
    */
    public synchronized void clearGraphs(String title) {
        logger.debug("Clearing graph.");
        javax.swing.SwingUtilities.invokeLater(new ClearGraph(plot, title));
    }

    /**
     * Resizes the plot
     */
    public synchronized void resizePlot(int numOfChannels) {
        logger.debug("resizing the plot.");
        javax.swing.SwingUtilities.invokeLater(new ResizePlot(plot, numOfChannels));

        Container topParent = getParent();
        if(topParent != null) {
            revalidate();
            topParent.repaint();
        }
    }

    public synchronized void resizePlot(ArrayList<String> items) {
        logger.debug("resizing the plot.");

        javax.swing.SwingUtilities.invokeLater(new ResizePlot(plot, items));

        Container topParent = getParent();
        if(topParent != null) {
            revalidate();
            topParent.repaint();
        }
    }

    /**
     * Needs deviceMap to be non-empty, as firstKey and lastKey throw otherwise; both callers meet
     * this, replotGraph by its size check and actionPerformed by parsing a point first. The
     * dataset index grows only when a point is drawn, so at a point where one counter has no
     * value, the counters after it move down one dataset.
     */
    private void plotA4DetPositions() {
        int firstPoint = deviceMap.firstKey().intValue();
        int lastPoint = deviceMap.lastKey().intValue();
        for(int i = firstPoint; i <= lastPoint; i++) {
            TreeMap<String, Double> xValues = detPosMap.get(i);
            TreeMap<String, Double> yValues = counterMap.get(i);

            int dataset = 0;
            Iterator<String> key = selectedCounters.iterator();
            while(key.hasNext()) {
                String vtgName= key.next();
                Double yValue = yValues.get(vtgName);
                String detCounter = null;
                // Takes the first run of digits in the counter name, e.g. "DIFF3" gives "3", so
                // the x value is the "DetPos3" entry at this point.
                Pattern pattern = Pattern.compile("(\\d+)");
                Matcher matcher = pattern.matcher(vtgName);
                if(matcher.find()) {
                    detCounter = matcher.group(1);
                }
                Double xValue = null;

                if(detCounter != null) {
                    xValue = xValues.get(DETPOS + detCounter);
                }
                else {
                    // A counter name holding no digits has no detector position of its own, so it
                    // is plotted against the A4 device value instead.
                    TreeMap<String, Double> deviceValues = deviceMap.get(i);
                    xValue = deviceValues.get(A4);
                }

                if(xValue != null && yValue != null) { 
                    plotPoint(dataset++, xValue, yValue);
                } else {
                    logger.error(" RG Plotting Error: Unable to get points to plot for: " + 
                            vtgName);
                }
            }
        }
    }


    /**
     * Replots the graph
    */

    public synchronized void replotGraph() {
        // No recorded points means nothing to redraw, and the plot is then left as it is rather
        // than cleared.
        int size = deviceMap.size();
        if(size==0) {
            return;
        }
        ClearGraph clearGraph = new ClearGraph(plot, null);
        javax.swing.SwingUtilities.invokeLater(clearGraph);
        // The plot is cleared before this check, so an unset device leaves an empty plot.
        if(selectedDevice == null) {
            return;
        }

        if(!selectedDevice.equalsIgnoreCase(A4)) {
            int firstPoint = deviceMap.firstKey().intValue();
            int lastPoint = deviceMap.lastKey().intValue();
            // Walks every number from the first to the last recorded point; a number with no
            // device entry is reported on standard output and skipped.
            for(int i = firstPoint; i <= lastPoint; i++) {

                TreeMap<String, Double> xValues = deviceMap.get(i);
                TreeMap<String, Double> yValues = counterMap.get(i);

                if(xValues != null) {
                    Double xValue = xValues.get(selectedDevice);
                    int dataset = 0;
                    Iterator<String> key = selectedCounters.iterator();
                    while(key.hasNext()) {
                        String vtgName= key.next();
                        Double yValue = yValues.get(vtgName);

                        if(xValue != null && yValue != null) { 
                            plotPoint(dataset++, xValue, yValue);
                        } else {
                            logger.error(" RG Plotting Error: Unable to get points to plot for: " + 
                                    vtgName);
                        }
                    }

                } else {
                    System.out.println("no data available for " + selectedDevice);
                }
            }
        }
        else {
            plotA4DetPositions();
        }

        // The fit curve is drawn after the data, so a fit option shows only on top of points
        // already queued for plotting.
        String fitOption = (String) fitComboBox.getSelectedItem();
        if(!fitOption.equalsIgnoreCase(NO_FIT)) {
            if(selectedDevice.equalsIgnoreCase(A4)) {
                plotA4FittedSelectedCounters(fitOption);
            }
            else {
                plotFittedSelectedCounters(fitOption);
            }
        }
    }


    private class UpdateScanVars implements Runnable {

        /** scanVarComboBox is the JComboBox associated with this runnable */
        private JComboBox scanVarComboBox;

        /**
         * Constructs an UpdateScanVars runnable
         * @param scanVarComboBox the JComboBox associated with this runnable
         */
        public UpdateScanVars(JComboBox scanVarComboBox) {
            this.scanVarComboBox = scanVarComboBox;
        }

        /**
         * Updates the available scan variables in the JComboBox.
         */
        public void run() {
            // Rebuilds the list from the controller each time instead of patching it, dropping
            // every counter-type device.
            Controller controller = Controller.getReference();
            ArrayList<InstalledDevice> devices = controller.getDeviceList();

            // Emptying and refilling the combo box fires item events, which reach itemStateChanged
            // and can replot with the changing selection.
            scanVarComboBox.removeAllItems();
            Iterator<InstalledDevice> iter = devices.iterator();

            while(iter.hasNext()) {
                InstalledDevice device = iter.next();
                InstalledDevice.Type deviceType = device.getType();

                if(deviceType == InstalledDevice.Type.counter) {
                    continue;
                }
                String deviceName = device.getName();
                scanVarComboBox.addItem(deviceName);
            }

            // An explicit first-item selection is made only when there are at least two items.
            if(scanVarComboBox.getModel().getSize() > 1) {
                scanVarComboBox.setSelectedIndex(0);
            }
        }
    }

    public synchronized void itemStateChanged(ItemEvent ie) {

        // Any deselection also causes a replot, so switching devices replots on both the deselect
        // and the select event.
        if (ie.getStateChange() == ItemEvent.SELECTED) {
            Object object = ie.getSource();
            if(object == xVarComboBox) {
                JComboBox cb = (JComboBox) object;
                    
                selectedDevice = (String) cb.getSelectedItem();
                // The list control is told the new device before the replot, so both show the same
                // device.
                listControl.updateCurrentDevice(selectedDevice);
                replotGraph();
            } else if (object == fitComboBox) {
                replotGraph();
            }
        } else {
            replotGraph();
        }
    }

    public void selectionChanged(ListControlEvent lce) {
        // Copies the event's items so later changes to the event's list do not alter the plotted
        // counters.
        selectedCounters = new ArrayList<String>(lce.getSelectedItems());
        
        ClearGraph clearGraph = new ClearGraph(plot, null);
        javax.swing.SwingUtilities.invokeLater(clearGraph);
        resizePlot(selectedCounters);
        replotGraph();

    }

    public void updateLockState() {
    }

    private void plotFittedSelectedCounters(String fitOption) {

        // Worked example: 3 counters give offset 0 + 1 = 1, so fits go in datasets 11, 12 and 13;
        // 12 counters give offset 2 and fits from dataset 22. This keeps fit datasets past the
        // data datasets 0 to n minus 1.
        int offset = (selectedCounters.size() / NUM_OF_PLOT_COLORS) + 1;
        int counter = 0;
        int pos = 0;

        calculateFitPoints(fitOption);

        Iterator<String> iter = selectedCounters.iterator();
        while(iter.hasNext()) {
            String key = iter.next();
            pos = counter + offset * (NUM_OF_PLOT_COLORS);
            // Turns off point marks for the fit dataset so the fit shows as a line only.
            plot.setMarksStyle("none", pos);
            counter++;
            logger.error("offset " + offset + " size " + selectedCounters.size() + " pos " + pos);

            // If no fit was stored at all, the method stops after setting only the first counter's
            // style.
            if(xFitPointsMap.size() == 0) {
                return;
            }

            ArrayList<Double> xValues = xFitPointsMap.get(selectedDevice + key + fitOption);
            ArrayList<Double> yValues = yFitPointsMap.get(selectedDevice + key + fitOption);

            // A counter with no fit is skipped, so later counters in the list still get their fit
            // curve.
            if(xValues == null || yValues == null) {
                logger.error("fit point does not exist for: " + selectedDevice + key + fitOption);
                continue;
            }

            for(int i = 0; i < xValues.size(); i++) {
                if(xValues != null && yValues != null) { 
                    javax.swing.SwingUtilities.invokeLater(new PlotPoint(plot, pos, xValues.get(i), yValues.get(i), true, true));
                } else {
                    logger.error("RDM Fitting Error: Unable to get points to plot for: " + key);
                }
            }
        }
    }

    /**
     * Draws a single fit over all selected counters together, in the dataset just past the data
     * datasets, e.g. dataset 11 for up to 10 counters.
     */
    private void plotA4FittedSelectedCounters(String fitOption) {

        int offset = (selectedCounters.size() / NUM_OF_PLOT_COLORS) + 1;
        int counter = 0;
        int pos = 0;

        calculateA4FitPoints(fitOption);

        pos = counter + offset * (NUM_OF_PLOT_COLORS);
        counter++;
        plot.setMarksStyle("none", pos);
        logger.debug("offset " + offset + " size " + selectedCounters.size() + " pos " + pos);

        if(xFitPointsMap.size() == 0) {
            return;
        }

        // The key matches the one calculateA4FitPoints stores, e.g. counters DIFF1 and DIFF2 with
        // P1 give "[DIFF1, DIFF2]P1".
        ArrayList<Double> xValues = xFitPointsMap.get(selectedCounters.toString()+fitOption);
        ArrayList<Double> yValues = yFitPointsMap.get(selectedCounters.toString()+fitOption);
        if(xValues != null && yValues != null)  {
            for(int i = 0; i < (xValues.size()); i++) {
                javax.swing.SwingUtilities.invokeLater(new PlotPoint(plot, pos, xValues.get(i), yValues.get(i), true, true));
            }
        } else {
            logger.error("Plotting Fitted Points Error: Unable to get points: the values are null ");
        }
    }

    public synchronized void actionPerformed(DataMessageEvent dme) {

        // A start message only resets the panel; it carries no point to plot.
        if(dme.isNewStart()) {
            setupForNewScan(dme.getNumPoints(), dme.getFilename());
            return;
        }
        // Data that arrives with no start message first gets a reset with 20 points and the file
        // name "undefined".
        if(numScanPoints == 0) {
            setupForNewScan(20, "undefined");
        }
        if(dme.hasFinished()) {
            String fitOption = (String) fitComboBox.getSelectedItem();
            // Clearing first forces the fits to be computed again from the full scan rather than
            // reused from partial data.
            xFitPointsMap.clear();
            yFitPointsMap.clear();
            // The fit runs only with an option chosen, a device selected and at least one recorded
            // point, which the fit calculations need for firstKey.
            if(!fitOption.equalsIgnoreCase(NO_FIT) && selectedDevice != null && !deviceMap.isEmpty()) {
                if(selectedDevice.equalsIgnoreCase(A4)) {
                    plotA4FittedSelectedCounters(fitOption);
                }
                else {
                    plotFittedSelectedCounters(fitOption);
                }
            }
            return;
        }

        // Messages carrying fit data are ignored; this panel computes its own fits.
        if(dme.hasFitData()) {
            return;
        }

        int pointNum = dme.getPointNum();

        currPointLabel.setText("Current Point: " + pointNum);

        Map<String, Double> pointMap = dme.getPointMap();

        // The point must be stored before plotting, because the A4 path reads it back from
        // detPosMap and counterMap.
        parseMessage(pointNum, pointMap);

        // A4 replots every stored point, since each counter's x is looked up per point; other
        // devices plot only this message's values.
        if(selectedDevice != null && selectedDevice.equalsIgnoreCase(A4)) {
            plotA4DetPositions();
        } else if(selectedDevice != null) {
            plotSelectedCounters(pointMap);
        }
    }

    /**
     * Reads x and y straight from the message, so a counter or device missing from it is logged
     * and not plotted.
     */
    private void plotSelectedCounters(Map<String, Double> pointMap) {
        Double xValue = pointMap.get(selectedDevice);
        int dataset = 0;
        Iterator<String> key = selectedCounters.iterator();
        while(key.hasNext()) {
            String vtgName= key.next();
            Double yValue = pointMap.get(vtgName);
            if(xValue != null && yValue != null) { 
                plotPoint(dataset++, xValue, yValue);
            } else {

                logger.error(" RDM Plotting Error: Unable to get points to plot for: " + 
                        vtgName);
            }
        }
    }

    /**
     * Counter names start with DIFF, SPEC or Time in any case, or are exactly "MON" or "MONITOR"
     * in upper case; DetPos names are dropped and the rest are devices. Only allDeviceNames is
     * emptied first, so repeated calls can add the same counter name again.
     */
    private void parseDeviceAndCounterNames(ArrayList<String> message) {

        allDeviceNames.clear();
        Iterator<String> iter = message.iterator();
        while(iter.hasNext()) {
            String value = iter.next();
            if(value.matches("(?i)^DIFF.*") || value.matches("(?i)^SPEC.*") 
                    || value.matches("(?i)^Time.*") || value.matches("(MON)") || value.matches("(MONITOR)")) {
                allCounterNames.add(value);
                continue;
            }

            if(value.matches("(?i)^DetPos.*")) {
                continue;
            }

            allDeviceNames.add(value);
        }
    }

    private void parseMessage(int pos, Map<String, Double> pointMap) {

        TreeMap<String, Double> xValues = new TreeMap<String, Double>();
        TreeMap<String, Double> yValues = new TreeMap<String, Double>();
        TreeMap<String, Double> yDetPosValues = new TreeMap<String, Double>();

        for(String key : pointMap.keySet()) {

            // startsWith is case-sensitive, so "Mon" also matches "Monitor" but not "MON", unlike
            // parseDeviceAndCounterNames.
            if(key.startsWith(DIFF) || key.startsWith(SPEC) || key.startsWith(TIME) || key.startsWith(MON)) {
                yValues.put(key, pointMap.get(key));
            } else if(key.startsWith(DETPOS)) {
                yDetPosValues.put(key, pointMap.get(key));
            }
        }
        detPosMap.put(pos, yDetPosValues);
        counterMap.put(pos, yValues);

        // Device values are stored only for names in the Devices combo box at this moment; a
        // device added later has no value for earlier points.
        for(int i = 0; i < xVarComboBox.getModel().getSize(); i++) {
            String key = (String)xVarComboBox.getModel().getElementAt(i);
            xValues.put(key, pointMap.get(key));
        }
        deviceMap.put(pos, xValues);
    }

    /**
     * Calculates the fitted points
    */

    private void calculateFitPoints(String fitOption) {
        // Slots still NaN after filling mark points with no value; validPoints drops any pair in
        // which either side is NaN.
        double[] x = new double[counterMap.size()];
        double[] y = new double[counterMap.size()];
        Arrays.fill(x, Double.NaN);

        int firstRecordedPoint = deviceMap.firstKey().intValue();

        //set up array of x values
        Set<Integer> devicePoints = deviceMap.keySet();
        for(Integer point : devicePoints) {
            TreeMap<String, Double> xValues = deviceMap.get(point);

            try {
                // The index is the point number minus the first recorded point, e.g. points 3 to 7
                // fill slots 0 to 4. A missing value, or an index past the array end, is logged
                // and leaves that slot out of the fit.
                x[point.intValue() - firstRecordedPoint] = (xValues.get(selectedDevice)).doubleValue();    
            } catch(Exception e) {
                logger.error("Live Data Panel Error",e);
            }
        }

        Iterator<String> iter = selectedCounters.iterator();
        while(iter.hasNext()){
            String yKey = iter.next();
            // A fit already computed for this device, counter and option is reused. These maps are
            // emptied by setupForNewScan and when a scan finishes.
            if(yFitPointsMap.containsKey(selectedDevice + yKey + fitOption)) {
                continue;
            }

            //set up array of y values
            Arrays.fill(y, Double.NaN);
            Set<Integer> points = counterMap.keySet();
            for(Integer point : points) {
                TreeMap<String, Double> yValues = counterMap.get(point);
                try {
                    y[point.intValue() - firstRecordedPoint] = (yValues.get(yKey)).doubleValue();
                } catch(Exception e) {
                    logger.error("Live Data Panel Error",e);
                }
            }

            // For example, x = [1, NaN, 3] and y = [5, 6, NaN] leave only the pair (1, 5) to fit.
            double[][] fitPoints = validPoints(x, y);
            // The fit results are read back right after through FitData's static getters, so the
            // getters must follow this call before any other fit is computed.
            FitData.calculateFitPoints(fitPoints[0], fitPoints[1], fitOption);

            ArrayList<Double> yFitPoints = FitData.getYFitPoints();
            ArrayList<Double> xFitPoints = FitData.getXFitPoints();
            // An empty result stores nothing, so plotFittedSelectedCounters logs the missing fit
            // and skips that counter.
            if(yFitPoints.size() == 0) {
                continue;
            }
            yFitPointsMap.put(selectedDevice+yKey+fitOption, yFitPoints);
            xFitPointsMap.put(selectedDevice+yKey+fitOption, xFitPoints);
        }
    }

    /**
     * Copies the first length values; length must not exceed the array length, or arraycopy
     * throws.
     */
    private static double[] trim(double[] values, int length) {
        double[] trimmed = new double[length];
        System.arraycopy(values, 0, trimmed, 0, length);
        return trimmed;
    }

    /**
     * Keeps pairs in their order and returns the x values at index 0 and the y values at index 1,
     * both of the same length.
     */
    private static double[][] validPoints(double[] x, double[] y) {
        double[] vx = new double[x.length];
        double[] vy = new double[y.length];
        int n = 0;
        for(int i = 0; i < x.length; i++) {
            if(!Double.isNaN(x[i]) && !Double.isNaN(y[i])) {
                vx[n] = x[i];
                vy[n++] = y[i];
            }
        }
        return new double[][] {trim(vx, n), trim(vy, n)};
    }

    private void calculateA4FitPoints(String fitOption) {

        // One slot per counter per recorded point, e.g. 2 counters over 5 points give 10 slots.
        // Counters whose names hold no digits add nothing, and only the filled slots are fitted.
        int size = selectedCounters.size() * detPosMap.size();
        double[] x = new double[size];
        double[] y = new double[size];

        int xCtr = 0;

        // detPosMap gets an entry for every point parseMessage stores, so it is non-empty whenever
        // the callers' deviceMap checks pass.
        int firstPoint = detPosMap.firstKey().intValue();
        int lastPoint = detPosMap.lastKey().intValue();

        Iterator<String> iter = selectedCounters.iterator();
        while(iter.hasNext()){
            String vtgName = iter.next();
            for(int i = firstPoint; i <= lastPoint; i++) {
                TreeMap<String, Double> xValues = detPosMap.get(i);
                TreeMap<String, Double> yValues = counterMap.get(i);
                String detCounter = null;
                Pattern pattern = Pattern.compile("(\\d+)");
                Matcher matcher = pattern.matcher(vtgName);
                if(matcher.find()) {
                    detCounter = matcher.group(1);
                }
                if(detCounter != null) {
                    try {
                        // A missing DetPos or counter value throws before xCtr advances, so that
                        // point is left out and the x and y arrays stay paired.
                        x[xCtr] = (xValues.get(DETPOS+detCounter)).doubleValue();
                        y[xCtr++] = (yValues.get(vtgName)).doubleValue();
                    } catch(Exception e) {
                        logger.error("Live Data Panel Error",e);
                    }
                }
            }
        }

            // Every selected counter's points go into one fit, so the curve combines all the
            // detectors instead of fitting each counter separately.
            FitData.calculateFitPoints(trim(x, xCtr), trim(y, xCtr), fitOption);

            ArrayList<Double> yFitPoints = FitData.getYFitPoints();
            ArrayList<Double> xFitPoints = FitData.getXFitPoints();
            if(yFitPoints.size() == 0) {
                return;
            }
            yFitPointsMap.put(selectedCounters.toString()+fitOption, yFitPoints);
            xFitPointsMap.put(selectedCounters.toString()+fitOption, xFitPoints);

    }

    /**
     * Adds new names and removes gone ones in place, then queues a full rebuild from the
     * controller, which sets the final list and order.
     */
    public void deviceListUpdated(DeviceListEvent dle) {

        List<InstalledDevice> addedDevices = dle.getDevicesAdded();
        List<InstalledDevice> removedDevices = dle.getDevicesRemoved();

        DefaultComboBoxModel model = (DefaultComboBoxModel)xVarComboBox.getModel();

        Iterator<InstalledDevice> iter = addedDevices.iterator();
        while(iter.hasNext()) {
            InstalledDevice addDevice = iter.next();
            String name = addDevice.getName();
            int index = model.getIndexOf(name);
            if(index == -1) {
                model.addElement(name);
            }

            try {
                // Registration lets the alias handler below rename this device's entry; a failure
                // only prints a stack trace and the device is still listed.
                addDevice.addValueChangeListener(this);
            } catch(ICEListenerListExceptionBase e) {
                e.printStackTrace();
            }
        }

        iter = removedDevices.iterator();
        while(iter.hasNext()) {

            InstalledDevice removeDevice = iter.next();
            String name = removeDevice.getName();
            int index = model.getIndexOf(name);
            if(index != -1) {
                model.removeElementAt(index);
            }
        }

        Thread thread = new Thread(new UpdateScanVars(xVarComboBox));
        javax.swing.SwingUtilities.invokeLater(thread);
    }

    public void actionPerformed(DeviceValueChangedEvent dvce) {
    
    // Only alias changes are handled; other property changes are ignored.
    String propertyName = dvce.getPropertyName();
    if(propertyName.equalsIgnoreCase("alias")) {
        
        String alias = (String)dvce.getNewValue();
        InstalledDevice device = (InstalledDevice)dvce.getSource();
        String name = device.getRealName();
        
        DefaultComboBoxModel model = (DefaultComboBoxModel)xVarComboBox.getModel();
        // The real name is removed and the alias added at the end of the list, so the renamed
        // device moves to the last position.
        model.removeElement(name);
        model.addElement(alias);
    }
    }
}
