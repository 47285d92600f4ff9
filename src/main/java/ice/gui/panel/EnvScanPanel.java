package ice.gui.panel;

import ice.data.BaseScan;
import ice.data.IceFileType;
import ice.data.InstalledDevice;
import ice.data.InstalledMagnetDevice;
import ice.data.InstalledMiscDevice;
import ice.data.InstalledPressureDevice;
import ice.data.InstalledTempDevice;
import ice.data.Resource;
import ice.event.DeviceListEvent;
import ice.exceptions.IcePanelException;
import ice.gui.tas.bt7.scan.BaseScanPanel;
import ice.swing.Bag;
import ice.util.I18N;
import ice.util.PreferencesManager;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * BaseScanPanel for sample environment scans.
 */
public class EnvScanPanel extends BaseScanPanel {
	
	//////// Creator section ////////
	/**
	 * This is the only constructor we should use for the EnvScanPanel.
	 * 
	 * @param res The BaseScan resource this panel will edit.
	 */
	public EnvScanPanel(Resource res) throws IcePanelException {
		// The cast throws ClassCastException for any resource that is not a BaseScan.
		super((BaseScan) res);
		// setEnvControllerBoxItems below needs envPropertiesPanel, the combo box and the device
		// vectors from init() to be non-null.
		logger.debug("Editing env scan");
		
		// Fill the controller type box from the environment devices found so far.
		setEnvControllerBoxItems();
	}

	protected static final boolean deviceFilterFlag = true;
    
    // Environment components depend on the loaded device list.
    protected JPanel envPropertiesPanel; // This panel holds tolerance, wait times, etc, that are dependent on the device to report temperature.
    protected JComboBox envControllerTypeBox; // This allows a user to pick a device to report temperature. 
    protected EnvTemperatureScanPropertiesPanel envTempProperties; //Tolerance, wait times, etc, that are specific for the temperature devices.
    protected EnvMagnetScanPropertiesPanel envMagnetProperties; //Tolerance, etc, that are specific for magnet devices.
    protected EnvPressureScanPropertiesPanel envPressureProperties; // Not implemented. Tolerance, etc, that are specific for pressure devices.
    protected EnvOtherScanPropertiesPanel envOtherProperties; // Not implemented.
    /**
     * The controller combo box is built on this same Vector.
     */
    protected Vector<String> envControllerBoxItems; // This holds the items for the "envControllerTypeBox"
    protected Vector<InstalledTempDevice> envInstalledTempDevices; //Holds all temperatue installed devices that are found in the device list.
    protected Vector<InstalledMagnetDevice> envInstalledMagnetDevices; // Holds all magnet installed devices that are found in the device list.
    
    JTextField a3TextField;
    JTextField a4TextField;
    protected JPanel fixedDevicesPanel;
    
	/**
	 * A tolerance field plus timing fields in minutes. The timing fields are enabled only while
	 * the tolerance field holds text.
	 */
	protected class EnvTemperatureScanPropertiesPanel extends JPanel {
    	public JTextField toleranceField;
    	public JTextField toleranceBandTimeField;
    	public JTextField maxWaitTimeField;
    	public JTextField initialHoldTimeField;
    	public JTextField holdBetweenPointsField;
    	public JButton resetValuesButton;

    	public JLabel toleranceLabel;
    	
    	public EnvTemperatureScanPropertiesPanel() {
    		setLayout(new GridBagLayout());
    		
    		// set text labels
			JLabel toleranceBandTimeLabel = new JLabel(I18N.getString("sampleEnvironment.toleranceBandTime"));
			JLabel maxWaitTimeLabel = new JLabel(I18N.getString("sampleEnvironment.maxWaitTime"));
			JLabel initialHoldTimeLabel = new JLabel(I18N.getString("sampleEnvironment.initialHoldTime"));
			JLabel HoldBetweenPointsLabel = new JLabel(I18N.getString("sampleEnvironment.holdBetweenPoints"));
			Bag parameterConstraints = new Bag();
    		
			// set other components (textfield, button, etc)
    		holdBetweenPointsField = new JTextField(5);
    		toleranceField = new JTextField(5);
    		toleranceBandTimeField = new JTextField(5);
    		maxWaitTimeField = new JTextField(5);
    		initialHoldTimeField = new JTextField(5);
    		resetValuesButton= new JButton(I18N.getString("sampleEnvironment.resetValues"));
    		
    		toleranceLabel = new JLabel(I18N.getString("sampleEnvironment.tolerance")); 
    		
    		// set listener
    		toleranceField.getDocument().addDocumentListener(new ToleranceDocumentListener());
    		// this is used to differentiate between temperature field and magnet field inside the document listener's insertUpdate() and removeUpdate()
    		toleranceField.getDocument().putProperty("name", "temperature"); 
    		
    		// add components with Layout
			//row
			int x = 0;
			int y = 0;
			
			add(toleranceLabel, parameterConstraints.cell(x,y));
			x++;
			add(toleranceField, parameterConstraints.cell(x,y));
			x++;
			add(toleranceBandTimeLabel, parameterConstraints.cell(x,y));
			x++;
			add(toleranceBandTimeField, parameterConstraints.cell(x,y));
			
			//row
			x = 0; y++;
			add(maxWaitTimeLabel, parameterConstraints.cell(x,y));
			x++;
			add(maxWaitTimeField, parameterConstraints.cell(x,y));
			x++;
			add(initialHoldTimeLabel, parameterConstraints.cell(x,y));
			x++;
			add(initialHoldTimeField, parameterConstraints.cell(x,y));
			
			//row
			x = 0; y++;
			add(HoldBetweenPointsLabel, parameterConstraints.cell(x,y));
			x++;
			add(holdBetweenPointsField, parameterConstraints.cell(x,y));
			
			//row
			x = 0; y++;
			add(resetValuesButton, parameterConstraints.cell(x,y));
			
    	}	
    }
    /**
     * Magnet variant, with no band time or max wait. Its hold times feed the same scan values as
     * the temperature panel.
     */
    protected class EnvMagnetScanPropertiesPanel extends JPanel {
    	// Items to hold magnet property information for an environment scan. 
    	public JTextField toleranceField;
    	public JTextField initialHoldTimeField;
    	public JTextField holdBetweenPointsField;
    	public JButton resetValuesButton;

    	public JLabel toleranceLabel;
    	
    	public EnvMagnetScanPropertiesPanel() {
    		setLayout(new GridBagLayout());
    		
    		// set text labels
			JLabel initialHoldTimeLabel = new JLabel(I18N.getString("sampleEnvironment.initialHoldTime"));
			JLabel HoldBetweenPointsLabel = new JLabel(I18N.getString("sampleEnvironment.holdBetweenPoints"));
			Bag parameterConstraints = new Bag();

    		// Assign components (textfield, button, etc)
    		toleranceLabel = new JLabel(I18N.getString("sampleEnvironment.tolerance")); 
    		toleranceField = new JTextField(5);
    		initialHoldTimeField = new JTextField(5);
    		holdBetweenPointsField = new JTextField(5);
    		resetValuesButton= new JButton(I18N.getString("sampleEnvironment.resetValues"));
    		
    		// set listener
    		toleranceField.getDocument().addDocumentListener(new ToleranceDocumentListener());
    		// this is used to differentiate between temperature field and magnet field inside the document listener's insertUpdate() and removeUpdate()
    		toleranceField.getDocument().putProperty("name", "magnet"); 
    		
    		// add components with layout
			//row
			int x = 0;
			int y = 0;
			
			add(toleranceLabel, parameterConstraints.cell(x,y));
			x++;
			add(toleranceField, parameterConstraints.cell(x,y));
			x++;
			add(initialHoldTimeLabel, parameterConstraints.cell(x,y));
			x++;
			add(initialHoldTimeField, parameterConstraints.cell(x,y));
			
			//row
			x = 0; y++;
			add(HoldBetweenPointsLabel, parameterConstraints.cell(x,y));
			x++;
			add(holdBetweenPointsField, parameterConstraints.cell(x,y));

			//row
			x = 0; y++;
			add(resetValuesButton, parameterConstraints.cell(x,y));
    	}
    }
    protected class EnvPressureScanPropertiesPanel extends JPanel {
    	public JTextField setPointField;
    	
    	public EnvPressureScanPropertiesPanel() {
    		setLayout(new GridBagLayout());
    		
    		// set text labels
			JLabel setPointLabel = new JLabel(I18N.getString("sampleEnvironment.setPoint"));
			Bag parameterConstraints = new Bag();
			
			// set other components (textfield, button, etc)
			setPointField = new JTextField(5);
    		
    		// add components with Layout
			//row
			int x = 0;
			int y = 0;
			
			add(setPointLabel, parameterConstraints.cell(x,y));
			x++;
			add(setPointField, parameterConstraints.cell(x,y));

    	}	
    }
    protected class EnvOtherScanPropertiesPanel extends JPanel {
    	// Empty placeholder panel shown when no device is selected.
    	public EnvOtherScanPropertiesPanel() {}
    }

	/**
	 * Initialize data structures.
	 */
	@Override
	protected void init() {
		eTransferField = new JTextField(6);
		eTransferField.getDocument().addDocumentListener(this);
		eFixedField = new JTextField(6);
		eFixedField.getDocument().addDocumentListener(this);
		// These two strings are matched again by setSelectedItem in loadInstrumentPanel; renaming
		// one requires renaming the other.
		String[] fixedE = { "Fixed Ef", "Fixed Ei" };
		eFixedCB = new JComboBox<String>(fixedE);
		eFixedCB.addItemListener(this);
		
		hField = new JTextField(6);
		hField.getDocument().addDocumentListener(this);
		kField = new JTextField(6);
		kField.getDocument().addDocumentListener(this);
		lField = new JTextField(6);
		lField.getDocument().addDocumentListener(this);
		
		a3TextField = new JTextField(6);
		a3TextField.getDocument().addDocumentListener(this);
		a4TextField = new JTextField(6);
		a4TextField.getDocument().addDocumentListener(this);

		fixedDevicesPanel = createFixedDevicesPanel();

		skipDevices = new ArrayList<String>();
		skipDevices.add("H");
		skipDevices.add("K");
		skipDevices.add("L");
		skipDevices.add("Ei");
		skipDevices.add("Ef");
		skipDevices.add("E");
		//Initialize environment component
		envInstalledTempDevices = new Vector<InstalledTempDevice>();
		envInstalledMagnetDevices = new Vector<InstalledMagnetDevice>();
		envControllerBoxItems = new Vector<String>();
		// JComboBox(Vector) keeps this Vector as its model's storage, so envControllerBoxItems and
		// the box always hold the same list, and changes made to the Vector directly fire no model
		// events.
		envControllerTypeBox = new JComboBox<String>(envControllerBoxItems);
		envTempProperties = new EnvTemperatureScanPropertiesPanel();
		envMagnetProperties = new EnvMagnetScanPropertiesPanel();
		envPressureProperties = new EnvPressureScanPropertiesPanel();
		envOtherProperties = new EnvOtherScanPropertiesPanel();

		// Card names are the combo box item texts. EnvControllerTypeItemListener shows the card
		// whose name equals the selected item, so each item must keep the exact text its card was
		// added under.
		envPropertiesPanel = new JPanel(new CardLayout());
		
		// Add item listener to the box that tracks which device we are looking at.
		envControllerTypeBox.addItemListener(new EnvControllerTypeItemListener());
		// Listener for reset default value button of temperature
		envTempProperties.resetValuesButton.addActionListener(new EnvResetTempDefaultValuesActionListener());
		// Listener for reset default value button of magnet
		envMagnetProperties.resetValuesButton.addActionListener(new EnvResetMagnetDefaultValuesActionListener());
		
		envPropertiesPanel.setBorder(BorderFactory.createTitledBorder("Properties"));

		// Fill environment device types.
		fillControllers();

		// Keep fillControllers before this call so the environment device vectors are filled by
		// then.
		createPanels(); //from the parent class
	}

	@Override
	public void loadResource() {

		if (resource != null && resource instanceof BaseScan) {
			BaseScan input = (BaseScan) resource;
			loadPanels(input);
		}
	}


	/**
	 * Searches the device list for installed devices of type environment.
	 */
	private void fillControllers() {
		// Add all of the devices to the device combo boxes.
		envInstalledTempDevices.clear();
		// Both vectors are cleared first so a repeated call after a device list change does not
		// collect devices twice.
		envInstalledMagnetDevices.clear();

		// Only devices of type environment pass. Each one goes to addSingleDevice, and temperature
		// and magnet devices are also kept in the vectors read by the controller box.
		for (Iterator devIter = allDevices.iterator(); devIter.hasNext(); ) {
			InstalledDevice device = (InstalledDevice)devIter.next();
			if (device.getType() != InstalledDevice.Type.environment) {
				continue;
			}
				addSingleDevice(device.getName(), device.getUnits());
				//Check the type of all the special devices.
				if (device instanceof InstalledTempDevice) {
					envInstalledTempDevices.add((InstalledTempDevice)device);
				}
				else if (device instanceof InstalledMagnetDevice) { 
					envInstalledMagnetDevices.add((InstalledMagnetDevice)device);
				}
				else if (device instanceof InstalledPressureDevice) {
					
				}
				else if (device instanceof InstalledMiscDevice) {
				}
		}
	}// end fillControllers()
	

	/**
	 * Initializes the lists of scan entries.
	 */
	private void initLists() {
		// Replaces both lists with new empty ones; entries held before are dropped, not cleared.
		scanEntries = new ArrayList<ScanEntry>();
		scanEntries_add = new ArrayList<ScanEntry>();
	}

	@Override
	public void buildGUI() {
		
		setLayout(new GridBagLayout());
		Bag constraints = new Bag();
		
		int x = 0;
		int y = 0;
		
		JLabel instructionsLabel = new JLabel("<html>Setup for a scan of a sample environment parameter, such as <br>temperature, with the sample position held in a fixed position.</html>");
		add(instructionsLabel, constraints.cell(x,y));
		y++;
		
		//Instrument panel. (came from BaseScanPanel parent)
		add(instrumentPanel, constraints.cell(x,y));//these panels should be created in the init method.
		y++;
		
		add(fixedDevicesPanel, constraints.cell(x,y));
		y++;

		//Description panel
		constraints.fill = GridBagConstraints.BOTH;
		// With fill BOTH and weighty 1, the description panel takes all extra vertical space.
		// cellWithoutReset is used so these settings apply to its cell.
		constraints.weightx = 0; // clear weight
		constraints.weighty = 1;
		add(descrPanel, constraints.cellWithoutReset(x,y));
		y++;

		//Button panel
		add(btnPanel, constraints.cell(x,y));
	}
	
	public static IceFileType[] getSupportedFileTypes() {
		IceFileType[] fileTypes = {IceFileType.environmentScan};
		return fileTypes;
	}

	/**
	 *  Overridden to rebuild the GUI with the current additional devices.
	 */
	@Override
	public void updateAdditionalDevices() {
		// The same panel object is refilled, then everything is removed and re-added; validate
		// lays out the new children.
		fixedDevicesPanel = createFixedDevicesPanel(fixedDevicesPanel);
		removeAll();
		buildGUI();
		validate();

	}
	@Override
	protected JPanel createInstrumentPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		return createInstrumentPanel(panel);
	}
	
	/**
	 * Creates instrument panel for Environment.
	 * 
	 * @param instrumentPanel the panel to fill.
	 * @return the filled panel.
	 */
	protected JPanel createInstrumentPanel(JPanel instrumentPanel) {

		// Cleared first so the same panel can be refilled after a device list change without
		// duplicate rows.
		instrumentPanel.removeAll();
		
		JLabel leftSpacer = new JLabel("");
		JLabel rightSpacer = new JLabel("");
		
		int x = 0;
		int y = 0;
		
		instrumentPanel.setBorder(BorderFactory.createTitledBorder("Environment"));
		Bag instrumentConstraints = new Bag();
		
		//-----make first row with specific components within the main Instrument Parameter panel
		int maxCols = 7;

		// Columns: spacer at 0, modePanel over 1 to 7, spacer at 8. The rows below span maxCols +
		// 2 = 9, covering columns 0 to 8.
		instrumentPanel.add(leftSpacer, instrumentConstraints.cell(x,y).fillx(1));
		x++;
		instrumentPanel.add(modePanel, instrumentConstraints.cell(x,y).colspan(maxCols));
		x += maxCols;
		instrumentPanel.add(rightSpacer, instrumentConstraints.cell(x,y).fillx(1));

		//-----make next row different 
		x = 2;
		// Headers start at column 2 because each entry row starts at column 1 with its name label.
		// The first field is at 2, the second at 3, the info labels at 4 and 5 and the units at 6,
		// under the five headers.
		y++;

		// Column header row
		instrumentPanel.add(column1Label, instrumentConstraints.cell(x, y));
		x++;
		instrumentPanel.add(column2Label, instrumentConstraints.cell(x, y));
		x++;
		instrumentPanel.add(column3Label, instrumentConstraints.cell(x, y));
		x++;
		instrumentPanel.add(column4Label, instrumentConstraints.cell(x, y));
		x++;
		instrumentPanel.add(createLabel("Units    ", 2),
				instrumentConstraints.cell(x, y));

		x = 1;
		y++;
		// 
		Insets defaultInsets = new Insets(instrumentConstraints.insets.top, instrumentConstraints.insets.left, instrumentConstraints.insets.bottom, instrumentConstraints.insets.right);
		Insets zeroLeftInsets = new Insets(defaultInsets.top, 0, defaultInsets.bottom, defaultInsets.right);
		// make a loop to populate (Row) Label, Start, etc 
		int size = scanEntries.size();
		for (int i = 1; i <= size; i++) {
			instrumentPanel.add(scanEntries.get(i - 1).getNameLabel(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			instrumentPanel.add(scanEntries.get(i - 1).getFirstField(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			instrumentPanel.add(scanEntries.get(i - 1).getSecondField(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			instrumentPanel.add(scanEntries.get(i - 1).getInfoLabel1(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			instrumentPanel.add(scanEntries.get(i - 1).getInfoLabel2(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			instrumentPanel.add(scanEntries.get(i - 1).getUnitLabel(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;

			y++;
			x = 1;
		}// end for
		
		//-----make specific row that is unique for env 
		instrumentConstraints.inset(defaultInsets);

         //Controller Type Label
		JPanel subPanel = new JPanel();
		Bag subConstraints = new Bag();
		subPanel.setLayout(new GridBagLayout());
		   
		// Add a controller type chose box to the parameter panel
		JLabel controllerTypeLabel = new JLabel("Controller Type:");
		JLabel emptyLabel = new JLabel();
		int subX = 0;
		int subY = 0;
		subPanel.add(controllerTypeLabel, subConstraints.cell(subX, subY));
		subX++;
		subPanel.add(envControllerTypeBox, subConstraints.cell(subX, subY));
		subX++;
		subPanel.add(emptyLabel,  subConstraints.cell(subX, subY).fillx());
		
		x=0; 
		instrumentPanel.add(subPanel, instrumentConstraints.cell(x, y).colspan(maxCols+2));
		x=0; y++;
		instrumentPanel.add(envPropertiesPanel, instrumentConstraints.cell(x, y).colspan(maxCols+2));
		x=0; y++;
		
		//-----make specific row that is unique for env 
		//parameterPanel is from super class
		instrumentPanel.add(parameterPanel, instrumentConstraints.cell(x, y).colspan(maxCols+2));
		
		// Fill in the box with the default properties of devices found
		if (envTempProperties.toleranceField.getText().trim().length() == 0)
			EnvDefaultTemperatureEnvironment();
		// Defaults are applied only while a tolerance is empty, so values loaded from a scan
		// survive a rebuild. With an empty tolerance, the timing fields are reset to the
		// preferences each time this panel is rebuilt.
		if (envMagnetProperties.toleranceField.getText().trim().length() == 0)
			EnvDefaultMagnetEnvironment();

		return instrumentPanel;
	}

	
	/**
	 * Sets what is in the device type box to what is avaliable.
	 */
	protected void setEnvControllerBoxItems() {
		
		envControllerBoxItems.clear();
		
		// Set box to not selected.
		String addController = "Please Select Device...";
		envControllerBoxItems.add(addController);
		// The card name equals the placeholder item text, so selecting the placeholder shows the
		// empty panel.
		envPropertiesPanel.add(envOtherProperties, addController);
		
		//Temperature reporting Device
		if(envInstalledTempDevices.size() != 0) {
			// Only the first temperature device is offered. addController and addTempName must
			// stay equal: one is the item text, the other the card name.
			addController = "Temp (" + envInstalledTempDevices.get(0).getRealName() + ")";
			String addTolerance = "Tolerance(" + envInstalledTempDevices.get(0).getUnits() + "):";
			String addTempName = "Temp (" + envInstalledTempDevices.get(0).getRealName() + ")";
			envControllerBoxItems.add(addController);
			envTempProperties.toleranceLabel.setText(addTolerance);
			envPropertiesPanel.add(envTempProperties, addTempName);
		}
		//Magnetic Field reporting devices.
		if(envInstalledMagnetDevices.size() != 0) {
			// Only the first magnet device is offered. addController and addMagName must stay
			// equal for the same reason as above.
			addController = "Magfield (" + envInstalledMagnetDevices.get(0).getRealName() + ")";
			String addTolerance = "Tolerance(" + envInstalledMagnetDevices.get(0).getUnits() + "):";
			String addMagName = "Magfield (" + envInstalledMagnetDevices.get(0).getRealName() + ")";
			envControllerBoxItems.add(addController);
			envMagnetProperties.toleranceLabel.setText(addTolerance);
			envPropertiesPanel.add(envMagnetProperties, addMagName);
			
		}
		// Set the default to the best choice possible when the page is first loaded or when refreshing devices.
		if(envControllerBoxItems.size() > 1) {
			// Index 1 is the first real device: temperature if installed, else magnet. Index 0 is
			// the placeholder. Changing the selection fires the item listener, which shows the
			// matching card.
			envControllerTypeBox.setSelectedIndex(1);
		}
		else{
			envControllerTypeBox.setSelectedIndex(0);
		}
		
		// The items were changed in the shared Vector without model events, so the box is
		// refreshed here.
		envControllerTypeBox.updateUI();
	}// end setEnvControllerBoxItems()
	
	/**
	 * Update device combo boxes to latest device list.
	 */
	@Override
	public void deviceListUpdated(DeviceListEvent evt) {
		// Set the new device list.
		allDevices = evt.getNewList();
		logger.debug("Device list changed " + allDevices.size());
		for (int i = 0; i < scanEntries_add.size(); i++) {
			// Each runnable gets the old entry's combo box and unit label now, before initLists
			// below replaces scanEntries_add.
			SwingUtilities.invokeLater(new UpdateDeviceComboBox(scanEntries_add.get(i).getComboBox(), scanEntries_add.get(i).getUnitLabel(), true));
		}
		
		initLists();
		// When we do this we reset what devices the special combo boxes are looking for. 
		fillControllers();
		// Rebuild the instrument panel and then the GUI
		createInstrumentPanel(instrumentPanel);
		recalculateAllRows();
		// When called on the event thread, this runs after the method returns, so the controller
		// box below is refilled before the rebuild.
		SwingUtilities.invokeLater(new RebuildGUI());
		
		//Update envControllerTypeBox(i.e., "Temp" & "Magfield") and envPropertiesPanel
		String selectedText = (String)envControllerTypeBox.getSelectedItem(); // keep the old selected item text
		// removeAllItems clears the model's storage, which is envControllerBoxItems itself, so the
		// adds below refill the box. These item texts must match the card names used in
		// setEnvControllerBoxItems, or selecting one shows no card.
		envControllerTypeBox.removeAllItems();	 	// clear items inside the box
		String addController = "Please Select Device...";
		envControllerBoxItems.add(addController);
		
		if(envInstalledTempDevices.size() != 0) {
			addController = "Temp (" + envInstalledTempDevices.get(0).getRealName() + ")";
			envControllerBoxItems.add(addController);
			envTempProperties.toleranceLabel.setText("Tolerance(" + envInstalledTempDevices.get(0).getUnits() + "):");
			envPropertiesPanel.add(envTempProperties, addController);
		}
		if(envInstalledMagnetDevices.size() != 0) {
			addController = "Magfield (" + envInstalledMagnetDevices.get(0).getRealName() + ")";
			envControllerBoxItems.add(addController);
			envMagnetProperties.toleranceLabel.setText("Tolerance(" + envInstalledMagnetDevices.get(0).getUnits() + "):");
			envPropertiesPanel.add(envMagnetProperties, addController);
		}
		
		// The old choice is kept only if an item with exactly the same text still exists, such as
		// the same first temperature device by real name.
		if(envControllerBoxItems.contains(selectedText)) { // If the prior env controller item is still available, show that item
			envControllerTypeBox.setSelectedItem(selectedText); 
		}
		else { // Otherwise, set the default setting
			if(envControllerBoxItems.size() > 1) {
				envControllerTypeBox.setSelectedIndex(1);
			}
			else{ 
				envControllerTypeBox.setSelectedIndex(0);
			}
		}
	}// end deviceListUpdated(DeviceListEvent evt)

	@Override
	protected void loadEnvironmentPanel(BaseScan input) {
		
		// do not load qe and instrument panel parameters here 
		HashMap<String, BaseScan.Range> devHash = input.getDeviceRanges();
		
		if (input.gettempTolerance() != null) {
			envTempProperties.toleranceField.setText(new Double(input.gettempTolerance()).toString());
    	}
    	if (input.gettempToleranceBT() != null) {
    		// Times are stored in seconds and shown in minutes: 300 shows as 5.0.
    		// getEnvironmentDescription multiplies by 60 again.
    		envTempProperties.toleranceBandTimeField.setText(new Double(input.gettempToleranceBT()/60).toString());
    	}
    	
    	if (input.gettempMaxWaitTime() != null) {
    		envTempProperties.maxWaitTimeField.setText(new Double(input.gettempMaxWaitTime()/60).toString());
    	}
    	
    	if (input.getPreScanHold() != null) {
    		envTempProperties.initialHoldTimeField.setText(new Double(input.getPreScanHold()/60).toString());
    	}
    	
    	if (input.getPointHold() != null) {
    		envTempProperties.holdBetweenPointsField.setText(new Double(input.getPointHold()/60).toString());
    	}
    	
    	if (input.getmagTolerance() != null) {
			envMagnetProperties.toleranceField.setText(new Double(input.getmagTolerance()).toString());
    	}
    	
    	// The scan has one pre-scan hold and one point hold, so both panels get the same values.
    	// On save, the larger of the two panels' values is written.
    	if (input.getPreScanHold() != null) {
    		envMagnetProperties.initialHoldTimeField.setText(new Double(input.getPreScanHold()/60).toString());
    	}
    	
    	if (input.getPointHold() != null) {
    		envMagnetProperties.holdBetweenPointsField.setText(new Double(input.getPointHold()/60).toString());
    	}
	}

	/**
	 * Loads information from the given input into the 
	 * instrument panel.  This method will be called from
	 * the loadPanels(BaseScan input) method.
	 */
	@Override
	protected void loadInstrumentPanel(BaseScan input) {
		HashMap<String, BaseScan.Range> devHash = input.getDeviceRanges();
		Set<String> ranges = devHash.keySet();
		Iterator riter = ranges.iterator();
		while (riter.hasNext()) {
			// keep track of devices that are not QE or installed devices
			boolean skipit = false;
			// handle position and qe devices
			String dev = (String) riter.next();
			// No break: every fixed entry with the same name, ignoring case, receives the range.
			for (int i=0; i < scanEntries.size(); i++) {
				// Check and see if this device matches any bt7 preset devices for each of the scan entries (ScanEntry)
				if (dev.compareToIgnoreCase(scanEntries.get(i).getNameLabel().getText()) == 0) {
					// This is a match. record it.  (devhash.get(dev) return BaseScan.Range)
					scanEntries.get(i).getFirstField().setText(new Double (devHash.get(dev).getFirstValue()).toString());
					scanEntries.get(i).getSecondField().setText(new Double (devHash.get(dev).getSecondValue()).toString());
					skipit = true;
				}
			}
			
			// H, K, L and E use only the first value of the range. Unless a fixed entry has the
			// same name, skipit stays false, so they also go through the additional-device path
			// below, where they remain only if the device box lists them.
			if ((dev.compareToIgnoreCase("H") == 0)) {
				hField.setText(new Double (devHash.get(dev).getFirstValue()).toString());
			} else if (dev.compareToIgnoreCase("K") == 0) {
				kField.setText(new Double (devHash.get(dev).getFirstValue()).toString());
			} else if (dev.compareToIgnoreCase("L") == 0) {
				lField.setText(new Double (devHash.get(dev).getFirstValue()).toString());
			} else if (dev.compareToIgnoreCase("E") == 0) {
				eTransferField.setText(new Double (devHash.get(dev).getFirstValue()).toString());		}
			
			// if the device is not yet one of the ScanEntries, add it as an additional device
			if (skipit == false) {
				// A new entry is added first and then matched. size - 1 is taken as that new
				// entry.
				createAdditionalDevice(true);
				// Try to match this device to an entry in the device box.
				boolean found = false;
				int size = scanEntries_add.size();
				// No break: if several items match ignoring case, the last one stays selected.
				for (int j = 0; j < scanEntries_add.get(size - 1).getComboBox().getItemCount(); j++) {
					if (dev.compareToIgnoreCase(scanEntries_add.get(size - 1).getComboBox().getItemAt(j).toString()) == 0) {
						scanEntries_add.get(size - 1).getComboBox().setSelectedIndex(j);
						found = true;
					}
				}
				if (!found) {
					// No matching device was found, so remove the entry that was just added.
					RemoveAdditionalItem action = new RemoveAdditionalItem(size - 1);
					action.run();

				}
				else {
					// We matched the device to an entry in the installed devices list
					scanEntries_add.get(size - 1).getFirstField().setText(new Double(devHash.get(dev).getFirstValue()).toString());
					scanEntries_add.get(size - 1).getSecondField().setText(new Double(devHash.get(dev).getSecondValue()).toString());
				}

			}
		}// end while (riter.hasNext())
		
		// below contains not qe devices but fixed E and such
    	BaseScan.FixedEnergy efixed = input.getFixedEnergyDevice();
		// Any other FixedEnergy value, including null, leaves the choice box as it is.
		if (efixed == BaseScan.FixedEnergy.analyzer)
			eFixedCB.setSelectedItem("Fixed Ef");
		else if (efixed == BaseScan.FixedEnergy.monochromator)
			eFixedCB.setSelectedItem("Fixed Ei");
		
		Double fixede = input.getFixedEnergy();
		if (fixede != null)
			eFixedField.setText(fixede.toString());
		
		// This repeats the environment field loading in loadEnvironmentPanel; a change to one
		// should be made in both.
		if (input.gettempTolerance() != null) {
			envTempProperties.toleranceField.setText(new Double(input.gettempTolerance()).toString());
    	}
    	if (input.gettempToleranceBT() != null) {
    		envTempProperties.toleranceBandTimeField.setText(new Double(input.gettempToleranceBT()/60).toString());
    	}
    	
    	if (input.gettempMaxWaitTime() != null) {
    		envTempProperties.maxWaitTimeField.setText(new Double(input.gettempMaxWaitTime()/60).toString());
    	}
    	
    	if (input.getPreScanHold() != null) {
    		envTempProperties.initialHoldTimeField.setText(new Double(input.getPreScanHold()/60).toString());
    	}
    	
    	if (input.getPointHold() != null) {
    		envTempProperties.holdBetweenPointsField.setText(new Double(input.getPointHold()/60).toString());
    	}
    	
    	if (input.getmagTolerance() != null) {
			envMagnetProperties.toleranceField.setText(new Double(input.getmagTolerance()).toString());
    	}
    	
    	if (input.getPreScanHold() != null) {
    		envMagnetProperties.initialHoldTimeField.setText(new Double(input.getPreScanHold()/60).toString());
    	}
    	
    	if (input.getPointHold() != null) {
    		envMagnetProperties.holdBetweenPointsField.setText(new Double(input.getPointHold()/60).toString());
    	}
    	
    	// A new panel object is built from the updated scanEntries_add. The old object stays in
    	// the container until buildGUI runs again.
    	fixedDevicesPanel = createFixedDevicesPanel();

	}//end loadInstrumentPanel(BaseScan input)
	
	/**
	 * Creates the fixed devices panel.
	 * 
	 * @return the new panel of fixed devices.
	 */
	protected JPanel createFixedDevicesPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		return createFixedDevicesPanel(panel);
		
	}
	
	/**
	 * Creates the fixed devices.
	 * 
	 * @param panel the panel to fill.
	 * @return the filled panel of fixed devices.
	 */
	protected JPanel createFixedDevicesPanel(JPanel panel) {
		// Cleared so the same panel can be refilled by updateAdditionalDevices.
		panel.removeAll();
		
		JLabel instructionsLabel = new JLabel("<html>Input stationary Q and E or device values for environment scan.<br>If any Q and E field is left blank, these values will be ignored.</html>");
		panel.setBorder(BorderFactory.createTitledBorder("Fixed Devices"));
		Bag constraints = new Bag();
		
		int numCols = 4;
		int x = 0;
		int y = 0;

		int mainX = 0;
		int mainY = 0;

		//display title
		panel.add(instructionsLabel, constraints.cell(mainX,mainY).colspan(numCols));
		mainY++;
		
		JLabel energyLabel = new JLabel("Et=(Ei-Ef)");
		JLabel units1 = new JLabel("meV");
		JLabel units2 = new JLabel("meV");
		JLabel units3 = new JLabel("meV");
		units3.setForeground(getBackground());// manage to make it not visible
		JLabel hklLabel = new JLabel("h, k, l");
		Bag panelConstraints = new Bag();

		// ---top panel
		JPanel topPanel = new JPanel(new GridBagLayout());
		// This is a reference to the Bag's Insets. The code below assigns constraints.insets
		// rather than changing it, so originalInsets keeps the first values and can restore them.
		Insets originalInsets = constraints.insets;
		// Units labels get left inset 0 so they sit next to their field. The fixed-E box gets left
		// inset 15 to set it apart from the units label before it.
		Insets smallerInsets = new Insets(originalInsets.top, 0,
				originalInsets.bottom, originalInsets.right);
		Insets largerInsets = new Insets(originalInsets.top, 15,
				originalInsets.bottom, originalInsets.right);

		// -------ROW
		// E transfer label
		topPanel.add(energyLabel, constraints.cell(x, y));
		x++;
		x++;// skip an extra column to make room for the label.
		// E transfer text field
		topPanel.add(eTransferField, constraints.cell(x, y));
		x++;
		// E transfer units label
		constraints.insets = smallerInsets;
		topPanel.add(units1, constraints.cell(x, y));
		constraints.insets = largerInsets;
		x++;
		// Fixed E choice box
		topPanel.add(eFixedCB, constraints.cell(x, y));
		constraints.insets = originalInsets;
		x++;
		// Fixed E text field
		topPanel.add(eFixedField, constraints.cell(x, y));
		x++;
		// Fixed E units label
		constraints.insets = smallerInsets;
		topPanel.add(units2, constraints.cell(x, y));
		constraints.insets = originalInsets;
		x++;
		// horizontal spacer
		topPanel.add(new JLabel(""), constraints.cell(x, y).fillx(1));

		// ---bottom panel
		JPanel bottomPanel = new JPanel(new GridBagLayout());
		Bag bottom_constraints = new Bag();
		x = 0;
		y = 0;
		bottomPanel.add(hklLabel, bottom_constraints.cell(x, y));
		x++;
		bottomPanel.add(hField, bottom_constraints.cell(x, y));
		x++;
		bottomPanel.add(kField, bottom_constraints.cell(x, y));
		x++;
		bottomPanel.add(lField, bottom_constraints.cell(x, y));
		x++;
		bottomPanel.add(new JLabel(""), bottom_constraints.cell(x, y).fillx(1));

		//add to mainpanel
		panel.add(topPanel, panelConstraints.cell(mainX, mainY).colspan(1));
		mainY++;
		panel.add(bottomPanel, panelConstraints.cell(mainX, mainY).colspan(1));
		mainY++;
		
		panel.add(new JLabel(""), panelConstraints.cell(mainX, mainY).fillx(1));// add horizontal filler

		//reset x
		mainX = 0;
		
		// Add the additional devices panel
		// Separator
		int rows = scanEntries_add.size();
		panel.add(new JSeparator(), constraints.cell(mainX, mainY).colspan(numCols));
		mainY++;
		// Additional Devices
		JPanel addDevPanel = new JPanel(new GridBagLayout());
		
		Bag addDev_constraints = new Bag();
		int maxCol = 3;
		//-------ROW
		 x=0;
		 y=0;
		 addDevPanel.add(createLabel("Additional Devices", 2), addDev_constraints.cell(x,y).colspan(numCols));
		//will appears below the tiles
		 y++;
		 // Each additional row holds the device box, value, units, delete button, then a filler in
		 // column 4 that takes spare width. Only the first field is shown; getDescr derives the
		 // second value from mode.
		 for (Iterator iterator = scanEntries_add.iterator(); iterator.hasNext();) {
				ScanEntry entry = (ScanEntry) iterator.next();
				x=0;
				//Device Boxes
				addDevPanel.add(entry.getComboBox(), addDev_constraints.cell(x,y));
				x++;
				//Value box.
				addDevPanel.add(entry.getFirstField(), addDev_constraints.cell(x,y));
				x++;
				addDevPanel.add(entry.getUnitLabel(), addDev_constraints.cell(x,y));
				x++;
				addDevPanel.add(entry.getDeleteButton(), addDev_constraints.cell(x,y));
				x++;
				addDevPanel.add(new JLabel(""), addDev_constraints.cell(x,y).fillx(1));
				y++;
			}
		 	// x is 4 after the last row, or 0 when there are none, so this filler lands in column
		 	// 5 or 1 of the button row.
		 	x++;
		 	addDevPanel.add(new JLabel(""), addDev_constraints.cell(x,y).fillx(1));
		    //-------ROW
		    JPanel addSubPanel = new JPanel();
		    addSubPanel.setLayout(new BoxLayout(addSubPanel, BoxLayout.LINE_AXIS));		       
		    addSubPanel.add(new JButton(new AddDeviceAction()));

		    x = 0;
		    addDevPanel.add(addSubPanel, addDev_constraints.cell(x,y).colspan(maxCol));
		    
		    // Add panels
		    panel.add(addDevPanel, constraints.cell(mainX, mainY).colspan(1).west());
		    return panel;
	}// end createFixedDevicesPanel()
	
	/**
	 * Adds an additional device to the devices instrument panel.
	 */
	protected class AddDeviceAction extends AbstractAction {
		public AddDeviceAction() {
			putValue(NAME, "Include Another Device in Scan");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			logger.debug("Trying to add a new device");
			// The whole panel is rebuilt so the new row appears.
			createAdditionalDevice(true);
			fixedDevicesPanel = createFixedDevicesPanel();
			removeAll();
			buildGUI();
			validate();
		}
	}// end AddDeviceAction()

	//----------------------------
	// This is filling part below
	//----------------------------

	/**
	 *  Clears all fields of this panel.
	 */
	@Override
	protected void clearFields() {
		clearScanDescriptionPanel();
		clearParameterPanel();
		clearEnvironmentPanel();
		
		for (int i=0; i < scanEntries.size(); i++) {
			scanEntries.get(i).getFirstField().setText("");;
			scanEntries.get(i).getSecondField().setText("");
			scanEntries.get(i).getInfoLabel1().setText("N/A");
			scanEntries.get(i).getInfoLabel2().setText("N/A");
		}
				
		// Clear the temperature fields only if there are installed temp devices.
		if(envInstalledTempDevices.size() != 0) {
			// This runs only when such devices exist. Emptying a non-empty tolerance fires
			// ToleranceDocumentListener, which disables the timing fields.
			envTempProperties.toleranceField.setText("");
			envTempProperties.toleranceBandTimeField.setText("");
			envTempProperties.maxWaitTimeField.setText("");
			envTempProperties.initialHoldTimeField.setText("");
			envTempProperties.holdBetweenPointsField.setText("");
		}
		// Clear the magfield fields.
		if(envInstalledMagnetDevices.size() != 0) {
			envMagnetProperties.toleranceField.setText("");
			envMagnetProperties.initialHoldTimeField.setText("");
			envMagnetProperties.holdBetweenPointsField.setText("");
		}

		// Clear the A3/A4 text boxes.
		a3TextField.setText("");
		a4TextField.setText("");

		// Clear each displayed box in additional devices
		for (int i =0; i < scanEntries_add.size(); i++) {
			scanEntries_add.get(i).getFirstField().setText("");
			scanEntries_add.get(i).getSecondField().setText("");
			scanEntries_add.get(i).getInfoLabel1().setText("N/A");
			scanEntries_add.get(i).getInfoLabel2().setText("N/A");
		}
	}// end clearFields()

	//The definition and relation of environment field are in init(). 
	//And each controller types and related components are in protected class EnvTemperatureScanPropertiesPanel/envTempProperties. 

	protected class EnvControllerTypeItemListener implements ItemListener{
		@Override
		public void itemStateChanged(ItemEvent ie) {
			// Show the properties card of the selected controller type.
			if (ie.getStateChange() == ItemEvent.SELECTED) {
				// Only SELECTED is handled, because each change also fires DESELECTED for the
				// previous item. If no card has the item's name, show does nothing.
				CardLayout cl = (CardLayout)(envPropertiesPanel.getLayout());
				String theItem = (String)ie.getItem();
				cl.show(envPropertiesPanel, theItem);    
				cl.invalidateLayout(envPropertiesPanel);
			}	
		}// end itemStateChanged(ItemEvent ie)
	}
	
	/**
	 * Shared by both tolerance fields. The document's "name" property tells which panel to update.
	 */
	protected class ToleranceDocumentListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent de) {
			toleranceExists(de);
		}
		@Override
		public void removeUpdate(DocumentEvent de) {
			toleranceExists(de);
		}
		@Override
		public void changedUpdate(DocumentEvent de) {}
		
		private void toleranceExists(DocumentEvent de) {
			// Every document this listener is attached to must carry the "name" property, or
			// getProperty returns null and equals throws NullPointerException. The length here is
			// not trimmed, so a tolerance of only spaces enables the fields, but
			// getEnvironmentDescription trims it and treats it as empty.
			if (de.getDocument().getProperty("name").equals("temperature")) {
				// Check and see If we have any tolerance
				if(envTempProperties.toleranceField.getText().length() == 0) {
					// Disable other fields if we have no tolerance.
					envTempProperties.toleranceBandTimeField.setEnabled(false);
					envTempProperties.maxWaitTimeField.setEnabled(false);
					envTempProperties.initialHoldTimeField.setEnabled(false);
					envTempProperties.holdBetweenPointsField.setEnabled(false);
				}
				else {
					//Enable fields
					envTempProperties.toleranceBandTimeField.setEnabled(true);
					envTempProperties.maxWaitTimeField.setEnabled(true);
					envTempProperties.initialHoldTimeField.setEnabled(true);
					envTempProperties.holdBetweenPointsField.setEnabled(true);
				}
			}
			else if (de.getDocument().getProperty("name").equals("magnet")) {
				// Check and see If we have any tolerance
				if(envMagnetProperties.toleranceField.getText().length() == 0) {
					// Disable other fields if we have no tolerance.
					envMagnetProperties.initialHoldTimeField.setEnabled(false);
					envMagnetProperties.holdBetweenPointsField.setEnabled(false);
				}
				else {
					//Enable fields
					envMagnetProperties.initialHoldTimeField.setEnabled(true);
					envMagnetProperties.holdBetweenPointsField.setEnabled(true);
				}
			}
		}// toleranceExists(DocumentEvent de)
	}
	
	
    protected class EnvResetTempDefaultValuesActionListener implements ActionListener {
        
        // Sets a temperature controller type to default settings specified by user
        @Override
        public void actionPerformed(ActionEvent ae) {
        	EnvDefaultTemperatureEnvironment();
        }
    }
    protected class EnvResetMagnetDefaultValuesActionListener implements ActionListener {
        
        // Sets a magnet controller type to default settings specified by user
        @Override
        public void actionPerformed(ActionEvent ae) {
        	EnvDefaultMagnetEnvironment();
        }
    }

	/**
	 * Clearing a tolerance that is already empty fires no document event, so the listener would
	 * not disable anything. That is why the timing fields are disabled explicitly below.
	 */
	protected void EnvDefaultTemperatureEnvironment() {	
		// Clear the tolerance so no temperature control is requested by default
		envTempProperties.toleranceField.setText("");
        // Set our temperature fields to: tolerance band time, max wait time, initial hold time, and time to
        // hold between points from the user preferences.
		envTempProperties.toleranceBandTimeField.setText(PreferencesManager.getPreferenceString("environment.temperatureToleranceBandTime"));
		envTempProperties.maxWaitTimeField.setText(PreferencesManager.getPreferenceString("environment.temperatureMaxWaitTime"));
		envTempProperties.initialHoldTimeField.setText(PreferencesManager.getPreferenceString("environment.temperatureInitialHoldTime"));
		envTempProperties.holdBetweenPointsField.setText(PreferencesManager.getPreferenceString("environment.temperatureHoldBetweenPoints"));
		//Set enable true so we can change the field in case if we need to.
		envTempProperties.toleranceField.setEnabled(true);
		//Disable other fields when tolerance is empty

		envTempProperties.toleranceBandTimeField.setEnabled(false);
		envTempProperties.maxWaitTimeField.setEnabled(false);
		envTempProperties.initialHoldTimeField.setEnabled(false);
		envTempProperties.holdBetweenPointsField.setEnabled(false);
	}
	
	protected void EnvDefaultMagnetEnvironment() {
		// Clear the tolerance so when you create an empty environment it has no tolerance.
		envMagnetProperties.toleranceField.setText("");

        // Set our magnet fields to: initial hold time, and time to hold between points from the user preferences.
		envMagnetProperties.initialHoldTimeField.setText(PreferencesManager.getPreferenceString("environment.magnetInitialHoldTime"));
		envMagnetProperties.holdBetweenPointsField.setText(PreferencesManager.getPreferenceString("environment.magnetHoldBetweenPoints"));

		//Set enable true so we can change the field in case if we need to.
		envMagnetProperties.toleranceField.setEnabled(true);
		// Disable other fields when tolerance is empty
		envMagnetProperties.initialHoldTimeField.setEnabled(false);
		envMagnetProperties.holdBetweenPointsField.setEnabled(false);
	}

	/**
	 * Creates the environment part of the scan description.
	 * 
	 * @return the description, "" on an input error, or "noTolerance" when no tolerance is set for either device type
	 */
	protected String getEnvironmentDescription() {
		// Everything starts at 0.0, so a device type that is missing or has no tolerance adds 0 to
		// the hold-time comparison.
		Double toleranceTemp, toleranceBandTimeTemp, maxWaitTimeTemp, initialHoldTimeTemp, perPointTemp;
		Double toleranceMagnet, initialHoldTimeMagnet, perPointMagnet;
		toleranceTemp = toleranceBandTimeTemp = maxWaitTimeTemp = initialHoldTimeTemp = perPointTemp = 0.0;
		toleranceMagnet = initialHoldTimeMagnet = perPointMagnet = 0.0;
		String scanDescr = "";
		String presetProperties = "";
		
		int toleranceTempLength = envTempProperties.toleranceField.getText().trim().length();
		
		// This needs both an installed temperature device and a trimmed, non-empty tolerance. Once
		// the tolerance is set, all four time fields must parse. A blank one throws
		// NumberFormatException and aborts with "".
		if(envInstalledTempDevices.size() != 0 && toleranceTempLength != 0){// temperature devices exist and a tolerance is entered
			try {
				toleranceTemp = Double.valueOf(envTempProperties.toleranceField.getText().trim());
			} catch (NumberFormatException nfe) {
				throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.toleranceWarning"));
				return "";
			}
			
			try {
				// Minutes to seconds: 10 in the field gives 600.0.
				toleranceBandTimeTemp = Double.valueOf(envTempProperties.toleranceBandTimeField.getText().trim())*60;
			} catch (NumberFormatException nfe) {
				throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.toleranceBandTimeWarning"));
				return "";
			}
			try {
				maxWaitTimeTemp = Double.valueOf(envTempProperties.maxWaitTimeField.getText().trim())*60;
			} catch (NumberFormatException nfe) {
				throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.maxWaitTimeWarning"));
				return "";
			}
			try {
				initialHoldTimeTemp = Double.valueOf(envTempProperties.initialHoldTimeField.getText().trim())*60;
			} catch (NumberFormatException nfe) {
				throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.initialHoldTimeWarning"));
				return "";
			}
			try {
				perPointTemp = Double.valueOf(envTempProperties.holdBetweenPointsField.getText().trim())*60;
			} catch (NumberFormatException nfe) {
				throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.holdBetweenPointsWarning"));
				return "";
			}
			
			//======Create devicesProperties
			// Only the first temperature device gets preset device properties
			String deviceName = envInstalledTempDevices.get(0).getRealName();
			// Tolerance 0.5, band time 10 and max wait 30 give " tolerance 0.5, toleranceDT 600.0,
			// timeout 1800.0" after the device name. The hold times are not part of it; they go
			// into HoldScan and HoldPoint.
			presetProperties = ":presetdevicesproperties="+deviceName+" tolerance "+toleranceTemp+ ", toleranceDT "
			+toleranceBandTimeTemp+", timeout "+maxWaitTimeTemp;
		}// end if(envInstalledTempDevices.size() != 0 && toleranceTempLength != 0)

		// Add the magnet devices that are tolerances
		int toleranceMagLength = envMagnetProperties.toleranceField.getText().trim().length();
		
		if(envInstalledMagnetDevices.size() != 0 && toleranceMagLength != 0){
			//================
			//  Tolerance
			//================
			try {
				toleranceMagnet = Double.valueOf(envMagnetProperties.toleranceField.getText().trim());
			} catch (NumberFormatException nfe) {
				throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.toleranceWarning"));
				return "";
			}

			//================
			//  InitialHoldTime
			//================
			try {
				initialHoldTimeMagnet = Double.valueOf(envMagnetProperties.initialHoldTimeField.getText().trim())*60;
			} catch (NumberFormatException nfe) {
				throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.initialHoldTimeWarning"));
				return "";
			}
			//================
			//  WaitBetweenPoint
			//================
			try {
				perPointMagnet = Double.valueOf(envMagnetProperties.holdBetweenPointsField.getText().trim())*60;
			} catch (NumberFormatException nfe) {
				throwErrorDialog("Input Error",I18N.getString("sampleEnvironment.holdBetweenPointsWarning"));
				return "";
			}
			// Only the first magnet device gets preset device properties
			String deviceName = installedMagnetDevices.get(0).getRealName();
			// A second preset device is joined with "|" after the temperature one.
			if(presetProperties.equals("")) {
				//No previous preset properties
				presetProperties = ":presetdevicesproperties="+deviceName+" tolerance "+toleranceMagnet;			
			}
			else {// this is not the first preset device description
				presetProperties = presetProperties + "|" + deviceName +" tolerance "+toleranceMagnet;			
			}
		}// end if(envInstalledMagnetDevices.size() != 0 && toleranceMagLength != 0)
		// The result holds the preset properties, then HoldScan, then HoldPoint. Each hold is the
		// larger of the two panels' values in seconds: temperature 2 min and magnet 5 min give
		// ":HoldScan=300.0". With neither device type in use, both are 0.0.
		scanDescr = scanDescr.concat(presetProperties);

		//================
		//  ScanHoldTime and PointHoldTime
		//================
		// Use the larger value between Temperature and Magnet
		if(initialHoldTimeTemp > initialHoldTimeMagnet) { 
			scanDescr = scanDescr.concat(":HoldScan="+initialHoldTimeTemp);
		}
		else {
			scanDescr = scanDescr.concat(":HoldScan="+initialHoldTimeMagnet);
		}
		
		if(perPointTemp > perPointMagnet) { 
			scanDescr = scanDescr.concat(":HoldPoint="+perPointTemp);
		}
		else {
			scanDescr = scanDescr.concat(":HoldPoint="+perPointMagnet);
		}
		
		if( (envInstalledTempDevices.size() != 0) && (toleranceTempLength == 0) // if temp env exists and no temp tolerance entered
			&&												// and
			(envInstalledMagnetDevices.size() != 0) && (toleranceMagLength == 0) // if mag env exists and no mag tolerance entered
				){
			// Both environments exist but neither is controlled
			scanDescr = "noTolerance";
			// Reached only when both device types are installed and both tolerances are blank.
			// With just one type installed and its tolerance blank, the hold-only string above is
			// returned instead.
			return scanDescr;
		}

		// Never "" here, since the hold entries are always appended, so "" from this method always
		// means an input error.
		return scanDescr;
	}// end getEnvironmentDescription()

	@Override
	protected String getDescr() {
		
		String scanName = scanNameField.getText().trim();

		if (scanName.length() == 0) {
			logger.debug("No scan name entered.  Save cancelled.");
			throwErrorDialog("Incomplete Description", "Please specify a scan name.");
			return "";
		}

		// Comments and file prefix 
		String comments = commentsTextArea.getText();
		String prefix = prefixField.getText();
		
		//Scan range
		String params = getParamDescr();
		// A null range description cancels the save; this method shows no dialog for it.
		if(params == null) {
			return "";
		}
		
		// Create list of device ranges and check for invalid inputs.
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<Double> firstList = new ArrayList<Double>();
		ArrayList<Double> secondList = new ArrayList<Double>();
		boolean filterFlag = false;
		
		try {
			// A fixed entry counts if either field has text. Both fields are then parsed, so one
			// blank field fails the whole save with the range error dialog.
			for (int i=0; i < scanEntries.size(); i++) {
				// Take each scan entry that has a value entered
				if(scanEntries.get(i).getFirstField().getText().trim().length() != 0 || scanEntries.get(i).getSecondField().getText().trim().length() != 0) {
					nameList.add(scanEntries.get(i).getNameLabel().getText());
					firstList.add(Double.valueOf(scanEntries.get(i).getFirstField().getText().trim()));
					secondList.add(Double.valueOf(scanEntries.get(i).getSecondField().getText().trim()));
				}
			}

			ArrayList<String> filtered = new ArrayList<String>();
			filtered.add("A1");
			filtered.add("A2");
			filtered.add("A3");
			filtered.add("A4");
			filtered.add("A5");
			filtered.add("A6");

			// Additional devices are always included, so a blank value field fails the save.
			for (int i = 0; i < scanEntries_add.size(); i++) {
				// A1 to A6 are only flagged here. The error is raised later, and only if Q and E
				// are given.
				if (filtered.contains(scanEntries_add.get(i).getComboBox().getSelectedItem().toString())) {
					filterFlag = true;
				}
				nameList.add(scanEntries_add.get(i).getComboBox().getSelectedItem().toString());
				firstList.add(Double.valueOf(scanEntries_add.get(i).getFirstField().getText().trim()));
				// Mode 0 repeats the first value as the second, with tag " s": value 10 gives
				// "=10.0 10.0 s". Any other mode uses 0.0 as the second value; mode 1 tags it "
				// i", and other modes have no tag.
				if (mode == 0) {
					secondList.add(Double.valueOf(scanEntries_add.get(i).getFirstField().getText().trim()));					
				}
				else {
					secondList.add(new Double(0.0));	
				}
			}
		}
		catch (NumberFormatException nfe) {
			logger.debug("Invalid number in device ranges.  Save cancelled: ");
			logger.debug(nfe.getMessage());
			throwErrorDialog("Input Error","Please specify valid numbers for device ranges.");
			return "";
		}

		//-------------Build description
		String scanDescr = "Scan:SubID=" + exptID + ":JType=ENV";

		//range
		scanDescr = scanDescr.concat(params);

		//filename
		if (prefix.length() > 0) {
			scanDescr = scanDescr.concat(":Filename=" + prefix);
		}	

		String tag = "";
		if (mode == 0) {
			tag = " s";
		}
		else if (mode == 1) {
			tag = " i";
		}
		
		// Add device ranges.
		for (int i=0; i < nameList.size(); i++) {
			// There is one :Range entry per name, fixed entries first, then additional devices.
			scanDescr = scanDescr.concat(":Range="+nameList.get(i)+"="+firstList.get(i)+" "+secondList.get(i)+tag);
			logger.debug(nameList.get(i) + " " + firstList.get(i) + " " + secondList.get(i) + tag);
		}

		//=======================================
		//  SAVE ENVIRONMENT PARAMETERS
		//=======================================
		String envProperties = getEnvironmentDescription();
		// getEnvironmentDescription returns "" only after showing its own error dialog.
		if(envProperties.equals("")) { // an error in the environment properties was reported
			return "";
		}
		// "noTolerance" adds nothing, not even the hold times.
		if(!envProperties.equals("noTolerance")) { // if we have some of the environment controller alive
			scanDescr = scanDescr.concat(envProperties);
		}
		
		//Get Q and E
		String bragg = getBraggDescr();
		// When the Q and E description is null, filterFlag is never checked, so A1 to A6 are then
		// allowed.
		if(bragg != null) {
			if(filterFlag)
			{
				throwErrorDialog("Over-defined scan", 
				"A1 to A6 cannot be selected as additional devices when Q and E are defined.\nPlease resolve the problem and try again.");
				return "";

			}
			scanDescr = scanDescr.concat(bragg);
		} else {
			logger.debug("Empty Q and E info");
		}
		
		// Get comments
		if(comments.length() != 0) { 
			scanDescr = scanDescr.concat(":Comment="+getComments(comments));
		}

		// Every failure path returns "", so "" means the save was cancelled.
		return scanDescr;
	}

	@Override
	public void keyTyped(KeyEvent ke) {
	}

	@Override
	public void keyPressed(KeyEvent ke) {	
	}

}// end EnvScanPanel
