/*
 * Lets the user list, add, update and remove sample-environment devices, with a properties card
 * for each device type, and turns each change into text commands for the send manager. Installed
 * devices come from the controller's device list and are rebuilt into per-type vectors and list
 * labels on every device-list event. Available devices arrive per type through actionPerformed and
 * fill per-type vectors. Choosing a type copies one of those vectors into the controller combo,
 * and choosing a controller fills the matching card and sets the buttons. The add and update
 * handlers validate with isErrorMessage, adjust the tilt-axis limits with updateTiltDevices, and
 * only then queue device commands; listBoxFlag ties a list-box click to the type listener that
 * follows it.
 */
package ice.gui.tas.bt7.config;

import ice.Controller;
import ice.communication.SendQueueManager;
import ice.data.AvailableMagnetDevice;
import ice.data.AvailableMiscDevice;
import ice.data.AvailablePressureDevice;
import ice.data.AvailableTempDevice;
import ice.data.Device;
import ice.data.InstalledDevice;
import ice.data.InstalledMagnetDevice;
import ice.data.InstalledMiscDevice;
import ice.data.InstalledPressureDevice;
import ice.data.InstalledTempDevice;
import ice.event.AvailableDeviceEvent;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.communication.AvailableDeviceListListener;
import ice.gui.core.config.BaseConfigPanel;
import ice.util.I18N;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Panel for configuring the sample environment of the
 * triple axis spectrometer.
 * This panel allows the user to list, add, and remove
 * sample environment devices.  Each of these devices has
 * specific properties that can be set in the properties panel.
 * <p>
 * The available sample environment devices and properties 
 * depend on the devices available to ICE on this particular system.
 */
public class SampleEnvironmentPanel extends BaseConfigPanel 
			implements DeviceListListener, 
			AvailableDeviceListListener {
	
	/**
	 * Controller reference taken once; it supplies the send manager, the tilt-axis devices, the
	 * installed device list and the listener list this panel joins.
	 */
	private Controller controller = Controller.getReference();
	
    protected static Logger logger = 
        Logger.getLogger("WidgetLogger.SampleEnvironmentConfigLogger");

 //============================Static strings ====================================
    protected final static String EMPTY = "";
    /**
     * These four constants are the type combo items, the CardLayout card names and the type prefix
     * of list labels. The listeners compare the selected item with them using ==, so the combo
     * must hold these very String objects.
     */
    protected final static String TEMPERATURE = "Temp";
    protected final static String MAGNET = "MagField";
    protected final static String PRESSURE = "Pressure";
    protected final static String OTHER = "Other";
    
//============================ Gui swing components definitions ===========================
	protected JList listBox;     
	/**
	 * Uses a CardLayout whose cards are named by the type constants; the listeners switch cards by
	 * calling show with a type string.
	 */
	protected JPanel propertiesPanel;

	/**
	 * Holds the empty string and the four type constants, in the order set in the constructor.
	 */
	protected JComboBox controllerTypeBox;
    /**
     * Shows Device objects from controllerBoxItems; enabled only once a type other than empty or
     * pressure is chosen.
     */
    protected JComboBox controllerBox;
    /**
     * Editable only for the OTHER type, where the user types the alias; for temperature, magnet
     * and pressure, setAliasField fills it with the type name.
     */
    protected JTextField aliasField;
    
	protected JButton addButton;
	protected JButton updateButton;
	protected JButton removeButton;
	
	/**
	 * Labels are "TYPE (REALNAME)" for temperature, magnet and pressure devices and "alias
	 * (REALNAME)" for misc devices. The list listener parses them back by splitting at the "(".
	 */
	protected Vector<String> listBoxItems;
	protected Vector<String> controllerTypeBoxItems;
	/**
	 * Backing vector of controllerBox, edited in place. The type listener refills it from one of
	 * the available-device vectors.
	 */
	protected Vector<Device> controllerBoxItems;
	
	/**
	 * Each available vector starts with a blank placeholder device at index 0, put there by the
	 * receive methods, followed by the devices reported for that type.
	 */
	protected Vector<AvailableTempDevice> availableTempDevices;
	protected Vector<AvailableMagnetDevice> availableMagnetDevices;
	protected Vector<AvailablePressureDevice> availablePressureDevices;
	protected Vector<AvailableMiscDevice> availableOtherDevices;
	
	/**
	 * Filled only by setInstalledDevices; for temperature and magnet, only element 0 is ever read.
	 */
	protected Vector<InstalledTempDevice> installedTempDevices;
	protected Vector<InstalledMagnetDevice> installedMagnetDevices;
	protected Vector<InstalledPressureDevice> installedPressureDevices;
	protected Vector<InstalledMiscDevice> installedOtherDevices;

	/**
	 * Queue that every device command from this panel is added to; messages are plain strings such
	 * as "device add env ...".
	 */
	protected SendQueueManager sendManager;
	
	
	protected TemperaturePropertiesPanel tempProperties;
	protected MagnetPropertiesPanel magnetProperties;
	protected PressurePropertiesPanel pressureProperties;
	protected OtherPropertiesPanel otherProperties;
	
	/**
	 * Tilt-axis devices looked up by name; when either is null, updateTiltDevices leaves the axis
	 * limits alone and returns true.
	 */
	protected InstalledDevice sampleLowerTilt;
	protected InstalledDevice sampleUpperTilt;
	
	/**
	 * Set by the list listener just before it changes the type combo. It tells the type listener
	 * to select the controller named in the clicked label instead of index 0, and is cleared once
	 * used.
	 */
	protected boolean listBoxFlag;
	/**
	 * Alias typed for the last misc device added; used as the label prefix for a misc device whose
	 * alias is still null.
	 */
	protected String aliasBug;
//=========================Constructor and build ================================
//=================================================================================
	public SampleEnvironmentPanel(
		ExpConfigWindow realParent) {
		
		super(realParent);
	
		// The send manager and both tilt axes are fetched before any handler can run, because the
		// button handlers use them directly.
		sendManager = controller.getSendManager();
		sampleLowerTilt = controller.getFirstDevice("SmplLTilt");
		sampleUpperTilt = controller.getFirstDevice("SmplUTilt");
		
		// All vectors must exist before setInstalledDevices runs below, because that method clears
		// and fills them.
		installedMagnetDevices = new Vector<InstalledMagnetDevice>();
		installedOtherDevices = new Vector<InstalledMiscDevice>();
		installedPressureDevices = new Vector<InstalledPressureDevice>();
		installedTempDevices = new Vector<InstalledTempDevice>();

		listBoxItems = new Vector<String>();		
		availableTempDevices = new Vector<AvailableTempDevice>();
		availableMagnetDevices = new Vector<AvailableMagnetDevice>();
		availablePressureDevices = new Vector<AvailablePressureDevice>();
		availableOtherDevices = new Vector<AvailableMiscDevice>();
		
		controllerTypeBoxItems = new Vector<String>();
		controllerBoxItems = new Vector<Device>();
	
		// The list, combos and vectors are shared by reference, so later in-place vector edits
		// change what these components read.
		listBox = new JList(listBoxItems);
		
		controllerTypeBox = new JComboBox(controllerTypeBoxItems);
		controllerBox = new JComboBox(controllerBoxItems);

		aliasField = new JTextField(20);
           
        tempProperties = new TemperaturePropertiesPanel();
        magnetProperties = new MagnetPropertiesPanel();
        pressureProperties = new PressurePropertiesPanel();
        otherProperties = new OtherPropertiesPanel();
        propertiesPanel = new JPanel(new CardLayout());
        
		addButton = new JButton(I18N.getString("sampleEnvironment.addDevice"));
		updateButton = new JButton(I18N.getString("sampleEnvironment.updateDevice"));
		removeButton = new JButton(I18N.getString("sampleEnvironment.removeDevice"));

		setName(I18N.getString("sampleEnvironment.sampleEnvironment"));

		listBoxFlag = false;
		aliasBug = "";
		// The installed list is loaded before the panel registers as a device listener; after
		// that, deviceListUpdated rebuilds it on each change.
		Collection<InstalledDevice> devicesOnSystem = controller.getDeviceList();
		setInstalledDevices(devicesOnSystem);
		controller.getDeviceListeners().add(this);
		
		// The empty string literal is the same interned object as EMPTY, so the == checks on an
		// empty selection match it.
		controllerTypeBoxItems.add("");
		controllerTypeBoxItems.add(TEMPERATURE);
		controllerTypeBoxItems.add(MAGNET);
		controllerTypeBoxItems.add(PRESSURE);
		controllerTypeBoxItems.add(OTHER);
		
		// Blank placeholder so the controller combo has an entry before any available-device list
		// arrives.
		controllerBoxItems.add(new AvailableMiscDevice("",""));
		
		listBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		listBox.setFixedCellHeight(10);
		
		
		// The controller combo and alias field stay disabled until the type listener enables them
		// for a chosen type.
		controllerBox.setEnabled(false);
		aliasField.setEnabled(false);

		
		propertiesPanel.setBorder(BorderFactory.createTitledBorder("Properties"));
		// OTHER is added first, so CardLayout shows this blank card at start and whenever no real
		// type applies.
		propertiesPanel.add(otherProperties, OTHER);
		propertiesPanel.add(tempProperties, TEMPERATURE);
		propertiesPanel.add(magnetProperties, MAGNET);
		propertiesPanel.add(pressureProperties, PRESSURE);	
		
		// All three buttons start disabled; only the item and list listeners enable them,
		// according to whether the chosen controller is installed.
		addButton.setEnabled(false);
		updateButton.setEnabled(false);
		removeButton.setEnabled(false);
		
		// Listeners are attached before reload, so reload's selection of the empty type goes
		// through ControllerTypeItemListener and sets up the starting state.
		controllerBox.addItemListener(new ControllerItemListener());
		controllerTypeBox.addItemListener(new ControllerTypeItemListener());
		listBox.addListSelectionListener(new ListBoxSelectionListener());
		addButton.addActionListener(new AddDeviceActionListener());
		updateButton.addActionListener(new UpdateDeviceActionListener());
		removeButton.addActionListener(new RemoveDeviceActionListener());
		
		buildGUI();
		reload();
	}


	/**
	 * Lays the panel out in one GridBagLayout column: intro at row 0, label at row 1, then the
	 * list, controller row, properties card and buttons at rows 2 to 5. One constraints object is
	 * reused, so each value stays in force until it is changed.
	 */
	public void buildGUI() {
		setLayout(new GridBagLayout());
		JLabel introLabel = new JLabel(I18N.getString("sampleEnvironment.Introduction"));
		JLabel devicesSystemLabel = new JLabel(I18N.getString("sampleEnvironment.deviceSystemLabel"));
		GridBagConstraints constraints = new GridBagConstraints();
		
		JScrollPane paneListBox = new JScrollPane(
				listBox, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The minimum height of 70 keeps a few list rows visible when the layout shrinks the
		// scroll pane.
		paneListBox.setMinimumSize(new Dimension(0, 70));
		
		/*  intro */
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.gridwidth = 2;
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.gridx=0;
		constraints.gridy=0;
		add(introLabel, constraints);
			
		/** device system label */
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, 5, 0, 5);
		constraints.gridx=0;
		constraints.gridy=1;
		add(devicesSystemLabel, constraints);
		
		/** listBox */
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 3;
		constraints.gridx=0;
	    // gridy is still 1 from the label row, so this moves to row 2; each later gridy++ moves
	    // one row down.
	    constraints.gridy++;
		add(paneListBox, constraints);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy++;
		// gridwidth is still 3 from the list row, so the controller panel spans the same width.
		add(createControllerPanel(), constraints);
		
		/**  properties panel */
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy++;
		constraints.gridx = 0;
		add(propertiesPanel, constraints);
		
		/** buttons panel */
		constraints.gridy++;
		add(createButtonsPanel(), constraints);
	}
	/**
	 * Builds a 2-by-3 grid: the three labels in the top row sit directly above the type combo,
	 * controller combo and alias field.
	 */
	protected JPanel createControllerPanel() {
		JLabel controllerTypeLabel = new JLabel(I18N.getString("sampleEnvironment.controllerType"));
		JLabel controllerLabel = new JLabel(I18N.getString("sampleEnvironment.controller"));
		JLabel aliasLabel = createLabel(I18N.getString("sampleEnvironment.alias"), true);
		JPanel controllerPanel = new JPanel(new GridLayout(2, 3, 20, 0));
		
		controllerPanel.add(controllerTypeLabel);
		controllerPanel.add(controllerLabel);
		controllerPanel.add(aliasLabel);
		controllerPanel.add(controllerTypeBox);
		controllerPanel.add(controllerBox);
		controllerPanel.add(aliasField);
	
		return controllerPanel;	
	}
	
	/**
	 * The three buttons are placed left to right in a left-aligned row.
	 */
	protected JPanel createButtonsPanel() {
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		buttonsPanel.add(addButton);
		buttonsPanel.add(updateButton);
		buttonsPanel.add(removeButton);
		return buttonsPanel;
	}
	
	/**
	 * Rebuilds the installed vectors and list labels from scratch, keeping only devices whose type
	 * is environment. The concrete class picks the vector; for example, a temperature device with
	 * real name "abc" becomes "Temp (ABC)". Labels follow the collection's iteration order.
	 */
	protected void setInstalledDevices(Collection<InstalledDevice> devices) {
		installedTempDevices.clear();
		installedMagnetDevices.clear();
		installedPressureDevices.clear();
		installedOtherDevices.clear();

		// listBoxItems is the vector behind listBox, so clearing and refilling it fires no list
		// events; setListData at the end refreshes listBox.
		listBoxItems.clear();
		
		Collection<InstalledDevice> deviceList = devices;
		Iterator<InstalledDevice> iterator = deviceList.iterator();
		while( iterator.hasNext() ) {
			InstalledDevice device = iterator.next();
			// Non-environment devices in the controller list, such as the tilt axes, are skipped
			// entirely.
			if (device.getType() == InstalledDevice.Type.environment) {
				if (device instanceof InstalledTempDevice) {
					String addToList = TEMPERATURE + " (" + device.getRealName().toUpperCase() + ")";
					installedTempDevices.add((InstalledTempDevice) device);
					listBoxItems.add(addToList);
				}
				else if(device instanceof InstalledMagnetDevice) {
					String addToList = MAGNET + " (" + device.getRealName().toUpperCase() + ")";
					installedMagnetDevices.add((InstalledMagnetDevice) device);
					listBoxItems.add(addToList);
				}
				else if(device instanceof InstalledPressureDevice) {
					String addToList = PRESSURE + " (" + device.getRealName().toUpperCase() + ")";
					installedPressureDevices.add((InstalledPressureDevice) device);
					listBoxItems.add(addToList);
				}
				else if (device instanceof InstalledMiscDevice) {
					installedOtherDevices.add((InstalledMiscDevice) device);
					// With a null alias, the stored aliasBug text is used instead; when aliasBug
					// is still empty, the label starts with a blank before the "(".
					if (device.getAlias() == null){
						String addToList = aliasBug + " (" + device.getRealName().toUpperCase() + ")";
						listBoxItems.add(addToList);
					}
					else {
						String addToList = device.getAlias() + " (" + device.getRealName().toUpperCase() + ")";
						listBoxItems.add(addToList);
					}
				}
			} // end if (device.getType() == InstalledDevice.Type.environment)
		}// end while( iterator.hasNext() ) {
		listBox.setListData(listBoxItems);
	}

	/**
	 * Makes the alias field follow the chosen type. For temperature, magnet and pressure it shows
	 * the type name and is read-only; for OTHER it is cleared and editable; for empty it is
	 * cleared and disabled. With no selection, no branch matches and the field is left as it is.
	 */
	public void setAliasField() {
		if ( controllerTypeBox.getSelectedItem() == EMPTY ) {
			aliasField.setText("");
			aliasField.setEnabled(false);
		}
		else if ( controllerTypeBox.getSelectedItem() == TEMPERATURE){
			aliasField.setText(TEMPERATURE);
			aliasField.setEnabled(false);
		}
		else if ( controllerTypeBox.getSelectedItem() == MAGNET){
			aliasField.setText(MAGNET);
			aliasField.setEnabled(false);
		}
		else if ( controllerTypeBox.getSelectedItem() == PRESSURE){
			aliasField.setText(PRESSURE);
			aliasField.setEnabled(false);
		}
		else if ( controllerTypeBox.getSelectedItem() == OTHER){
			aliasField.setText("");
			aliasField.setEnabled(true);
		}
	}
	
	/**
	 * Fills the temperature card. When isInstalled is true, it reads the first installed
	 * temperature device and ignores selectedController, so that vector must not be empty.
	 * Otherwise it uses the first available device whose lower-cased name equals
	 * selectedController. With no match, the fields are blank, no unit is chosen and the channel
	 * lists are empty.
	 */
	public void setTempProperties(String selectedController, boolean isInstalled) {
		String upperTilt = EMPTY;
		String lowerTilt = EMPTY;
		String units = EMPTY;
		int sampleChannel = 0;
		int controlChannel = 0;
		int numChannels = 0;
		Character letter = 'A';
		
		if (isInstalled) {
			upperTilt = Double.toString(installedTempDevices.get(0).getMaxUpperTilt());
			lowerTilt = Double.toString(installedTempDevices.get(0).getMaxLowerTilt());
			units = installedTempDevices.get(0).getUnits().toLowerCase();
			sampleChannel = installedTempDevices.get(0).getSampleChannel();
			controlChannel = installedTempDevices.get(0).getControlChannel();
			numChannels = installedTempDevices.get(0).getNumChannels();
		}
		else if (!isInstalled) {
			for( int x = 0 ; x < availableTempDevices.size();x++) {
				if (selectedController.equals(availableTempDevices.get(x).getName().toLowerCase())) {
					upperTilt = Double.toString(availableTempDevices.get(x).getMaxUpperTilt());
					lowerTilt = Double.toString(availableTempDevices.get(x).getMaxLowerTilt());
					units = availableTempDevices.get(x).getUnits().toLowerCase();
					sampleChannel = availableTempDevices.get(x).getSampleChannel();
					controlChannel = availableTempDevices.get(x).getControlChannel();
					numChannels = availableTempDevices.get(x).getNumChannels();
					break;								
				}
			}	
		}
		tempProperties.maxUpperTiltField.setText(upperTilt);
		tempProperties.maxLowerTiltField.setText(lowerTilt);
		tempProperties.celsiusRadioButton.setEnabled(false);
		tempProperties.celsiusRadioButton.setSelected(false);
		tempProperties.kelvinRadioButton.setEnabled(false);
		tempProperties.kelvinRadioButton.setSelected(false);
		
		// Units are compared in lower case; any value other than kelvin or celsius leaves both
		// buttons disabled and unselected, so the user cannot pick a unit here.
		if (units.equals("kelvin")) {
			tempProperties.kelvinRadioButton.setEnabled(true);
			tempProperties.kelvinRadioButton.setSelected(true);
		}
		else if (units.equals("celsius")) {
			tempProperties.celsiusRadioButton.setEnabled(true);
			tempProperties.celsiusRadioButton.setSelected(true);;
		}
		
		// Channels are named by letters starting at A; for example, numChannels 3 gives A, B, C,
		// and sampleChannel 1 then selects B.
		letter = 'A';
		tempProperties.numChannelList.clear();
		for(int x = 0 ; x < numChannels ; x++) {
			tempProperties.numChannelList.add(letter);
			letter = (char) (letter + 1);
		}
		tempProperties.sampleChannelBox.setSelectedIndex(sampleChannel);
		tempProperties.controlChannelBox.setSelectedIndex(controlChannel);
		// Both channel combos read the shared numChannelList, which was refilled in place without
		// model events, so they are asked to refresh here.
		tempProperties.sampleChannelBox.updateUI();
		tempProperties.controlChannelBox.updateUI();
	}

	/**
	 * Fills the magnet card from the first installed magnet device or from the first available
	 * device whose lower-cased name equals selectedController. Without a match, the tilt fields
	 * are blank, no unit is selected and persistence mode keeps its default of true.
	 */
	public void setMagnetProperties(String selectedController, boolean isInstalled) {
		String upperTilt = EMPTY;
		String lowerTilt = EMPTY;
		String units = EMPTY;
		boolean persistenceMode = true;
		
		if (isInstalled) {
			upperTilt = Double.toString(installedMagnetDevices.get(0).getMaxUpperTilt());
			lowerTilt = Double.toString(installedMagnetDevices.get(0).getMaxLowerTilt());
			units = installedMagnetDevices.get(0).getUnits().toLowerCase();
			persistenceMode = installedMagnetDevices.get(0).isPersistenceMode();		
		}
		else if (!isInstalled) {
			for( int x = 0 ; x < availableMagnetDevices.size();x++) {
				if (selectedController.equals(availableMagnetDevices.get(x).getName().toLowerCase())) {
					upperTilt = Double.toString(availableMagnetDevices.get(x).getMaxUpperTilt());
					lowerTilt = Double.toString(availableMagnetDevices.get(x).getMaxLowerTilt());
					units = availableMagnetDevices.get(x).getUnits().toLowerCase();
					persistenceMode = availableMagnetDevices.get(x).isPersistenceMode();
					break;								
				}
			}
		}

		magnetProperties.maxUpperTiltField.setText(upperTilt);
		magnetProperties.maxLowerTiltField.setText(lowerTilt);
		magnetProperties.teslaRadioButton.setSelected(false);
		magnetProperties.gaussRadioButton.setSelected(false);
		magnetProperties.kiloGaussRadioButton.setSelected(false);
		magnetProperties.teslaRadioButton.setEnabled(false);
		magnetProperties.gaussRadioButton.setEnabled(false);
		magnetProperties.kiloGaussRadioButton.setEnabled(false);
		
		// Only tesla, gauss or kilogauss enables and selects a unit button; any other units string
		// leaves all three disabled.
		if (units.equals("tesla")) {
			magnetProperties.teslaRadioButton.setEnabled(true);
			magnetProperties.teslaRadioButton.setSelected(true);
		}
		else if (units.equals("gauss")) {
			magnetProperties.gaussRadioButton.setEnabled(true);
			magnetProperties.gaussRadioButton.setSelected(true);
		}	
		else if (units.equals("kilogauss")) {
			magnetProperties.kiloGaussRadioButton.setEnabled(true);
			magnetProperties.kiloGaussRadioButton.setSelected(true);
		}
		magnetProperties.persistenceRadioButton.setSelected(false);
		magnetProperties.nonPersistenceRadioButton.setSelected(false);
		magnetProperties.persistenceRadioButton.setSelected(false);
		magnetProperties.nonPersistenceRadioButton.setSelected(false);
		magnetProperties.persistenceRadioButton.setEnabled(false);
		magnetProperties.nonPersistenceRadioButton.setEnabled(false);
		magnetProperties.persistenceRadioButton.setEnabled(false);
		magnetProperties.nonPersistenceRadioButton.setEnabled(false);
		// Both mode buttons end up enabled; the flag only decides which of them is selected.
		if(persistenceMode) {
			magnetProperties.persistenceRadioButton.setEnabled(true);
			magnetProperties.persistenceRadioButton.setSelected(true);
			magnetProperties.nonPersistenceRadioButton.setEnabled(true);
		}
		else if(!persistenceMode) {
			magnetProperties.persistenceRadioButton.setEnabled(true);
			magnetProperties.nonPersistenceRadioButton.setEnabled(true);
			magnetProperties.nonPersistenceRadioButton.setSelected(true);
		}	
	}
	

	/**
	 * Checks the fields of the chosen type before add or update; on the first problem it shows a
	 * dialog, logs it and returns true. Temperature and magnet need both tilt fields non-blank and
	 * parseable as a double: " 5.0 " passes, "abc" fails. Pressure and the empty type always pass,
	 * and OTHER needs a non-blank alias.
	 */
	public boolean isErrorMessage() {
		
		String controllerTypeItem = (String)controllerTypeBox.getSelectedItem();
		if(controllerTypeItem == TEMPERATURE) {
			try {
				int length = tempProperties.maxUpperTiltField.getText().trim().length();
				if (length == 0) {
					JOptionPane.showMessageDialog(realParent, I18N.getString("sampleEnvironment.upperTiltWarning"));
					logger.error("Invalid input for upper tilt field");
					return true;
				}
				else {
					// The parsed value is discarded; the call only makes a bad number throw into
					// the catch below.
					Double.valueOf(tempProperties.maxUpperTiltField.getText().trim());
				}
			}
			catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(realParent, I18N.getString("sampleEnvironment.upperTiltWarning"));
				logger.error("Invalid input for upper tilt field");
				return true;
			}
			try {
				int length = tempProperties.maxLowerTiltField.getText().trim().length();
				if (length == 0) {
					JOptionPane.showMessageDialog(realParent, I18N.getString("sampleEnvironment.lowerTiltWarning"));
					logger.error("Invalid input for lower tilt field");
					return true;
				}
				else {
					Double.valueOf(tempProperties.maxLowerTiltField.getText().trim());
				}
			}
			catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(realParent, I18N.getString("sampleEnvironment.lowerTiltWarning"));
				logger.error("Invalid input for lower tilt field");
				return true;
			}
		}
		else if (controllerTypeItem == MAGNET) {
			try {
				int length = magnetProperties.maxUpperTiltField.getText().trim().length();
				if (length == 0) {
					JOptionPane.showMessageDialog(realParent, I18N.getString("sampleEnvironment.upperTiltWarning"));
					logger.error("Invalid input for upper tilt field");
					return true;
				}
				else {
					Double.valueOf(magnetProperties.maxUpperTiltField.getText().trim());
				}
			}
			catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(realParent, I18N.getString("sampleEnvironment.upperTiltWarning"));
				logger.error("Invalid input for upper tilt field");
				return true;
			}
			try {
				int length = magnetProperties.maxLowerTiltField.getText().trim().length();
				if (length == 0) {
					JOptionPane.showMessageDialog(realParent, I18N.getString("sampleEnvironment.lowerTiltWarning"));
					logger.error("Invalid input for lower tilt field");
					return true;
				}
				else {
					Double.valueOf(magnetProperties.maxLowerTiltField.getText().trim());
				}
			}
			catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(realParent, I18N.getString("sampleEnvironment.lowerTiltWarning"));
				logger.error("Invalid input for lower tilt field");
				return true;
			}
		}
		else if ( controllerTypeItem == PRESSURE) {
		}
		else if ( controllerTypeItem == OTHER) {
			int length = aliasField.getText().trim().length();
			if (length == 0) {
				JOptionPane.showMessageDialog(realParent, I18N.getString("sampleEnvironment.aliasTiltWarning"));
				logger.error("Invalid input for alias field");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Selects the controller-combo entry whose upper-cased name equals the argument, which callers
	 * pass upper-cased from a list label. If several entries match, the last one stays selected;
	 * with no match, the selection is unchanged. A changed selection fires ControllerItemListener.
	 */
	public void setController(String controller) {
        String deviceName;
        int counter = 0;
		Iterator<Device> iterator = controllerBoxItems.iterator();
		while( iterator.hasNext() ) {
			Device device = iterator.next();
			deviceName = device.getName().toUpperCase();
			if (deviceName.equals(controller)) {
				controllerBox.setSelectedIndex(counter);
			}
			counter++;
		}
	}
		
	/**
	 * For temperature or magnet, reads both tilt fields and queues limit changes for the two tilt
	 * axes. It returns false when a tilt value lies below that axis's current lower limit, and the
	 * caller then shows the incompatible-limits dialog. Commands already queued above that check
	 * stay queued. Other types, or a missing tilt axis, just return true.
	 */
	public boolean updateTiltDevices(String controllerType) {
				
		Double newLowerTiltField = 0.0;
		Double newUpperTiltField = 0.0;
		boolean deviceFlag  = false;
		
		if (controllerType == TEMPERATURE) {
			// Runs only after isErrorMessage has passed, so both fields parse here.
			newLowerTiltField = Double.valueOf(tempProperties.maxLowerTiltField.getText());
			newUpperTiltField = Double.valueOf(tempProperties.maxUpperTiltField.getText());
			deviceFlag = true;
		}
		else if (controllerType == MAGNET) {
			newLowerTiltField = Double.valueOf(magnetProperties.maxLowerTiltField.getText());
			newUpperTiltField = Double.valueOf(magnetProperties.maxUpperTiltField.getText());
			deviceFlag = true;
		}
		if (deviceFlag && 
				(sampleLowerTilt != null) && 
				(sampleUpperTilt != null)) {
			
			double oldLowerTiltLowerLimit = sampleLowerTilt.getLowerLimit();
			double oldLowerTiltUpperLimit = sampleLowerTilt.getUpperLimit();
			double oldUpperTiltLowerLimit = sampleUpperTilt.getLowerLimit();
			double oldUpperTiltUpperLimit = sampleUpperTilt.getUpperLimit();
			
			// Each tilt value v stands for the symmetric window -v..v, checked against the axis's
			// current lower..upper limits. With limits -10..10 and v = 5, both -5 >= -10 and 5 <=
			// 10 hold, so "device setlowerlimit SmplLTilt -5.0" and "device setupperlimit
			// SmplLTilt 5.0" are queued. If -v..v already covers the limits, as with v = 15
			// against -10..10, nothing is sent for this axis.
			if((-newLowerTiltField >= oldLowerTiltLowerLimit) &&
			   (newLowerTiltField <= oldLowerTiltUpperLimit)) {
					
				String messageNeg = "device setlowerlimit " + sampleLowerTilt.getRealName() + " " + (-newLowerTiltField);
				String messagePos = "device setupperlimit " + sampleLowerTilt.getRealName() + " " + newLowerTiltField;
				sendManager.addMessage(messageNeg);
				sendManager.addMessage(messagePos);
			}
			else if(-newLowerTiltField <= oldLowerTiltLowerLimit &&
					newLowerTiltField >= oldLowerTiltUpperLimit) {
			}
			else if(-newLowerTiltField <= oldLowerTiltLowerLimit &&
					newLowerTiltField <= oldLowerTiltUpperLimit &&
					newLowerTiltField >= oldLowerTiltLowerLimit){
				// Case where -v is already at or below the lower limit but v lies inside the
				// limits, so only the upper limit is sent. For limits -3..10 and v = 5: -5 <= -3,
				// 5 <= 10 and 5 >= -3, so "device setupperlimit SmplLTilt 5.0" is queued.
				String messagePos = "device setupperlimit " + sampleLowerTilt.getRealName() + " " + newLowerTiltField;
				sendManager.addMessage(messagePos);	
			}
			else if(-newLowerTiltField  >= oldLowerTiltLowerLimit &&
					newLowerTiltField >= oldLowerTiltUpperLimit &&
					-newLowerTiltField <= oldLowerTiltUpperLimit){
				// Mirror case: -v lies inside the limits and v is at or above the upper limit, so
				// only the lower limit is sent. For limits -10..3 and v = 5: -5 >= -10, 5 >= 3 and
				// -5 <= 3, so "setlowerlimit ... -5.0" is queued.
				String messageNeg = "device setlowerlimit " + sampleLowerTilt.getRealName() + " " + (-newLowerTiltField);
				sendManager.addMessage(messageNeg);
			}

			// Same four cases for the upper tilt axis, using SmplUTilt and the upper tilt
			// field.
			if((-newUpperTiltField >= oldUpperTiltLowerLimit) &&
			   (newUpperTiltField <= oldUpperTiltUpperLimit)) {
					
				String messageNeg = "device setlowerlimit " + sampleUpperTilt.getRealName() + " " + (-newUpperTiltField);
				String messagePos = "device setupperlimit " + sampleUpperTilt.getRealName() + " " + newUpperTiltField;
				sendManager.addMessage(messageNeg);
				sendManager.addMessage(messagePos);
			}
			else if (-newUpperTiltField <= oldUpperTiltLowerLimit &&
					 newUpperTiltField >= oldUpperTiltUpperLimit) {
			}
			else if(-newUpperTiltField <= oldUpperTiltLowerLimit &&
					newUpperTiltField <= oldUpperTiltUpperLimit &&
					newUpperTiltField >= oldUpperTiltLowerLimit){
				String messagePos = "device setupperlimit " + sampleUpperTilt.getRealName() + " " + newUpperTiltField;
				sendManager.addMessage(messagePos);	
			}
			else if(-newUpperTiltField  >= oldUpperTiltLowerLimit &&
					newUpperTiltField >= oldUpperTiltUpperLimit &&
					-newUpperTiltField <= oldUpperTiltUpperLimit) {
				String messageNeg = "device setlowerlimit " + sampleUpperTilt.getRealName() + " " + (-newUpperTiltField);
				sendManager.addMessage(messageNeg);
			}
			
			// For limits 2..10 and v = 1, none of the four cases match, so nothing is sent for
			// that axis and false is returned.
			if ((newLowerTiltField < oldLowerTiltLowerLimit) ||
			    (newUpperTiltField < oldUpperTiltLowerLimit)) {
				return false;
			}
		} // end 	if (deviceFlag && sampleLowerTilt != null && sampleUpperTilt != null) {
		// Also reached for pressure, OTHER and the empty type, because deviceFlag stays false for
		// them.
		return true;
	}
	
	/**
	 * Called for each change of the controller's device list; it rebuilds the installed vectors
	 * and list labels from the new list.
	 */
	public void deviceListUpdated(DeviceListEvent dle) {
		setInstalledDevices(dle.getNewList());
	}
	
	
	/**
	 * Sends each available-device list to the receive method for its type; the raw List is passed
	 * on unchecked, so its elements must match that type.
	 */
	public void actionPerformed(AvailableDeviceEvent availableDeviceEvent) {
		AvailableDeviceEvent.Type theType = availableDeviceEvent.getTheType();
        List theList = availableDeviceEvent.getDeviceList();
		
		switch(theType) {
        case MAGNET:
        	receiveAvailableMagnetDevices(theList);
        	break;
        case OTHER:
        	receiveAvailableOtherDevices(theList);
        	break;
        case PRESSURE:
        	receiveAvailablePressureDevices(theList);
        	break;
        case TEMP:
        	receiveAvailableTempDevices(theList);
        	break;
        }
	}
	
	/**
	 * Replaces the available magnet devices with a blank placeholder at index 0 followed by the
	 * received list. controllerBoxItems is emptied in place without model events, and the type
	 * listener refills it when a type is next chosen.
	 */
	public void receiveAvailableMagnetDevices(List<AvailableMagnetDevice> devices) {
		logger.debug("Receiving list of available magnet devices.");
		AvailableMagnetDevice emptyDevice = new AvailableMagnetDevice("","", 0.0, 0.0,true);
		
		availableMagnetDevices.clear();
		controllerBoxItems.clear();
		availableMagnetDevices.add(emptyDevice);
		availableMagnetDevices.addAll(devices);
	}
	
	
	/**
	 * Same reset for misc devices, with a blank placeholder first.
	 */
	public void receiveAvailableOtherDevices(List<AvailableMiscDevice> devices) {
		logger.debug("Receiving list of available other devices.");
		AvailableMiscDevice emptyDevice = new AvailableMiscDevice("","");
		
		availableOtherDevices.clear();
		controllerBoxItems.clear();
		availableOtherDevices.add(emptyDevice);
		availableOtherDevices.addAll(devices);
	}
	
	
	/**
	 * Same reset for pressure devices, with a blank placeholder first.
	 */
	public void receiveAvailablePressureDevices(List<AvailablePressureDevice> devices) {
		logger.debug("Receiving list of available pressure devices.");
		AvailablePressureDevice emptyDevice = new AvailablePressureDevice("","");
		
		availablePressureDevices.clear();
		controllerBoxItems.clear();
		availablePressureDevices.add(emptyDevice);
		availablePressureDevices.addAll(devices);
	}
	
	/**
	 * Same reset for temperature devices; the placeholder has zero channels and zero tilts.
	 */
	public void receiveAvailableTempDevices(List<AvailableTempDevice> devices) {
		logger.debug("Receiving list of available temperature devices.");
		AvailableTempDevice emptyDevice = new AvailableTempDevice("","",0,0,0,0.0, 0.0);
		
		availableTempDevices.clear();
		controllerBoxItems.clear();
		availableTempDevices.add(emptyDevice);
		availableTempDevices.addAll(devices);
	}


//===============================Inner Classes Property Panels ================================
//=============================================================================================	
	
	/***************************
	 * Other properties panel 
	 ***************************/
	private class OtherPropertiesPanel extends JPanel {
		
		/**
		 * Holds no fields; this card fills the properties area for the empty, unselected and OTHER
		 * states.
		 */
		public OtherPropertiesPanel() {
		}
	}
	
	
	/**********************************
	 * Temperature properties panel 
	 **********************************/
	private class TemperaturePropertiesPanel extends JPanel {
		
		/**
		 * Both tilt fields are read back by isErrorMessage, updateTiltDevices and the add and
		 * update handlers.
		 */
		public JTextField maxUpperTiltField;
		public JTextField maxLowerTiltField;
		public JComboBox sampleChannelBox;
		public JComboBox controlChannelBox;
		public JRadioButton kelvinRadioButton;
		public JRadioButton celsiusRadioButton;
		/**
		 * Shared letter list behind both channel combos, refilled in place by setTempProperties.
		 */
		public Vector<Character> numChannelList;
		
		/**
		 * Lays out five rows: warning, tilt labels, tilt fields, unit buttons, then the channel
		 * labels and combos.
		 */
		public TemperaturePropertiesPanel() {
		
			this.setLayout(new GridBagLayout());

			JLabel maxUpperTiltLabel = SampleEnvironmentPanel.this.createLabel(
					I18N.getString("sampleEnvironment.upperTilt"), true);
			JLabel maxLowerTiltLabel = SampleEnvironmentPanel.this.createLabel(
					I18N.getString("sampleEnvironment.lowerTilt"), true);
			JLabel unitMeasurementLabel = new JLabel(I18N.getString(
					"sampleEnvironment.unitOfMeasurement"));
			JLabel sampleChannelLabel = new JLabel(I18N.getString(
					"sampleEnvironment.sampleChannel"));
			JLabel controlChannelLabel = new JLabel(I18N.getString(
					"sampleEnvironment.controlChannel"));
			JLabel emptyLabel = new JLabel(" ");
			JLabel tiltWarningMessageLabel = SampleEnvironmentPanel.this.createLabel(
					I18N.getString("sampleEnvironment.TiltWarningMessage"), true);
			ButtonGroup unitGroup = new ButtonGroup();
			GridBagConstraints constraints = new GridBagConstraints();
			
			numChannelList = new Vector<Character>();
			sampleChannelBox = new JComboBox(numChannelList);
			// Both combos wrap the same vector, so the sample and control channels always offer
			// the same letters.
			controlChannelBox = new JComboBox(numChannelList);
			
			/* set radio buttons */
			kelvinRadioButton = new JRadioButton(I18N.getString("sampleEnvironment.kelvin"));
			celsiusRadioButton = new JRadioButton(I18N.getString("sampleEnvironment.celsius"));
			
			/* set text field sizes */
			maxUpperTiltField = new JTextField(11);
			maxLowerTiltField = new JTextField(11);
			
			// The unit buttons start disabled, and setTempProperties enables only the one matching
			// the device's units; the ButtonGroup keeps at most one selected.
			kelvinRadioButton.setEnabled(false);
			celsiusRadioButton.setEnabled(false);
			unitGroup.add(kelvinRadioButton);
			unitGroup.add(celsiusRadioButton);

			/* warning */
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridwidth = 5;
			constraints.weightx = 0;
			constraints.insets = new Insets(0, 5, 0, 5);
			constraints.gridx=0;
			constraints.gridy=0;
			add(tiltWarningMessageLabel, constraints);
			
			/** spacer horizontal **/
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1; 
			constraints.gridx=1;
			constraints.gridy=0;
			add(emptyLabel, constraints);
			
			/* upper limit and lower limit labels */
			constraints.fill = GridBagConstraints.NONE;
			constraints.weightx = 0;
			constraints.gridwidth = 1;
			constraints.insets = new Insets(5, 0, 0, 5);
			constraints.gridx=0;
			constraints.gridy=1;
			add(maxUpperTiltLabel, constraints);
			constraints.gridx++;
			add(emptyLabel, constraints);
			constraints.gridx++;
			add(maxLowerTiltLabel, constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1; 
			constraints.gridx++;
			add(emptyLabel, constraints);
			
			/** upper limit and lower limit text fields **/
			constraints.fill = GridBagConstraints.NONE;
			constraints.weightx = 0;
			constraints.insets = new Insets(5, 0, 0, 5);
			constraints.gridx=0;
			constraints.gridy=2;
			add(maxUpperTiltField, constraints);
			constraints.gridx++;
			add(emptyLabel, constraints);
			constraints.gridx++;
			add(maxLowerTiltField, constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1; 
			constraints.gridx++;
			add(emptyLabel, constraints);
					
			/**  units buttons **/
			constraints.fill = GridBagConstraints.NONE;
			constraints.weightx = 0;
			constraints.insets = new Insets(5, 5, 0, 0);
			constraints.gridx=0;
			constraints.gridy=3;
			add(unitMeasurementLabel, constraints);
			constraints.gridx++;
			add(kelvinRadioButton, constraints);
			constraints.insets = new Insets(5, 0, 0, 30);
			constraints.gridx++;
			add(celsiusRadioButton, constraints);	
			constraints.gridx++;
			add(emptyLabel, constraints);
			
			/**  sample and control channel labels and boxes **/
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 0;
			constraints.insets = new Insets(5, 0, 0, 15);
			constraints.gridx=0;
			constraints.gridy=4;
			add(sampleChannelLabel, constraints);
			constraints.gridx++;
			add(sampleChannelBox, constraints);
			constraints.gridx++;
			add(controlChannelLabel, constraints);
			constraints.insets = new Insets(5, 0, 0, 0);
			constraints.gridx++;
			add(controlChannelBox, constraints);
		}
	}
	
	/***** Magnet properties panel ********/
	private class MagnetPropertiesPanel extends JPanel {
		
		/**
		 * Unit and mode buttons are set by setMagnetProperties; the add and update handlers read
		 * only the persistence button.
		 */
		public JRadioButton teslaRadioButton;
		public JRadioButton gaussRadioButton;
		public JRadioButton kiloGaussRadioButton;
		public JRadioButton persistenceRadioButton;
		public JRadioButton nonPersistenceRadioButton;
		public JTextField maxUpperTiltField;
		public JTextField maxLowerTiltField;

		
		/**
		 * Lays out five rows (warning, tilt labels, tilt fields, units, mode) plus a vertical
		 * filler at row 5.
		 */
		public MagnetPropertiesPanel() {
			setLayout(new GridBagLayout());
			
			JLabel maxUpperTiltLabel = SampleEnvironmentPanel.this.createLabel(
					I18N.getString("sampleEnvironment.upperTilt"), true);
			JLabel maxLowerTiltLabel = SampleEnvironmentPanel.this.createLabel(
					I18N.getString("sampleEnvironment.lowerTilt"), true);
			JLabel unitMeasurementLabel = new JLabel(I18N.getString(
					"sampleEnvironment.unitOfMeasurement"), JLabel.LEFT);
			JLabel modeLabel = new JLabel(I18N.getString(
					"sampleEnvironment.mode"), JLabel.LEFT);
			JLabel emptyLabel = new JLabel("");
			JLabel tiltWarningMessageLabel = SampleEnvironmentPanel.this.createLabel(
					I18N.getString("sampleEnvironment.TiltWarningMessage"), true);
			teslaRadioButton = new JRadioButton(I18N.getString("sampleEnvironment.tesla"));;
			gaussRadioButton = new JRadioButton(I18N.getString("sampleEnvironment.gauss"));;
			kiloGaussRadioButton = new JRadioButton(I18N.getString("sampleEnvironment.kiloGauss"));;
			persistenceRadioButton = new JRadioButton(I18N.getString("sampleEnvironment.persistence"));;
			nonPersistenceRadioButton = new JRadioButton(I18N.getString("sampleEnvironment.nonPersistence"));;
			
			/* set text field sizes and initial values */
			maxUpperTiltField = new JTextField("5", 11);
			maxLowerTiltField = new JTextField("5", 11);
			GridBagConstraints constraints = new GridBagConstraints();		
			ButtonGroup unitGroup = new ButtonGroup();
			ButtonGroup modeGroup = new ButtonGroup();
	
			teslaRadioButton.setEnabled(false);
			gaussRadioButton.setEnabled(false);
			kiloGaussRadioButton.setEnabled(false);
			maxUpperTiltField.setEnabled(false);
			maxLowerTiltField.setEnabled(false);
			
			unitGroup.add(teslaRadioButton);
			unitGroup.add(gaussRadioButton);
			unitGroup.add(kiloGaussRadioButton);
			// Persistence and non-persistence share a ButtonGroup, so selecting one deselects the
			// other.
			modeGroup.add(persistenceRadioButton);
			modeGroup.add(nonPersistenceRadioButton);

			/* warning */
			constraints.fill = GridBagConstraints.NONE;
			constraints.weightx = 0;
			constraints.gridwidth = 5;
			constraints.insets = new Insets(0, 0, 0, 5);
			constraints.gridx=0;
			constraints.gridy=0;
			add(tiltWarningMessageLabel, constraints);
			
			/** upper limit and lower limit labels and text fields **/
			constraints.insets = new Insets(5, 0, 0, 20);
			constraints.gridwidth = 1;
			constraints.gridx=0;
			constraints.gridy=1;
			add(maxUpperTiltLabel, constraints);
			constraints.gridx++;
			add(maxLowerTiltLabel, constraints);
			constraints.gridx=0;
			constraints.gridy=2;
			add(maxUpperTiltField, constraints);
			constraints.gridx++;
			add(maxLowerTiltField, constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1; 
			constraints.gridx++;
			add(emptyLabel, constraints);

			/* units */
			constraints.fill = GridBagConstraints.NONE;
			constraints.weightx = 0;
			constraints.insets = new Insets(5, 0, 0, 10);
			constraints.gridx=0;
			constraints.gridy=3;
			add(unitMeasurementLabel, constraints);	
			constraints.insets = new Insets(5, 0, 0, 25);
			constraints.gridx++;
			add(teslaRadioButton, constraints);
			constraints.insets = new Insets(5, 0, 0, 42);
			constraints.gridx++;
			add(gaussRadioButton, constraints);
			constraints.insets = new Insets(5, 0, 0, 100);
			constraints.gridx++;
			add(kiloGaussRadioButton, constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1; 
			constraints.gridx++;
			add(emptyLabel, constraints);

			/** persistence and nonpersistence radio buttons. **/
			constraints.fill = GridBagConstraints.NONE;
			constraints.weightx = 0;
			constraints.insets = new Insets(5, 0, 0, 85);
			constraints.gridx=0;
			constraints.gridy=4;
			add(modeLabel, constraints);
			constraints.insets = new Insets(5, 5, 0, 0);
			constraints.gridx++;
			add(persistenceRadioButton, constraints);
			constraints.insets = new Insets(5, 5, 0, 0);
			constraints.gridx++;
			add(nonPersistenceRadioButton, constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1; 
			constraints.gridx++;
			add(emptyLabel, constraints);

			constraints.fill = GridBagConstraints.VERTICAL;
			constraints.weightx = 1;
			constraints.gridx=0;
			constraints.gridy=5;
			add(emptyLabel, constraints);	
		}
	}


	/************** Pressure device properties *************/
	private class PressurePropertiesPanel extends JPanel {
		/**
		 * Holds no fields; pressure devices have no editable properties.
		 */
		public PressurePropertiesPanel() {
		}
	}

	
	


//======================================================================================
//================= Inner Classes ======================================================
//======================================================================================
	
	private class ControllerItemListener implements ItemListener {
		
		/**
		 * Runs on each controller-combo change and acts only on the SELECTED event. It shows the
		 * card for the type, disables all buttons, then decides per type whether the chosen
		 * controller is installed. That decides the buttons, the alias field, the card contents
		 * and the list selection.
		 */
		public void itemStateChanged(ItemEvent ie) {
			
			CardLayout cl = (CardLayout)propertiesPanel.getLayout();
			// The controller's string form is lower-cased so it can be compared with lower-cased
			// installed real names.
			String selectedControllerType = controllerTypeBox.getSelectedItem().toString();
			String selectedController = controllerBox.getSelectedItem().toString().toLowerCase();
			String installedController = EMPTY;
			logger.debug("Controller combo box selected: " + selectedController);
			
			if(ie.getStateChange() == ItemEvent.SELECTED) {
				cl.show(propertiesPanel, selectedControllerType);
				addButton.setEnabled(false);
				updateButton.setEnabled(false);
				removeButton.setEnabled(false);
				
				// The blank placeholder selects the empty card and clears the list selection, and
				// the buttons stay disabled.
				if(selectedController == EMPTY) {
					cl.show(propertiesPanel, OTHER);
					listBox.clearSelection();
				}
				else if 	(selectedControllerType == TEMPERATURE) {	
					
					// Only the first installed temperature device is compared. When it matches,
					// update and remove are enabled. When it does not, add is enabled only if no
					// temperature device is installed, so at most one is added from here.
					if(installedTempDevices.size() > 0) {
						installedController = installedTempDevices.get(0).getRealName().toLowerCase();
					}
					
					setAliasField();

					if (selectedController.equals(installedController)) {
						setTempProperties(selectedController, true);
						addButton.setEnabled(false);
						updateButton.setEnabled(true);
						removeButton.setEnabled(true);
						// The list row is found by rebuilding its label; for example, controller
						// "abc" looks up "Temp (ABC)".
						listBox.setSelectedIndex(listBoxItems.indexOf(selectedControllerType + " (" + selectedController.toUpperCase() + ")"));
					}
					else {
						setTempProperties(selectedController, false);
						if (installedTempDevices.size() == 0) {
							addButton.setEnabled(true);
							updateButton.setEnabled(false);
							removeButton.setEnabled(false);
						}
						listBox.clearSelection();
					}
				}
				else if (selectedControllerType == MAGNET) {
					
					if(installedMagnetDevices.size() > 0) {
						installedController = installedMagnetDevices.get(0).getRealName().toLowerCase();
					}
					
					setAliasField();
				
					if (selectedController.equals(installedController)) {
						setMagnetProperties(selectedController, true);
						addButton.setEnabled(false);
						updateButton.setEnabled(true);
						removeButton.setEnabled(true);
						listBox.setSelectedIndex(listBoxItems.indexOf(selectedControllerType + " (" + selectedController.toUpperCase() + ")"));
					}
					else {
						setMagnetProperties(selectedController, false);
						if (installedMagnetDevices.size() == 0) {
							addButton.setEnabled(true);
							updateButton.setEnabled(false);
							removeButton.setEnabled(false);
						}
						listBox.clearSelection();
					}
				}
				else if (selectedControllerType == PRESSURE) {
					
				}
				else if (selectedControllerType == OTHER) {
					boolean isInstalled = false;
					
					// Unlike temperature and magnet, any installed misc device can match. A match
					// shows its stored alias read-only and selects its "alias (NAME)" row.
					for (int x = 0; x < installedOtherDevices.size(); x++) {
						installedController = installedOtherDevices.get(x).getRealName().toLowerCase();
						if (selectedController.equals(installedController)) {
							String aliasName = installedOtherDevices.get(x).getAlias();
							aliasField.setText(aliasName);
							aliasField.setEnabled(false);
							addButton.setEnabled(false);
							removeButton.setEnabled(true);
							listBox.setSelectedIndex(listBoxItems.indexOf(aliasName + " (" + selectedController.toUpperCase() + ")"));
							isInstalled = true;
							break;
						}
					}
					// A misc controller that is not installed gets an empty editable alias and can
					// be added.
					if(!isInstalled){
						aliasField.setText("");
						aliasField.setEnabled(true);
						addButton.setEnabled(true);
						removeButton.setEnabled(false);
						listBox.clearSelection();
					}
				}
			}
		}
	}
	
	
	private class ControllerTypeItemListener implements ItemListener{
		
		/**
		 * Runs on each type-combo change and acts only on SELECTED. It clears the alias, shows the
		 * blank card and refills controllerBoxItems from the available vector for the type. The
		 * selection it then makes fires ControllerItemListener, which fills the card and the
		 * buttons.
		 */
		public void itemStateChanged(ItemEvent ie) {
			logger.debug("Controller type combo box selected: " + ie.getItem());
			CardLayout cl = (CardLayout)propertiesPanel.getLayout();
			
			if(ie.getStateChange() == ItemEvent.SELECTED) {
				
				aliasField.setText("");
				cl.show(propertiesPanel, OTHER);
				controllerBox.setEnabled(true);
				
				// The empty type disables the controller combo and all buttons, and resets the
				// controller to its first entry.
				if(ie.getItem() == "") {
					controllerBox.setEnabled(false);
					if (controllerBoxItems.size() > 0) {
						controllerBox.setSelectedIndex(0);
					}
					addButton.setEnabled(false);
					removeButton.setEnabled(false);
					updateButton.setEnabled(false);
				}
				else if (ie.getItem() == TEMPERATURE ) { 
					// The vector is replaced in place; selecting an index afterwards makes the
					// combo show the new entries.
					controllerBoxItems.clear();
					controllerBoxItems.addAll(availableTempDevices);
					
					// Set when the change came from a list click: the controller named in the
					// clicked label is selected instead of the placeholder at index 0.
					if (listBoxFlag){
						String value = (String)listBox.getSelectedValue();
						// The text between "(" and the final character is the real name; for
						// example, "Temp (ABC)" gives "ABC".
						String controllerItemList = value.substring(value.indexOf("(") + 1, value.length() - 1);
						setController(controllerItemList);
						listBoxFlag = false;
					}	
					else if (controllerBoxItems.size() > 0) {
						controllerBox.setSelectedIndex(0);
					}
				}
				else if (ie.getItem() == MAGNET) {
					controllerBoxItems.clear();
					controllerBoxItems.addAll(availableMagnetDevices);
					if (listBoxFlag){
						String value = (String)listBox.getSelectedValue();
						String controllerItemList = value.substring(value.indexOf("(") + 1, value.length() - 1);
						setController(controllerItemList);
						listBoxFlag = false;
					}	
					else if (controllerBoxItems.size() > 0) {
						controllerBox.setSelectedIndex(0);
					}
				}
				else if(ie.getItem() == PRESSURE) {
					controllerBoxItems.clear();
					controllerBoxItems.addAll(availablePressureDevices);
					// Pressure controllers cannot be picked; the combo is disabled and no
					// controller is selected, so ControllerItemListener is not triggered.
					controllerBox.setEnabled(false);
					listBoxFlag = false;
				}
				else if(ie.getItem() ==  OTHER) {
					controllerBoxItems.clear();
					controllerBoxItems.addAll(availableOtherDevices);
					
					if (listBoxFlag){
						String value = (String)listBox.getSelectedValue();
						String controllerItemList = value.substring(value.indexOf("(") + 1, value.length() - 1);
						setController(controllerItemList);
						listBoxFlag = false;
					}	
					else if (controllerBoxItems.size() > 0) {
						controllerBox.setSelectedIndex(0);
					}
				}
			} // end  if(ie.getStateChange() == ItemEvent.SELECTED) 
		} // end itemStateChanged
	} // end ControllerTypeItemListener

	private class ListBoxSelectionListener implements ListSelectionListener {

		/**
		 * Acts only on a non-empty selection while getValueIsAdjusting is true. Selections made in
		 * code, such as setSelectedIndex from ControllerItemListener, arrive as not adjusting and
		 * are ignored, so the two listeners do not keep triggering each other.
		 */
		public void valueChanged(ListSelectionEvent lse) {
			
			if(!listBox.isSelectionEmpty()){
				if ( listBox.getValueIsAdjusting()) {
					
					String value = (String)listBox.getSelectedValue();
					
					// Splits a label at "(": "Temp (ABC)" gives type "Temp" and controller "ABC".
					// A misc label such as "probe (XYZ)" gives type "probe", which falls to OTHER
					// below.
					String controllerTypeItemList = value.substring(0,value.indexOf("(") - 1);
					String controllerItemList = value.substring(value.indexOf("(") + 1, value.length() - 1).toUpperCase();
					String controllerTypeItemBox = (String)controllerTypeBox.getSelectedItem();
					
					logger.debug("List box selected: " + value);
					
					// If the type already matches, only the controller needs changing.
					if (controllerTypeItemBox.equals(controllerTypeItemList)) {
						setController(controllerItemList);
					}
					else {
						// The flag must be set before setSelectedItem, because that call runs
						// ControllerTypeItemListener at once and that listener reads the flag.
						listBoxFlag = true;
						if(controllerTypeItemList.equals(TEMPERATURE)) {
							controllerTypeBox.setSelectedItem(TEMPERATURE);
						}
						else if (controllerTypeItemList.equals(MAGNET)){
							controllerTypeBox.setSelectedItem(MAGNET);
						}
						else if (controllerTypeItemList.equals(PRESSURE)){
							controllerTypeBox.setSelectedItem(PRESSURE);
						}
						else {
							controllerTypeBox.setSelectedItem(OTHER);
						}
					}
					// After the item listeners run, the buttons are set again: typed devices can
					// be updated or removed, and misc devices can only be removed.
					if(controllerTypeItemList.equals(TEMPERATURE) || 
						controllerTypeItemList.equals(MAGNET) || 	
						controllerTypeItemList.equals(PRESSURE)) {
						addButton.setEnabled(false);
						updateButton.setEnabled(true);
						removeButton.setEnabled(true);
					}
					else {
						// For misc rows, the label prefix is the alias, so it is shown read-only
						// in the alias field.
						setController(controllerItemList);
						aliasField.setText(controllerTypeItemList);
						aliasField.setEnabled(false);
						addButton.setEnabled(false);
						updateButton.setEnabled(false);
						removeButton.setEnabled(true);
					}
				} //end if ( listBox.getValueIsAdjusting()) {
			}
		}
	} //end ListBoxSelectionListener
	

	private class AddDeviceActionListener implements ActionListener {
		
		/**
		 * Both command strings are built from the current selection before validation. If
		 * validation and the tilt check pass, the handler queues "device add env <controller>",
		 * then "device add alias <alias> <controller>", then the properties for the type. With
		 * temperature, the alias is the type name "Temp".
		 */
		public void actionPerformed(ActionEvent ae) {

		Device controllerItem = (Device)controllerBox.getSelectedItem();
		String controllerTypeItem = (String)controllerTypeBox.getSelectedItem();
		
		String deviceAddMessage = "device add env " + controllerItem;
		String deviceAddAliasMessage = "device add alias " + aliasField.getText() + " " + controllerItem;
		
		logger.debug("Attempting to add device: " + controllerItem);
				
			// A failed check has already shown its dialog, so the handler just stops and nothing
			// is queued.
			if(isErrorMessage()) {
				return;
			}
			else {
				// Tilt-limit commands are queued inside this call, before the add commands below.
				if(updateTiltDevices(controllerTypeItem)) {
					addButton.setEnabled(false);			
					updateButton.setEnabled(true);
					removeButton.setEnabled(true);

					sendManager.addMessage(deviceAddMessage);
					sendManager.addMessage(deviceAddAliasMessage);
					
					if (controllerTypeItem == TEMPERATURE) {
						String upperTiltLimitMessage = "device setproperty " + controllerItem + " " +
											"upperTiltLimit " + 
											tempProperties.maxUpperTiltField.getText();
						String lowerTiltLimitMessage = "device setproperty " + controllerItem + " " +
											"lowerTiltLimit " + 
											tempProperties.maxLowerTiltField.getText();
						String sampleChannelMessage = "device setproperty " + controllerItem + " " +
											"sampleSensorIndex " + 
											tempProperties.sampleChannelBox.getSelectedIndex();
						String controlChannelMessage = "device setproperty " + controllerItem + " " +
											"controlSensorIndex " + 
											tempProperties.controlChannelBox.getSelectedIndex();
						
						sendManager.addMessage(upperTiltLimitMessage);
						sendManager.addMessage(lowerTiltLimitMessage);
						sendManager.addMessage(sampleChannelMessage);
						sendManager.addMessage(controlChannelMessage);
					}
					else if (controllerTypeItem == MAGNET) {
						String persistenceFlagMessage;
						// The persistence flag is sent as 1 when the persistence button is
						// selected and 0 otherwise.
						int value = magnetProperties.persistenceRadioButton.isSelected() ? 1 : 0;
						
						persistenceFlagMessage = "device setproperty " + controllerItem + " " +
												"persistenceFlag " + 
												Integer.toString(value);
							
						sendManager.addMessage(persistenceFlagMessage);
					}
					else if (controllerTypeItem == PRESSURE) {
					}
					else if (controllerTypeItem == OTHER) {	
						// Overrides the button state set above: a misc device cannot be updated,
						// only removed.
						aliasField.setEnabled(false);
						addButton.setEnabled(false);
						updateButton.setEnabled(false);
						removeButton.setEnabled(true);
						// Kept so that, if the refreshed device list reports this misc device
						// without an alias, setInstalledDevices can still label it.
						aliasBug = aliasField.getText();
					}
				}
				else{
					// Shown when a tilt value lies below a tilt axis's current lower limit; the
					// device is not added.
					JOptionPane.showMessageDialog(realParent, 
						I18N.getString("sampleEnvironment.incompatibleLimits"));
				}
			}
		}
	}

	private class UpdateDeviceActionListener implements ActionListener {
		/**
		 * Same checks and property commands as add, but without the add and alias commands;
		 * pressure and OTHER queue nothing beyond any tilt-limit changes.
		 */
		public void actionPerformed(ActionEvent ae) {

			Device controllerItem = (Device)controllerBox.getSelectedItem();
			String controllerTypeItem = (String)controllerTypeBox.getSelectedItem();
				
			logger.debug("Attempting to update device: " + controllerItem);
			
			if(isErrorMessage()) {
				return;
			}
			else {
				if(updateTiltDevices(controllerTypeItem)) {

					if (controllerTypeItem == TEMPERATURE) {
						String upperTiltLimitMessage = "device setproperty " + controllerItem + " " +
											"upperTiltLimit " + 
											tempProperties.maxUpperTiltField.getText();
						String lowerTiltLimitMessage = "device setproperty " + controllerItem + " " +
											"lowerTiltLimit " + 
											tempProperties.maxLowerTiltField.getText();
						String sampleChannelMessage = "device setproperty " + controllerItem + " " +
											"sampleSensorIndex " + 
											tempProperties.sampleChannelBox.getSelectedIndex();
						String controlChannelMessage = "device setproperty " + controllerItem + " " +
											"controlSensorIndex " + 
											tempProperties.controlChannelBox.getSelectedIndex();
						
						sendManager.addMessage(upperTiltLimitMessage);
						sendManager.addMessage(lowerTiltLimitMessage);
						sendManager.addMessage(sampleChannelMessage);
						sendManager.addMessage(controlChannelMessage);
					}
					else if (controllerTypeItem == MAGNET) {
						String persistenceFlagMessage;
						int value = magnetProperties.persistenceRadioButton.isSelected() ? 1 : 0;
						
						persistenceFlagMessage = "device setproperty " + controllerItem + " " +
												"persistenceFlag " + 
												Integer.toString(value);
							
						sendManager.addMessage(persistenceFlagMessage);
					}
				}
				else{
					JOptionPane.showMessageDialog(realParent, 
						I18N.getString("sampleEnvironment.incompatibleLimits"));
				}
			}
		}
	}

	private class RemoveDeviceActionListener implements ActionListener {
		/**
		 * Queues "device destroy <controller>" right away, without validation, and resets the
		 * buttons so the device can be added again. The list is not edited here; it changes only
		 * when deviceListUpdated rebuilds it.
		 */
		public void actionPerformed(ActionEvent ae) {

			String controllerType = ( String )controllerTypeBox.getSelectedItem();
			Device controllerItem = ( Device )controllerBox.getSelectedItem();
				
			logger.debug("Attempting to remove: " + controllerItem);
			String deviceDestroyMessage = "device destroy " + controllerItem;
			sendManager.addMessage( deviceDestroyMessage );
			
				addButton.setEnabled(true);
				updateButton.setEnabled(false);
				removeButton.setEnabled(false);
				listBox.clearSelection();
				listBoxFlag = false;
			
				// For misc devices, the alias field is cleared and made editable again for a new
				// add.
				if(controllerType.equals(OTHER)) {
					aliasField.setText("");
					aliasField.setEnabled(true);
				}
		}
	}
	

//================ Base Panel Methods =================================
	//=======================BaseConfigPanel stubs ===========================
	
	protected boolean commitChanges( SendQueueManager sendManager ) {
		// Returns false and sends nothing; every command from this panel is queued directly by the
		// button handlers.
		return false;
	}
	

	protected String getCompletionErrorString() {
		return null;
	}
	

	/**
	 * Always reports the panel as complete, so the completion error string is not needed.
	 */
	protected boolean isCompleted() {
		return true;
	}
	

	/**
	 * Selects the empty type; through ControllerTypeItemListener this disables the controller
	 * combo and all three buttons.
	 */
	protected void reload() {
		controllerTypeBox.setSelectedItem(EMPTY);
	}
	
}
