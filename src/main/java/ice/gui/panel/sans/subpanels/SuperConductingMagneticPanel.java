/*
 * Provides the Swing panel for a superconducting magnet. The user picks which available magnet is
 * installed under the alias MagField, then sets a target field, a persistence mode and a ramp
 * timeout. init registers for available-device lists and device-list changes, adopts any magnet
 * already installed, queues a request for magnet device defaults, then lays out four control rows.
 * Incoming events keep currentDevice, the device combo box and the displayed current values in
 * step, and the input controls are enabled only while a magnet is installed. preformMove sends
 * property commands and then a move to the target field; the inner panel's Set button swaps the
 * installed magnet.
 */
package ice.gui.panel.sans.subpanels;

import ice.Controller;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.commands.DeviceAddCommand;
import ice.commands.DeviceDestroyCommand;
import ice.commands.DeviceSetPropertyCommand;
import ice.commands.MoveCommand;
import ice.communication.SendQueueManager;
import ice.data.AvailableMagnetDevice;
import ice.data.AvailableMiscDevice;
import ice.data.AvailablePressureDevice;
import ice.data.AvailableTempDevice;
import ice.data.InstalledDevice;
import ice.data.InstalledMagnetDevice;
import ice.event.AvailableDeviceEvent;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.communication.AvailableDeviceListListener;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.gui.panel.sans.controls.SansDeviceComboBoxControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlDoubleNoScalePanel;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;

import org.apache.log4j.Logger;

public class SuperConductingMagneticPanel extends MagneticPanel
					    implements DeviceListListener,
					    	       AvailableDeviceListListener,
						       DeviceValueChangedListener {
    public static final String N_A_MENU_LABEL = "N/A";
    /**
     * Alias under which the chosen magnet is added to and later destroyed on the server; it is
     * also the device name given to every control panel here.
     */
    public static final String MAG_FIELD_ALIAS_NAME = "MagField";
    /**
     * Last magnet list received in a MAGNET event. It stays null until the first such event, and
     * null or empty disables the whole panel when the combo box is refilled.
     */
    protected List<AvailableMagnetDevice> availableDeviceList;
    // Installed Magnet Devices
    protected CurrentMagnetControlPanel currentDeviceControlPanel; 
    protected SansDeviceComboBoxControlPanel persistenceMode;
    protected SansDeviceControlDoubleNoScalePanel magneticField;
    protected SansDeviceControlDoubleNoScalePanel maxWaitTime;
    /**
     * Combo target saved before the items are rebuilt, so the user's pending choice can be
     * reselected afterwards.
     */
    protected String rememberCurrentSelection;
    /**
     * Installed magnet whose values are shown; null when none is installed, in which case
     * preformMove sends nothing.
     */
    protected InstalledMagnetDevice currentDevice;
    private static Logger logger = Logger.getLogger("ErrorLogger");
    
    public SuperConductingMagneticPanel() {
	super();
	init();
    }
    /**
     * The control panels are built first because findCurrentMagnetDevice calls enableInputControls
     * and setValuesFrom, which use them.
     */
    public void init() {
	Controller controller;
	SendQueueManager sendManager;
	// The empty first entry means no change: preformMove skips empty property values, and maps
	// "Yes" to "1" and "No" to "0".
	String[] persistenceItems = { "", "Yes", "No"};

	currentDeviceControlPanel = 
	    new CurrentMagnetControlPanel("Current Magnet", MAG_FIELD_ALIAS_NAME, true);
	persistenceMode = new SansDeviceComboBoxControlPanel("Persistence mode", 
							     MAG_FIELD_ALIAS_NAME,
							     false);
	persistenceMode.addItems(persistenceItems);
	magneticField = new SansDeviceControlDoubleNoScalePanel("Magnetic field",
								MAG_FIELD_ALIAS_NAME, 
								false);
	maxWaitTime = new SansDeviceControlDoubleNoScalePanel("Max. wait time for ramping (sec)", 
							      MAG_FIELD_ALIAS_NAME,
							      false);
	controller = Controller.getReference();

	// A failed registration is only logged and init carries on, leaving the panel without
	// available-device lists.
	try {
	    controller.getCommMgr().addAvailableDeviceListListener((AvailableDeviceListListener)this);
	 } catch (ICEListenerListExceptionBase e) {
	     logger.error("SuperConductingMagneticPanel.init " + e);
	 }

	sendManager = controller.getSendManager();
	controller.getDeviceListeners().add((DeviceListListener)this);

	findCurrentMagnetDevice();

	sendManager.addMessage("ask GETAVAILABLEDEVICEDEFAULTS " + 
			       "getdevicedefaults magnet", false);

	buildGUI();
    }

    /**
     * Stacks the four panels in column 0, rows 0 to 3, anchored top-left and not stretched. One
     * constraints object is reused because GridBagLayout copies the constraints on each add.
     */
    public void buildGUI() {
	GridBagLayout gridBagLayout = null;
	GridBagConstraints gridBagConstraints = null;

	gridBagLayout = new GridBagLayout();

	setLayout(gridBagLayout);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.fill = GridBagConstraints.NONE;
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	add(currentDeviceControlPanel, gridBagConstraints);

	gridBagConstraints.fill = GridBagConstraints.NONE;
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy++;
	add(persistenceMode, gridBagConstraints);

	gridBagConstraints.fill = GridBagConstraints.NONE;
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy++;
	add(magneticField, gridBagConstraints);

	gridBagConstraints.fill = GridBagConstraints.NONE;
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy++;
	add(maxWaitTime, gridBagConstraints);

        readControlKeysFromHelpPreferenceFile();
    }
    
    /**
     * Every target key-listener method delegates to the magnetic field control, which is the
     * single target this panel exposes for key handling.
     */
    @Override
    public void addKeyListenerToTarget(KeyListener l) {
	magneticField.addKeyListener(l);
    }

    @Override
    public KeyListener[] getTargetsKeyListeners() {
	KeyListener[] keyListeners = (KeyListener[])null;

	keyListeners = magneticField.getTargetsKeyListeners();
	
	return keyListeners;
    }
    
    @Override
    public void addTargetsKeyListeners(KeyListener[] keyListeners) {
	magneticField.addTargetsKeyListeners(keyListeners);
	
	return;
    }

    @Override
    public String getTargetValue() {
	String returnValue = "";

	returnValue = magneticField.getTargetValue();

	return returnValue;
    }
    
    @Override
    public void removeTargetKeyListeners() {
	magneticField.removeTargetKeyListeners();

	return;
    }    
    /**
     * Sends the target field to the current magnet. With no device, or a device without a real
     * name, it returns before the try, so the targets are not cleared.
     */
    @Override
    public void preformMove() {
	MoveCommand moveCommand = (MoveCommand)null;
	String magneticField = "";
	String persistanceString = "";
	String maxWaitTime = "";
	String theCommand = "-presetdevicesproperties \"";
	String currentDeviceName = "";

	if (currentDevice == null) {
	    return;
	}
	
	magneticField = this.magneticField.getTargetValue();

	persistanceString = persistenceMode.getCurrentValue();
	
	// An empty persistence choice stays empty and is skipped below, so persistenceMode is only
	// sent when the user picked Yes or No.
	if (!persistanceString.equals("")) {
	    persistanceString = (persistanceString.equals("Yes") ? "1" : "0");
	}

	maxWaitTime = this.maxWaitTime.getTargetValue();
	
	currentDeviceName = this.currentDevice.getRealName();

	if (currentDeviceName == null) {
	    return;
	}

	try {
	    // Synchronized(!) hashtable
	    Hashtable<String,String> properties = new Hashtable<String, String>();;

	    // With an empty field no commands are sent at all, but the finally block still clears the
	    // targets.
	    if (magneticField != null && !magneticField.equals("")) {
		try {
		    boolean succeeded = false;
		    double newPosition = Double.parseDouble(magneticField);
		    
		    // Example: field "2.5", persistence "Yes" and wait "60" set persistenceMode=1 and
		    // timeout=60 on the device, then move it to 2.5. Hashtable iteration order is
		    // unspecified, so the two properties may go out in either order.
		    properties.put("persistenceMode", persistanceString);
		    properties.put("timeout", maxWaitTime);

		    {	// Local scope - not leaking
			String key = null;
			String value = null;
			Set<String> keys = (Set<String>)null;
			DeviceSetPropertyCommand deviceSetPropertyCommand = 
			    (DeviceSetPropertyCommand)null;
			
			keys = properties.keySet();

			for (Iterator<String> i = keys.iterator();
			     i.hasNext(); ) {
			    key = i.next();
			    
			    value = properties.get(key);
	
			    // Empty values are skipped so that a blank input leaves that device property
			    // unchanged.
			    if (value != null && !value.equals("")) {
				deviceSetPropertyCommand = 
				    new DeviceSetPropertyCommand(currentDeviceName, key, value);
				deviceSetPropertyCommand.runAsynchronous();
	    
				// A failed property command is only logged at debug level and does not stop the
				// move that follows.
				if (deviceSetPropertyCommand.isError() ||
				    !deviceSetPropertyCommand.isSuccess()) {
				    // There was an error and I don't know what to do
				    succeeded = false;
				    
				    logger.debug(deviceSetPropertyCommand.getResponse());
				} else {
				    succeeded = true;
				}
			    }
			}
		    }

		    properties = (Hashtable<String,String>)null;
		    
		    // The move uses the parsed double, so text that Double.parseDouble rejects never
		    // reaches the server.
		    moveCommand = new MoveCommand(currentDeviceName,
						  newPosition);
		    
		    moveCommand.runAsynchronous();
		    
		    if (moveCommand.isError() ||
			!moveCommand.isSuccess()) {
			// There was an error and I don't know what to do
			succeeded = false;
			
			logger.debug(moveCommand.getResponse());
		    } else {
			succeeded = true;
		    }
		} catch (NumberFormatException e) {
		    logger.error(e.toString());
		}
	    }
	} catch (NoClientAPIInstanceException e) {
	    logger.error(e.toString());
	} finally {
	    clearTargets();
	}

	return;
    }
    /**
     * Blanks only the three input targets; the device combo box selection is left as it is.
     */
    public void clearTargets() {
	magneticField.setTargetValue("");
	persistenceMode.setTargetValue("");
	maxWaitTime.setTargetValue("");

	return;
    }

    @Override
    public void removeKeyListenerFromTarget(KeyListener l) {
	magneticField.removeKeyListenerFromTarget(l);	
	
	return;
    }

    /**
     * Copies a device's name, current value, timeout and persistence into the panel. A null device
     * blanks every displayed value, including persistence. Setting the name goes through
     * CurrentMagnetControlPanel.setCurrentValue, which enables the inputs for a non-empty name and
     * disables them for an empty one.
     */
    protected void setValuesFrom(InstalledMagnetDevice theDevice) {
	String deviceName = "";
	String currentValue = "";
	String maxWaitTime = "";
	String persistanceMode = "";
	Double temp = 0.0;

	if (theDevice != null) {
	    // Get the device's name and set it on the panel
	    deviceName = theDevice.getRealName();

	    currentValue = theDevice.getCurrValue();

	    // Get the device's max wait time and set it on the panel
	    temp = theDevice.getTimeout();

	    // A missing timeout shows as an empty wait time rather than "null".
	    if (temp != null) {
		maxWaitTime = temp.toString();
	    }
	    
	    persistanceMode = (theDevice.isPersistenceMode() ? "Yes" : "No");
	}

	currentDeviceControlPanel.setCurrentValue(deviceName);
	
	// Put the current value in
	magneticField.setCurrentValue(currentValue);
	
	// Put the max wait time value in
	this.maxWaitTime.setCurrentValue(maxWaitTime);
	
	// Put the persistence mode it
	persistenceMode.setCurrentValue(persistanceMode);

	// With no current value, send a synthetic key release
	// to the magnetic field listeners on the target
	if (currentValue.equals("")) {
	    KeyListener[] keyListeners = getTargetsKeyListeners();

	    for (KeyListener l : keyListeners) {
		if (l instanceof SampleMagneticField) {
		    KeyEvent e = new KeyEvent(this, 
					      0, 
					      0, 
					      0, 
					      KeyEvent.VK_UNDEFINED, 
					      'a');
		    l.keyReleased(e);
		}
	    }
	}
    }
    
    /**
     * Enables or disables only the three input controls; the device combo box stays usable so a
     * magnet can still be chosen.
     */
    protected void enableInputControls(boolean enable) {
	magneticField.setEnabled(enable);
	persistenceMode.setEnabled(enable);
	maxWaitTime.setEnabled(enable);

	// Enabling does not restore earlier targets; they stay as they were or stay blank.
	if (!enable) {
	    // Since we're disabling the controls
	    // by definition, we have no current magnet
	    // hence this block to clear the targets.
	    magneticField.setTargetValue("");
	    persistenceMode.setTargetValue("");
	    maxWaitTime.setTargetValue("");
	}
	
	return;
    }

    /**
     * Removals are handled before additions, so an event that swaps magnets ends with the added
     * one as current.
     */
    @Override
    public void deviceListUpdated(DeviceListEvent dle) {
	List<InstalledDevice> installedDevices = null;
	String alias = null;
	String realName = null;
	
	installedDevices = dle.getDevicesRemoved();

	for (InstalledDevice removeMe : installedDevices) {

	    if (removeMe instanceof InstalledMagnetDevice) {
		alias = removeMe.getAlias();

		realName = removeMe.getRealName();
		    
		// Only the exact object held in currentDevice counts; removing another magnet leaves the
		// panel unchanged.
		if (removeMe == currentDevice) {
		    removeMe.removeValueChangeListener((DeviceValueChangedListener)this);

			currentDevice = (InstalledMagnetDevice)null;

			setValuesFrom(currentDevice);
			// Since we have no device,
			// disable all the available controls
			enableInputControls(false);
		    }
	    }
	}

	installedDevices = dle.getDevicesAdded();

	// Every added magnet becomes current in turn, so with several added in one event the last one
	// wins.
	for (InstalledDevice addMe : installedDevices) {
	    if (addMe instanceof InstalledMagnetDevice) {
		currentDevice = (InstalledMagnetDevice)addMe;

		setValuesFrom(currentDevice);
		// We have a current magnet
		// so we should enable
		// all the available controls
		enableInputControls(true);

		try {
		    currentDevice.addValueChangeListener(this);
		} catch (ICEListenerListExceptionBase e) {
		    logger.error("SuperConductionMagnetic.deviceListUpdated " + e);
		}
	    }
	}

	return;
    }
    /**
     * Inputs are disabled first, so they stay disabled when no magnet is installed. Each installed
     * magnet gets this panel as value listener and becomes current, so the last one in the
     * controller's list ends up shown.
     */
    protected void findCurrentMagnetDevice() {
	Controller controller = (Controller)null;
	boolean found = false;
	boolean foundBlueBox = false;
	
	controller = Controller.getReference();	
	ArrayList<InstalledDevice> allDevices = controller.getDeviceList();
	
	enableInputControls(false);

	for (InstalledDevice aDevice : allDevices) {
	    if (aDevice instanceof InstalledMagnetDevice) {
		aDevice.getRealName();
		aDevice.getCurrValue();

		try {
		    aDevice.addValueChangeListener(this);
		} catch (ICEListenerListExceptionBase e) {
		    logger.error("SuperConductionMagnet.fingCurrentMangentDevice " + e);
		}	    

		currentDevice = (InstalledMagnetDevice)aDevice;

		// Put the device's values in
		setValuesFrom(currentDevice);
		// Since we have a current magnet 
		// controller we should enable
		// all the available controls
		enableInputControls(true);
	    }
	}
    }
    /**
     * Reacts only to events from magnet devices. currValue updates the shown field, fixed updates
     * the fixed checkbox, and any other property is ignored.
     */
    @Override
    public void actionPerformed(DeviceValueChangedEvent evt) {
	String propertyName = null;
	String newValue = null;
	Object source = null;

	source = evt.getSource();

	if (source instanceof InstalledMagnetDevice) {
	    propertyName = evt.getPropertyName();
	    
	    if (propertyName.equals("currValue")) {
		newValue = (String)evt.getNewValue();
		magneticField.setCurrentValue(newValue);
	    }
	    if (propertyName.equals("fixed")) {
		Boolean fixed = (Boolean)evt.getNewValue();
		currentDeviceControlPanel.setFixed(fixed);
	    }	    
	}
    }
    
    /**
     * Rebuilds the device combo box as an empty entry followed by each available magnet's name,
     * duplicates included. An empty or missing list disables this panel and leaves the old items
     * in place.
     */
    public void FillAvailableMagnetDeviceComboBox () {
	
	synchronized(this) {

	    rememberCurrentSelection = currentDeviceControlPanel.getTargetValue();
	
	    if (availableDeviceList == null || 
		availableDeviceList.size() <= 0) {
		setEnabled(false);
		
	    } else {
		// Clean out the JComboBox
		currentDeviceControlPanel.removeAllItems();
		// Add an empty choice
		currentDeviceControlPanel.addItem("");
		
		// Add the Magnet Devices
		for (AvailableMagnetDevice magnetDevice : availableDeviceList) {
		    boolean hasKey = false;
		    String name = (String)null;

		    name = magnetDevice.toString().toUpperCase();
		    
		    hasKey = false;
		    
		    if (!hasKey) {
			currentDeviceControlPanel.addItem(magnetDevice.getName());
		    }
		}
		
		this.setEnabled(true);
	    }
	    
	    // Restores the remembered selection whenever the combo box has items, including after a
	    // rebuild.
	    if (currentDeviceControlPanel.getTargetItemCount() > 0) {
		currentDeviceControlPanel.setTargetSelectedItem(rememberCurrentSelection);
	    }
	}
	
	return;
    }

    @Override
    public void actionPerformed(AvailableDeviceEvent availableDeviceEvent) {
	AvailableDeviceEvent.Type theType = null;
	List theList = null;
	
	theType = availableDeviceEvent.getTheType();
	theList = availableDeviceEvent.getDeviceList();

	switch(theType) {
	case MAGNET:
	    receiveAvailableMagnetDevices((List<AvailableMagnetDevice>)theList);
	    break;
	case OTHER:
	    receiveAvailableOtherDevices((List<AvailableMiscDevice>)theList);
	    break;
	case PRESSURE:
	    receiveAvailablePressureDevices((List<AvailablePressureDevice>)theList);
	    break;
	case TEMP:
	    receiveAvailableTempDevices((List<AvailableTempDevice>)theList);
	    break;
	}
	

	return;
    }

    /**
     * Keeps a reference to the caller's list and refills the combo box from it at once.
     */
    public void receiveAvailableMagnetDevices(List<AvailableMagnetDevice> devices) {
	availableDeviceList = devices;
	
	FillAvailableMagnetDeviceComboBox();

	return;
    }
    /**
     * Other, pressure and temperature device lists are accepted but do nothing in this panel.
     */
    public void receiveAvailableOtherDevices(List<AvailableMiscDevice> devices) {
	
	return;
    }
    public void receiveAvailablePressureDevices(List<AvailablePressureDevice> devices) {
	
	return;
    }
    public void receiveAvailableTempDevices(List<AvailableTempDevice> devices) {
	
	return;
    }

    /**
     * Forwards the parent setup to each of the four control panels.
     */
    @Override
    public void setIcePanelAsParent() { 
	currentDeviceControlPanel.setControlParent(); 
	persistenceMode.setControlParent(); 
	magneticField.setControlParent(); 
	maxWaitTime.setControlParent(); 
    } 

    /**
     * Combo box of available magnets plus a Set button. Its current value is the installed
     * magnet's name, and setting it drives whether the outer panel's inputs are enabled.
     */
    protected class CurrentMagnetControlPanel extends SansDeviceComboBoxControlPanel
	                                           implements ActionListener {
	public static final String SET_ACTION = "SET_ACTION";

	protected JButton setButton;

	public CurrentMagnetControlPanel(String name, String deviceName, 
					 boolean showFixed) {
	    super(name, deviceName, showFixed);
	}

	public CurrentMagnetControlPanel(String name, String deviceName, 
					 String units) {
	    super(name, deviceName, units);
	}

	public CurrentMagnetControlPanel(String name, String deviceName) {
	    super(name, deviceName);
	}

	/**
	 * The button's command and listener are wired here; actionPerformed checks both the source and
	 * the command before acting.
	 */
	@Override
	protected void init() {
	    super.init();

	    setButton = new JButton("Set");
	    setButton.setActionCommand(SET_ACTION);
	    setButton.addActionListener(this);
	}

	/**
	 * Places the Set button at column 2, row 2 of this panel's grid, with 10 px insets above and
	 * to the right.
	 */
	@Override
	public void buildGUI() {
	    super.buildGUI();

	    GridBagConstraints gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	    gridBagConstraints.gridx = 2;
	    gridBagConstraints.gridy = 2;
	    gridBagConstraints.insets = new Insets(10, 0, 0, 10);
	    add(setButton, gridBagConstraints);
	}

	/**
	 * Removes the installed magnet before adding the chosen one, so the alias MagField is free
	 * when it is created again. Example: current "magA", target "magB" destroys magA and the
	 * alias, then adds magB as MagField. An empty target only removes, and choosing the current
	 * device removes and re-adds it.
	 */
	public void changeDevice() {
	    String targetDevice = getTargetValue();
	    String currDevice = getCurrentValue();

	    if (currDevice != null && !currDevice.equals("")) {
		removeMagnetDeviceFromServer(currDevice);
	    }

	    if (targetDevice != null && !targetDevice.equals("")) {
		addMagnetDeviceToServer(targetDevice, true);
	    }

	    // Clear the target selection
	    setTargetValue("");

	    return;
	}

	/**
	 * Adds the device as an ENV device, with the alias MagField when makeAlias is true. The fixed
	 * checkbox is enabled only when the command reports no error; errors are logged.
	 */
	protected void addMagnetDeviceToServer(String deviceName, boolean makeAlias) {
	    String responseString = (String)null;
	    DeviceAddCommand deviceAddCommand = (DeviceAddCommand)null;
	    
	    try {
		String aliasName = (makeAlias ? MAG_FIELD_ALIAS_NAME : null);

		deviceAddCommand = new DeviceAddCommand(deviceName,
							DeviceAddCommand.DeviceType.ENV, 
							null, 
							null, 
							null, 
							null,
							false,
							aliasName);
		deviceAddCommand.runAsynchronous();
		
		if (deviceAddCommand.isError()) {
		    // There was an error and I don't know what to do
		    responseString = deviceAddCommand.getResponse();
		    throw new Exception(responseString);
		}
		
		this.fixedBox.setEnabled(true);
	    }
	    catch (Exception e) {
		SuperConductingMagneticPanel.logger.error(e);
		//TODO: set error state
	    } 

	    return;
	}
	/**
	 * Destroys the device and then its alias. The fixed checkbox is disabled and unticked after
	 * the first command whatever its result. If that command reports an error the exception skips
	 * the alias destroy, and the error is logged.
	 */
	protected void removeMagnetDeviceFromServer(String deviceName) {
	    String responseString = (String)null;
	    DeviceDestroyCommand deviceDestroyCommand = (DeviceDestroyCommand)null;
    
	    try {
		// Destroy the device first, then the alias we gave it
		deviceDestroyCommand = new DeviceDestroyCommand(deviceName);
		deviceDestroyCommand.runAsynchronous();
		
		this.fixedBox.setEnabled(false);
		this.fixedBox.setSelected(false);

		if (deviceDestroyCommand.isError()) {
		    // There was an error and I don't know what to do
		    responseString = deviceDestroyCommand.getResponse();
		    throw new Exception(responseString);
		}

		deviceDestroyCommand = 
		    new DeviceDestroyCommand(MAG_FIELD_ALIAS_NAME);
		deviceDestroyCommand.runAsynchronous();
		
		if (deviceDestroyCommand.isError()) {
		    // There was an error and I don't know what to do
		    responseString = deviceDestroyCommand.getResponse();
		    throw new Exception(responseString);
		}
	    }
	    catch (Exception e) {
		SuperConductingMagneticPanel.logger.error(e);
		//TODO: set error state
	    } 

	    return;
	}    

	@Override
	public void actionPerformed(ActionEvent e) {
	    Object source = e.getSource();
	    
	    if (source == setButton) {
		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(SET_ACTION)) {
		    changeDevice();
		}
	    }

	    return;
	}

	/**
	 * An empty device name disables the outer panel's inputs, which also blanks their targets; any
	 * other name enables them. setValuesFrom relies on this path.
	 */
	@Override
	public void setCurrentValue(String value) {
	    if (value.equals("")) {
		SuperConductingMagneticPanel.this.enableInputControls(false);
	    } else {
		SuperConductingMagneticPanel.this.enableInputControls(true);
	    }

	    super.setCurrentValue(value);

	    return;
	}
    }
}
