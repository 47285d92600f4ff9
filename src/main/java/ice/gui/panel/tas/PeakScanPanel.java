/*
 * Builds a Swing panel that composes find-peak scan commands for a chosen device or device pair,
 * plots the scan's incoming points and fitted curve, and offers follow-up commands to move to the
 * fit, redefine a device value or correct lattice parameters. User input flows from the text
 * fields and combo boxes into command strings queued on the send manager. Scan data flows back as
 * DataMessageEvents that reset the plot when a find-peak scan starts, add measured points, and
 * finally draw the fit and fill the parameter labels. Fit results arrive as FitResultEvents and
 * are multiplied by the conversion factor into a new value that the CorrectLattice command uses.
 * Field values are remembered per combo entry in prevValues and restored on reselection, falling
 * back to the peakScanDefaults resource bundle. init creates every component and listener that
 * buildGUI later lays out, so it has to run first.
 */
package ice.gui.panel.tas;

import ice.Controller;
import ice.FileClassLoader;
import ice.Global;
import ice.communication.CommunicationManager;
import ice.communication.SendQueueManager;
import ice.data.InstalledDevice;
import ice.data.Sample;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.communication.DataMessageEvent;
import ice.event.communication.DataMessageListener;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.event.communication.FitResultEvent;
import ice.event.communication.FitResultListener;
import ice.exceptions.ICECommandComboBoxException;
import ice.exceptions.IcePanelException;
import ice.gui.core.ICECommandComboBox;
import ice.gui.core.IcePanelDataLoader;
import ice.gui.core.PlotPanel;
import ice.gui.core.rangeClasses.DeviceValue.HKLDeviceValue;
import ice.swing.Bag;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

import ptolemy.plot.Plot;

/**
 * Each listener interface gets its own actionPerformed overload, except the device-list one, which
 * uses deviceListUpdated; in init the ActionListener side is registered on the device combo box.
 */
public class PeakScanPanel extends PlotPanel
    implements DataMessageListener, DeviceValueChangedListener, ActionListener
        ,DeviceListListener, FitResultListener {
    private static Logger logger = Logger.getLogger("WidgetLogger.PeakScanLogger");
    private SendQueueManager sendManager;

    private ResourceBundle rb;
    /**
     * Holds the text of the combo entry selected before the current change, so storeInputValues
     * files the field contents under the device they belonged to; before the first selection it is
     * null and string concatenation turns it into the key prefix "null".
     */
    private String oldDevice;		// Needed as a hack for input values
    /**
     * Keys are "<combo entry text>-<suffix>" with the suffixes range, peakTolerance, step,
     * duration, counter and display; for the pair shown as "A3-A4" the range key is "A3-A4-range".
     */
    private HashMap<String, String> prevValues;

    /**
     * First device the controller reports under each of these names; any of them may be null,
     * which updateDeviceComboBox and the listener setup in init check before use.
     */
    private InstalledDevice A1;
    private InstalledDevice A2;
    private InstalledDevice A3;
    private InstalledDevice A4;
    private InstalledDevice A5;
    private InstalledDevice A6;

    /**
     * Starts as a copy of the controller's list and is replaced wholesale by deviceListUpdated;
     * the data-message handler iterates it inside a synchronized block on the list object.
     */
    private ArrayList<InstalledDevice> allDevices;

    private Sample sample;

    private JComboBox deviceCB;
    private DefaultComboBoxModel deviceCBModel;
    private JTextField rangeField;
    private JLabel rangeUnitLabel;
    private JTextField peakToleranceField;
    private JLabel peakToleranceUnitLabel;
    private JTextField stepSizeField;
    private JLabel stepSizeUnitLabel;
    private JTextField durationField;
    private JComboBox countTypeCB;
    private JCheckBox acceptCheckBox;
    private ptolemy.plot.Plot plot;
    private JComboBox displayCB;
    private ICECommandComboBox fitFuncTypeCB;

    private JLabel redefineDeviceLabel;
    private JTextField redefineDeviceField;

    private JLabel backgroundValueLabel, heightValueLabel, positionValueLabel, widthValueLabel;

    /**
     * Device whose value forms the plot's x axis, picked from the device names of each find-peak
     * start message; the redefine-field limit check and the lattice-result request after a fit
     * also read it.
     */
    private InstalledDevice deviceOfInterest;

    /** True from a find-peak start until the start of another scan, whose points are ignored. */
    private boolean inPeakScan;

    /**
     * Key in each data message's point map that holds the counts plotted on the y axis.
     */
    private static final String yName = "DATA";

    /**
     * Measured x and y values of the current find-peak scan in arrival order; cleared at each new
     * start, and the first and last x set the span of the fitted curve.
     */
    private ArrayList<Double> xPoints;
    private ArrayList<Double> yPoints;

    private FindPeakAction findPeakAction;
    private MoveToFitAction moveToFitAction;
    private RedefineDeviceAction redefineDeviceAction;

    private JLabel fitResultLabel;
    private JTextField conversionField;
    private JLabel newValueLabel;
    private JCheckBox aCB;
    private JCheckBox bCB;
    private JCheckBox cCB;
    private RedefineLatticeParamsAction redefineLatticeAction;

    private JCheckBox useHklCB;
    /**
     * Supplies the H, K and L values appended as the -hkl option when useHklCB is checked.
     */
    private HKLDeviceValue hklPreset;
    private JComponent hklPresetComponent;

    private JLabel useHklLabel;
    private PeakScanDeviceListener deviceListener;
    private String instrumentName;
    private Controller controller;

    public PeakScanPanel() throws IcePanelException {
    	super("Peak Scan");
    }

    /**
     * Creates all state, components and listeners; buildGUI only arranges them, apart from
     * hklPresetComponent, which is first obtained in createPeakScanPanel.
     */
    protected void init() {

    	controller = Controller.getReference();

    	ArrayList<InstalledDevice> devices = controller.getDeviceList();

    	// Copying with the ArrayList constructor keeps this list independent of later structural
    	// changes to the controller's list until deviceListUpdated replaces it.
    	allDevices = new ArrayList<InstalledDevice>(devices);
	    A1 = controller.getFirstDevice("A1");
	    A2 = controller.getFirstDevice("A2");
	    A3 = controller.getFirstDevice("A3");
	    A4 = controller.getFirstDevice("A4");
	    A5 = controller.getFirstDevice("A5");
	    A6 = controller.getFirstDevice("A6");
	    sendManager = controller.getSendManager();
	    sample = controller.getSample();
	    instrumentName = controller.getInstrument().getName();

	    // Per-device defaults for the fields, looked up by loadInputValues under keys such as
	    // "range.<entry text>" with "range.default" as fallback, loaded for the default locale
	    // through FileClassLoader.
	    rb = ResourceBundle.getBundle("peakScanDefaults",
						Locale.getDefault(),
						new FileClassLoader());

	    prevValues = new HashMap<String, String>();

	    // Registers this panel with every non-null device so that
	    // actionPerformed(DeviceValueChangedEvent) hears changes on all of them and then filters
	    // to the selected entry; a registration failure is logged and the loop continues.
	    Iterator<InstalledDevice> iterator = allDevices.iterator();
	    while (iterator.hasNext()) {

	    	InstalledDevice device = iterator.next();
			if (device != null) {

			    try {
				device.addValueChangeListener(this);
			    } catch (ICEListenerListExceptionBase e) {
			    	logger.error("PeakScanPanel.init " + e);
			    }
			}
	    } // end iterator

	    xPoints = new ArrayList<Double>();
	    yPoints = new ArrayList<Double>();

	    findPeakAction = new FindPeakAction();
	    moveToFitAction = new MoveToFitAction();
	    redefineDeviceAction = new RedefineDeviceAction();

	    /* Device Selection Panel */
	    deviceCBModel = new DefaultComboBoxModel();
	    // Filled before the combo box is built and before this panel is added as its action
	    // listener, so filling the model here triggers no store/load cycle.
	    updateDeviceComboBox();

	    deviceCB = new JComboBox(deviceCBModel);
	    deviceCB.setRenderer(new PeakScanListCellRenderer());
	    // Every selection change now runs actionPerformed(ActionEvent), which swaps the field
	    // values and unit labels to the new entry.
	    deviceCB.addActionListener(this);

	    rangeField = new JTextField();
	    rangeField.setColumns(6);
	    rangeUnitLabel = new JLabel(Global.degreeSign());

	    peakToleranceField = new JTextField();
	    // Starts disabled; setToleranceFieldEnabledState enables it only while Accept is checked
	    // and the selected device's real name is SMPLTHETA.
	    peakToleranceField.setEnabled(false);
	    peakToleranceField.setColumns(6);
	    peakToleranceUnitLabel = new JLabel(Global.degreeSign());

	    stepSizeField = new JTextField(6);
	    stepSizeUnitLabel = new JLabel(Global.degreeSign());

	    durationField = new JTextField(6);
	    String[] countTypes = {"Monitor", "Time"};
	    countTypeCB = new JComboBox(countTypes);

	    acceptCheckBox = new JCheckBox("Accept Fit Result");
	    acceptCheckBox.addItemListener(new AcceptCheckBoxListener());

	    /* Plot Panel */
	    plot = new Plot();
	    // Data set 0 holds the measured points drawn as dots by plotPoint; set 1 has no marks and
	    // carries the fitted curve from plotGaussian.
	    plot.setMarksStyle("dots", 0);
        plot.setMarksStyle("none", 1);
        plot.setBackground(Color.WHITE);
	    plot.setXRange(0, 1);
	    plot.setYRange(0, 1);

	    // The key has the form "<instrument name>.livedata.panel.counter"; its values become the
	    // counter names offered in displayCB, and the selected name is sent as the counter in the
	    // findpeak command.
	    String key = instrumentName +".livedata."+ "panel" +"."+ "counter";
	    ArrayList<String>
	    	displayTypes = IcePanelDataLoader.getValues(key);
	    displayCB = new JComboBox(displayTypes.toArray());

	    // The two arrays are parallel: the display name at index i maps to the command option at
	    // i, and getCommandString returns the option of the selected entry, for example "-func
	    // GaussLinear" for "Gauss w/ Linear".
	    String[] fitDisplayNames = {"Gauss w/ Flat", "Gauss w/ Linear", "Gauss w/ Quadratic"};
	    String[] fitCommandName = {"-func Gauss", "-func GaussLinear", "-func GaussQuadratic"};
	    try {
	    	fitFuncTypeCB = new ICECommandComboBox(fitDisplayNames, fitCommandName);
	    } catch (ICECommandComboBoxException e){
	    	logger.fatal(e.toString());
	    }

	    /* Bottom Panel Components */
	    redefineDeviceLabel = new JLabel("N/A");
	    redefineDeviceField = new JTextField(6);

	    fitResultLabel = new JLabel("N/A");
        conversionField = new JTextField();
        newValueLabel = new JLabel("N/A");
        aCB = new JCheckBox("a");
        bCB = new JCheckBox("b");
        cCB = new JCheckBox("c");

        redefineLatticeAction = new RedefineLatticeParamsAction();
        // One action instance listens to all three boxes, so checking or unchecking any of them
        // re-evaluates whether the lattice button is enabled.
        aCB.addItemListener(redefineLatticeAction);
        bCB.addItemListener(redefineLatticeAction);
        cCB.addItemListener(redefineLatticeAction);

        // Each edit of the conversion factor recomputes the New Value label and the lattice button
        // state.
        conversionField.getDocument().addDocumentListener(new ConversionFieldListener());

        /* Value Validity Listeners */
        new ValidNumberChecker(rangeField, "Range");
        new ValidNumberChecker(peakToleranceField, "Tolerance");
        new ValidNumberChecker(stepSizeField, "Step Size");
        new ValidNumberChecker(durationField, "Duration");

        // The scan-limit listener starts on A3 or, failing that, A1; if both are null it starts
        // with no device, and actionPerformed(ActionEvent) moves it to the selected entry on each
        // selection.
        if (A3 != null) {
        	deviceListener = new PeakScanDeviceListener(A3);
        } else {
        	deviceListener = new PeakScanDeviceListener(A1);
        }

        // Registers itself on the redefine field and replaces the plain number check with a check
        // against deviceOfInterest's limits.
        new RedefineDeviceChecker();

        useHklCB = new JCheckBox();
        useHklCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleUseHKL();
			}
        });

        hklPreset = new HKLDeviceValue();

        useHklLabel = new JLabel("Start at initial HKL location?");

        backgroundValueLabel = new JLabel("N/A");
        heightValueLabel = new JLabel("N/A");
        positionValueLabel = new JLabel("N/A");
        widthValueLabel = new JLabel("N/A");

       // Listeners for incoming data, fit results and device-list changes are added last, after
       // every component they update has been created.
       CommunicationManager comManager = controller.getCommMgr();
       controller.addDeviceListListener(this);

        try {
		comManager.addDataMessageListener(this);
		comManager.addFitResultListener(this);
        } catch (ICEListenerListExceptionBase e) {
		logger.error("PeakScanPanel.init could not add listener " + e);
        }
    }

	/**
	 * hklPresetComponent is assigned in createPeakScanPanel, so this toggle works once buildGUI
	 * has run; the HKL control is enabled exactly while the checkbox is checked.
	 */
	private void toggleUseHKL() {
		hklPresetComponent.setEnabled(useHklCB.isSelected());
	}

	/**
	 * Two-row grid: row 0 shows Background and Position, row 1 shows Height and Width; the value
	 * labels are fields that the data-message handler resets to N/A at a scan start and fills when
	 * the fit arrives.
	 */
	private JPanel createFitParamPanel() {
    	JLabel backgroundNameLabel = new JLabel("Background:");

    	JLabel heightNameLabel = new JLabel("Height");
    	JLabel positionNameLabel = new JLabel("Position:");
    	JLabel widthNameLabel = new JLabel("Width:");

    	JPanel panel = new JPanel(new GridBagLayout());

    	panel.setBorder(new TitledBorder("Fit Parameters"));

    	Bag constraints = new Bag();
    	int x = 0;
    	int y = 0;

    	panel.add(backgroundNameLabel, constraints.cell(x, y));
    	x++;

    	panel.add(backgroundValueLabel, constraints.cell(x, y));

    	x++;

    	panel.add(positionNameLabel, constraints.cell(x, y));
    	x++;

    	panel.add(positionValueLabel, constraints.cell(x, y));

    	x = 0;
    	y++;

    	panel.add(heightNameLabel, constraints.cell(x, y));
    	x++;

    	panel.add(heightValueLabel, constraints.cell(x, y));
    	x++;

    	panel.add(widthNameLabel, constraints.cell(x, y));
    	x++;

    	panel.add(widthValueLabel, constraints.cell(x, y));

    	return panel;
    }

	/**
	 * Rebuilds the combo entries: every device whose type is not counter, then the pairs, each
	 * inserted at index 0 only when both members exist; inserting A1/A2, then A5/A6, then A3/A4
	 * leaves the top order A3-A4, A5-A6, A1-A2, followed by the single devices.
	 */
	private void updateDeviceComboBox() {
		deviceCBModel.removeAllElements();

		Iterator<InstalledDevice> iterator = allDevices.iterator();

		while (iterator.hasNext()) {
			InstalledDevice device = iterator.next();

			if (device.getType() != InstalledDevice.Type.counter) {
				deviceCBModel.addElement(device);
			}
		}

		if (A1 != null && A2 != null) {
			deviceCBModel.insertElementAt(new DevicePair(A2, A1), 0);
		}

		if (A5 != null && A6 != null) {
			deviceCBModel.insertElementAt(new DevicePair(A6, A5), 0);
		}

		if (A3 != null && A4 != null) {
			deviceCBModel.insertElementAt(new DevicePair(A4, A3), 0);
		}
	}

    /**
     * Stacks five rows: the scan settings, the Find Peak button widened by 60 pixels of internal
     * padding, the fit parameters, the plot and the bottom controls; initState comes last because
     * selecting the first entry fires the combo's action handler, which touches components created
     * above.
     */
    @Override
	public void buildGUI() {
    	GridBagConstraints constraints = new GridBagConstraints();
		setLayout(new GridBagLayout());

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(createPeakScanPanel(), constraints);

		constraints.gridy++;
		constraints.fill = GridBagConstraints.NONE;
		constraints.ipadx = 60;
		add(new JButton(findPeakAction), constraints);

		constraints.gridy++;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(createFitParamPanel(), constraints);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy++;
		add(createPlotPanel(), constraints);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy++;
		add(createBottomPanel(), constraints);
		initState();
    }

	/**
	 * Sets the conversion factor to 1, selects the top combo entry and asks for the current fit
	 * results, whose reply arrives as a FitResultEvent and fills the fit label before any scan
	 * runs.
	 */
	private void initState() {
		// Typing into the document runs the conversion listener; with the fit label still N/A the
		// New Value label stays N/A.
		conversionField.setText("1");
		redefineLatticeAction.setEnabled(false);
		deviceCBModel.getSize();
		// setSelectedIndex fires an action event, so this loads the saved or default field values
		// and unit labels for the top entry, the A3-A4 pair when both devices exist.
		deviceCB.setSelectedIndex(0);
		sendManager.addMessage("ask GETFITRESULTS getnewlattice", true);


	}

	/**
	 * Lays out a six-column grid: row 0 device, duration and Accept; row 1 range, count type and
	 * tolerance; row 2 step size, counter display and fit function; row 3 the HKL option and its
	 * preset control.
	 */
	private JPanel createPeakScanPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		panel.setBorder(new TitledBorder("Peak Scan"));

		GridBagConstraints templateConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

		JPanel rangePanel = new JPanel();
		JPanel tolerancePanel = new JPanel();
		JPanel stepSizePanel = new JPanel();
		templateConstraints.gridx = 0;

		// Row 0
		templateConstraints.gridx = 0;
		templateConstraints.gridy = 0;
		panel.add(new JLabel("Device"), templateConstraints); // First Row

		templateConstraints.gridx = 1;
		templateConstraints.gridy = 0;
		panel.add(deviceCB, templateConstraints);

		templateConstraints.gridx = 2;
		templateConstraints.gridy = 0;
		panel.add(new JLabel("Duration"), templateConstraints);

		templateConstraints.gridx = 3;
		templateConstraints.gridy = 0;
		panel.add(durationField, templateConstraints);

		templateConstraints.gridx = 5;
		templateConstraints.gridy = 0;
		panel.add(acceptCheckBox, templateConstraints);

		// The same constraints object is reused, so every later cell also keeps this 20-pixel top
		// inset.
		templateConstraints.insets = new Insets(20,0,0,0);
		// Row 1
		templateConstraints.gridx = 0;
		templateConstraints.gridy = 1;
		panel.add(new JLabel("Range"), templateConstraints);

		templateConstraints.gridx = 1;
		templateConstraints.gridy = 1;
		rangePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rangePanel.add(rangeField);
		rangeUnitLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		rangePanel.add(rangeUnitLabel);
		panel.add(rangePanel, templateConstraints);

		templateConstraints.gridx = 2;
		templateConstraints.gridy = 1;
		panel.add(new JLabel("Count Against"), templateConstraints);

		templateConstraints.gridx = 3;
		templateConstraints.gridy = 1;
		panel.add(countTypeCB, templateConstraints);

		templateConstraints.gridx = 4;
		templateConstraints.gridy = 1;
		panel.add(new JLabel("Tolerance"), templateConstraints);

		templateConstraints.gridx = 5;
		templateConstraints.gridy = 1;
		tolerancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		tolerancePanel.add(peakToleranceField);
		peakToleranceUnitLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		tolerancePanel.add(peakToleranceUnitLabel);
		panel.add(tolerancePanel, templateConstraints);

		// Row 2
		templateConstraints.gridx = 0;
		templateConstraints.gridy = 2;
		panel.add(new JLabel("Step Size"), templateConstraints);

		templateConstraints.gridx = 1;
		templateConstraints.gridy = 2;
		stepSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		stepSizePanel.add(stepSizeField);
		stepSizeUnitLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		stepSizePanel.add(stepSizeUnitLabel);
		panel.add(stepSizePanel, templateConstraints);

		templateConstraints.gridx = 2;
		templateConstraints.gridy = 2;
		panel.add(new JLabel("Data to Display"), templateConstraints);

		templateConstraints.gridx = 3;
		templateConstraints.gridy = 2;
		panel.add(displayCB, templateConstraints);

		templateConstraints.gridx = 4;
		templateConstraints.gridy = 2;
		panel.add(new JLabel("Fitting Function"), templateConstraints);

		templateConstraints.gridx = 5;
		templateConstraints.gridy = 2;
		panel.add(fitFuncTypeCB, templateConstraints);

		// Row 3
		templateConstraints.gridx = 0;
		templateConstraints.gridy = 3;

		JPanel useHkl = new JPanel();
		useHkl.add(useHklCB);
		useHkl.add(useHklLabel);

		panel.add(useHkl, templateConstraints);

		templateConstraints.gridx = 1;
		templateConstraints.gridy = 3;
		// The preset control is fetched once here and stored for toggleUseHKL; it stays disabled
		// until the HKL checkbox is checked.
		hklPresetComponent = hklPreset.getControl();
		hklPresetComponent.setEnabled(false);
		panel.add(hklPresetComponent, templateConstraints);

		return panel;
	}

    /**
     * Returns a GridBag panel whose single cell holds the plot, filling both directions.
     */
    private JPanel createPlotPanel() {
    	JPanel column1 = new JPanel();
    	column1.setBorder(new TitledBorder("Fit Parameters"));
    	column1.setLayout(new BoxLayout(column1, BoxLayout.Y_AXIS));

    	JPanel panel = new JPanel(new GridBagLayout());
		Bag constraints = new Bag();
		int x = 0;
		int y = 0;
		int maxRows = 1;
		int maxCols = 2;

		panel.add(plot, constraints.cell(x, y).fillboth());
		y++;

    	return panel;
    }

    /**
     * Row 0 holds Move To Fit, an empty label that takes the spare width and pushes the rest
     * right, then "Redefine <device> to: [value] [Redefine]"; row 1 holds the lattice panel
     * spanning all seven columns.
     */
    private JPanel createBottomPanel() {
    	JButton redefineBtn = new JButton(redefineDeviceAction);
    	JButton moveCenterFitBtn = new JButton(moveToFitAction);
    	JLabel redefinePrefixLabel = new JLabel("Redefine ");
    	JLabel redefineSuffixLabel = new JLabel(" to:");


    	JPanel panel = new JPanel(new GridBagLayout());
    	Bag constraints = new Bag();
    	int x = 0;
    	int y = 0;
    	int maxRows = 2;
    	int maxCols = 7;

    	panel.add(moveCenterFitBtn, constraints.cell(x, y));
    	x++;
    	panel.add(new JLabel(""), constraints.cell(x, y).fillx());
    	x++;
    	panel.add(redefinePrefixLabel, constraints.cell(x, y));
    	x++;
    	panel.add(redefineDeviceLabel, constraints.cell(x, y));
    	x++;
    	panel.add(redefineSuffixLabel, constraints.cell(x, y));
    	x++;
    	panel.add(redefineDeviceField, constraints.cell(x, y));
    	x++;
    	panel.add(redefineBtn, constraints.cell(x, y));

    	x = 0;
    	y++;

    	panel.add(createLatticePanel(), constraints.cell(x, y).colspan(7));

    	return panel;

    }

    /**
     * Left column shows the sum "fit result X conversion = new value"; right column holds the
     * instructions, the a, b and c boxes and the Redefine Lattice Parameters button.
     */
    private JPanel createLatticePanel() {
    	JPanel col1 = new JPanel(new GridBagLayout());
    	JLabel resultLabel = new JLabel("Fit Result from Last A4 Peak Scan");
    	JLabel conversionLabel = new JLabel("Conversion");
    	JLabel newValue2Label = new JLabel("New Value");
    	JLabel multiplyLabel = new JLabel("X");
    	JLabel equalLabel = new JLabel("=");

    	Bag constraints = new Bag();
    	int x = 0;
    	int y = 0;
    	int maxRows = 2;
    	int maxCols = 5;

    	col1.add(resultLabel, constraints.cell(x, y));
    	x++;
    	col1.add(new JLabel(""), constraints.cell(x, y));
    	x++;
    	col1.add(conversionLabel, constraints.cell(x, y));
    	x++;
    	col1.add(new JLabel(""), constraints.cell(x, y));
    	x++;
    	col1.add(newValue2Label, constraints.cell(x, y));

    	x = 0;
    	y++;

    	col1.add(fitResultLabel, constraints.cell(x, y));
    	x++;
    	col1.add(multiplyLabel, constraints.cell(x, y));
    	x++;
    	col1.add(conversionField, constraints.cell(x, y));
    	x++;
    	col1.add(equalLabel, constraints.cell(x, y));
    	x++;
    	col1.add(newValueLabel, constraints.cell(x, y));

    	JPanel col2 = new JPanel(new GridBagLayout());
    	col2.setBorder(new TitledBorder(""));
     	JLabel instructionLabel = new JLabel("<HTML>"+
     				"\"Fit result (i.e. d-spacing) from last A3-A4 (or A4) scan\"<BR> " +
     				"will be updated after peak scan is finished.  The fit result (i. e. d-spacing) <BR> "+
     				"after modified by conversion constant will yields \"New Value\".<BR>" +
     				"Redefine selected lattice parameter (selected by check boxes)<BR> " +
     				"to the \"new value\" by clicking on \"redefine lattice parameters\" .<BR>" +
     				"This allows to redefine lattice parameter automatically<BR> " +
     				"in command queue after a A3-A4 scan.</HTML>");
    	JButton redefineLatticeBtn = new JButton(redefineLatticeAction);

    	Bag constraints1 = new Bag();
    	int x1 = 0;
    	int y1 = 0;
    	int maxRows1 = 2;
    	int maxCols1 = 4;
    	col2.add(instructionLabel, constraints1.cell(x1, y1).colspan(maxCols1));
    	y1++;
    	col2.add(aCB, constraints1.cell(x1, y1));
    	x1++;
    	col2.add(bCB, constraints1.cell(x1, y1));
    	x1++;
    	col2.add(cCB, constraints1.cell(x1, y1));
    	x1++;
    	col2.add(redefineLatticeBtn, constraints1.cell(x1, y1));

    	JPanel panel = new JPanel(new GridBagLayout());
    	panel.setBorder(new TitledBorder("New Lattice Values"));
    	Bag constraints2 = new Bag();
    	int x2 = 0;
    	int y2 = 0;
    	panel.add(col1, constraints2.cell(x2, y2).colspan(1));
    	x2++;
    	panel.add(col2, constraints2.cell(x2, y2).colspan(1));
    	return panel;
    }


    /**
     * Matches single devices by name and pairs by "dependent-independent" text, the same form
     * DevicePair.toString produces, for example "A3-A4"; the first match in model order is
     * selected, which fires the combo's action handler, and with no match the selection stays as
     * it was and an error is logged.
     */
    public synchronized void selectDevice(String deviceName) {
	ComboBoxModel model = deviceCB.getModel();
	int size = model.getSize();

	for (int i = 0; i < size; i++) {
	    Object obj = model.getElementAt(i);
	    if (obj instanceof InstalledDevice &&
		((InstalledDevice)obj).getName().equals(deviceName)) {
		deviceCB.setSelectedItem(obj);
		return;
	    }

	    if (obj instanceof DevicePair) {
		DevicePair dp = (DevicePair) obj;
		String match = dp.getDependentDevice().getName() + "-" +
		    dp.getIndependentDevice().getName();

		logger.debug(deviceName + " vs " + match);

		if (deviceName.equals(match)) {
		    deviceCB.setSelectedItem(obj);
		    return;
		}
	    }
	}

	logger.error("Unable to find device requested.  Aborting.");
    }

    /**
     * Builds and queues a findpeak command; with device A3, range 2, step 0.1, count type Monitor,
     * duration 1000, counter Mon and Gauss fit the command is "findpeak A3 2.0 0.1 Monitor 1000.0
     * Monitor -func Gauss".
     */
    private class FindPeakAction extends AbstractAction {
	public FindPeakAction() {
	    putValue(NAME, "Find Peak!");
	}

	public void actionPerformed(ActionEvent ae) {
	    Object device = deviceCB.getSelectedItem();
	    String cmd = "findpeak ";
	    String deviceName = null;
		String fitFuncCommandString = "";

	    try {
		// Empty or non-numeric range, step or duration text throws NumberFormatException here, so
		// nothing is sent and determineErrorCause names the field.
		double range = Double.parseDouble(rangeField.getText());
		double stepSize = Double.parseDouble(stepSizeField.getText());
		double duration = Double.parseDouble(durationField.getText());
		String selectedCounter = (String)displayCB.getSelectedItem();

		if (selectedCounter.equals("Mon")) {
		    selectedCounter = "Monitor";
		}

		Double peakTolerance;

		// A disabled or empty tolerance field yields no tolerance; it is only appended when Accept
		// is checked.
		if (!peakToleranceField.isEnabled() ||
		    peakToleranceField.getText().equals("")) {
		    peakTolerance = null;
		} else {
		    peakTolerance = Double.parseDouble(peakToleranceField.getText());
		}
		if (device instanceof InstalledDevice) {
		    deviceName = ((InstalledDevice) device).getName();
		    cmd += deviceName + " " + range + " " + stepSize + " " +
		    countTypeCB.getSelectedItem() + " " + duration + " " +
		    selectedCounter;
		} else if (device instanceof DevicePair) {
		    // For a pair the independent device is scanned and the dependent one follows through
		    // -bragg; the pair shown as "A3-A4" yields "findpeak A4 ... -bragg A3".
		    DevicePair dp = (DevicePair) device;
		    deviceName = dp.getIndependentDevice().getName();
		    String dependentDevice = dp.getDependentDevice().getName();
		    cmd += deviceName + " " + range + " " + stepSize + " " +
			countTypeCB.getSelectedItem() + " " + duration + " " +
			selectedCounter +
			" -bragg " + dependentDevice;
		} else {
		    logger.debug("Error, invalid device type selected.  Not a Device or String.  Aborting.");
		    return;
		}

		// -accept is added only when the box is checked, and -t with the tolerance only in that
		// case and only when a tolerance is present.
		if (acceptCheckBox.isSelected()) {
		    cmd += " -accept";

		    if (peakTolerance != null) {
			cmd += " -t ";
			cmd += peakTolerance.toString();
		    }
		}

		fitFuncCommandString = fitFuncTypeCB.getCommandString();

		cmd += " " + fitFuncCommandString;

		// Redefine is offered only when the scanned device is A3 or A5; choosing the A3-A4 pair
		// scans A4, so the label shows N/A and the action is disabled. The Runnable runs directly
		// on the current thread here.
		if (deviceName.equals("A3") || deviceName.equals("A5")) {
		    new SetRedefineDeviceLabelText(deviceName).run();
		    redefineDeviceAction.setEnabled(true);
		} else {
		    new SetRedefineDeviceLabelText("N/A").run();
		    redefineDeviceAction.setEnabled(false);
		}

		// The -hkl option with the preset's H, K and L comes after the fit-function option.
		if (useHklCB.isSelected()) {
			cmd += " -hkl " + hklPreset.getH() + " " + hklPreset.getK() + " " + hklPreset.getL();
		}

		sendManager.addMessage(cmd);
	    } catch (NumberFormatException nfe) {
		logger.error("Invalid number given.  Aborting and notifying user.");
		determineErrorCause(nfe);
	    }
	}

    /**
     * Checks the fields in the order range, tolerance (only while enabled), step size, duration,
     * using the default locale's NumberFormat, which returns null only when no number can be
     * parsed at the start of the text; the first such field is named in an error dialog.
     */
    private void determineErrorCause(NumberFormatException nfe) {
	NumberFormat nf = NumberFormat.getInstance();
	String invalidField = "";
	if ( nf.parseObject(rangeField.getText(), new ParsePosition(0)) == null) {
	    invalidField = "range";
	} else if (peakToleranceField.isEnabled() && nf.parseObject(peakToleranceField.getText(), new ParsePosition(0)) == null) {
	    invalidField = "peak tolerance";
	} else if (nf.parseObject(stepSizeField.getText(), new ParsePosition(0)) == null) {
	    invalidField = "step size";
	} else if (nf.parseObject(durationField.getText(), new ParsePosition(0)) == null) {
	    invalidField = "duration";
	}
	String message = new String("Invalid number value for " + invalidField + ".");
	throwErrorDialog("Invalid number" , message);
    }

    }

  /**
   * Queues the AcceptFindPeak command to move to the fitted result.
   */
  private class MoveToFitAction extends AbstractAction {
	public MoveToFitAction() {
	    putValue(NAME, "Move To Fit");
	}

	public void actionPerformed(ActionEvent ae) {
	    sendManager.addMessage("AcceptFindPeak", true);
	}
    }
    /**
     * Handles scan data messages as a small state machine driven by inPeakScan: a start message
     * decides whether the following points belong to a find-peak scan, plain messages add points,
     * and a fit message draws the curve.
     */
    public void actionPerformed(DataMessageEvent dme) {
	logger.debug("new message data: " + dme.getPointNum());
    	// Finished messages carry nothing to plot and are ignored, and so are the messages of
    	// other scans.
    	if (dme.hasFinished() || (!dme.isNewStart() && !inPeakScan)) {
    		return;
    	}

    	if (dme.isNewStart()) {
    		// Any other scan type clears the flag, so its later point and fit messages are dropped
    		// by the check above.
    		inPeakScan = (dme.getScanType() == DataMessageEvent.ScanType.FINDPEAK);
    		if (!inPeakScan) {
    			return;
    		}
    		logger.debug("resetting graph");
    		xPoints.clear();
    		yPoints.clear();

		String deviceUnits = Global.degreeSign();
		String deviceName = "N/A";

		try {
			String interest = "";

			dme.getDevices();

			// The second name picks the x axis when the first two are A1/A2, A3/A4 or A5/A6 (in
			// any letter case); otherwise the first name is used. With fewer than two names the
			// catch below runs, the axis label stays N/A and deviceOfInterest keeps its earlier
			// value.
			String firstDeviceName = dme.getDevices().get(0);
			String secondDeviceName = dme.getDevices().get(1);

			if (firstDeviceName.equalsIgnoreCase("A1") &&
				secondDeviceName.equalsIgnoreCase("A2")) {
				interest = "A2";
			} else if (firstDeviceName.equalsIgnoreCase("A3") &&
				   secondDeviceName.equalsIgnoreCase("A4")) {
				interest = "A4";
			} else if (firstDeviceName.equalsIgnoreCase("A5") &&
				   secondDeviceName.equalsIgnoreCase("A6")) {
				interest = "A6";
			} else {
				interest = firstDeviceName;
			}

			synchronized(allDevices) {
				Iterator<InstalledDevice> iterator = allDevices.iterator();
				while (iterator.hasNext()) {
					InstalledDevice tempDevice = iterator.next();

					// Names are compared exactly here, unlike the case-insensitive pair test
					// above; when several devices match, the last one in the list wins.
					if (tempDevice.getName().equals(interest)) {
						deviceOfInterest = tempDevice;
						deviceUnits = tempDevice.getUnits();
						deviceName = deviceOfInterest.getName();
					}
				}

			}
		} catch (IndexOutOfBoundsException ioobe) {
		    logger.error("XPeek data has no devices.  This shouldn't happen, ever.");
		}

		// Put this code in the runnable queue to ensure that it is actually
		// run in the Event Thread.
		SwingUtilities.invokeLater(
			 new Runnable() {
				public void run() {
					backgroundValueLabel.setText("N/A");
					heightValueLabel.setText("N/A");
					positionValueLabel.setText("N/A");
					widthValueLabel.setText("N/A");
				}
			 }
		);

    		// The title is "File: <filename>", the x label "<device>(<units>)" and the y label
    		// "<selected counter> Counts"; the reset is queued on the event thread after the label
    		// reset.
    		PlotPanel.ResetGraph rg =
    			new PlotPanel.ResetGraph(plot, "File: " + dme.getFilename(), deviceName + "(" + deviceUnits + ")", displayCB.getSelectedItem().toString() + " Counts");
    		SwingUtilities.invokeLater(rg);
    	} else if (dme.hasFitData()) {
    		try {
    			logger.debug("fitting data.  First point: " + xPoints.get(0) +
    					     ", last point: " + xPoints.get(xPoints.size()-1) +
    					     ", numPoints: " + (xPoints.size()*2));

    			// Plot the Gaussian
	    		plotGaussian(xPoints.get(0),
		    		    xPoints.get(xPoints.size()-1),
	    				(xPoints.size() * 2), dme.getFitPoints());

			// Fit values at indices 0, 3, 4 and 5 fill the background, height, position and width
			// labels; the list is captured as a final local for the queued Runnable.
			final ArrayList<Double> fitPoints = dme.getFitPoints();
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						backgroundValueLabel.setText(fitPoints.get(0).toString());
						heightValueLabel.setText( fitPoints.get(3).toString());
						positionValueLabel.setText(fitPoints.get(4).toString());
						widthValueLabel.setText(fitPoints.get(5).toString());
					}
				}
			);

			// Request the new fit results
			logger.debug("last point");

			// After a fit on A4 (any letter case) fresh fit results are requested; the reply
			// arrives through actionPerformed(FitResultEvent) and updates the fit and new-value
			// labels.
			if (deviceOfInterest != null && deviceOfInterest.getName().toUpperCase().equals("A4")) {
				sendManager.addMessage("ask GETFITRESULTS getnewlattice", true);
	    	}
	    } catch (IndexOutOfBoundsException ioobe) {
    			logger.error("xPoints or fitResults isn't a proper array.  This shouldn't happen!", ioobe);
    		}
    	} else if (!dme.hasFitData()) {
    		if (deviceOfInterest != null) {

		    // x is read under deviceOfInterest's name and y under "DATA"; a point missing either
		    // is logged and neither plotted nor stored.
		    Map<String, Double> pointMap = dme.getPointMap();

		    pointMap.keySet().toArray();
		    Double xPoint = pointMap.get(deviceOfInterest.getName());
		    Double yPoint = pointMap.get(yName);

		    if (xPoint != null && yPoint != null) {
				xPoints.add(xPoint);
				yPoints.add(yPoint);

				// Plot the point
				plotPoint(xPoint, yPoint);
		    } else {
		    	logger.error("Unable to get X or Y point.");
		    }
    		} else {
    		    logger.debug("No device of interest.  Ignoring xpeek point.");
    		}
    	}
    }

    /**
     * Adds a point to data set 0 with error bars of y plus or minus the square root of y, so y =
     * 100 spans 90 to 110; the drawing is queued on the event thread.
     */
    private synchronized void plotPoint(double x, double y) {
	PlotPanel.PlotPoint plotPoint = new PlotPanel.PlotPoint(plot,
								0, x, y,
								false, Double.valueOf(y-Math.sqrt(y)), Double.valueOf(y+Math.sqrt(y)), true);
	SwingUtilities.invokeLater(plotPoint);

    }

    /**
     * The lattice action is enabled only when the conversion text parses as a float other than -1
     * and at least one of a, b and c is checked; "2" with b checked enables it, an empty field
     * disables it.
     */
    private void setRedefineLatticeButtonEnabledState() {
    	try {
    		float conversionFieldAsFloat = Float.parseFloat(conversionField.getText());

    		if (conversionFieldAsFloat == -1) {
    			redefineLatticeAction.setEnabled(false);
    			return;
    		}
    	} catch (NumberFormatException e) {
    		redefineLatticeAction.setEnabled(false);
    		return;
    	}

    	if (!aCB.isSelected() && !bCB.isSelected() && ! cCB.isSelected()) {
    		redefineLatticeAction.setEnabled(false);
    	} else {
    		redefineLatticeAction.setEnabled(true);
    	}
    }

	/**
	 * For a pair the dependent device decides, for example A3 in "A3-A4"; tolerance becomes
	 * editable only with Accept checked and that device's real name equal to SMPLTHETA ignoring
	 * case.
	 */
	private void setToleranceFieldEnabledState() {
	Object deviceObject = deviceCBModel.getSelectedItem();
	InstalledDevice selectedInstalledDevice;
	if (deviceObject instanceof InstalledDevice) {
	    selectedInstalledDevice = (InstalledDevice) deviceCBModel.getSelectedItem();
	} else if (deviceObject instanceof DevicePair) {
	    DevicePair selectedDevicePair = (DevicePair) deviceCBModel.getSelectedItem();
	    selectedInstalledDevice = selectedDevicePair.getDependentDevice();
	} else { // Nothing usable selected
	    peakToleranceField.setEnabled(false);
	    return;
	}

	String deviceName = selectedInstalledDevice.getRealName();

	if (acceptCheckBox.isSelected() && deviceName.toUpperCase().equals("SMPLTHETA")) {
	    peakToleranceField.setEnabled(true);
	} else {
	    peakToleranceField.setEnabled(false);
	}
    }

    /**
     * New value is the fit label times the conversion field, so 3.35 times 2 gives 6.7; when
     * either text is not a number, including "N/A", the label shows N/A. The lattice button state
     * is refreshed in both cases.
     */
    private void setNewValueLabelCalculatedText() {
    	Double newValue;
    	try {
    		double fitResult = Double.parseDouble(fitResultLabel.getText());
    		double conversionValue = Double.parseDouble(conversionField.getText());
    		newValue = fitResult * conversionValue;
    	} catch (NumberFormatException e) {
    		newValue = null;
    	}

    	if (newValue != null) {
    		newValueLabel.setText(newValue.toString());
    		setRedefineLatticeButtonEnabledState();
    	} else {
    		newValueLabel.setText("N/A");
    		setRedefineLatticeButtonEnabledState();
    	}
    }


	/**
	 * Sends "device set <redefine label text> <value>", for example "device set A3 45.0", where
	 * the label text was set by the last Find Peak; a non-numeric value opens an error dialog
	 * instead.
	 */
	private class RedefineDeviceAction extends AbstractAction {

		public RedefineDeviceAction() {
		    putValue(NAME, "Redefine");
		}

        public void actionPerformed(ActionEvent ae) {
			try {
				double newValue =
					Double.parseDouble(redefineDeviceField.getText());

				String message = "device set " + redefineDeviceLabel.getText() +
					" " + newValue;

				sendManager.addMessage(message, true);
			} catch (NumberFormatException nfe) {
				throwErrorDialog("Invalid Number",
					"Please enter a valid number for redefinining " +
					redefineDeviceLabel.getText() + ".");
			}
        }
	}

	/**
	 * Inserts and removals both recompute the new value; attribute-only changes are ignored
	 * because they cannot alter the number.
	 */
	private class ConversionFieldListener implements DocumentListener {
		private Double newValue = null;

		public void changedUpdate(DocumentEvent de) {
		}

		public void insertUpdate(DocumentEvent de) {
			setNewValueLabelCalculatedText();
		}

		public void removeUpdate(DocumentEvent de) {
			setNewValueLabelCalculatedText();
		}
	}

	/**
	 * Toggling Accept re-evaluates whether the tolerance field may be edited.
	 */
	private class AcceptCheckBoxListener implements ItemListener {
	    public void itemStateChanged(ItemEvent itemEvent) {
		setToleranceFieldEnabledState();
	    }
	}

	/**
	 * Sends "CorrectLattice <conversion text>" followed by a flag per checked box, so conversion 2
	 * with a and c checked gives "CorrectLattice 2 -a -c"; the conversion text is sent as typed.
	 */
	private class RedefineLatticeParamsAction extends AbstractAction implements ItemListener {
		public RedefineLatticeParamsAction() {
			super("Redefine Lattice Parameters");
		}

		public void actionPerformed(ActionEvent ae) {
			StringBuffer commandBuffer = new StringBuffer("CorrectLattice");
			String commandString;

			commandBuffer.append(" ");
			commandBuffer.append(conversionField.getText());

			if (aCB.isSelected()) {
				commandBuffer.append(" -a");
			}
			if (bCB.isSelected()) {
				commandBuffer.append(" -b");
			}
			if (cCB.isSelected()) {
				commandBuffer.append(" -c");
			}

			commandString = commandBuffer.toString();

			sendManager.addMessage(commandString, true);
		}

	    	public void itemStateChanged(ItemEvent ie) {
	    		// Check box is checked or unchecked
	    		setRedefineLatticeButtonEnabledState();
	    	}

	}

    /**
     * For a single selected device only a change of its "fixed" property updates the Find Peak
     * state; for a selected pair any property change on either member does.
     */
    public synchronized void actionPerformed(DeviceValueChangedEvent pce) {
	Object obj = deviceCB.getSelectedItem();
	Object source = pce.getSource();

	if (obj == source && pce.getPropertyName().equals("fixed")) {
	    determineFindPeakState((InstalledDevice)obj);
	} else if (obj instanceof DevicePair) {
	    DevicePair dp = (DevicePair) obj;
	    if (source == dp.getDependentDevice() || source == dp.getIndependentDevice()) {
		determineFindPeakState(dp);
	    }
	}
    }

    /**
     * Find Peak is disabled and the combo text greyed while the device is fixed.
     */
    private void determineFindPeakState(InstalledDevice device) {
	findPeakAction.setEnabled(!device.isFixed());

	if (device.isFixed()) {
	    deviceCB.setForeground(Color.gray);
	} else {
	    deviceCB.setForeground(Color.black);
	}

    }

    /**
     * A pair can be scanned only while neither member is fixed; one fixed member disables Find
     * Peak and greys the combo.
     */
    private void determineFindPeakState(DevicePair dp) {
	findPeakAction.setEnabled(!dp.getIndependentDevice().isFixed() && !dp.getDependentDevice().isFixed());
	if (dp.getIndependentDevice().isFixed() || dp.getDependentDevice().isFixed()) {
	    deviceCB.setForeground(Color.gray);
	} else {
	    deviceCB.setForeground(Color.black);
	}
    }

    /**
     * Draws fixed devices, and pairs with a fixed member, in grey even when selected; other
     * entries are white on the list's selection colour when selected and black on white otherwise.
     */
    private class PeakScanListCellRenderer extends JLabel
    implements ListCellRenderer {

	public PeakScanListCellRenderer() {
	    setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list,
						      Object value,
						      int index,
						      boolean isSelected,
						      boolean cellHasFocus) {
	    if (value == null) {
		setText("");
		setBackground(Color.white);

		return this;
	    }

	    setText(value.toString());

	    setBackground(isSelected ? list.getSelectionBackground() :
			      Color.white);

	    if (value instanceof InstalledDevice) {
		if (((InstalledDevice)value).isFixed()) {
		    setForeground(Color.gray);
		} else {
		    setForeground(isSelected ? Color.white : Color.black);
		}
	    } else if (value instanceof DevicePair &&
		       (((DevicePair)value).getIndependentDevice().isFixed() ||
			((DevicePair)value).getDependentDevice().isFixed())) {
		setForeground(Color.gray);
	    } else {
		setForeground(isSelected ? Color.white : Color.black);
	    }

	    return this;
	}
    }

    /**
     * -- ActionListener Functions --
     */
    public void actionPerformed(ActionEvent ae) {
	// Make sure current input fields are written down
	storeInputValues();

	// The order matters: storeInputValues has just saved the fields under oldDevice, the entry
	// being left, and loadInputValues now overwrites them with the new entry's values; oldDevice
	// moves on only below. Switching from A3 to A4 saves "A3-range" and then loads "A4-range".
	loadInputValues();

	// With no selection the fields were just cleared, and oldDevice keeps the previous entry.
	if(deviceCB.getSelectedItem() == null)
	    return;

	oldDevice = deviceCB.getSelectedItem().toString();

	String units = "";

	if(ae.getSource() == deviceCB) {
	    Object obj = deviceCB.getSelectedItem();
	    if (obj instanceof InstalledDevice) {
		units = ((InstalledDevice)obj).getUnits();

		// The scan-limit listener follows the selected device, or the independent member of a
		// pair, so its current-value changes re-run checkScanValidity.
		deviceListener.changeDeviceAssociation((InstalledDevice)obj);

		determineFindPeakState((InstalledDevice)obj);
	    } else if (obj instanceof DevicePair) {
		units = ((DevicePair)obj).getIndependentDevice().getUnits();

		deviceListener.changeDeviceAssociation(((DevicePair)obj).getIndependentDevice());

		determineFindPeakState((DevicePair)obj);
	    }
	    // Units "deg" or "degrees" become the degree sign and "None" becomes empty; any other unit
	    // text is shown as given.
	    if(units.equalsIgnoreCase("deg") || units.equalsIgnoreCase("degrees"))
		units = Global.degreeSign();
	    else if(units.equalsIgnoreCase("None"))
		units = "";

	    //Set unit labels to have proper values
	    rangeUnitLabel.setText(units);
	    peakToleranceUnitLabel.setText(units);
	    stepSizeUnitLabel.setText(units);
		    setToleranceFieldEnabledState();
	}
    }

    /**
     * Method that stores the values of the gui components in the hashmap for later
     * use.  This is used as a sort of hack in order to save data properly when the
     * selected device is changed.
     */
	private void storeInputValues() {
	    prevValues.put(oldDevice + "-range",		    rangeField.getText());
	    prevValues.put(oldDevice + "-peakTolerance",	    peakToleranceField.getText());
	    prevValues.put(oldDevice + "-step",		    stepSizeField.getText());
	    prevValues.put(oldDevice + "-duration",		    durationField.getText());
	    // countTypeCB is built from a fixed two-item array, so it has a selected item here;
	    // displayCB may have none when the counter list is empty.
	    prevValues.put(oldDevice + "-counter",	    countTypeCB.getSelectedItem().toString());
	    if(displayCB.getSelectedItem() != null)
		prevValues.put(oldDevice + "-display",	    displayCB.getSelectedItem().toString());
	    else
		logger.error("displayCB.getSelectedItem() is null");
	}

	/**
	 * Method that grabs the proper system defaults for the devices
	 *
	 */
	private void loadInputValues() {
	    // Each value is looked up first in prevValues, then as "<field>.<entry text>" in the
	    // bundle, then as "<field>.default", and finally becomes empty; the pair "A3-A4" with
	    // nothing saved tries "range.A3-A4" and then "range.default".
	    String value = null;

	    logger.debug("size: " + prevValues.keySet().size());

	    if(deviceCB.getSelectedItem() == null) {
			// No device set
			rangeField.setText("");
			peakToleranceField.setText("");
			stepSizeField.setText("");
			durationField.setText("");
			return;
	    }


	    //Load the text field values
	    value = prevValues.get(deviceCB.getSelectedItem().toString() + "-range");
	    if(value == null) {
			try {
				value = rb.getString("range." + deviceCB.getSelectedItem().toString());
			} catch(MissingResourceException mre) {
				try {
				value = rb.getString("range.default");
				} catch (MissingResourceException mre2) {
					value = "";
				}
			}
	    }
	    rangeField.setText(value);

	    value =
		prevValues.get(deviceCB.getSelectedItem().toString() + "-peakTolerance");
	    if(value == null) {
			try {
				value =
				rb.getString("peakTolerance." + deviceCB.getSelectedItem().toString());
			} catch(MissingResourceException mre) {
				try {
				value = rb.getString("peakTolerance.default");
				} catch (MissingResourceException mre2) {
					value = "";
				}
			}
	    }
	    peakToleranceField.setText(value);

	    value =
		prevValues.get(deviceCB.getSelectedItem().toString() + "-step");
	    if(value == null) {
		try {
		    value = rb.getString("step." + deviceCB.getSelectedItem().toString());
		} catch(MissingResourceException mre) {
		    try {
			value = rb.getString("step.default");
		    } catch (MissingResourceException mre2) {
			value = "";
		    }
		}
	    }
	    stepSizeField.setText(value);

	    value =
		prevValues.get(deviceCB.getSelectedItem().toString() + "-duration");
	    if(value == null) {
		try {
		    value =
			rb.getString("duration." + deviceCB.getSelectedItem().toString());
		} catch(MissingResourceException mre) {
		    try {
			value = rb.getString("duration.default");
		    } catch (MissingResourceException mre2) {
			value = "";
		    }
		}
	    }
	    durationField.setText(value);

	    //Load the JComboBox values

	    value =
		prevValues.get(deviceCB.getSelectedItem().toString() + "-counter");
	    if(value == null) {
		try {
		    value =
			rb.getString("counter." + deviceCB.getSelectedItem().toString());
		} catch(MissingResourceException mre) {
		    try {
			value = rb.getString("counter.default");
		    } catch (MissingResourceException mre2) {
			value = "";
		    }
		}
	    }

	    // Selects the count type whose text equals the value; with no equal item the current
	    // selection is kept.
	    int countTypeCount = countTypeCB.getItemCount();
	    for(int i = 0; i < countTypeCount; i++) {
		if(value.equals(countTypeCB.getItemAt(i))) {
		    countTypeCB.setSelectedIndex(i);
		    break;
		}
	    }

	    //load setting for the display choice box
	    value =
		prevValues.get(deviceCB.getSelectedItem().toString() + "-display");
	    // Display has no ".default" key in the bundle, so without a saved or device-specific value
	    // it becomes empty and the current counter stays selected.
	    if(value == null) {
			try {
				value = rb.getString("display." + deviceCB.getSelectedItem().toString());
			} catch(MissingResourceException mre) {
				value = "";
			}
	    }

	    int displayCount = displayCB.getItemCount();
	    for(int i = 0; i < displayCount; i++) {
		if(value.equals(displayCB.getItemAt(i))) {
		    displayCB.setSelectedIndex(i);
		    break;
		}
	    }
	}

    /**
     * Constructed as (independent, dependent) but shown as "dependent-independent", so
     * DevicePair(A4, A3) appears as "A3-A4", scans A4 and passes A3 via -bragg; the same text
     * serves as the prevValues and bundle key and as the selectDevice match.
     */
    private class DevicePair {
	private InstalledDevice independentDevice;
	private InstalledDevice dependentDevice;

	public DevicePair(InstalledDevice independentDevice, InstalledDevice dependentDevice) {
	    this.independentDevice = independentDevice;
	    this.dependentDevice = dependentDevice;
	}

	public String toString() {
	    return dependentDevice.getName() + "-"
		+ independentDevice.getName();
	}

	public InstalledDevice getDependentDevice() {
	    return dependentDevice;
	}
	public InstalledDevice getIndependentDevice() {
	    return independentDevice;
	}
    }

    /**
     * Steps x from startPoint by (endPoint - startPoint) / numPoints while x is below endPoint,
     * evaluating the fit with getGaussianPoint at each x and queuing each point for data set 1 on
     * the event thread; the loop body runs only when startPoint is below endPoint.
     */
    private void plotGaussian(double startPoint, double endPoint, int numPoints, ArrayList<Double> fitPoints) {
    	double stepSize = (endPoint - startPoint) / numPoints;
    	PlotPanel.PlotPoint plotPoint;

		for (double i = startPoint; i < endPoint; i=i+stepSize) {
	    		plotPoint = new PlotPanel.PlotPoint(plot, 1, i, getGaussianPoint(fitPoints, i), true, true);
	    		SwingUtilities.invokeLater(plotPoint);
		}
    }

	/**
	 * Replaces the device list with the event's list as given and rebuilds the combo entries from
	 * it.
	 */
	public void deviceListUpdated(DeviceListEvent dle) {
		allDevices = dle.getNewList();
		updateDeviceComboBox();
	}

	/**
	 * Empty text counts as valid and clears the field's error; otherwise the text must parse as a
	 * double. An invalid entry adds its error only once, guarded by containsKey, and a valid entry
	 * re-runs the scan-limit check.
	 */
	protected class ValidNumberChecker implements DocumentListener {
		private JTextField textField;
		private String compName;

		public ValidNumberChecker(JTextField textField, String compName) {
			this.textField = textField;
			this.compName = compName;

			textField.getDocument().addDocumentListener(this);
		}

		public void changedUpdate(DocumentEvent de) {
		}

		public void insertUpdate(DocumentEvent de) {
			if (checkNumberValidity()) {
				checkScanValidity();
			}
		}

		public void removeUpdate(DocumentEvent de) {
			if (checkNumberValidity()) {
				checkScanValidity();
			}
		}

		protected boolean checkNumberValidity() {
			if (textField.getText().length() == 0) {
				removeErrorMessage(textField);

				return true;
			}

			try {
				Double.parseDouble(textField.getText());

				removeErrorMessage(textField);

				return true;
			} catch (NumberFormatException nfe) {
				if (!errorMessages.containsKey(textField)) {
					appendErrorMessage(textField, "Invalid number for " +
							   compName + " field!");
				}

				return false;
			}
		}
	}

	/**
	 * Follows one device at a time and re-runs checkScanValidity whenever that device's currValue
	 * changes, so the range warning tracks the device as it moves.
	 */
	public class PeakScanDeviceListener implements DeviceValueChangedListener {
		private InstalledDevice device;

		public PeakScanDeviceListener(InstalledDevice device) {
			this.device = device;

			if (device != null) {
				try {
					this.device.addValueChangeListener(this);
				} catch (ICEListenerListExceptionBase e) {
					logger.error("PeakScanPanel.DeviceLisetner " + e);
				}


			}
		}

		/**
		 * Removes itself from the old device before registering with the new one, so it listens to
		 * one device at most; a null device leaves it unregistered.
		 */
		public void changeDeviceAssociation(InstalledDevice device) {
			if (this.device != null) {
				this.device.removeValueChangeListener(this);
			}

			this.device = device;

			if (device != null) {
				try {
					this.device.addValueChangeListener(this);
				} catch (ICEListenerListExceptionBase e) {
					logger.error("PeakScanPanel.DeviceLisetner.changeDeviceAssociation " + e);
				}
			}
		}

		public void actionPerformed(DeviceValueChangedEvent evt) {
			if (evt.getSource() == device) {
				if (evt.getPropertyName().equals("currValue")) {
					checkScanValidity();
				}
			}
		}
	}

	/**
	 * Computes the scan's end points around the current value and warns on rangeField when either
	 * lies outside the device limits. Range 2, step 0.5, value 10: numPoints = (int)(2/0.5 + 1) =
	 * 5, start = 10 - 0.5*4/2 = 9, final = 9 + 0.5*4 = 11. A step of -0.5 gives start 11 and final
	 * 9, which min and max cover. Any non-numeric input is only logged.
	 */
	private void checkScanValidity() {
	    try {

		Object obj = deviceCB.getSelectedItem();

		InstalledDevice device;
		double range;
		double stepSize;

		if (obj instanceof InstalledDevice) {
		    device = (InstalledDevice) obj;
		} else if (obj instanceof DevicePair) {
		    device = ((DevicePair)obj).getIndependentDevice();
		} else {
		    return;
		}

		range = Double.parseDouble(rangeField.getText());
		stepSize = Double.parseDouble(stepSizeField.getText());

		// number of points includes middle, so it's range/stepsize + 1
		int numPoints = (int) (range/Math.abs(stepSize) + 1);

		double startPoint = Double.parseDouble(device.getCurrValue()) - (stepSize * ((double)(numPoints-1))/2);
		// minus one because startPoint already counts as one
		double finalPoint = startPoint + (stepSize * (numPoints-1));

		logger.debug("start point: " + startPoint);
		logger.debug("final point: " + finalPoint);

		if (Math.min(startPoint, finalPoint) < device.getLowerLimit() ||
		    Math.max(startPoint, finalPoint) > device.getUpperLimit()) {
		    appendWarningMessage(rangeField, "Scan range outside of device limits.");
		} else {
		    removeWarningMessage(rangeField);
		}

	    } catch (NumberFormatException nfe) {
		logger.error("Invalid number in peak scan field: ", nfe);
	    }
	}

	/**
	 * The base constructor registers this object on the redefine field's document, and dynamic
	 * dispatch routes its events to the overrides below, so no scan-limit check runs here.
	 */
	private class RedefineDeviceChecker extends ValidNumberChecker {
		public RedefineDeviceChecker() {
			super(redefineDeviceField, "Redefine Device");
		}

		public void insertUpdate(DocumentEvent de) {
			checkValidity();
		}

		public void removeUpdate(DocumentEvent de) {
			checkValidity();
		}

		/**
		 * Empty text clears the error; a number is rejected only when a scan has set
		 * deviceOfInterest and the number lies outside that device's lower or upper limit;
		 * non-numeric text is an error.
		 */
		private void checkValidity() {
			if (redefineDeviceField.getText().length() == 0) {
				removeErrorMessage(redefineDeviceField);

				return;
			}

			String message = "";
			boolean error = false;

			try {
				double newValue = Double.parseDouble(redefineDeviceField.getText());

				try {
					if (deviceOfInterest != null &&
					    (newValue < deviceOfInterest.getLowerLimit() ||
					     newValue > deviceOfInterest.getUpperLimit())) {
						error = true;
						message = "Value outside of device's limits!";
					}
				} catch (NullPointerException npe) {
					logger.error("Redefine device null.  Ignoring.", npe);
				}

			} catch (NumberFormatException nfe) {
				error = true;
				message = "Invalid number for Redefine Device field!";
			}

			if (error) {
				appendErrorMessage(redefineDeviceField, message);
			} else {
				removeErrorMessage(redefineDeviceField);
			}
		}
	}

	/**
	 * Both updates are queued on the event thread in this order, so the fit label changes before
	 * the conversion field is enabled.
	 */
	public void actionPerformed(FitResultEvent fre) {
		// Update the fit label and enable the conversion field on the event thread
		SwingUtilities.invokeLater(new SetFitLabel(String.valueOf(fre.getFitResult())));
		SwingUtilities.invokeLater(new EnableDisableConversionField(true));
	}

	private class SetFitLabel implements Runnable {
		private String fitValue;

		public SetFitLabel(String fitValue) {
			this.fitValue = fitValue;
		}

		/**
		 * A value of -1 or text that is not a number shows N/A, any other value is shown as
		 * received; the new-value label is recomputed either way.
		 */
		public void run() {
			try {
				float fitValueAsFloat = Float.valueOf(fitValue).floatValue();

				if (fitValueAsFloat == -1) {
					fitResultLabel.setText("N/A");
				} else {
					fitResultLabel.setText(fitValue);
				}
			} catch (NumberFormatException e) {
				fitResultLabel.setText("N/A");
			}
			setNewValueLabelCalculatedText();
		}
	}

	private class EnableDisableConversionField implements Runnable {
		private boolean enable;

		public EnableDisableConversionField (boolean enable) {
			this.enable = enable;
		}

		/**
		 * Runs on the event thread through invokeLater, as queued by
		 * actionPerformed(FitResultEvent).
		 */
		public void run() {
			conversionField.setEnabled(enable);
		}
	}

	private class SetRedefineDeviceLabelText implements Runnable {
		private String text;

		public SetRedefineDeviceLabelText(String text) {
			this.text = text;
		}

		/**
		 * The label text set here becomes the device name in the Redefine command.
		 */
		public void run() {
			redefineDeviceLabel.setText(text);
		}
	}
}
