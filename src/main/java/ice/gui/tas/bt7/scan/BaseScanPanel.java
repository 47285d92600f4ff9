package ice.gui.tas.bt7.scan;

import ice.Controller;
import ice.Global;
import ice.IconManager;
import ice.communication.SendQueueManager;
import ice.data.BaseScan;
import ice.data.InstalledDevice;
import ice.data.InstalledMagnetDevice;
import ice.data.InstalledMiscDevice;
import ice.data.InstalledPressureDevice;
import ice.data.InstalledTempDevice;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.SaveScanListener;
import ice.exceptions.IcePanelException;
import ice.gui.core.IceEditPanel;
import ice.swing.Bag;
import ice.swing.DataOfInterestIceComboBox;
import ice.swing.actions.IceMenuAction;
import ice.util.I18N;
import ice.util.PreferencesManager;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Contains GUI components and corresponding data methods shared by
 * scan panels.  Abstract methods are added for functions that must be
 * overridden in child classes.
 * Methods are included for updating items in the environment and
 * parameter panels.
 */
public abstract class BaseScanPanel extends IceEditPanel implements
                                     ItemListener,
                                     KeyListener,
                                     DocumentListener,
                                     ChangeListener,
                                     DeviceListListener {

  protected static Logger logger = Logger.getLogger("WidgetLogger.ScanLogger");

  // mode types
  protected final static int INITIAL_FINAL = 0;
  protected final static int INITIAL_STEP = 1;
  protected final static int CENTER_STEP = 2;

  // so label text changes are all in one place
  protected final static String INITIAL =    "Initial      ";
  protected final static String FINAL =      "Final        ";
  protected final static String CENTER =     "Center       ";
  protected final static String STEP =       "Step         ";
  /**
   * getBraggInfo compares the eFixedCB selection with these two strings, ignoring case, to choose
   * the fixed-energy flag.
   */
  protected final static String fixedFinal = "Fixed Ef";
  protected final static String fixedInitial = "Fixed Ei";

  // Q and E UI components
  protected JTextField eTransferField;
  protected JTextField eFixedField;
  protected JComboBox  eFixedCB;
  protected JTextField hField;
  protected JTextField kField;
  protected JTextField lField;

  // list of devices for additional fields
  protected ArrayList<String> skipDevices;

  /**
   * One of INITIAL_FINAL, INITIAL_STEP or CENTER_STEP. It is read by recalculate and by the
   * description builders to choose the range layout and tags.
   */
  protected int mode; // mode for displaying scan values

  protected int scanPanelNumber;
  protected String exptID;

  protected ArrayList<SaveScanListener> saveScanListeners;

  protected JLabel scanNameLabel;
  protected JLabel prefixLabel;
  protected JLabel commentsLabel;
  protected JTextField scanNameField;
  protected JTextField prefixField;
  protected JTextArea commentsTextArea;
  protected JTextField delayBeforeScanField;

  protected ButtonGroup modeGroup; // Initial/Final, Initial/Step, Center/Step

  protected JTextField numPointsField;
  protected JTextField baseCountField;
  protected JTextField prefactorField;
  protected JComboBox dataInterestCB;
  protected JComboBox countTypeCB;
  protected JTextField timeoutField;

  protected SendQueueManager sendManager;

  protected JPanel envPanel;
  protected JPanel modePanel;
  protected JPanel instrumentPanel;
  protected JPanel btnPanel;
  protected JPanel descrPanel;
  protected JPanel parameterPanel;

  protected JRadioButton initialFinalButton;
  protected JRadioButton initialStepButton;
  protected JRadioButton centerStepButton;

   // Enable this to get Test button
  protected boolean baseScanDebug = false;

  protected ArrayList<ScanEntry> scanEntries;
  protected ArrayList<ScanEntry> scanEntries_add; //additional

  protected ArrayList<ScanEntry> scanEntries_env; //environment

  protected JLabel column1Label;
  protected JLabel column2Label;
  protected JLabel column3Label;
  protected JLabel column4Label;

  // strings for data of interest and count type
  protected final static String dataMonitor = "Monitor";
  /**
   * loadParameterPanel selects combo items by these texts, so they must equal the items in the
   * boxes.
   */
  protected final static String dataDetector = "Detector";
  protected final static String countMonitor = "Monitor";
  protected final static String countTime = "Time";

  // current device list
  protected Collection<InstalledDevice> allDevices;

  protected IceMenuAction saveScanAction;
  protected SaveAndRunScanAction saveAndRunScanAction;

  /**
   * Read by panelClosing after the save dialog. It is set by SaveScanAction, SaveAndRunScanAction
   * and CloseCancelAction.
   */
  private boolean acceptClose;
  private boolean modified;
  /**
   * Until createPanels sets this, itemStateChanged, documentChanged and ScanEntry.itemStateChanged
   * return early, so filling fields during setup does not mark the scan modified.
   */
  private boolean panelReady;

  // type labels for environment devices
  protected final static String TEMPERATURE = "Temp";
  protected final static String MAGNET = "Magfield";
  protected final static String PRESSURE = "Pressure";
  protected final static String OTHER = "Other";

  // Text field for no environment device in dropdown list
  protected final static String EMPTY = "Please Select Device...";

  // GUI components for environment panel
  protected JPanel propertiesPanel;
  protected JComboBox controllerTypeBox;
  protected TemperatureScanPropertiesPanel tempProperties;
  protected MagnetScanPropertiesPanel magnetProperties;
  protected PressureScanPropertiesPanel pressureProperties;
  protected OtherScanPropertiesPanel otherProperties;

  protected Vector<String> controllerBoxItems;
  protected Vector<InstalledTempDevice> installedTempDevices;
  protected Vector<InstalledMagnetDevice> installedMagnetDevices;

  // Dry run Scan job window
  protected DryRunScanWindow dryRunWindow;

  // map to contain menu action strings and objects
  private HashMap<String, IceMenuAction> actionMap;

  // reference to the application controller
  Controller controller;

   /**
   * Constructor that calls super class's constructor to set the panel name
   */
  public BaseScanPanel(BaseScan in)  throws IcePanelException{
    // The name uses the current panel number. initBaseScanPanel reads the same counter and then
    // advances it, so "*Untitled"+scanPanelNumber reproduces this name as long as no other panel
    // advanced the counter in between.
    super("*Untitled"+Global.getPanelNumber(), in);

  }

  private void initBaseScanPanel()
  {
    // obtain the controller reference
    this.controller = Controller.getReference();
    this.dryRunWindow = DryRunScanWindow.getInstance();

    this.exptID = this.controller.getExperiment().getID();
    this.sendManager = this.controller.getSendManager();
    // Read, then incremented, so the next panel gets the next number.
    this.scanPanelNumber = Global.getPanelNumber();
    Global.incrementPanelNumber();

    this.allDevices = this.controller.getDeviceList();
    // From here on, device-list changes arrive in deviceListUpdated.
    this.controller.addDeviceListListener(this);

  }

  /**
   * Builds the panel; any exception is passed on to
   * handleIcePanelException
   */
  public final void processIcePanel() throws IcePanelException
  {
  	try
    {
      // The controller, device list, send manager and shared components are set up before the
      // subclass hooks run, so init and buildGUI can rely on them. Any exception stops the
      // remaining steps and is passed to handleIcePanelException with the panel name.
      initBaseScanPanel();

      buildBaseScanPanel();

      init();

  		buildGUI();

  		loadResource();
    }catch (Exception e)
    {
    	handleIcePanelException(getName(), e);
    }
  }

  /**
   * An init method for intializing GUI components common to multiple
   * scan modes
   */
  private void buildBaseScanPanel()
  {
    saveScanListeners = new ArrayList<SaveScanListener>();

    scanNameLabel = createLabel("Scan Name:");
    prefixLabel = createLabel("Data File Prefix:");
    commentsLabel = createLabel("Comments:");

    scanNameField = new JTextField(6);
    scanNameField.getDocument().addDocumentListener(this);
    prefixField = new JTextField(6);
    prefixField.getDocument().addDocumentListener(this);
    commentsTextArea = new JTextArea(4,10);
    commentsTextArea.getDocument().addDocumentListener(this);

    delayBeforeScanField = new JTextField(6);
    delayBeforeScanField.getDocument().addDocumentListener(this);

    modeGroup = new ButtonGroup();

    // parameters
    numPointsField = new JTextField(6);
    // Key releases here reach keyReleased, which recalculates every row because the point count
    // feeds all of them.
    numPointsField.addKeyListener(this);
    numPointsField.getDocument().addDocumentListener(this);
    baseCountField = new JTextField(6);
    baseCountField.getDocument().addDocumentListener(this);
    prefactorField = new JTextField(6);
    // Prefactor starts at 1, and clearParameterPanel restores 1.
    prefactorField.setText("1");
    prefactorField.getDocument().addDocumentListener(this);

    // ValidFloatChecker registers itself on the field in its constructor, so the instance needs no
    // stored reference. Number of points is only checked as a float here; getParamDescr requires a
    // whole number.
    new ValidFloatChecker(numPointsField, "number of points");
    new ValidFloatChecker(baseCountField, "base count");
    new ValidFloatChecker(prefactorField, "prefactor");

    dataInterestCB = new DataOfInterestIceComboBox(this);
    dataInterestCB.addItemListener(this);

    String [] countTypes = new String[2];
    countTypes[0] = countMonitor;
    countTypes[1] = countTime;
    countTypeCB = new JComboBox<String>(countTypes);
    countTypeCB.addItemListener(this);
    timeoutField = new JTextField(6);
    // Timeout starts enabled, as Monitor is the default count type; countTypeChange toggles it.
    timeoutField.setEnabled(true);
    timeoutField.setEditable(true);
    timeoutField.getDocument().addDocumentListener(this);

    // modes
    initialFinalButton = new JRadioButton("Initial/Final");
    initialFinalButton.addItemListener(this);
    initialStepButton  = new JRadioButton("Initial/Step");
    initialStepButton.addItemListener(this);
    centerStepButton   = new JRadioButton("Center/Step");
    centerStepButton.addItemListener(this);

    scanEntries = new ArrayList<ScanEntry>();
    scanEntries_add = new ArrayList<ScanEntry>();
    scanEntries_env = new ArrayList<ScanEntry>();

    column1Label = createLabel(INITIAL, SwingConstants.LEFT);
    // make all columns uniform size
    Dimension d = column1Label.getPreferredSize();
    double height = d.getHeight();

    d.setSize(75, height);
    column1Label.setPreferredSize(d);

    column2Label = createLabel(FINAL, SwingConstants.LEFT);
    column2Label.setPreferredSize(d);

    column3Label = createLabel(CENTER, SwingConstants.LEFT);
    column3Label.setPreferredSize(d);

    column4Label = createLabel(STEP, SwingConstants.LEFT);
    column4Label.setPreferredSize(d);

    // default for scan
    mode = INITIAL_FINAL;

    saveScanAction = new SaveScanAction();
    actionMap = new HashMap<String, IceMenuAction>();
    actionMap.put("Save", saveScanAction);

    this.saveAndRunScanAction = new SaveAndRunScanAction();

    // true if save has been performed,
    // and it is ok to allow the tab to close
    this.acceptClose = true;

    // true when a change to fields occurs
    this.modified = false;

    // set to true in createPanels once everything is initialized
    this.panelReady = false;

    // Device names left out of restricted additional-device combo boxes; see fillDeviceComboBox.
    this.skipDevices = new ArrayList<String>();
    skipDevices.add("A1");
    skipDevices.add("A2");
    skipDevices.add("A3");
    skipDevices.add("A4");
    skipDevices.add("A5");
    skipDevices.add("A6");
    skipDevices.add("H");
    skipDevices.add("K");
    skipDevices.add("L");
    skipDevices.add("Ei");
    skipDevices.add("Ef");
    skipDevices.add("E");

    installedTempDevices = new Vector<InstalledTempDevice>();
    installedMagnetDevices = new Vector<InstalledMagnetDevice>();

    controllerBoxItems = new Vector<String>();
    controllerTypeBox = new JComboBox<String>(controllerBoxItems);
    tempProperties = new TemperatureScanPropertiesPanel();
    magnetProperties = new MagnetScanPropertiesPanel();
    pressureProperties = new PressureScanPropertiesPanel();
    otherProperties = new OtherScanPropertiesPanel();
    propertiesPanel = new JPanel(new CardLayout());

    controllerTypeBox.addItemListener(new ControllerTypeItemListener());
    tempProperties.resetValuesButton.addActionListener(new ResetTempDefaultValuesActionListener());
    magnetProperties.resetValuesButton.addActionListener(new ResetMagnetDefaultValuesActionListener());

    propertiesPanel.setBorder(BorderFactory.createTitledBorder("Properties"));
  }

  /**
   * Implements the abstract init that is used by all Panel types
   */
  protected abstract void init();

  /**
   * Implements the abstract buildGUI which determines how the
   * panels are laid out depending on the scan mode
   */
  protected abstract void buildGUI();

  /**
   * Rebuilds the format of the scan display panel
   */
  public abstract void loadResource();

  /**
   * Creates all the different panels used in the general layout of a scan
   * (mode panel, environment panel, parameter panel, etc).  This is done
   * after all items are filled to make sure nothing is blanked out
   * by associated operations
   */
  protected void createPanels()
  {
    // panelReady is turned on only after all panels exist, so events fired while they are filled
    // do not mark the scan modified.
    modePanel = createModePanel();
    parameterPanel = createParameterPanel();
    instrumentPanel = createInstrumentPanel();
    envPanel = createEnvironmentPanel();
    descrPanel = createScanDescriptionPanel();
    btnPanel = createBtnPanel();

    // now everything is done init and ready
    this.panelReady = true;
  }

  /**
   * Load the panels and scan information
   */
  protected void loadPanels(BaseScan input)
  {
    // A range mode that matches none of the three leaves this.mode at its previous value.
    int mode = input.getRangeMode();

    if(mode == BaseScan.INITIAL_FINAL)
      this.mode = INITIAL_FINAL;
    else if(mode == BaseScan.CENTER_STEP)
      this.mode = CENTER_STEP;
    else if(mode == BaseScan.INITIAL_STEP)
      this.mode = INITIAL_STEP;

    // createModePanel selects the button for the loaded mode. Once panelReady is true, that
    // selection can fire itemStateChanged, which marks the panel modified and calls modeChange.
    modePanel = createModePanel();
    if(this.mode == INITIAL_FINAL)
      initialFinalButton.setSelected(true);
    else if(this.mode == INITIAL_STEP)
      initialStepButton.setSelected(true);
    else if(this.mode == CENTER_STEP )
      centerStepButton.setSelected(true);

    loadParameterPanel(input);

    loadScanDescriptionPanel(input);

    loadEnvironmentPanel(input);

    loadInstrumentPanel(input);
    this.instrumentPanel = createInstrumentPanel();

    //notify anyone who needs to know the new edited name
    String scanName = scanNameField.getText().trim();
    String oldName = getName();
    // The name is set without '*' because the loaded scan matches its stored state.
    setName(scanName);
    notifyNameChangeListeners(scanName, oldName);

    // recalculate values after entries created
    recalculateAllRows();

    // rebuild later once finished in EDT
    SwingUtilities.invokeLater(new RebuildGUI());
    // The setText calls above fire the document listeners, which set modified and a starred name
    // once panelReady is true. Clearing modified last lets a freshly loaded scan close without a
    // prompt.
    this.modified = false;
  }

  protected abstract JPanel createInstrumentPanel();
  protected abstract void loadInstrumentPanel(BaseScan input);

  /**
   * Adds a scan entry for a single device with the given name and units.
   */
  protected void addSingleDevice(String name, String units)
  {
    scanEntries.add(new ScanEntry(name, units));
  }

  /**
   * For thread-safe invocation of addSingleDevice later in EDT.
   */
  protected class AddSingleDevice implements Runnable
  {
    protected String name;
    protected String units;

    public AddSingleDevice(String name, String units)
    {
      this.name = name;
      this.units = units;
    }

    public void run()
    {
      addSingleDevice(name, units);
      invalidate();
    }
  } // end class AddSingleDevice

  /**
   * Add a single device with entries editable or uneditable
   */
  protected void addSingleDeviceEditable(String name, String units, boolean b){
    scanEntries.add(new ScanEntry(name, units, b));
  }

  /**
   * Add a single device with entries enabled or disabled
   */
  protected void addSingleDeviceEnabled(String name, String units, boolean b){
    ScanEntry scanEntry = new ScanEntry(name, units);
    scanEntry.setEnabled(b);
    scanEntries.add(scanEntry);
  }

  /**
   * Returns a panel that can be used for scan descriptions/input fields
   * for name, comments, and prefix for data files
   */
  protected JPanel createScanDescriptionPanel()
  {
    JPanel descriptionPanel = new JPanel(new GridBagLayout());
    descriptionPanel.setBorder(BorderFactory.createTitledBorder("Scan Description"));
    GridBagConstraints descriptionConstraints = new GridBagConstraints();
    descriptionConstraints.gridx = 0;
    descriptionConstraints.gridy = 0;
    descriptionConstraints.weightx = 0;
    descriptionConstraints.weighty = 0;
    descriptionConstraints.insets = new Insets(5,5,5,5);
    descriptionConstraints.anchor = GridBagConstraints.FIRST_LINE_START;

    // column 1 is name, prefix, and comments labels
    GridBagConstraints column1Constraints = (GridBagConstraints) descriptionConstraints.clone();
    column1Constraints.gridx = 0;
    column1Constraints.gridy = 0;
    column1Constraints.fill = GridBagConstraints.NONE;
    column1Constraints.weightx = 0;

    descriptionPanel.add(scanNameLabel, column1Constraints);
    column1Constraints.gridy++;
    descriptionPanel.add(prefixLabel, column1Constraints);
    column1Constraints.gridy++;
    // must not use interactive commentsTextArea here only the label!!!
    descriptionPanel.add(commentsLabel, column1Constraints);

    // column 2 is fields
    GridBagConstraints column2Constraints = (GridBagConstraints) descriptionConstraints.clone();
    column2Constraints.gridx = 1;
    column2Constraints.gridy = 0;
    column2Constraints.fill = GridBagConstraints.HORIZONTAL;
    column2Constraints.weightx = 1;
    column2Constraints.weighty = 0;
    descriptionPanel.add(scanNameField, column2Constraints);
    column2Constraints.gridy++;
    descriptionPanel.add(prefixField, column2Constraints);
    column2Constraints.gridy++;
    column2Constraints.fill = GridBagConstraints.BOTH;
    column2Constraints.weighty = 1;
    descriptionPanel.add(new JScrollPane(commentsTextArea,
                                         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
                         column2Constraints);
    return descriptionPanel;
  }

  /**
   * Clears the scan description items of name, prefix, and comments
   */
  protected void clearScanDescriptionPanel()
  {
    scanNameField.setText("");
    commentsTextArea.setText("");
    prefixField.setText("");
  }

  /**
   * Loads the scan description items of name, prefix, and comments
   * with infromation from input
   */
  protected void loadScanDescriptionPanel(BaseScan input)
  {
    scanNameField.setText(input.getName());

    // Null comments or prefix leave the previous text in place.
    if(input.getComments() != null)
      commentsTextArea.setText(input.getComments());
    if(input.getPrefix() != null)
      prefixField.setText(input.getPrefix());
  }

  /**
   * Fills in the list of environment devices
   */
  protected void fillEnvScanEntries(){
    scanEntries_env =  new ArrayList<ScanEntry>();
    ScanEntry env;

    Iterator<InstalledDevice> devIter = allDevices.iterator();
    // The typed lists are cleared so that a device-list change does not keep stale devices.
    this.installedTempDevices.clear();
    this.installedMagnetDevices.clear();

    while (devIter.hasNext()) {
      InstalledDevice device = devIter.next();

      // Each environment device becomes a single-value row, so its values are range-checked.
      // Temperature and magnet devices are also collected for the controller box.
      if(device.getType() == InstalledDevice.Type.environment){
        env = new ScanEntry(device.getName(), device.getUnits());
        env.setSingleValue(true);
        scanEntries_env.add(env);
        if(device instanceof InstalledTempDevice){
          this.installedTempDevices.add((InstalledTempDevice) device);
        }
        else if(device instanceof InstalledMagnetDevice){
          this.installedMagnetDevices.add((InstalledMagnetDevice) device);
        }
        else if(device instanceof InstalledPressureDevice){

        }
        else if(device instanceof InstalledMiscDevice){

        }
      }
    }
  }

  /**
   * Sets the items in the controller combobox
   */
  protected void setControllerBoxItems(){
    // controllerTypeBox was built on this vector, so its items are changed through it here;
    // updateUI at the end redraws the box.
    this.controllerBoxItems.clear();
    this.controllerBoxItems.add(EMPTY);
    // The EMPTY item maps to the blank otherProperties card.
    this.propertiesPanel.add(this.otherProperties, EMPTY);

    if(this.installedTempDevices.size() != 0){
      // Only the first installed temperature device is offered. The combo item and the card name
      // are built from the same text because ControllerTypeItemListener shows the card whose name
      // equals the selected item, so the two must stay identical.
      String addController = TEMPERATURE + " (" + this.installedTempDevices.get(0).getRealName() + ")";
      String addSetPoint = "Set Point(" + this.installedTempDevices.get(0).getUnits() + "):";
      String addTolerance = "Tolerance(" + this.installedTempDevices.get(0).getUnits() + "):";
      String addTempName = TEMPERATURE + " (" + this.installedTempDevices.get(0).getRealName() + ")";
      this.controllerBoxItems.add(addController);
      this.tempProperties.setPointLabel.setText(addSetPoint);
      this.tempProperties.toleranceLabel.setText(addTolerance);
      this.propertiesPanel.add(this.tempProperties, addTempName);
    }

    if(this.installedMagnetDevices.size() != 0){
      String addController = MAGNET + " (" + this.installedMagnetDevices.get(0).getRealName() + ")";
      String addSetPoint = "Set Point(" + this.installedMagnetDevices.get(0).getUnits() + "):";
      String addTolerance = "Tolerance(" + this.installedMagnetDevices.get(0).getUnits() + "):";
      String addMagName = MAGNET + " (" + this.installedMagnetDevices.get(0).getRealName() + ")";
      this.controllerBoxItems.add(addController);
      this.magnetProperties.setPointLabel.setText(addSetPoint);
      this.magnetProperties.toleranceLabel.setText(addTolerance);
      this.propertiesPanel.add(this.magnetProperties, addMagName);
    }

    // After every rebuild the blank first entry is selected, which shows the blank card.
    this.controllerTypeBox.setSelectedIndex(0);
    this.controllerTypeBox.updateUI();
  }

  /**
   * Creates the environment panel (for device range selection)
   * @return the JPanel created
   */
  protected JPanel createEnvironmentPanel()
  {
    JPanel panel = new JPanel(new GridBagLayout());
    return createEnvironmentPanel(panel);
  }

  /**
   * Creates the environment panel in the input JPanel
   * @return the JPanel created
   */
  protected JPanel createEnvironmentPanel(JPanel panel){
    JLabel emptyLabel = new JLabel("");
    JLabel instructionsLabel = new JLabel("<html>Environment parameter will be set to target value " +
                                          "before scan is started. <br>Any device with fields left" +
                                          " blank will not be moved and will stay at whatever<br>" +
                                          " the current position is at run time.</html>");
    JLabel controllerTypeLabel = new JLabel("Controller Type:");

    Bag constraints = new Bag();
    JPanel subPanel = new JPanel(new GridBagLayout());

    int x = 0;
    int y = 0;


    // set up layout for envPanel
    panel.removeAll();

    // The panel was emptied above, so it can be rebuilt in place on a device-list change without
    // piling up components. The rows and the controller box are refilled from the current device
    // list.
    fillEnvScanEntries();
    setControllerBoxItems();

    panel.setBorder(BorderFactory.createTitledBorder("Environment"));

    subPanel.add(controllerTypeLabel, constraints.cell(x, y));
    x++;
    subPanel.add(this.controllerTypeBox, constraints.cell(x, y));
    x++;
    subPanel.add(emptyLabel, constraints.cell(x, y).fillx());

    x = 0;
    y = 0;
    panel.add(instructionsLabel, constraints.cell(x, y).colspan(1));
    y++;
    panel.add(subPanel, constraints.cell(x, y));
    x = 0;
    y++;
    panel.add(propertiesPanel, constraints.cell(x, y).fillx());

    // set the default values
    this.defaultTemperatureEnvironment();
    // Together with the temperature call above, every rebuild blanks both set points and reloads
    // tolerances and times from preferences. Environment values already typed do not survive a
    // device-list change.
    this.defaultMagnetEnvironment();

    return panel;

  }

  /**
   * Clear the fields in the Environment panel
   */
  protected void clearEnvironmentPanel(){
    // Only the panels for installed device kinds are cleared; the others keep their text.
    if(this.installedTempDevices.size() != 0){
      tempProperties.setPointField.setText("");
      tempProperties.toleranceField.setText("");
      tempProperties.toleranceBandTimeField.setText("");
      tempProperties.maxWaitTimeField.setText("");
      tempProperties.initialHoldTimeField.setText("");
    }
    if(this.installedMagnetDevices.size() != 0){
      magnetProperties.setPointField.setText("");
      magnetProperties.toleranceField.setText("");
      magnetProperties.initialHoldTimeField.setText("");
    }
  }

  /**
   * Default the temperature environment to the value preferences
   * and disable the fields other than the setpoint
   */
  protected void defaultTemperatureEnvironment(){
    tempProperties.setPointField.setText("");
    // Tolerance and times come from preferences. They are sent only after a set point is typed and
    // the set-point listener enables them.
    tempProperties.toleranceField.setText(PreferencesManager.getPreferenceString("nonEnvironment.temperatureTolerance"));
    tempProperties.toleranceBandTimeField.setText(PreferencesManager.getPreferenceString("nonEnvironment.temperatureToleranceBandTime"));
    tempProperties.maxWaitTimeField.setText(PreferencesManager.getPreferenceString("nonEnvironment.temperatureMaxWaitTime"));
    tempProperties.initialHoldTimeField.setText(PreferencesManager.getPreferenceString("nonEnvironment.temperatureInitialHoldTime"));
    tempProperties.setPointField.setEnabled(true);
    // These repeat what the set-point listener does on blanking. They cover a set point that was
    // already empty, where setText fires no event.
    tempProperties.toleranceField.setEnabled(false);
    tempProperties.toleranceBandTimeField.setEnabled(false);
    tempProperties.maxWaitTimeField.setEnabled(false);
    tempProperties.initialHoldTimeField.setEnabled(false);
  }

  /**
   * Default the magnet environment to the value preferences
   * and disable the fields other than the setpoint
   */
  protected void defaultMagnetEnvironment(){
    magnetProperties.setPointField.setText("");
    magnetProperties.toleranceField.setText(PreferencesManager.getPreferenceString("nonEnvironment.magnetTolerance"));
    magnetProperties.initialHoldTimeField.setText(PreferencesManager.getPreferenceString("nonEnvironment.magnetInitialHoldTime"));
    magnetProperties.setPointField.setEnabled(true);
    magnetProperties.toleranceField.setEnabled(false);
    magnetProperties.initialHoldTimeField.setEnabled(false);
  }

  /**
   * Loads the environment information into the environment panel
   * @param input the scan parameters for the scan
   */
  protected void loadEnvironmentPanel(BaseScan input){
    input.getDeviceRanges();

    if(input.gettempSetPoint() != null)
      tempProperties.setPointField.setText((new Double((input.gettempSetPoint()).doubleValue())).toString());
    if(input.gettempTolerance() != null)
      tempProperties.toleranceField.setText((new Double((input.gettempTolerance()).doubleValue())).toString());
    if(input.gettempToleranceBT() != null)
      tempProperties.toleranceBandTimeField.setText((new Double((input.gettempToleranceBT()).doubleValue()/60.0)).toString());
    if(input.gettempMaxWaitTime() != null)
      tempProperties.maxWaitTimeField.setText((new Double((input.gettempMaxWaitTime()).doubleValue()/60.0)).toString());
    if(input.getPreScanHold() != null)
      tempProperties.initialHoldTimeField.setText((new Double((input.getPreScanHold()).doubleValue()/60.0)).toString());

    if(input.getmagSetPoint() != null)
      magnetProperties.setPointField.setText((new Double((input.getmagSetPoint()).doubleValue())).toString());
    if(input.getmagTolerance() != null)
      magnetProperties.toleranceField.setText((new Double((input.getmagTolerance()).doubleValue())).toString());
    // The single pre-scan hold value fills the hold field of both panels.
    if(input.getPreScanHold() != null)
      magnetProperties.initialHoldTimeField.setText((new Double((input.getPreScanHold()).doubleValue()/60.0)).toString());
  }

  /**
   * Rebuilds the GUI on a change event
   */
  public void stateChanged(ChangeEvent e){
    logger.debug("ChangeEvent!");
    // Any change event rebuilds the whole layout from scratch.
    removeAll();
    buildGUI();
    invalidate();
  }

  /**
   * Creates a panel for mode selection
   * @return a JPanel allowing mode selection
   */
  protected JPanel createModePanel()
  {
    logger.debug("MODE = "+mode);

    JLabel modeLabel = new JLabel("Mode:");
    // Each call reuses the same three buttons, so adding them to a new panel takes them out of the
    // previous one.
    modeGroup.add(initialFinalButton);
    modeGroup.add(initialStepButton);
    modeGroup.add(centerStepButton);

    JPanel modePanel = new JPanel();
    modePanel.setLayout(new BoxLayout(modePanel, BoxLayout.LINE_AXIS));
    modePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    modePanel.add(Box.createHorizontalGlue());
    modePanel.add(modeLabel);
    modePanel.add(Box.createRigidArea(new Dimension(15, 0)));
    modePanel.add(initialFinalButton);
    modePanel.add(Box.createRigidArea(new Dimension(10, 0)));
    modePanel.add(initialStepButton);
    modePanel.add(Box.createRigidArea(new Dimension(10, 0)));
    modePanel.add(centerStepButton);
    modePanel.add(Box.createHorizontalGlue());

    // set default for this panel
    if(mode == INITIAL_FINAL)
      initialFinalButton.setSelected(true);
    else if(mode == INITIAL_STEP)
      initialStepButton.setSelected(true);
    else if(mode == CENTER_STEP)
      centerStepButton.setSelected(true);

    return modePanel;
  }

  /**
   * Used to change scan mode and displays based on user selection
   * @param modeString descrption of scan mode selected
   */
  protected void modeChange(String modeString)
  {
    if(modeString.equals("Initial/Final"))
    {
      logger.debug("init final");
      mode = INITIAL_FINAL;
      // The Thread is only used as a Runnable: invokeLater runs it on the event dispatch thread
      // and it is never started. mode changes at once, so recalculateAllRows below already uses
      // the new mode while the headings update later. Headings Initial, Final, Center, Step match
      // the center and step that recalculate writes to the two info labels.
      Thread thread = new Thread(new ChangeMode(column1Label, column2Label,
                                                column3Label, column4Label,
                                                INITIAL, FINAL, CENTER, STEP));
      // this doesn't have to be done as immediately as possible
      SwingUtilities.invokeLater(thread);

    }
    else if(modeString.equals("Initial/Step"))
    {
      logger.debug("init step");
      mode = INITIAL_STEP;
      // In Initial/Step the info labels show center and final.
      Thread thread = new Thread(new ChangeMode(column1Label, column2Label,
                                                column3Label, column4Label,
                                                INITIAL, STEP, CENTER, FINAL));
      // this doesn't have to be done as immediately as possible
      SwingUtilities.invokeLater(thread);

    }
    else if(modeString.equals("Center/Step"))
    {
      logger.debug("center step");
      mode = CENTER_STEP;
      // In Center/Step the info labels show initial and final.
      Thread thread = new Thread(new ChangeMode(column1Label, column2Label,
                                                column3Label, column4Label,
                                                CENTER, STEP, INITIAL, FINAL));
      // this doesn't have to be done as immediately as possible
      SwingUtilities.invokeLater(thread);
    }

    recalculateAllRows();
  }

  protected void setModified(){
    this.modified = true;

    String scanName = scanNameField.getText().trim();
    String oldName = getName();

    // A blank name falls back to "*Untitled" plus the panel number, so the tab still shows the
    // modified marker.
    if(scanName.length() > 0)
    {
      setName("*"+scanName);
      notifyNameChangeListeners("*"+scanName, oldName);
    }
    else
    {
      setName("*Untitled"+scanPanelNumber);
      notifyNameChangeListeners("*Untitled"+scanPanelNumber, oldName);
    }
  }

  /**
   * Implemented from ItemListener -- used in a variety of places
   */
  public void itemStateChanged(ItemEvent ie)
  {
    // do nothing if not ready
    if(!this.panelReady)
      return;

    // Deselection events still mark the panel modified; only the dispatch below is skipped for
    // them.
    this.modified = true;

    String scanName = scanNameField.getText().trim();
    String oldName = getName();

    if(scanName.length() > 0)
    {
      setName("*"+scanName);
      notifyNameChangeListeners("*"+scanName, oldName);
    }
    else
    {
      setName("*Untitled"+scanPanelNumber);
      notifyNameChangeListeners("*Untitled"+scanPanelNumber, oldName);
    }

    if (ie.getStateChange() != ItemEvent.SELECTED)
    {
      // do nothing if the item was deselected
      return;
    }

    Object source = ie.getSource();

    if(source instanceof JRadioButton)
    {
      // The button text is passed on, so it must equal one of the strings modeChange compares
      // against.
      modeChange(((JRadioButton) source).getText());
    }
    else if(source instanceof JComboBox)
    {
      if(source == countTypeCB)
        countTypeChange((String) ((JComboBox) source).getSelectedItem());
      else
      {
        logger.debug("additional item selected");
      }
    }

  }

  /**
   * Recalculate step values for each device in the scan parameters
   * panel, according to values entered in initial, center, or final.
   */
  protected void recalculateAllRows()
  {
    // Only the main and additional rows are recalculated; environment rows are not.
    Iterator<ScanEntry> iterator = scanEntries.iterator();
    while(iterator.hasNext())
    {
      iterator.next().recalculate();
    }

    iterator = scanEntries_add.iterator();
    while(iterator.hasNext())
    {
      iterator.next().recalculate();
    }
  }

  /**
   * Used to reset the labels indicating whether scan parameter values
   * are initial, final, or other
   */
  private class ChangeMode implements Runnable
  {
    private JLabel column1;
    private JLabel column2;
    private JLabel column3;
    private JLabel column4;

    private String label1;
    private String label2;
    private String label3;
    private String label4;

    public ChangeMode(JLabel column1, JLabel column2,
                      JLabel column3, JLabel column4,
                      String label1, String label2,
                      String label3, String label4)
    {
      this.column1 = column1;
      this.column2 = column2;
      this.column3 = column3;
      this.column4 = column4;

      this.label1 = label1;
      this.label2 = label2;
      this.label3 = label3;
      this.label4 = label4;
    }

    public void run()
    {
      column1.setText(label1);
      column2.setText(label2);
      column3.setText(label3);
      column4.setText(label4);
    }
  }

  /**
   * Sets both info labels to "N/A" later on the event dispatch thread. Used whenever recalculate
   * cannot compute values.
   */
  private void NAlabels(JLabel label1, JLabel label2)
  {
    Thread thread = new Thread(new UpdateLabels(label1, label2,
                                                "N/A", "N/A"));
    SwingUtilities.invokeLater(thread);
  }

  /**
   * Sets two label texts; queued with invokeLater so it runs on the event dispatch thread.
   */
  protected class UpdateLabels implements Runnable
  {
    JLabel label1;
    JLabel label2;

    String text1;
    String text2;

    public UpdateLabels(JLabel label1, JLabel label2, String text1, String text2)
    {
      this.label1 = label1;
      this.label2 = label2;

      this.text1 = text1;
      this.text2 = text2;
    }

    public void run()
    {
      label1.setText(text1);
      label2.setText(text2);
    }
  }

  /**
   * Creates a panel for containing timing and scan count parameters
   */
  protected JPanel createParameterPanel(){
    JLabel numPointsLabel = new JLabel("Number of Points:");
    JLabel baseCountLabel = new JLabel("Base Count:");
    JLabel prefactorLabel = new JLabel("Prefactor:");
    JLabel dataInterestLabel = new JLabel("Data of Interest:");
    JLabel countTypeLabel = new JLabel("Count Against:");
    JLabel timeoutLabel = new JLabel("Timeout:");

    JPanel parameterPanel = new JPanel(new GridBagLayout());
    parameterPanel.setBorder(BorderFactory.createTitledBorder("Scan Parameters"));

    Bag parameterConstraints = new Bag();
    int x = 0;
    int y = 0;
    //Scan Parameters row 1
    parameterPanel.add(numPointsLabel, parameterConstraints.cell(x,y));
    x++;
    parameterPanel.add(numPointsField, parameterConstraints.cell(x,y));
    x++;
    parameterPanel.add(dataInterestLabel, parameterConstraints.cell(x,y));
    x++;
    parameterPanel.add(dataInterestCB, parameterConstraints.cell(x,y));

    //Scan Parameters row 2
    x = 0;
    y++;
    parameterPanel.add(baseCountLabel, parameterConstraints.cell(x,y));
    x++;
    parameterPanel.add(baseCountField, parameterConstraints.cell(x,y));
    x++;
    parameterPanel.add(countTypeLabel, parameterConstraints.cell(x,y));
    x++;
    parameterPanel.add(countTypeCB, parameterConstraints.cell(x,y));

    //Scan Parameters row 3
    x = 0;
    y++;
    parameterPanel.add(prefactorLabel, parameterConstraints.cell(x,y));
    x++;
    parameterPanel.add(prefactorField, parameterConstraints.cell(x,y));
    x++;
    parameterPanel.add(timeoutLabel, parameterConstraints.cell(x,y));
    x++;
    parameterPanel.add(timeoutField, parameterConstraints.cell(x,y));

    return parameterPanel;
  }

  /**
   * Clears the scan parameter panel of values
   */
  protected void clearParameterPanel(){
    numPointsField.setText("");
    baseCountField.setText("");
    prefactorField.setText("1");
    timeoutField.setText("");
  }

  /**
   * Loads the scan parameter panel with information from input
   *
   * @param input the scan parameters for the scan
   */
  protected void loadParameterPanel(BaseScan input){
    //Scan Parameter row 1
    BaseScan.DataOfInterest data = input.getDataOfInterest();
    // Any data of interest other than monitor selects Detector.
    if(data == BaseScan.DataOfInterest.monitor)
      this.dataInterestCB.setSelectedItem(dataMonitor);
    else
      this.dataInterestCB.setSelectedItem(dataDetector);

    //Scan Parameter row 2
    BaseScan.CountType count = input.getCountType();
    // Monitor is selected first, so any count type other than time falls back to it.
    this.countTypeCB.setSelectedItem(countMonitor);
    if(count == BaseScan.CountType.time)
      this.countTypeCB.setSelectedItem(countTime);

    //Scan Parameter row 3
    Double timeout = input.getCountTimeout();
    // A null timeout leaves the field's previous text.
    if(timeout != null)
      this.timeoutField.setText(String.valueOf(timeout.intValue()));

    // Double values print with a decimal part, so a prefactor of 1 shows as "1.0".
    this.numPointsField.setText((new Long(input.getNumPoints())).toString());
    this.baseCountField.setText(((new Double(input.getBaseCount())).toString()));
    this.prefactorField.setText((new Double(input.getPrefactor())).toString());
  }

  /**
   * Create a new scan device entry
   */
  protected void createAdditionalDevice()
  {
    createAdditionalDevice(true);
  }

  /**
   * Create a new scan device entry, whose combo box will be filled with
   * the restricted device list, leaving out the devices in skipDevices.
   * If restricted is false, the list of all devices except for the
   * always excluded counters and environment devices will be put in the box.
   *
   * @param restricted true if the box filling should be restricted.
   */
  protected void createAdditionalDevice(boolean restricted)
  {
    ScanEntry entry = new ScanEntry(true, restricted);
    entry.addDeleteButton(scanEntries_add);
    scanEntries_add.add(entry);
  }

  /**
   * Fill out the unit labels for additional devices.
   * Implemented by subclasses.
   */
  public abstract void updateAdditionalDevices();

  public class RemoveAdditionalItem implements Runnable {

	int pos;

	public RemoveAdditionalItem(int pos) {
		this.pos = pos;
	}

	@Override
	public void run() {
		// Removes by index, so pos must still point at the intended row when this runs.
		scanEntries_add.remove(pos);
	}
  }

  /**
   * Creates a panel to hold action buttons.  This method should be used
   * by subclasses to have a panel include the buttons in this class,
   * and then add additional buttons specific to particular classes
   */
  protected JPanel createBtnPanel()
  {
    JButton clearBtn = new JButton(new ClearAction());
    JButton dryRunBtn = new JButton(new DryRunScanAction());
    JButton saveBtn = new JButton(saveScanAction);
    JButton saveAndRunBtn = new JButton(saveAndRunScanAction);

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
    panel.add(Box.createHorizontalGlue());
    panel.add(clearBtn);
    panel.add(Box.createRigidArea(new Dimension(5, 0)));
    panel.add(dryRunBtn);
    panel.add(Box.createRigidArea(new Dimension(5, 0)));
    panel.add(saveBtn);
    panel.add(Box.createRigidArea(new Dimension(5, 0)));
    panel.add(saveAndRunBtn);

    // The Test button appears only when baseScanDebug is true.
    if(baseScanDebug){
      // test button for now
      JButton testBtn = new JButton(new TestAction());
      panel.add(Box.createRigidArea(new Dimension(5, 0)));
      panel.add(testBtn);
    }

    return panel;
  }

  /**
   * The parameter description for the run line.  This includes the
   * number of points, base count, prefactor, data of interest and count type.
   *
   * @return a string of the parameter description
   */
  protected String getParamDescr()
  {
    // -1 means no timeout; only another value adds the ":timeout=" field at the end.
    Integer timeout = new Integer(-1);
    Integer numPoints;

    try
    {
      // The number of points must be a whole number here. Any parse failure shows a dialog and
      // returns null, so the caller can abandon the save.
      numPoints = Integer.valueOf(this.numPointsField.getText().trim());
    }catch(NumberFormatException nfe)
    {
      logger.debug("Blank or invalid number for number of points.  Save cancelled:");
      logger.debug(nfe.getMessage());
      throwErrorDialog("Input Error",
                       "Please specify a valid whole number for number of points.");
      return null;
    }

    Double baseCount;

    try
    {
      // Blank text also fails to parse, so base count is required. Each failure returns before the
      // later fields are read.
      baseCount = Double.valueOf(this.baseCountField.getText().trim());
    }catch(NumberFormatException nfe)
    {
      logger.debug("Blank or invalid number for base count.  Save cancelled:");
      logger.debug(nfe.getMessage());
      throwErrorDialog("Input Error",
                       "Please specify a float for base count.");
      return null;
    }

    Double prefactor;
    try
    {
      prefactor = Double.valueOf(this.prefactorField.getText().trim());
    }catch(NumberFormatException nfe)
    {
      logger.debug("Blank or invalid number for prefactor.  Save cancelled:");
      logger.debug(nfe.getMessage());
      throwErrorDialog("Input Error",
                       "Please specify a valid whole number for prefactor.");
      return null;
    }

    String dataInterest;
    String countType;

    try
    {
      dataInterest = this.dataInterestCB.getSelectedItem().toString();
      countType = this.countTypeCB.getSelectedItem().toString();

      if(countType.equalsIgnoreCase(countMonitor))
      {
        // only allow for integer timeouts for now
        if(this.timeoutField.getText().trim().length() != 0)
          timeout = Integer.valueOf(this.timeoutField.getText().trim());
      }
    }catch(NumberFormatException nfe)
    {
      logger.debug("Blank or invalid number for timeout.  Save cancelled:");
      logger.debug(nfe.getMessage());
      throwErrorDialog("Input Error",
                       "Please specify a valid whole number for timeout.");
      return null;
    }

    // Example: 10 points, base count 1 and prefactor 1 give
    // ":Npts=10:Counts=1.0:Prefac=1.0:DetectorType=Detector:CountType=Time". The Double values
    // always print with a decimal part.
    String scanDescr = ":Npts="+numPoints+
                       ":Counts="+baseCount+
                       ":Prefac="+prefactor+
                       ":DetectorType="+dataInterest+
                       ":CountType="+countType;

    if(timeout.intValue() != -1)
      scanDescr = scanDescr.concat(":timeout="+timeout);

    return scanDescr;
  }

  /**
   * The environment description for the run line.  This includes
   * entries and values for the devices.
   *
   * @return a string of the enviroment description
   */
  protected String getEnvironmentDescr(){
    // A field that is disabled is never parsed, so its value goes out as this 0.0.
    Double setPointTemp = 0.0;
    Double toleranceTemp = 0.0;
    Double toleranceBandTimeTemp = 0.0;
    Double maxWaitTimeTemp = 0.0;
    Double initialHoldTimeTemp = 0.0;
    Double setPointMagnet = 0.0;
    Double toleranceMagnet = 0.0;
    Double initialHoldTimeMagnet = 0.0;
    String scanDescr = "";
    String presetProperties = "";

    /* Check to see if valid temperature inputs were given */
    int setPointTempLength = this.tempProperties.setPointField.getText().trim().length();
    // A temperature entry is written only when a temperature device is installed and its set point
    // is not blank. Only the first installed temperature device is used.
    if(this.installedTempDevices.size() != 0 && setPointTempLength != 0){
      try{
        setPointTemp = Double.valueOf(this.tempProperties.setPointField.getText().trim());
      }catch(NumberFormatException nfe){
        throwErrorDialog("Input Error",
                         I18N.getString("sampleEnvironment.setPointWarning"));
        // An empty string marks failure after the dialog has been shown.
        return "";
      }
      try{
        if(this.tempProperties.toleranceField.isEnabled())
          toleranceTemp = Double.valueOf(this.tempProperties.toleranceField.getText().trim());
      }catch(NumberFormatException nfe){
        throwErrorDialog("Input Error",
                         I18N.getString("sampleEnvironment.toleranceWarning"));
        return "";
      }
      try{
        if(this.tempProperties.toleranceBandTimeField.isEnabled())
          toleranceBandTimeTemp = Double.valueOf(this.tempProperties.toleranceBandTimeField.getText().trim()) * 60.0;
      }catch(NumberFormatException nfe){
        throwErrorDialog("Input Error",
                         I18N.getString("sampleEnvironment.toleranceBandTimeWarning"));
        return "";
      }
      try{
        if(this.tempProperties.maxWaitTimeField.isEnabled())
          maxWaitTimeTemp = Double.valueOf(this.tempProperties.maxWaitTimeField.getText().trim()) * 60.0;
      }catch(NumberFormatException nfe){
        throwErrorDialog("Input Error",
                         I18N.getString("sampleEnvironment.maxWaitTimeWarning"));
        return "";
      }
      try{
        if(this.tempProperties.initialHoldTimeField.isEnabled())
          initialHoldTimeTemp = Double.valueOf(this.tempProperties.initialHoldTimeField.getText().trim()) * 60.0;
      }catch(NumberFormatException nfe){
        throwErrorDialog("Input Error",
                         I18N.getString("sampleEnvironment.initialHoldTimeWarning"));
        return "";
      }

      String deviceName = this.installedTempDevices.get(0).getRealName();

      // The set point is written as a range that does not move during the scan. Initial/Final
      // repeats the value with the "s" tag, Initial/Step uses step 0.0 with the "i" tag, and
      // Center/Step uses step 0.0 with no tag. Example with set point 300: ":Range=<name>=300.0
      // 300.0 s".
      if(mode == INITIAL_FINAL)
        scanDescr = scanDescr.concat(":Range="+deviceName+"="+setPointTemp+" "+setPointTemp+" s");
      else if(mode == INITIAL_STEP)
        scanDescr = scanDescr.concat(":Range="+deviceName+"="+setPointTemp+" 0.0 i");
      else if(mode == CENTER_STEP)
        scanDescr = scanDescr.concat(":Range="+deviceName+"="+setPointTemp+" 0.0");

      // Tolerance band time and maximum wait are sent as toleranceDT and timeout, both in seconds.
      // The hold time is not part of this entry; it goes into ":HoldScan".
      presetProperties = ":presetdevicesproperties="+deviceName+" tolerance "+toleranceTemp+", toleranceDT "+toleranceBandTimeTemp+", timeout "+maxWaitTimeTemp;
    }

    /* Check to see if valid magnet inputs were given */
    int setPointMagLength = this.magnetProperties.setPointField.getText().trim().length();
    if(this.installedMagnetDevices.size() != 0 && setPointMagLength != 0){
      try{
        setPointMagnet = Double.valueOf(this.magnetProperties.setPointField.getText().trim());
      }catch(NumberFormatException nfe){
        throwErrorDialog("Input Error",
                         I18N.getString("sampleEnvironment.setPointWarning"));
        return "";
      }
      try{
        if(this.magnetProperties.toleranceField.isEnabled())
          toleranceMagnet = Double.valueOf(this.magnetProperties.toleranceField.getText().trim());
      }catch(NumberFormatException nfe){
        throwErrorDialog("Input Error",
                         I18N.getString("sampleEnvironment.toleranceWarning"));
        return "";
      }
      try{
        if(this.magnetProperties.initialHoldTimeField.isEnabled())
          initialHoldTimeMagnet = Double.valueOf(this.magnetProperties.initialHoldTimeField.getText().trim()) * 60.0;
      }catch(NumberFormatException nfe){
        throwErrorDialog("Input Error",
                         I18N.getString("sampleEnvironment.initialHoldTimeWarning"));
        return "";
      }

      String deviceName = this.installedMagnetDevices.get(0).getRealName();

      if(mode == INITIAL_FINAL)
        scanDescr = scanDescr.concat(":Range="+deviceName+"="+setPointMagnet+" "+setPointMagnet+" s");
      else if(mode == INITIAL_STEP)
        scanDescr = scanDescr.concat(":Range="+deviceName+"="+setPointMagnet+" 0.0 i");
      else if(mode == CENTER_STEP)
        scanDescr = scanDescr.concat(":Range="+deviceName+"="+setPointMagnet+" 0.0");

      // A second preset device is appended after the first, separated by '|'. The magnet
      // contributes only its tolerance.
      if(presetProperties.equals(""))
        presetProperties = ":presetdevicesproperties="+deviceName+" tolerance "+toleranceMagnet;
      else
        presetProperties = presetProperties+"|"+deviceName+" tolerance "+toleranceMagnet;
    }

    scanDescr = scanDescr.concat(presetProperties);

    // One hold applies to the whole scan, so the larger of the two is sent. Example: a temperature
    // hold of 5 minutes (300.0) and a magnet hold of 2 minutes (120.0) give ":HoldScan=300.0".
    // Both start at 0.0, so ":HoldScan=0.0" is appended even when no set point was given.
    if(initialHoldTimeTemp > initialHoldTimeMagnet)
      scanDescr = scanDescr.concat(":HoldScan="+initialHoldTimeTemp);
    else
      scanDescr = scanDescr.concat(":HoldScan="+initialHoldTimeMagnet);

    // "noSetPoint" replaces the whole string only when both kinds of device are installed and both
    // set points are blank. With only one kind installed and its set point blank, the result is
    // just ":HoldScan=0.0".
    if(this.installedTempDevices.size() != 0 && setPointTempLength == 0
       && this.installedMagnetDevices.size() != 0 && setPointMagLength == 0)
      scanDescr = "noSetPoint";

    return scanDescr;
  }

  public String getComments(String commentsin){
    // Null comes back unchanged. Line breaks become spaces so the comment stays on one line. The
    // text is then wrapped in double quotes with inner quotes escaped: say "hi" becomes "say
    // \"hi\"".
    if(commentsin == null)
      return commentsin;
    try {
      String comments = commentsin.trim();

      // replace carriage return line feed with spaces
      comments = comments.replaceAll("\r\n", " ");

      // replace line feed with spaces
      comments = comments.replaceAll("\n", " ");

      if (comments.startsWith("\"")) {
        if (comments.endsWith("\"")) {
          // Text already in quotes keeps its outer quotes and only inner quotes are escaped: "a"b"
          // becomes "a\"b". Text of two characters or fewer, such as "" or a lone quote, is left
          // as is.
          if (comments.length() > 2) { // just quotes ignore
            // replace quotes inside with backslash quote
            comments = "\""+comments.substring(1, comments.length()-1).replaceAll("\"", "\\\\\"") + "\"";
          }
        } else {
          // starts with but does not end with a quote: escape all quotes
          comments = "\"" + comments.replaceAll("\"", "\\\\\"") + "\"";
        }
      } else {
        // starts without quote
        // replace quotes with backslash quote
        if (comments.length() > 0) { // handle empty comment string
          comments = "\"" + comments.replaceAll("\"", "\\\\\"") + "\"";
        }
      }
      return comments;
    } catch (Exception e) {
      // Any failure returns the input untouched.
      return commentsin;
    }
  }

  /**
   * Abstract method used to prepare descriptions of a scan, depending
   * on scan type
   */
  protected abstract String getDescr();

  /**
   * Clear the default GUI coniguration of the scan
   */
  protected abstract void clearFields();

  /**
   * Action for running a dry run scan job.  A temporary scan is added
   * from the description, dry run, and then deleted.
   */
  protected class DryRunScanAction extends AbstractAction
  {
    public DryRunScanAction()
    {
      putValue(Action.NAME, "Dry Run Scan");
    }

    public void actionPerformed(ActionEvent ae)
    {
      // special action done in descrtolist
      String scanDescr = getDescr();

      // Check and add quotes around scanName
      String scanName = scanNameField.getText().trim();
      String prefix = "";
      String suffix = "";
      if (scanName.contains(" ")) {
        prefix = "\"";
        suffix = "\"";
      }
      if(!scanFieldsHoldAColon() && scanDescr.length() > 0)
      {
        // Three commands are queued in this order: store the description under the name with
        // "_tmp" appended, dry-run it, then delete it, so the scan stored under the real name is
        // not touched. Quotes are added only when the name holds a space.
        sendManager.addMessage("scan descrtolist "+prefix+scanName+"_tmp"+suffix+
                               " "+scanDescr);
        sendManager.addMessage("scan dryrun "+prefix+scanName+"_tmp"+suffix);
        sendManager.addMessage("scan delete "+prefix+scanName+"_tmp"+suffix);

        logger.debug(scanDescr);
      }
    }
  }

  /**
   * Overrides IceEditPanel's panel closing which should
   * return true if a panel can be closed.  If unsaved changes
   * exist, give option of saving them before closing.
   * Cancelling will keep the panel open.
   */
  public boolean panelClosing()
  {
    logger.debug("in PanelClosing");
    // allow close, unless it remains false for some reason

    // NEEDED TO SET BACK TO TRUE OR NOTHING ELSE WILL WORK!!!
    acceptClose = true;

    if(!modified)
    {
      // no need to check, so accept close should already be true!
      return acceptClose;
    }

    // DIALOG
    String scanName = scanNameField.getText().trim();

    // buttons for save/discard/cancel
    ArrayList<JButton> btns = new ArrayList<JButton>();
    // Yes reuses the save action, so a failed save (a ':' in a field or an empty description) sets
    // acceptClose false and keeps the tab open. No has no action and leaves it true, so the tab
    // closes without saving. Cancel sets it false.
    JButton yesBtn = new JButton(saveScanAction);
    JButton noBtn = new JButton("No");
    JButton cancelBtn = new JButton(new CloseCancelAction());
    btns.add(yesBtn);
    btns.add(noBtn);
    btns.add(cancelBtn); // put cancel on right by default

    // modified is only ever set together with a '*'-prefixed name, so substring(1) drops that
    // marker when the scan name field is blank.
    String message = "Do you want to save changes to "+getName().substring(1);
    if(scanName.length() > 0)
      message = "Do you want to save changes to "+scanName;

    this.throwConfirmDialog("Confirm Save", message, btns);

    // Returns whatever the chosen button's action left in acceptClose.
    return acceptClose;
  }

  /**
   * Action associated with pressing the cancel button when the user
   * is prompted to save scan changes or discard them.  Stays open
   * given by accept close is false.
   *
   * @see panelClosing
   */
  protected class CloseCancelAction extends AbstractAction
  {
    public CloseCancelAction()
    {
      putValue(Action.NAME, "Cancel");
    }

    public void actionPerformed(ActionEvent ae)
    {
      acceptClose = false;
    }
  }

  /**
   * Get the action that for a particular function.
   * The action can then be included in
   * both the initial GUI widget (button or combo box)
   * which corresponds to that action as well as in
   * the save dropdown or menu structure.
   *
   * @param actionName The name that is defined for a particular action
   * in the panel's store of action information.
   * @return the action which should never be null
   */
  public IceMenuAction getIceMenuAction(String actionName)
  {
    // An unknown name gets a new, unregistered action on each call, so the result is never null
    // but is not shared between calls.
    IceMenuAction action = actionMap.get(actionName);
    if(action == null)
    {
      action = new IceMenuAction(actionName);
    }
    return action;
  }

  protected class SaveScanAction extends IceMenuAction
  {
    public SaveScanAction()
    {
      super("Save Scan");
      this.setEnabled(true);
    }

    public void actionPerformed(ActionEvent ae)
    {
      // special action done in descrtolist
      String scanDescr = getDescr();

      String scanName = scanNameField.getText().trim();

      // A ':' in the name, prefix or comments refuses the save and keeps the tab open.
      if(scanFieldsHoldAColon())
      {
        acceptClose = false;
      }
      else
      {
        if(scanDescr.length() > 0)
        {
          // include name in quotes as first parameter
          sendManager.addMessage("scan descrtolist \""+scanName+"\" "+scanDescr);

          // the scan name has changed, notify listeners
          String oldName = getName();
          // The name is set without the '*' marker and modified is cleared, so a later close does
          // not prompt.
          setName(scanNameField.getText().trim());
          notifyNameChangeListeners(scanNameField.getText().trim(), oldName);
          acceptClose = true;
          modified = false;
        }
        else
        {
          // let a save with an empty description fail, do NOT allow close
          acceptClose = false;
        }
      }
    }
  }

  /**
   * The description sent with descrtolist separates its fields with ':' (":Npts=...:Counts=..."),
   * so a ':' in the scan name, data prefix or comments would split them. Shows the editor's error
   * dialog and returns true when one of them holds a ':'.
   */
  private boolean scanFieldsHoldAColon()
  {
    if((scanNameField.getText() + prefixField.getText() + commentsTextArea.getText()).indexOf(':') == -1)
      return false;
    logger.debug("Scan field included a ':' character.  Save cancelled.");
    throwErrorDialog("Invalid character.",
                     "Scan fields cannot include a ':' character.");
    return true;
  }

  protected class SaveAndRunScanAction extends AbstractAction
  {
    public SaveAndRunScanAction()
    {
      putValue(Action.NAME, "Save and Run Scan");
    }

    public void actionPerformed(ActionEvent ae)
    {
      String scanDescr = getDescr();
      String scanName = scanNameField.getText().trim();

      if(scanFieldsHoldAColon())
      {
        acceptClose = false;
      }
      else if(scanDescr.length() > 0)
      {
        // Stores the description, then loads the scan, then runs it, queued in that order.
        sendManager.addMessage("scan descrtolist \""+scanName+"\" "+scanDescr);
        sendManager.addMessage("scan load \""+scanName+"\"");
        sendManager.addMessage("scan runscan \""+scanName+"\"");

        // the scan name has changed, notify listeners
        String oldName = getName();
        setName(scanNameField.getText().trim());
        notifyNameChangeListeners(scanNameField.getText().trim(), oldName);
        acceptClose = true;
        modified = false;
      }
      else
      {
        acceptClose = false;
      }
    }
  }

  public class ClearAction extends IceMenuAction
  {
    public ClearAction()
    {
      super("Clear");
      this.setEnabled(true);
    }

    public void actionPerformed(ActionEvent ae)
    {
      clearFields();
    }
  }

  /**
   * Action for changing the device shown in a field upon changing
   * the combo box selection.
   */
  protected class AddDeviceComboAction extends AbstractAction
  {
    public AddDeviceComboAction()
    {
      putValue(Action.NAME, "Additional Device Selection");
    }

    public void actionPerformed(ActionEvent ae)
    {
      int pos;
      Object obj = ae.getSource();

      if(! (obj instanceof JComboBox))
        return;

      JComboBox jcbox = (JComboBox) obj;

      // get the associated entry index
      pos = -1;
      // The row is found by the identity of its combo box; the first match wins.
      for(int i = 0; i < scanEntries_add.size(); i++)
      {
        if(jcbox == scanEntries_add.get(i).getComboBox())
        {
          pos = i;
          break; // just return first if multiple happen to exist????
        }
      }

      if(pos == -1)
        return;
      logger.debug("combo action! "+pos);

      if(jcbox.getSelectedItem() != null)
      {
        String units = ((InstalledDevice) jcbox.getSelectedItem()).getUnits();

        // Units are matched ignoring case: "deg" or "degrees" shows the degree sign, and "None"
        // shows nothing.
        if(units.equalsIgnoreCase("deg") || units.equalsIgnoreCase("degrees"))
          units = Global.degreeSign();
        else if(units.equalsIgnoreCase("None"))
          units = "";

        logger.debug("new device selected"+units);

        // The Thread is only a Runnable carrier run on the event dispatch thread.
        Thread thread = new Thread(new SetText(scanEntries_add
                                               .get(pos)
                                               .getUnitLabel(), units));
        SwingUtilities.invokeLater(thread);
      }
    } // end actionPerformed
  } // AddDeviceComboAction

  /**
   * Action for adding one additional device entry to the scan.
   */
  protected class AddDeviceAction extends AbstractAction
  {
    public AddDeviceAction()
    {
      putValue(Action.NAME, "Include Another Device in Scan");
    }

    public void actionPerformed(ActionEvent ae)
    {
      logger.debug("Trying to add a new device");
      createAdditionalDevice();

      // rebuild later so the new entry is laid out properly in the GUI
      SwingUtilities.invokeLater(new RebuildGUI());

    }
  } // end AddDeviceAction

  /**
   * Action for testing build parts
   */
  protected class TestAction extends AbstractAction
  {
    public TestAction()
    {
      putValue(Action.NAME, "Test");
    }

    public void actionPerformed(ActionEvent ae)
    {
      removeAll();
      buildGUI();
      invalidate();
    }
  } // end TestAction

  /**
   * Handles a change of the count type by resetting the timeout value
   * and setting whether the timeout field is editable.
   *
   * @param countType of monitor or time
   */
  protected void countTypeChange(String countType)
  {
    Thread thread;

    if(countType.equalsIgnoreCase(countMonitor))
    {
      logger.debug("timeout field editable");
      thread = new Thread(new SetEditable(timeoutField, true));
    }
    else
    {
      logger.debug("timeout field uneditable");
      thread = new Thread(new SetEditable(timeoutField, false));
    }

    SwingUtilities.invokeLater(thread);
  }

  /**
   * Implement DocumentListener changedUpdate()
   */
  public void changedUpdate(DocumentEvent arg0){

	}

  /**
   * Implement DocumentListener insertUpdate()
   */
  public void insertUpdate(DocumentEvent de){
    // Both inserts and removals mark the scan modified; attribute changes through changedUpdate
    // are ignored.
    documentChanged(de);
  }

  /**
   * Implement DocumentListener removeUpdate()
   */
  public void removeUpdate(DocumentEvent de){
    documentChanged(de);
  }

  /**
   *  add an asterisk by the panel name when any field is changed
   */
  public void documentChanged(DocumentEvent de)
  {
    // do nothing if not ready
    if(!this.panelReady)
      return;

    this.modified = true;

    String scanName = scanNameField.getText().trim();
    String oldName = getName();

    if(scanName.length() > 0)
    {
      setName("*"+scanName);
      notifyNameChangeListeners("*"+scanName, oldName);
    }
    else
    {
      setName("*Untitled"+scanPanelNumber);
      notifyNameChangeListeners("*Untitled"+scanPanelNumber, oldName);
    }
  }

  private void fillDeviceComboBox(JComboBox box, boolean restricted)
  {
    // Environment and counter devices are never offered. Names in skipDevices are dropped only
    // when restricted is true. Devices are added in the order of allDevices.
    Iterator<InstalledDevice> devIter = allDevices.iterator();
    while(devIter.hasNext())
    {
      InstalledDevice dev = devIter.next();

      // don't allow counters for the potential device lists!
      if(dev.getType() == InstalledDevice.Type.environment ||
         dev.getType() == InstalledDevice.Type.counter)
      {
        // do nothing
      }
      else if(restricted && skipDevices.contains(dev.getName()))
      {
        // skip excluded devices and they do NOT get added
      }
      else
        box.addItem(dev);
    }
  }

  /**
   * Called if the device list has changed for repopulating combo boxes
   * based on additional fields.  Updates all combo boxes with current
   * device list, preserving the currently selected item, if it still exists,
   * and rebuilds the environment panel.
   *
   * @param event the event holding the updated list of devices
   */
  public void deviceListUpdated(DeviceListEvent event)
  {
    // Both refreshes run later on the event dispatch thread. Additional-device boxes are always
    // refilled with the restricted list.
    allDevices = event.getNewList();

    logger.debug("Device list changed "+allDevices.size());

    //fill add scan items combo boxes
    for(int i = 0; i < scanEntries_add.size(); i++)
    {
      SwingUtilities.invokeLater(new UpdateDeviceComboBox
                                 (scanEntries_add.get(i).getComboBox(),
                                  scanEntries_add.get(i).getUnitLabel(), true));
    }

    //update environment panel
    SwingUtilities.invokeLater(new CreateEnvPanel(envPanel));
  }

  public static void main(String[] args){

  }

  /**
   * convenience method for one line create label style
   */
  public JLabel createLabel(String name)
  {
    JLabel label = new JLabel(name);
    label.setVerticalAlignment(JLabel.TOP);
    label.setHorizontalAlignment(JLabel.LEFT);
    return label;
  }

  /**
   * convenience method for one line create label style
   */
  public JLabel createLabel(String name, int horizAlign)
  {
    JLabel label = new JLabel(name);
    label.setVerticalAlignment(JLabel.TOP);
    label.setHorizontalAlignment(horizAlign);
    return label;
  }

  /**
   * Data class for holding name/unit pair labels and
   * correctly sorting for combobox
   */
  public class NameUnitPair implements Comparable
  {
    private String name;
    private String unit;

    public NameUnitPair(String name, String unit)
    {
      this.name = name;
      this.unit = unit;
    }

    public String getName()
    {
      return name;
    }

    public String getUnit()
    {
      return unit;
    }

    // done by name only
    public int compareTo(Object nup)
    {
      // Ordering uses the name only, so pairs with the same name but different units compare
      // equal.
      return name.compareTo(((NameUnitPair) nup).getName());
    }
  }

  /**
   * Sets enable flag for a JTextField!!!
   */
  public class SetEnabled implements Runnable
  {
    JTextField component;
    boolean enable;

    public SetEnabled(JTextField component, boolean enable)
    {
      this.component = component;
      this.enable = enable;
    }

    public void run()
    {
      component.setEnabled(enable);
    }
  } // end SetEnabled

  /**
   * Rebuilds the environment panel in the given JPanel
   */
  protected class CreateEnvPanel implements Runnable
  {
    protected JPanel panel;

    public CreateEnvPanel(JPanel panel)
    {
      this.panel = panel;
    }

    public void run()
    {
      //fills in values in environment panel to save the panel from getting blanked
      createEnvironmentPanel(this.panel);
      validate();
    } // end run
  } // end CreateEnvPanel


  /**
   * Refills a device combo box, keeping the selected device if present
   */
  public class UpdateDeviceComboBox implements Runnable
  {
    protected JComboBox devbox;
    protected JLabel unitsLabel;
    protected boolean filter;
    protected DeviceListEvent deviceEvent;

    public UpdateDeviceComboBox(JComboBox devbox, JLabel unitsLabel, boolean filter)
    {
      this.devbox = devbox;
      this.unitsLabel = unitsLabel;
      this.filter = filter;
    }

    public void run()
    {
      // The selection is captured before the box is emptied, then matched by name, ignoring case,
      // in the refilled list. If that device is gone, the box keeps whatever selection the refill
      // left.
      InstalledDevice selected = (InstalledDevice) devbox.getSelectedItem();
      devbox.removeAllItems();
      fillDeviceComboBox(devbox, filter);

      for(int j = 0; j < devbox.getItemCount(); j++)
      {
        if(selected.getName().compareToIgnoreCase(devbox.getItemAt(j).toString()) == 0)
        {
          devbox.setSelectedIndex(j);
          unitsLabel.setText(selected.getUnits());
        }
      }
    } // end run
  } // end UpdateDeviceComboBox

  /**
   * Removes all components and rebuilds the GUI; intended to be
   * invoked later on the event dispatch thread.
   */
  public class RebuildGUI implements Runnable
  {
    public void run()
    {
      logger.debug("Rebuilding GUI");
      // The old components are removed before buildGUI so they are not duplicated; validate then
      // lays out the new ones.
      removeAll();
      buildGUI();
      validate();
    }
  }

  /**
   * Sets enable and editable flags for a component
   */
  public class SetEditable extends SetEnabled implements Runnable
  {
    public SetEditable(JTextField component, boolean enable)
    {
      super(component, enable);
    }

    public void run()
    {
      // Enabled and editable are set together, and disabling also clears the text.
      super.run();
      // clear if made uneditable
      component.setEditable(enable);
      if(!enable)
        component.setText("");
    }
  } // end SetEditable

  /**
   * Sets text for a JLabel
   */
  protected class SetText implements Runnable
  {
    JLabel component;
    String text;

    public SetText(JLabel component, String text)
    {
      this.component = component;
      this.text = text;
    }

    public void run()
    {
      component.setText(text);
    }
  } // end SetText

  public void keyReleased(KeyEvent ke){
    // Only the number of points affects every row; the other fields are handled per row by
    // ScanEntry.
    if(ke.getSource() == numPointsField)
      this.recalculateAllRows();
  }

  /**
   * One row of the scan table: a name (label or device combo box), two input fields whose meaning
   * follows the mode, a units label, and two info labels for the derived values.
   */
  public class ScanEntry implements DocumentListener,
                       KeyListener,
                       ItemListener
  {
    protected JLabel name;

    protected JTextField firstField;

    protected JLabel units;

    protected JTextField secondField;

    protected JLabel infoField1;

    protected JLabel infoField2;

    protected JComboBox name_CB;

    protected boolean isCombo;

    protected JButton deleteButton;

    protected boolean isSingleValue;

    /**
     * Builds a row whose name comes from a device combo box. The units label passed to the other
     * constructor is replaced by the units of the box's selected device, so the filled box must
     * hold at least one device.
     */
    public ScanEntry(boolean isCombo, boolean filter){
      this("Scan entry", "None");
      logger.debug("creating combo box");
      this.isCombo = isCombo;
      name_CB = new JComboBox<InstalledDevice>();
      String defaultUnits = "";
      fillDeviceComboBox(name_CB, filter);
      defaultUnits = ((InstalledDevice) name_CB.getSelectedItem()).getUnits();
      units = createLabel(defaultUnits, SwingConstants.LEFT);
      name_CB.setAction(new AddDeviceComboAction());
      name_CB.addItemListener(this);
    }

    public ScanEntry(String name, String units, boolean b){
      this(name, units);
      // Both value fields share one editable flag.
      firstField.setEditable(b);
      secondField.setEditable(b);
    }

    public ScanEntry(String name, String units){
      this.name = createLabel(name);
      isCombo = false;
      firstField = new JTextField(6);
      firstField.addKeyListener(this);
      firstField.setName("first");
      secondField = new JTextField(6);
      secondField.addKeyListener(this);
      secondField.setName("second");
      this.units = createLabel(units, SwingConstants.LEFT);
      this.infoField1 = createLabel("N/A", SwingConstants.LEFT);
      this.infoField2 = createLabel("N/A", SwingConstants.LEFT);
      this.deleteButton = null;
      this.isSingleValue = false;
    }

    public void addDeleteButton(ArrayList<ScanEntry> array){
      // The delete action removes this row from the given list, so the list passed must be the one
      // that holds the row.
      this.deleteButton = new JButton(new DeleteEntryAction(this, array));
    }

    /**
     * Single-value rows get range checks against the device limits in checkNumberValidity.
     */
    public void setSingleValue(boolean isSingleValue){
      this.isSingleValue = isSingleValue;
    }

    public JButton getDeleteButton(){
      return this.deleteButton;
    }

    /**
     * Combo rows report the selected device's name; other rows report the label text.
     */
    public String getName(){
      if(this.isCombo)
        return ((InstalledDevice) name_CB.getSelectedItem()).getName();
      else
        return this.name.getText();
    }

    public void setEnabled(boolean b){
      this.firstField.setEnabled(b);
      this.secondField.setEnabled(b);
    }

    public JLabel getNameLabel(){
      return this.name;
    }

    public JLabel getUnitLabel(){
      return this.units;
    }

    public JLabel getInfoLabel1(){
      return infoField1;
    }

    public JLabel getInfoLabel2(){
      return infoField2;

    }
    public JTextField getFirstField(){
      return this.firstField;
    }

    public JTextField getSecondField() {
      return secondField;
    }

    public JComboBox getComboBox(){
      return this.name_CB;
    }

    public void keyTyped(KeyEvent ke){

    }

    /**
     * Each key release checks the field that fired and recalculates this row's derived values.
     */
    public void keyReleased(KeyEvent ke){

      Object source = ke.getComponent();

      // check components for valid float entry
      if(source instanceof JTextField)
      {
        checkNumberValidity((JTextField) ke.getComponent(), this.name.getText());
      }

      recalculate();
    }

    public void keyPressed(KeyEvent ke){

    }

    public void changedUpdate(DocumentEvent de){

    }

    public void insertUpdate(DocumentEvent e){
      documentChanged(e);
    }

    public void removeUpdate(DocumentEvent e){
      documentChanged(e);
    }

    /**
     * True if number is valid or empty
     */
    protected boolean checkNumberValidity(JTextField textField, String compName)
    {
			// Returns false only for text that does not parse. An out-of-range value still returns
			// true but leaves an error message on the field. Empty text counts as valid and clears
			// any message.
			if(textField.getText().length() == 0)
      {
        // empty string considered valid
        removeErrorMessage(textField);
        return true;
      }

			Double value;
      try
      {
        value = Double.parseDouble(textField.getText());
        removeErrorMessage(textField);
      }
      catch(NumberFormatException nfe)
      {
        // only append if not already on per field basis
        if(! errorMessages.containsKey(textField))
          appendErrorMessage(textField,
                             "Invalid number for "+compName+" field!");
        return false;
      }

      /* Check value limits */
      if(isSingleValue)
      {
        // Limits apply only to single-value rows. The device is looked up by the row name, and a
        // missing device or a missing limit accepts the value.
        InstalledDevice device = getFirstDevice(getName());

        if (device == null) {
          return true;
        }

        Double lower = device.getLowerLimit();
        Double upper = device.getUpperLimit();

        if (upper == null || lower == null) {
          return true;
        }

        if (value < lower || value > upper)
        {
          appendErrorMessage(textField,
                             "Value out of range for "+getName());
        }
        else
          removeErrorMessage(textField);

      } // end if single value

      return true;
    } // end checkNumberValidity()

    public void itemStateChanged(ItemEvent ie)
    {
      // do nothing if not ready
      if(!panelReady)
        return;

      modified = true;

      String scanName = scanNameField.getText().trim();
      String oldName = BaseScanPanel.this.getName();

      if(scanName.length() > 0)
      {
        setName("*"+scanName);
        notifyNameChangeListeners("*"+scanName, oldName);
      }
      else
      {
        setName("*Untitled"+scanPanelNumber);
        notifyNameChangeListeners("*Untitled"+scanPanelNumber, oldName);
      }

      if (ie.getStateChange() != ItemEvent.SELECTED)
      {
        // do nothing if the item was deselected
        return;
      }

      Object source = ie.getSource();

      if(source instanceof JComboBox)
      {
        if(source == countTypeCB)
          countTypeChange((String) ((JComboBox) source).getSelectedItem());
        else
        {
          logger.debug("additional item selected");
        }
      }
    }

    /**
     * Uses the entered value and step values to calculate other positions
     */
    public void recalculate()
    {
      Double numPoints = null;

      try
      {
        numPoints = Double.valueOf(numPointsField.getText().trim());

        // A count of zero or less leaves both info labels at N/A. The count is parsed as a Double
        // here, so fractional text still yields labels, while getParamDescr only accepts a whole
        // number.
        if(numPoints <= 0.0)
        {
          NAlabels(infoField1, infoField2);
          return;
        }
      }catch(NumberFormatException nfe)
      {
        logger.debug("Invalid value in number of points field.  " +
                     "Skipping calculations.");
        NAlabels(infoField1, infoField2);

        return;
      }

      Double init = null;
      Double step = null;
      Double fin = null;
      Double center = null;

      DecimalFormat df = Global.createDecimalValue();

      // The mode decides which two fields are read and which two derived values go to infoField1
      // and infoField2. This must match the column headings that modeChange sets.
      if(mode == INITIAL_FINAL)
      {
        try
        {
          init = Double.valueOf(firstField.getText().trim());
          fin = Double.valueOf(secondField.getText().trim());
        }catch(NumberFormatException nfe)
        {
          logger.debug("Unable to parse init and final.  Skipping calculation.");
          logger.debug(nfe.getMessage());
          NAlabels(infoField1, infoField2);

          return;
        }

        // Example: init 0, final 10 and 6 points give center 5 and step 2.
        center = (fin + init) / 2.0;

        // With one point, numPoints - 1 would be zero, so the step is shown as 0 instead.
        if(numPoints.doubleValue() == 1)
          step = 0.0;
        else
          step = (fin - init) / (numPoints - 1.0);

        Thread thread = new Thread(new UpdateLabels(infoField1, infoField2,
                                                    df.format(center),
                                                    df.format(step)));
        logger.debug("center: "+center+", step:"+step);
        SwingUtilities.invokeLater(thread);
      }
      else if(mode == INITIAL_STEP)
      {
        try
        {
          init = Double.valueOf(firstField.getText().trim());
          step = Double.valueOf(secondField.getText().trim());
        }catch(NumberFormatException nfe)
        {
          logger.debug("Unable to parse init and step.  Skipping calculation.");
          logger.debug(nfe.getMessage());
          NAlabels(infoField1, infoField2);

          return;
        }

        // Last point after numPoints-1 steps; init 0, step 1 and 5 points give 4.
        fin = init + step * (numPoints - 1.0);

        // Midpoint of all points for any count. Example with init 0 and step 1: with 5 points
        // floor(2.5)=2 and the even-count term is 0, so center is 2; with 4 points floor(2.0)=2,
        // minus half a step, gives 1.5, halfway between 0 and 3.
        center = init + step * Math.floor(numPoints / 2.0)
                 - (1 - numPoints % 2) * (step / 2.0);

        logger.debug("fin: "+fin+", center: "+center);

        Thread thread = new Thread(new UpdateLabels(infoField1, infoField2,
                                                    df.format(center),
                                                    df.format(fin)));
        SwingUtilities.invokeLater(thread);
      }
      else if(mode == CENTER_STEP)
      {
        try
        {
          center = Double.valueOf(firstField.getText().trim());
          step = Double.valueOf(secondField.getText().trim());
        } catch(NumberFormatException nfe)
        {
          logger.debug("Unable to parse center and step.  Skipping calculation.");
          logger.debug(nfe.getMessage());
          NAlabels(infoField1, infoField2);

          return;
        }

        Thread thread;

        // An even count has no point on the center, so the two middle points sit half a step
        // either side. Example with center 0, step 1 and 4 points: init = 0 - 0.5 - 1 = -1.5 and
        // fin = 1.5.
        if (numPoints.doubleValue() % 2.0 == 0) // even
        {
          init = center - step / 2.0 - step * ((numPoints / 2.0) - 1.0);
          fin = center + step / 2.0 + step * ((numPoints / 2.0) - 1.0);

          thread = new Thread(new UpdateLabels(infoField1, infoField2,
                                               df.format(init),
                                               df.format(fin)));
        }
        else
        // odd
        {
          logger.debug("odd");
          // An odd count puts a point on the center; 5 points around center 0 with step 1 run from
          // -2 to 2.
          init = center - step * ((numPoints - 1.0) / 2.0);
          fin = center + step * ((numPoints - 1.0) / 2.0);
          thread = new Thread(new UpdateLabels(infoField1, infoField2,
                                               df.format(init),
                                               df.format(fin)));
        }
        SwingUtilities.invokeLater(thread);
      }
      else
      {
        // unknown mode, nothing to calculate
        return;
      }

      // Validate numbers for single devices
      InstalledDevice device = getFirstDevice(getName());

      if (device == null)
      {
        return;
      }

      Double lower = device.getLowerLimit();
      Double upper = device.getUpperLimit();

      if (upper == null || lower == null) {
        return;
      }

      // An out-of-range value adds an error message to the field; an in-range value clears a
      // message left by an earlier entry.
      if (init < lower || init > upper)
      {
        appendErrorMessage(firstField,
        "Initial value out of range for "+getName());
      }
      else
        removeErrorMessage(firstField);

      if (fin < lower || fin > upper)
      {
        appendErrorMessage(secondField,
        "Final value out of range for "+getName());
      }
      else
        removeErrorMessage(secondField);
    } // end recalculate()

    protected class DeleteEntryAction extends AbstractAction
    {
      ScanEntry toDelete;
      ArrayList<ScanEntry> array;

      public DeleteEntryAction(ScanEntry toDelete, ArrayList<ScanEntry> array)
      {
        this.toDelete = toDelete;
        this.array = array;
        putValue(Action.SMALL_ICON, IconManager.getIcon("remove16x16"));
        putValue(Action.SHORT_DESCRIPTION, "Click to remove additional device");
      }

      public void actionPerformed(ActionEvent ae)
      {
        // Removes the row, lets the subclass refresh the additional-device display, and marks the
        // scan modified.
        array.remove(toDelete);
        updateAdditionalDevices();
        setModified();
      }
    }
  } // end ScanEntry class

  /**
   * Holds the fixed energy, its flag, the energy transfer, and H, K and L; any of them may be null
   * until isValid is checked.
   */
  public class QandEPoint
  {
    // this is a hack to reuse combo box options which have a fixed order!!!
    protected final static int E_INITIAL = 0;
    protected final static int E_FINAL = 1;

    private Double eFixed;
    private Integer fixedFlag;
    private Double eTransfer;
    private Double h;
    private Double k;
    private Double l;

    public QandEPoint()
    {
      eFixed = null;
      fixedFlag = null;
      eTransfer = null;
      h = null;
      k = null;
      l = null;
    }

    /**
     * Initialize using Doubles, where either H, K, and L
     * must all be null or none of them can be null
     */
    public QandEPoint(Double eFixed, Integer fixedFlag, Double eTransfer,
                      Double h, Double k, Double l)
    {
      this.eFixed = eFixed;
      this.fixedFlag = fixedFlag;
      this.eTransfer = eTransfer;
      this.h = h;
      this.k = k;
      this.l = l;
    }

    public String getEfixedString()
    {
      // A flag other than E_INITIAL or E_FINAL shows an error dialog and returns "".
      if(fixedFlag.intValue() == E_INITIAL)
        return "i";
      else if(fixedFlag.intValue() == E_FINAL)
        return "f";
      else
      {
        logger.debug("Could not determine fixed energy");
        throwErrorDialog("Error", "Internal error selecting fixed energy.");
        return "";
      }
    }

    public void setFixedFlag(Integer fixedFlag)
    {
      this.fixedFlag = fixedFlag;
    }
    public Integer getFixedFlag()
    {
      return fixedFlag;
    }

    public Double getFixedE()
    {
      return eFixed;
    }

    public void setFixedE(Double eFixed)
    {
      this.eFixed = eFixed;
    }

    public Double getE()
    {
      return eTransfer;
    }

    public void setE(Double eTransfer)
    {
      this.eTransfer = eTransfer;
    }

    public Double getH()
    {
      return h;
    }

    public void setH(Double h)
    {
      this.h = h;
    }

    public Double getK()
    {
      return k;
    }

    public void setK(Double k)
    {
      this.k = k;
    }

    public Double getL()
    {
      return l;
    }

    public void setL(Double l)
    {
      this.l = l;
    }

    /**
     * Return TRUE if all variables are non-null.
     *
     * @return TRUE if all variables are non-null.
     */
    public boolean isValid()
    {
      // The non-short-circuit & evaluates all six checks; the result is true only when every field
      // is set.
      boolean valid = (eFixed == null ? false : true) &
                      (eTransfer == null ? false: true) &
                      (fixedFlag == null ? false : true) &
                      (h == null ? false : true) &
                      (k == null ? false : true) &
                      (l == null ? false : true);
      return valid;
    }

  } // end QandEPoint

  /**
   * Gets the energy and bragg info from the top part of the scan gui,
   * checking for non-blank un-parsable values.  If a particular value
   * cannot be parsed, an error message is displayed.
   * If no value is specified, it is left null.
   * @return null if there seems to be a message and the user
   * has to go off and fix something.
   */
  protected QandEPoint getBraggInfo()
  {
    // Blank fields stay null. A field that does not parse shows a dialog and makes the whole
    // result null. A point with blanks is still returned, and getBraggDescr rejects it through
    // isValid.
    QandEPoint bragg = new QandEPoint();

    // leave eTransfer NULL
    if(eTransferField.getText().trim().length() != 0)
    {
      try
      {
        Double eTransfer = Double.valueOf(eTransferField.getText().trim());
        bragg.setE(eTransfer);
      }catch(NumberFormatException nfe)
      {
        logger.debug("Invalid number for energy transfer.  Save cancelled:");
        logger.debug(nfe.getMessage());
        throwErrorDialog("Input Error",
                         "Please specify a valid value for energy transfer.");
        return null;
      }
    }

    //energy
    String fixedString = eFixedCB.getSelectedItem().toString();

    // The selected text must equal fixedFinal or fixedInitial, ignoring case; any other item
    // cancels.
    if(fixedString.equalsIgnoreCase(fixedFinal))
    {
      bragg.setFixedFlag(QandEPoint.E_FINAL);
    }
    else if(fixedString.equalsIgnoreCase(fixedInitial))
    {
      bragg.setFixedFlag(QandEPoint.E_INITIAL);
    }
    else
    {
      logger.debug("Internal error with eFixedCB.  Save cancelled:");
      throwErrorDialog("Error", "Internal error selecting fixed energy.");
      return null;
    }

    // leave fixedE NULL
    if(eFixedField.getText().trim().length() != 0)
    {
      try
      {
        Double fixedEnergy = Double.valueOf(eFixedField.getText().trim());
        bragg.setFixedE(fixedEnergy);
      }catch(NumberFormatException nfe)
      {
        logger.debug("Invalid number for fixed energy.  Save cancelled:");
        logger.debug(nfe.getMessage());
        throwErrorDialog("Input Error",
                         "Please specify a valid value for fixed energy.");
        return null;
      }
    }

    // leave H NULL
    if(hField.getText().trim().length() != 0)
    {
      try
      {
        Double hValue = Double.valueOf(hField.getText().trim());
        bragg.setH(hValue);
      }catch(NumberFormatException nfe)
      {
        logger.debug("Invalid number for H.  Save cancelled:");
        logger.debug(nfe.getMessage());
        throwErrorDialog("Input Error",
                         "Please specify a valid value for H.");
        return null;
      }
    }

    // leave K NULL
    if(kField.getText().trim().length() != 0)
    {
      try
      {
        Double kValue = Double.valueOf(kField.getText().trim());
        bragg.setK(kValue);
      }catch(NumberFormatException nfe)
      {
        logger.debug("Invalid number for K.  Save cancelled:");
        logger.debug(nfe.getMessage());
        throwErrorDialog("Input Error",
                         "Please specify a valid value for K.");
        return null;
      }
    }

    // leave L NULL
    if(lField.getText().trim().length() != 0)
    {
      try
      {
        Double lValue = Double.valueOf(lField.getText().trim());
        bragg.setL(lValue);
      }catch(NumberFormatException nfe)
      {
        logger.debug("Invalid number for L.  Save cancelled:");
        logger.debug(nfe.getMessage());
        throwErrorDialog("Input Error",
                         "Please specify a valid value for L.");
        return null;
      }
    }

    return bragg;
  }

  /**
   * Take values from the top part of the scan without range validity checks.
   * If the values are not all non-null, null is returned.
   *
   * @see BaseScan
   */
  protected String getBraggDescr()
  {
    QandEPoint bragg = getBraggInfo();

    // Null covers both a parse failure, where a dialog has already been shown, and any blank
    // field.
    if(bragg == null || ! bragg.isValid())
    {
      return null;
    }


    String scanDescr = "";

    // fixedFlag fixedE
    scanDescr = scanDescr.concat(":Fixed="+bragg.getFixedFlag());
    scanDescr = scanDescr.concat(":FixedE="+bragg.getFixedE());

    String tag = "";

    // Range tags: " s" for Initial/Final, " i" for Initial/Step, none for Center/Step, the same
    // scheme as the environment ranges.
    if(mode == INITIAL_FINAL)
      tag = " s";
    else if(mode == INITIAL_STEP)
      tag = " i";

    // Initial/Final repeats the point as start and end; the other modes give a zero step ("0~0~0"
    // for Q, "0" for E), so Q and E stay fixed during the scan. Example in Initial/Step with H=1,
    // K=0, L=0 and E=5: ":Range=Q=1.0~0.0~0.0 0~0~0 i:Range=E=5.0 0 i". E comes before Q in
    // Initial/Final and after it otherwise.
    if(mode == INITIAL_FINAL)
    {
      scanDescr = scanDescr.concat(":Range=E="+bragg.getE()+" "+bragg.getE()+
                                   tag);

      String qstring = ":Range=Q="+bragg.getH()+"~"+bragg.getK()+"~"+
                       bragg.getL()+" "+bragg.getH()+"~"+bragg.getK()+"~"+
                       bragg.getL();

      scanDescr = scanDescr.concat(qstring+tag);
    }
    else
    {
      scanDescr = scanDescr.concat(":Range=Q="+bragg.getH()+"~"+bragg.getK()+
                                   "~"+bragg.getL()+" 0~0~0"+tag);
      scanDescr = scanDescr.concat(":Range=E="+bragg.getE()+" 0"+tag);
    }

    return scanDescr;
  } // getBraggDescr()

  /**
   * Returns a device with the first name that corresponds to the given
   * name which can be the "real" name used for descrtolist or the "GUI" name
   * associated with the installed device.
   *
   * @param deviceName
   * @return the device by that name or NULL if none found
   */
  private InstalledDevice getFirstDevice(String deviceName)
  {
    // Returns the first device whose GUI name or real name matches, ignoring case, or null if none
    // does. allDevices must not be null.
    Iterator<InstalledDevice> iterator = this.allDevices.iterator();

    while (iterator.hasNext())
    {
    	InstalledDevice device = iterator.next();
    	if ((device.getName().equalsIgnoreCase(deviceName)) ||
     		  (device.getRealName().equalsIgnoreCase(deviceName)))
    	{
    		return device;
    	}
    }

    return null;
  }

  /**
   * Simple class that checks to see if the associated
   * text field has valid contents and removes the message if
   * it is valid and adds it if it is invalid.
   */
  protected class ValidFloatChecker implements DocumentListener
  {
    private JTextField textField;
    private String compName;

    public ValidFloatChecker(JTextField textField, String compName)
    {
      this.textField = textField;
      this.compName = compName;
      this.textField.getDocument().addDocumentListener(this);
    }

    public void changedUpdate(DocumentEvent arg0){

  	}

    public void insertUpdate(DocumentEvent e)
    {
      checkNumberValidity();
    }

    public void removeUpdate(DocumentEvent e)
    {
      checkNumberValidity();
    }

    /**
     * True if number is valid or empty
     */
    protected boolean checkNumberValidity()
    {
      if(textField.getText().length() == 0)
      {
        // empty string considered valid
        removeErrorMessage(textField);
        return true;
      }

      try
      {
        Double.parseDouble(textField.getText());
        removeErrorMessage(textField);
        return true;
      }
      catch(NumberFormatException nfe)
      {
        // only append if not already on per field basis
        if(! errorMessages.containsKey(textField))
          appendErrorMessage(textField,
                             "Invalid number for "+compName+" field!");
        return false;
      }
    }
  }
  
  public class TemperatureScanPropertiesPanel extends JPanel{
    public JTextField setPointField;
    public JTextField toleranceField;
    public JTextField toleranceBandTimeField;
    public JTextField maxWaitTimeField;
    public JTextField initialHoldTimeField;

    public JButton resetValuesButton;
    public JLabel setPointLabel;
    public JLabel toleranceLabel;

    public TemperatureScanPropertiesPanel(){
      this.setLayout(new GridBagLayout());
      JLabel toleranceBandTimeLabel = new JLabel(I18N.getString("sampleEnvironment.toleranceBandTime"));
      JLabel maxWaitTimeLabel = new JLabel(I18N.getString("sampleEnvironment.maxWaitTime"));
      JLabel initialHoldTimeLabel = new JLabel(I18N.getString("sampleEnvironment.initialHoldTime"));

      Bag parameterConstraints = new Bag();
      this.setPointField = new JTextField(5);
      this.toleranceField = new JTextField(5);
      this.toleranceBandTimeField = new JTextField(5);
      this.maxWaitTimeField = new JTextField(5);
      this.initialHoldTimeField = new JTextField(5);
      this.resetValuesButton = new JButton(I18N.getString("sampleEnvironment.resetValues"));
      this.setPointLabel = new JLabel(I18N.getString("sampleEnvironment.setPoint"));
      this.toleranceLabel = new JLabel(I18N.getString("sampleEnvironment.tolerance"));

      this.setPointField.getDocument().addDocumentListener(new SetPointDocumentListener());
      // SetPointDocumentListener reads this property to pick which panel's fields to toggle, so
      // the value must match the string compared there.
      this.setPointField.getDocument().putProperty("name", "temperature");

      int x = 0;
      int y = 0;

      this.add(this.setPointLabel, parameterConstraints.cell(x,y));
      x++;
      this.add(this.setPointField, parameterConstraints.cell(x,y));
      x++;
      this.add(this.toleranceLabel, parameterConstraints.cell(x,y));
      x++;
      this.add(this.toleranceField, parameterConstraints.cell(x,y));

      x = 0;
      y++;
      this.add(toleranceBandTimeLabel, parameterConstraints.cell(x,y));
      x++;
      this.add(this.toleranceBandTimeField, parameterConstraints.cell(x,y));
      x++;
      this.add(maxWaitTimeLabel, parameterConstraints.cell(x,y));
      x++;
      this.add(this.maxWaitTimeField, parameterConstraints.cell(x,y));

      x = 0;
      y++;
      this.add(initialHoldTimeLabel, parameterConstraints.cell(x,y));
      x++;
      this.add(this.initialHoldTimeField, parameterConstraints.cell(x,y));

      x = 0;
      y++;
      this.add(this.resetValuesButton, parameterConstraints.cell(x,y));

    }
  }
  
  public class MagnetScanPropertiesPanel extends JPanel{
    public JTextField setPointField;
    public JTextField toleranceField;
    public JTextField initialHoldTimeField;

    public JButton resetValuesButton;
    public JLabel setPointLabel;
    public JLabel toleranceLabel;

    public MagnetScanPropertiesPanel(){
      this.setLayout(new GridBagLayout());
      JLabel initialHoldTimeLabel = new JLabel(I18N.getString("sampleEnvironment.initialHoldTime"));

      Bag parameterConstraints = new Bag();
      this.setPointLabel = new JLabel(I18N.getString("sampleEnvironment.setPoint"));
      this.toleranceLabel = new JLabel(I18N.getString("sampleEnvironment.tolerance"));
      this.setPointField = new JTextField(5);
      this.toleranceField = new JTextField(5);
      this.initialHoldTimeField = new JTextField(5);
      this.resetValuesButton = new JButton(I18N.getString("sampleEnvironment.resetValues"));

      this.setPointField.getDocument().addDocumentListener(new SetPointDocumentListener());
      this.setPointField.getDocument().putProperty("name", "magnet");

      int x = 0;
      int y = 0;

      this.add(this.setPointLabel, parameterConstraints.cell(x,y));
      x++;
      this.add(this.setPointField, parameterConstraints.cell(x,y));
      x++;
      this.add(this.toleranceLabel, parameterConstraints.cell(x,y));
      x++;
      this.add(this.toleranceField, parameterConstraints.cell(x,y));

      x = 0;
      y++;
      this.add(initialHoldTimeLabel, parameterConstraints.cell(x,y));
      x++;
      this.add(this.initialHoldTimeField, parameterConstraints.cell(x,y));

      x = 0;
      y++;
      this.add(this.resetValuesButton, parameterConstraints.cell(x,y));
    }
  }

  public class PressureScanPropertiesPanel extends JPanel{
    public JTextField setPointField;

    public PressureScanPropertiesPanel(){
      this.setLayout(new GridBagLayout());
      JLabel setPointLabel = new JLabel(I18N.getString("sampleEnvironment.setPoint"));

      Bag parameterConstraints = new Bag();
      this.setPointField = new JTextField(5);

      int x = 0;
      int y = 0;

      this.add(setPointLabel, parameterConstraints.cell(x,y));
      x++;
      this.add(this.setPointField, parameterConstraints.cell(x,y));

    }
  }

  public class OtherScanPropertiesPanel extends JPanel{

  }

  public class ControllerTypeItemListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent ie)
    {
      if(ie.getStateChange() == ItemEvent.SELECTED)
      {
        CardLayout cl = (CardLayout)(propertiesPanel.getLayout());
        // The card name is the item text, so every combo item needs a card added under the same
        // string in setControllerBoxItems.
        cl.show(propertiesPanel, (String)ie.getItem());
      }
    }
  }

  public class SetPointDocumentListener implements DocumentListener{
    public void insertUpdate(DocumentEvent de) {
      this.setPointExists(de);
    }

    public void removeUpdate(DocumentEvent de) {
      this.setPointExists(de);
    }

    public void changedUpdate(DocumentEvent de){

    }

    /**
     * The document's "name" property, set when the properties panels are built, tells the two
     * set-point fields apart. Typing a set point enables its companion fields so that
     * getEnvironmentDescr parses and sends them. Blanking it disables them, and they are then
     * skipped.
     */
    private void setPointExists(DocumentEvent de){
      if(de.getDocument().getProperty("name").equals("temperature")){
        if(tempProperties.setPointField.getText().length() == 0){
          //disable fields
          tempProperties.toleranceField.setEnabled(false);
          tempProperties.toleranceBandTimeField.setEnabled(false);
          tempProperties.maxWaitTimeField.setEnabled(false);
          tempProperties.initialHoldTimeField.setEnabled(false);

        } else {
          //enable fields
          tempProperties.toleranceField.setEnabled(true);
          tempProperties.toleranceBandTimeField.setEnabled(true);
          tempProperties.maxWaitTimeField.setEnabled(true);
          tempProperties.initialHoldTimeField.setEnabled(true);
        }
      } else if(de.getDocument().getProperty("name").equals("magnet")){
        if(magnetProperties.setPointField.getText().length() == 0){
          //disable fields
          magnetProperties.toleranceField.setEnabled(false);
          magnetProperties.initialHoldTimeField.setEnabled(false);
        } else {
          //enable fields
          magnetProperties.toleranceField.setEnabled(true);
          magnetProperties.initialHoldTimeField.setEnabled(true);
        }
      }
    }
  }

  public class ResetTempDefaultValuesActionListener implements ActionListener{
    public void actionPerformed(ActionEvent ae){
      defaultTemperatureEnvironment();
    }
  }

  public class ResetMagnetDefaultValuesActionListener implements ActionListener{
    public void actionPerformed(ActionEvent ae){
      defaultMagnetEnvironment();
    }
  }

} // end BaseScanPanel
