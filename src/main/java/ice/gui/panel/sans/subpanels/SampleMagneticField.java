/*
 * A Swing panel that shows and drives the sample magnet reached through the "MagField" device
 * alias. init builds the subpanels, registers for device-list and available-device events, asks
 * the server for magnet and electromagnet defaults, then lays out the GUI.
 * findCurrentMagnetDevicesByAlias is the central refresh: it resolves the alias through the
 * Controller, moves the value-change and error listeners to the resolved device and pushes its
 * values into the controls. It runs on device-list updates, value changes, focus, button presses
 * and device switches. The Move button sends soft-limit and persistence properties and then a move
 * command; the inner selection panel repoints the alias or creates and destroys devices on the
 * server.
 */
package ice.gui.panel.sans.subpanels;

import ice.Controller;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.commands.DeviceAddCommand;
import ice.commands.DeviceDestroyCommand;
import ice.commands.DeviceSetPropertyCommand;
import ice.commands.MoveCommand;
import ice.communication.SendQueueManager;
import ice.data.AvailableEnvDevice;
import ice.data.AvailableMagnetDevice;
import ice.data.AvailableMiscDevice;
import ice.data.AvailablePressureDevice;
import ice.data.AvailableTempDevice;
import ice.data.InstalledDevice;
import ice.data.InstalledEnvDevice;
import ice.data.InstalledMagnetDevice;
import ice.event.AvailableDeviceEvent;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.NumberOutOfRangeListener;
import ice.event.communication.AvailableDeviceListListener;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.event.communication.EmptyDocumentListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.SansDeviceComboBoxControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlDoubleNoScalePanel;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.buttons.SampleMagneticFieldButtonControlPanel;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;

import org.apache.log4j.Logger;

/**
 * Each listener interface has one role here: ActionListener takes the button panel's buttons,
 * KeyListener tracks typing in the field target, DeviceListListener and DeviceValueChangedListener
 * trigger an alias refresh, and the available-device callback is left empty.
 */
public class SampleMagneticField extends SansIcePanel 
implements ActionListener, 
					KeyListener,
					DeviceListListener,
					AvailableDeviceListListener, 
					DeviceValueChangedListener {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by the inner selection panel, which logs through SampleMagneticField.logger.
	 */
	private static Logger logger = Logger.getLogger("ErrorLogger");

	
	/**
	 * Used as the panel name by the default constructor, as the device name of every control
	 * subpanel, and as the alias that the Set button repoints.
	 */
	public static final String SANS_MAGNET_ALIAS="MagField";
	
	private static final String MAGNET_PANEL_TITLE="Sample Magnetic Field";
	
	public static final String PROPERTY_MAXMAGFIELD="POSSOFTLIMIT";
	public static final String PROPERTY_MINMAGFIELD="NEGSOFTLIMIT";
	/**
	 * Always compared case-insensitively; an "NA" choice in the selection combo is translated to
	 * this name before any device lookup.
	 */
	public static final String DUMMYMAG_NAME="DUMMYMAGNET";
	
    public static final String SET_ACTION = "SET_ACTION";
    
	/**
	 * NA_ITEM_TEXT is always the first combo entry and is shown as the current value while the
	 * alias resolves to the placeholder magnet.
	 */
	protected static final String NA_ITEM_TEXT="NA", NA_DEVICE_NAME="DummyMagnet";
	/**
	 * documentChanged matches on this name, so only edits in the field target toggle the Move
	 * button.
	 */
	protected static final String MAGNETIC_FIELD_CONTROL_NAME="Magnetic Field";
	/**
	 * Label and error message for the case where the alias resolves to no device at all.
	 */
	public static final String NOT_ATTACHED_LABEL="ERR No Magnet Dev Set";
	public static final String NOT_ATTACHED_ERROR="There is no magnet device set as the standard magnet device (MagField).";
	
	protected List <AvailableMagnetDevice> availableDeviceList;
	
	protected MagnetDeviceSelectionPanel currentMagnetDeviceSelectionPanel;
	protected SansDeviceComboBoxControlPanel persistenceMode;
	protected SansDeviceControlDoubleNoScalePanel magneticFieldValuePanel;
	protected SansDeviceControlDoubleNoScalePanel magPosLimitPanel;
	protected SansDeviceControlDoubleNoScalePanel magNegLimitPanel;

	protected String rememberCurrentSelection;
	/**
	 * The device whose value changes this panel receives; before it is replaced, the old device's
	 * value-change listener and error listening are removed so events from two devices never mix.
	 */
	protected InstalledDevice currentMagnetDevice;
	/**
	 * Real name of the device behind the alias, or null when the alias resolves to nothing.
	 */
	protected String currentMagnetDeviceName;

    private SampleMagneticFieldButtonControlPanel buttonPanel;



	/**
	 * Uses the alias and the fixed title; the subclass constructor below lets the name and title
	 * vary.
	 */
	public SampleMagneticField() 
			throws IcePanelException {
		super(SANS_MAGNET_ALIAS, MAGNET_PANEL_TITLE);
	}
	
	public SampleMagneticField(String panelName,String panelTitle) 
			throws IcePanelException {
		super(panelName, panelTitle);
	}

	@Override
	protected void buildGUI() {
		setLayout(new GridBagLayout());

		GridBagConstraints mainBagConstraints = new GridBagConstraints();
		// Every component goes in column 0, and y advances one row per add, so the vertical order
		// is title, errors, selection, field, max, min, persistence, buttons, help.
		int y = 0;

		// reset the anchor.
		mainBagConstraints.anchor = GridBagConstraints.CENTER;
		// reset the insets.
		mainBagConstraints.insets = new Insets(10, 0, 10, 0);
		// Layout the title panel.
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(titleLbl, mainBagConstraints);

		// Layout the error panel.
		mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainBagConstraints.anchor = GridBagConstraints.WEST;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(errorPanel, mainBagConstraints);

		// Layout the current magnet selection panel.
		mainBagConstraints.fill = GridBagConstraints.NONE;
		mainBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(currentMagnetDeviceSelectionPanel, mainBagConstraints);

		// Layout the current magnetic field panel.
		mainBagConstraints.fill = GridBagConstraints.NONE;
		mainBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(magneticFieldValuePanel, mainBagConstraints);

		// Layout the current maximum magnetic field panel.
		mainBagConstraints.fill = GridBagConstraints.NONE;
		mainBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(magPosLimitPanel, mainBagConstraints);

		// Layout the current minimum magnetic field panel.
		mainBagConstraints.fill = GridBagConstraints.NONE;
		mainBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(magNegLimitPanel, mainBagConstraints);

		// Layout the persistence mode combo box panel.
		mainBagConstraints.fill = GridBagConstraints.NONE;
		mainBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(persistenceMode, mainBagConstraints);

		// Layout the button panel.
		mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(buttonPanel, mainBagConstraints);
		
		// Layout the help panel.
		mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(helpPanel, mainBagConstraints);
		
	    // Hints are read only after all components are added, because the hint readers walk the
	    // panel's children.
	    readButtonHintFromHelpPreferenceFile(this);
	    readPanelHintsFromPreferenceFile();
	}

	@Override
	protected void init() {
		// Order matters: every subpanel must exist before findCurrentMagnetDevicesByAlias and
		// buildGUI touch them.
		initSansIcePanel();
		helpPanel = new HelpPanel();

		buttonPanel = new SampleMagneticFieldButtonControlPanel(this);
		// Move starts disabled because the field target starts empty; keyReleased and
		// documentChanged switch it on later.
		buttonPanel.enableF17Move(false);
		buttonPanel.addActionListener(this);
	    // The empty first entry leaves persistence unset; an empty target is skipped by
	    // moveMagController, so no persistence property is sent.
	    String [] persistenceItems = {"", "Yes", "No"};
		// This panel, not the outer one, receives the available-device lists, so its combo fills
		// with magnet names from server replies.
		currentMagnetDeviceSelectionPanel = new MagnetDeviceSelectionPanel("Current Magnet",SANS_MAGNET_ALIAS,true);
		persistenceMode = new SansDeviceComboBoxControlPanel("Persistence mode",SANS_MAGNET_ALIAS,false);
		persistenceMode.addItems(persistenceItems);
		magneticFieldValuePanel = new SansDeviceControlDoubleNoScalePanel(MAGNETIC_FIELD_CONTROL_NAME,SANS_MAGNET_ALIAS,false);
		// Empty-document events from the field's text box arrive in documentChanged.
		magneticFieldValuePanel.listenToTargetEmptyDocumentEvent(this);
		magPosLimitPanel = new SansDeviceControlDoubleNoScalePanel("Maximum Magnetic field",SANS_MAGNET_ALIAS,false);
		magNegLimitPanel = new SansDeviceControlDoubleNoScalePanel("Minimum Magnetic field",SANS_MAGNET_ALIAS,false);
		
		Controller controller = null;
		SendQueueManager sendManager = null;
		
	    controller = Controller.getReference();
	    
	    try{
	    	controller.getCommMgr().addAvailableDeviceListListener(currentMagnetDeviceSelectionPanel);
	    }catch(ICEListenerListExceptionBase e){
	    	logger.error("Error adding device list listener.",e);
	    }

	    sendManager = controller.getSendManager();
	    
	    // Adds this panel as a device-list listener so deviceListUpdated refreshes the alias
	    // whenever the installed devices change.
	    controller.getDeviceListeners().add(this);
	    
	    // The alias is resolved before the defaults are requested, so the controls show the
	    // current device straight away.
	    findCurrentMagnetDevicesByAlias();
		
	    // Replies to both requests arrive as AvailableDeviceEvent of type MAGNET or ELECTROMAGNET
	    // at the selection panel.
	    sendManager.addMessage("ask GETAVAILABLEDEVICEDEFAULTS getdevicedefaults magnet", false);
	    
	    sendManager.addMessage("ask GETAVAILABLEDEVICEDEFAULTS getdevicedefaults electromagnet", false);
	    
		buildGUI();
		readControlKeysFromHelpPreferenceFile();
		
	}

    /**
     * Process an event SansDocumentEvent. 
     * @param e EmptyDocumentEvent
     */
	@Override
	public void documentChanged(EmptyDocumentListener.EmptyDocumentEvent e) {
		// The casts assume the event source is a SANSDecimalFormattedTextField whose parent is a
		// SansDeviceControlDoubleNoScalePanel. FORMATTING events are ignored. Otherwise Move is on
		// only with text present and a range check other than OUT_OF_RANGE: for example, text "5"
		// judged OUT_OF_RANGE turns it off. Events from the limit fields never change the button.
		super.documentChanged(e);
		
		SANSDecimalFormattedTextField textField = (SANSDecimalFormattedTextField) e.getSource();
		SansDeviceControlDoubleNoScalePanel parent= (SansDeviceControlDoubleNoScalePanel) textField.getParent();
		String name = parent.getControlName();

		EmptyDocumentListener.EmptyDocumentState state = e.getState();
		NumberOutOfRangeListener.NumberRange inRange = NumberOutOfRangeListener.NumberRange.IN_RANGE;
		boolean buttonOn = false;
		
		if (state == EmptyDocumentListener.EmptyDocumentState.FORMATTING) {
			return;
		} 		
		inRange = textField.inRange();
		buttonOn = (state == EmptyDocumentListener.EmptyDocumentState.HAS_TEXT) && 
				(inRange != NumberOutOfRangeListener.NumberRange.OUT_OF_RANGE);
		if(name != null && name.equals(MAGNETIC_FIELD_CONTROL_NAME)) {
			buttonPanel.enableF17Move(buttonOn);
		}
	}
    
    /**
     * Four cases by alias target: the placeholder magnet, an environment device, a bare
     * placeholder name, or nothing. Each case drops the listeners of the previous device when it
     * differs from the new one, clears errors and updates the controls.
     */
    protected void findCurrentMagnetDevicesByAlias(){
    	InstalledDevice currMagDevice;
    	Controller controller = null;
        controller = Controller.getReference();
    	currMagDevice=controller.getDeviceParent(SANS_MAGNET_ALIAS);
    	
    	if (currMagDevice!=null){
    		currentMagnetDeviceName=currMagDevice.getRealName();
    		
    	}else{
    		currentMagnetDeviceName=null;
    	}
    	
    	if (currMagDevice!=null&&currentMagnetDeviceName!=null&&
    			(currentMagnetDeviceName.equalsIgnoreCase(DUMMYMAG_NAME))){
    		//the magnet alias points to the dummy magnet device.
    		if (currMagDevice instanceof InstalledMagnetDevice){
	    		if (currentMagnetDevice!=null&&currentMagnetDevice!=currMagDevice){
	    			stopListeningForDeviceErrors(currentMagnetDevice.getRealName());
	    			currentMagnetDevice.removeValueChangeListener(this);	    			
	    		}
	    		currentMagnetDevice=(InstalledMagnetDevice)currMagDevice;
	    		//start listening for errors from this device
	    		listenForDeviceErrors(currentMagnetDeviceName);
	    		errorPanel.clearErrors();
	    		// setValuesFrom writes the device's real name into the combo, so NA must be set
	    		// after it to overwrite it.
	    		setValuesFrom(currentMagnetDevice);
	    		//show NA in the combobox, so that
	    		//users know they are seeing the dummy device
	    		currentMagnetDeviceSelectionPanel.setCurrentValue(NA_ITEM_TEXT);
	    		// Setting NA on the selection panel re-enables the input controls through its
	    		// setCurrentValue override, so they are disabled again afterwards.
	    		setInputControlsEnabled(false);
    		}else{
	    		if (currentMagnetDevice!=null&&currentMagnetDevice!=currMagDevice){
	    			stopListeningForDeviceErrors(currentMagnetDevice.getRealName());
	    			if (currentMagnetDevice!=null){
	    				currentMagnetDevice.removeValueChangeListener(this);	    			
	    			}
	    		}
	    		currentMagnetDevice=null;
	    		//start listening for errors from this device
	    		listenForDeviceErrors(currentMagnetDeviceName);
	    		errorPanel.clearErrors();
	    		setValuesFrom(null);
	    		//show NA in the combobox, so that
	    		//users know they are seeing the dummy device
	    		currentMagnetDeviceSelectionPanel.setCurrentValue(NA_ITEM_TEXT);
	    		setInputControlsEnabled(false);
    		}
    	}else if (currMagDevice!=null&&
    			controller.getDevice(currentMagnetDeviceName).getType()==InstalledDevice.Type.environment){
    		//the alias points to an environment device, so set it here
    		boolean deviceChanged=currentMagnetDevice!=controller.getDevice(currentMagnetDeviceName);
    		if (currentMagnetDevice!=null&&currentMagnetDevice!=controller.getDevice(currentMagnetDeviceName)){
    			currentMagnetDevice.removeValueChangeListener(this);
    			stopListeningForDeviceErrors(currentMagnetDevice.getRealName());
    		}
    		//get the device object currently pointed to by the alias.
    		currentMagnetDevice=controller.getDevice(currentMagnetDeviceName);    		
    		errorPanel.clearErrors();
    		if (deviceChanged){
    		try {
				currentMagnetDevice.addValueChangeListener(this);				
			} catch (ICEListenerListExceptionBase e1) {
				logger.error("Error adding value change listener to magnet controller.",e1);
				// A failed listener registration is shown in the error panel, but the device still
				// becomes current.
				errorPanel.setError(e1.getMessage());
			}
    		}
    		//start listening for errors from this device
    		listenForDeviceErrors(currentMagnetDeviceName);
    		setValuesFrom(currentMagnetDevice);    		
    		// Enabling comes last because setValuesFrom, or the combo update it makes, may have
    		// disabled the controls.
    		setInputControlsEnabled(true);
    		
    	}else if (currentMagnetDeviceName!=null&&
    			(currentMagnetDeviceName.equalsIgnoreCase(DUMMYMAG_NAME))){
    		//this is a dummy device, so set it to null
	    	if (currentMagnetDevice!=null){
	    		currentMagnetDevice.removeValueChangeListener(this);	    	
	    		stopListeningForDeviceErrors(currentMagnetDeviceName);
	    	}
	    	currentMagnetDevice=null;
    		setInputControlsEnabled(false);	    	
	    	errorPanel.clearErrors();
	    	//start listening for errors from this device
    		listenForDeviceErrors(currentMagnetDeviceName);
	    	currentMagnetDeviceSelectionPanel.setCurrentValue(NA_ITEM_TEXT);    	
    	}else{
    		if (currentMagnetDevice!=null){
    			currentMagnetDevice.removeValueChangeListener(this);
    			stopListeningForDeviceErrors(currentMagnetDevice.getRealName());
    		}
    		currentMagnetDevice=null;
    		setInputControlsEnabled(false);
    		errorPanel.clearErrors();
    		// The error is appended after clearErrors so it is the only message left while no
    		// magnet is attached.
    		currentMagnetDeviceSelectionPanel.setCurrentValue(NOT_ATTACHED_LABEL);
    		//add an error that says there is no magnet
    		errorPanel.appendError(NOT_ATTACHED_ERROR);
    		setValuesFrom(null);
    		setInputControlsEnabled(false);
    	}
    }
    
    /**
     * Disabling also clears the field and persistence targets so no stale value can be moved; the
     * limit targets are not cleared, and enabling the persistence combo is left to setValuesFrom.
     */
    protected void setInputControlsEnabled(boolean enabled){

    	magneticFieldValuePanel.setEnabled(enabled);
		magPosLimitPanel.setEnabled(enabled);
		magNegLimitPanel.setEnabled(enabled);
		if (!enabled){
			magneticFieldValuePanel.setTargetValue("");
    		persistenceMode.setTargetValue("");
		}
    }
    
    /**
     * A null device leaves every value as an empty string and disables input. For a
     * non-placeholder InstalledMagnetDevice, persistence is shown as "Yes"/"No", matching the
     * combo items, and the combo is enabled only when the device's PS flag is set. A
     * non-placeholder InstalledEnvDevice enables input but never persistence. Limits are turned
     * into text with String.valueOf.
     */
    protected void setValuesFrom(InstalledDevice theDevice){
    	String 
    		deviceName="", 
    		currentValue = "",
			units = "",
			persistanceMode = "",
			upperLimit = "", 
			lowerLimit = "";

    	boolean persistenceFlag=false;
    	if (theDevice!=null){
    		deviceName=theDevice.getRealName();
        	currentValue=theDevice.getCurrValue();
        	units=theDevice.getUnits();
        	upperLimit=String.valueOf(theDevice.getUpperLimit());
        	lowerLimit=String.valueOf(theDevice.getLowerLimit());
    		if (theDevice instanceof InstalledMagnetDevice && !DUMMYMAG_NAME.equalsIgnoreCase(theDevice.getRealName())) {
    			persistenceFlag = ((InstalledMagnetDevice)theDevice).isMagnetPSFlag();
    			persistanceMode = ((InstalledMagnetDevice)theDevice).isPersistenceMode() ? "Yes" : "No" ;
    			if (persistenceFlag==true){
    				persistenceMode.setEnabled(true);
    			}else{
    				persistenceMode.setEnabled(false);
    			}
    		} else if (theDevice instanceof InstalledEnvDevice && !DUMMYMAG_NAME.equalsIgnoreCase(theDevice.getRealName())) {
    			// electromagnets behave as magnets, only do not have
    			// persistence
    			setInputControlsEnabled(true);  			
				persistenceMode.setEnabled(false);
    		} else {
    			// dummy or unknown device
      			setInputControlsEnabled(false);  			
				persistenceMode.setEnabled(false);
    		}
    	}else{
			setInputControlsEnabled(false);  			
			persistenceMode.setEnabled(false);
    	}
    	
    	//set the name of the currently installed device
    	currentMagnetDeviceSelectionPanel.setCurrentValue(deviceName);
    	//update the current value of the magnetic field.
    	magneticFieldValuePanel.setCurrentValue(currentValue);    	
    	//update the units
    	magneticFieldValuePanel.setCurrentUnits(units);
    	magneticFieldValuePanel.setTargetUnits(units);
    	//update the upper limit
    	magPosLimitPanel.setCurrentValue(upperLimit);
    	magPosLimitPanel.setCurrentUnits(units);
    	magPosLimitPanel.setTargetUnits(units);
    	//update the lower limit
    	magNegLimitPanel.setCurrentValue(lowerLimit);
    	magNegLimitPanel.setCurrentUnits(units);
    	magNegLimitPanel.setTargetUnits(units);
    	//set the persistence mode
    	persistenceMode.setCurrentValue(persistanceMode);

    	// With no current value, a synthetic key release is sent to this panel's own listener on
    	// the field target, so keyReleased recomputes the Move button from whatever target text
    	// remains.
    	if (currentValue.equals("")){
        	KeyListener []keyListeners = getTargetsKeyListeners();
        	for (KeyListener l : keyListeners) {
        		if(l instanceof SampleMagneticField) {
        			KeyEvent e = new KeyEvent(
        					this, // source
        					0, // id 
        					0L, // when
        					0, // modifiers
        					0, // key code
        					'a'); // key char
        			l.keyReleased(e);        			
        		}
        	}
    		return;
    	}
    }  
    
    /**
     * Does nothing without a current device. The field target is parsed first, so a non-number
     * such as "abc" shows an internal error and nothing is sent; "1.5" becomes a move to 1.5. The
     * limit and persistence properties are each sent as their own command before the move.
     */
    protected void moveMagController() {
    	if(currentMagnetDevice == null) {
    		return;
    	}
		MoveCommand moveCommand = null;
		String 
				magField = null, 
				upperLimit = null, 
				lowerLimit = null,
				persistenceMode = null;
		
    	magField = magneticFieldValuePanel.getTargetValue();
		upperLimit = magPosLimitPanel.getTargetValue();
		lowerLimit = magNegLimitPanel.getTargetValue();
		persistenceMode = this.persistenceMode.getTargetValue();
			
		//only do a set property if the device has a name.
		if (currentMagnetDevice.getRealName()!=null){
			boolean succeeded=false;
			try {
				Hashtable<String, String> properties = new Hashtable<String, String>();

				if (magField!=null && !magField.equals("")){
					try{
						double newPosition=Double.parseDouble(magField);
						properties.put("posSoftLimit", upperLimit);
						properties.put("negSoftLimit", lowerLimit);
						if (currentMagnetDevice instanceof InstalledMagnetDevice) {
							if (((InstalledMagnetDevice)currentMagnetDevice).isMagnetPSFlag()) {				
								// Persistence is only sent to magnets whose PS flag is set;
								// electromagnets never get it.
								properties.put("persistenceMode", persistenceMode);
							}
						}
						//set each of the properties here
						DeviceSetPropertyCommand deviceSetPropertyCommand = null;
						String value = null;
						Set<String> keys = null;
						keys = properties.keySet();
						for (java.util.Iterator<String> i = keys.iterator(); i.hasNext();) {
							String key = i.next();
							value = properties.get(key);
							// Empty targets are skipped: with both limits blank, only the move
							// command is sent.
							if (value != null && !value.equals("")) {
								deviceSetPropertyCommand = new DeviceSetPropertyCommand(currentMagnetDevice.getRealName(), key, value);
								deviceSetPropertyCommand.runAsynchronous();
								// succeeded is overwritten by each command, and each failure
								// writes its response into the error panel.
								succeeded = !deviceSetPropertyCommand.isError() && deviceSetPropertyCommand.isSuccess();
								if (!succeeded){
									errorPanel.setError(deviceSetPropertyCommand.getResponse());
								}
							}
						}
						
						// The properties were already sent one by one, so the move command is
						// built with null properties.
						properties=null;
						//now set up the move command
						moveCommand = new MoveCommand(currentMagnetDevice.getRealName(), newPosition, properties);
						moveCommand.runAsynchronous();
						succeeded = !moveCommand.isError()&&moveCommand.isSuccess();
						if (!succeeded){
							errorPanel.setError(moveCommand.getResponse());							
						}						
					}catch(NumberFormatException nfe){
						errorPanel.setError(new StringBuilder().append("Internal ICE error: ").append(nfe.toString()).toString());
					}
				}
			} catch (NoClientAPIInstanceException e) {
				errorPanel.setError(new StringBuilder().append("Internal ICE error: ").append(e.toString()).toString());
			} finally {
				// Runs whatever the outcome, so targets are cleared and Move is disabled after
				// every attempt; the persistence target is not cleared here.
				clearTargets();
				buttonPanel.enableF17Move(false);
			}
		}
    }
    
    /**
     * Clears only the three numeric targets; the persistence combo keeps its target.
     */
    public void clearTargets() {
    	magneticFieldValuePanel.setTargetValue("");
		magPosLimitPanel.setTargetValue("");
		magNegLimitPanel.setTargetValue("");
    }
    
    @Override
	public void actionPerformed(ActionEvent e) {
		Object source = null;

		source = e.getSource();
		// Any button first refreshes the alias, so a move goes to the device the alias points at
		// now; only the MOVETOTARGET command, matched case-insensitively, moves.
		if (source instanceof JButton) {
			String actionCommand = null;
			actionCommand = e.getActionCommand();
		findCurrentMagnetDevicesByAlias();
			if(actionCommand.equalsIgnoreCase("MOVETOTARGET")) {
				moveMagController();
			}	
		}
	}
    
    @Override
	public void keyPressed(KeyEvent e) {
	}
	/**
	 * Enables Move whenever the trimmed field target is non-empty; unlike documentChanged, it does
	 * not check the range.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		String targetTemp = null;
		boolean disableMoveButton = false;
	   	targetTemp = magneticFieldValuePanel.getTargetValue();
	   	targetTemp = targetTemp.trim();
	   	disableMoveButton = (targetTemp == null || targetTemp.equals(""));
    	buttonPanel.enableF17Move(!disableMoveButton);//enables or disables the move button
	}
	@Override
	public void keyTyped(KeyEvent e) {
	}
	
	/**
	 * Delegates to the field panel; setValuesFrom searches these listeners for this panel.
	 */
	public KeyListener[] getTargetsKeyListeners() {
		KeyListener []keyListeners = (KeyListener[]) null;
		
		keyListeners = magneticFieldValuePanel.getTargetsKeyListeners();
		return keyListeners;
	}
    @Override
	public void updateDeviceControls() {
	}
	@Override
	public void deviceListUpdated(DeviceListEvent dle) {
		findCurrentMagnetDevicesByAlias();
	}
	
	/**
	 * Skipped while help keys are being written; only direct children that are
	 * SansDeviceControlPanel instances read their hints.
	 */
	public void readControlKeysFromHelpPreferenceFile() {
		if (SansPanelController.writeHelpKeys)
			return;
		
		Component []comps = getComponents();
		for (Component comp : comps) {
			if(comp instanceof SansDeviceControlPanel) {
				SansDeviceControlPanel control = (SansDeviceControlPanel) comp;
				control.readHintsFromPreferenceFile();			
			}
		}
	}
	
	//The following are methods to react to events from the communication management portion of the program
	public void receiveAvailableMagnetDevices(List<AvailableMagnetDevice> devices) {
	}

	public void receiveAvailableOtherDevices(List<AvailableMiscDevice> devices) {
	}

	public void receiveAvailablePressureDevices(List<AvailablePressureDevice> devices) {
	}

	public void receiveAvailableTempDevices(List<AvailableTempDevice> devices) {
	}
	
	/**
	 * A combo of available magnet names plus a Set button; pressing Set applies the chosen name
	 * through changeDevice.
	 */
	protected class MagnetDeviceSelectionPanel extends SansDeviceComboBoxControlPanel implements 
			ActionListener, AvailableDeviceListListener{
		private static final long serialVersionUID = 1L;
		protected JButton setButton;
		/**
		 * Names are only ever added here, never removed; the placeholder name is excluded.
		 */
		protected List<String> magDevNameList = new ArrayList<String>();
		
		public MagnetDeviceSelectionPanel(String name, String deviceName, boolean showFixed) {
			super(name, deviceName, showFixed);
		}
		public MagnetDeviceSelectionPanel(String name, String deviceName, String units) {
			super(name, deviceName, units);
		}
		public MagnetDeviceSelectionPanel(String name, String deviceName) {
			super(name, deviceName);
		}
		
		@Override
		protected void init(){
			super.init();
			// The button is created here and placed in buildGUI at column 2, row 2 of the
			// inherited grid.
			setButton=new JButton("Set");
			setButton.setActionCommand(SampleMagneticField.SET_ACTION);
			setButton.addActionListener(this);
		}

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
		 * NA on either side maps to the placeholder name. If the target is unknown to the
		 * Controller, the current device is destroyed and, unless the target is empty or the
		 * placeholder, an ENV device is created under the alias. If the target is known, the
		 * current device is destroyed when it differs, and the alias is pointed at the target.
		 * Example: current "magA", known target "magB" destroys magA and adds MagField pointing at
		 * magB.
		 */
		public void changeDevice(){
			
			String targetDevice=getTargetValue();
			
			if (targetDevice.equalsIgnoreCase(NA_ITEM_TEXT)){
				targetDevice=DUMMYMAG_NAME;
			}
			
			String currDevice=getCurrentValue();
			
			if (currDevice.equalsIgnoreCase(NA_ITEM_TEXT)){
				currDevice=DUMMYMAG_NAME;
			}
			
			if (Controller.getReference().getDevice(targetDevice)==null){
				//this means the new magnet is not defined
				//clean up the current magnet
				if (currDevice!=null&&!currDevice.equals("")){
					removeMagnetDeviceFromServer(currDevice);
				}				
				//add a new magnet
				//if we have a legit device
				if (((targetDevice==null)||
						!(targetDevice.equalsIgnoreCase(NA_ITEM_TEXT)||
								targetDevice.equalsIgnoreCase(DUMMYMAG_NAME)))&&
								targetDevice!=null&&!targetDevice.equals("")){
					addMagnetDeviceToServer(targetDevice,true);
				}
			}else{
				//clean up the current magnet
	    		if (!currDevice.equalsIgnoreCase(targetDevice)&&currDevice!=null&&!currDevice.equals("")){
	    			removeMagnetDeviceFromServer(currDevice);
	    		}
	    		//otherwise point the magnet alias at the target device.
	    		DeviceAddCommand deviceAddCommand=null;
	    		try{
	    			deviceAddCommand = new DeviceAddCommand(SANS_MAGNET_ALIAS, targetDevice);
	    			// Runs synchronously so the refresh right after it sees the new alias.
	    			deviceAddCommand.runSynchronous();	    			
	    			SampleMagneticField.this.findCurrentMagnetDevicesByAlias();
	    		}catch(NoClientAPIInstanceException e){
	    			SampleMagneticField.logger.error("Error adding magnet alias.",e);
	    		}catch(ICEListenerListExceptionBase e){
	    			SampleMagneticField.logger.error("Error adding magnet alias.",e);
	    		}
			}
			// The target is cleared and the alias resolved again on every path, including after
			// errors.
			setTargetValue("");
			SampleMagneticField.this.findCurrentMagnetDevicesByAlias();
		}
		
	    /**
	     * Creates an environment-type device, under the magnet alias only when makeAlias is true.
	     * An error response is rethrown as an Exception, so the single catch both shows it and
	     * logs it; fixedBox is enabled only on success.
	     */
	    protected void addMagnetDeviceToServer(String deviceName, boolean makeAlias){
	    	DeviceAddCommand deviceAddCommand=null;
	    	//create a new magnet device
	    	
	    	try{
	    		String aliasName=null;
	    		if (makeAlias){
	    			aliasName=SANS_MAGNET_ALIAS;
	    		}
	    		deviceAddCommand=new DeviceAddCommand(
	    				deviceName, 
	    				DeviceAddCommand.DeviceType.ENV,
	    				null, 
	    				null, 
	    				null, 
	    				null, false, aliasName);
	    				deviceAddCommand.runAsynchronous();
	    				if (deviceAddCommand.isError()) {
	    					String responseString=null;
	    					responseString=deviceAddCommand.getResponse();
	    					throw (new Exception(responseString));
	    				}
	    				fixedBox.setEnabled(true);
	    	}catch(Exception e){
	    		SampleMagneticField.this.errorPanel.setError(e.getMessage());
	    		SampleMagneticField.logger.error("Error adding magnet device to server", e);    		
	    	}    	
	    }
	    
	    /**
	     * Same pattern as addMagnetDeviceToServer but creates a Placeholder device under the
	     * magnet alias.
	     */
	    protected void addNAMagnetDeviceToServer(){
	    	DeviceAddCommand deviceAddCommand=null;
	    	//create a new placeholder magnet device
	    	
	    	try{
	    		String aliasName=SANS_MAGNET_ALIAS;
	    		deviceAddCommand=new DeviceAddCommand(
	    				"DummyMagnet", 
	    				DeviceAddCommand.DeviceType.Placeholder,
	    				null, 
	    				null, 
	    				null, 
	    				null, false, aliasName);
	    				deviceAddCommand.runAsynchronous();
	    				if (deviceAddCommand.isError()) {
	    					String responseString=null;
	    					responseString=deviceAddCommand.getResponse();
	    					throw (new Exception(responseString));
	    				}
	    				fixedBox.setEnabled(true);
	    	}catch(Exception e){
	    		SampleMagneticField.this.errorPanel.setError(e.getMessage());
	    		SampleMagneticField.logger.error("Error adding magnet device to server", e);    		
	    	}    	
	    }
	    
	    protected void removeMagnetDeviceFromServer(String deviceName){
	    	DeviceDestroyCommand deviceDestroyCommand=null;
	    	
	    	try{
	    		deviceDestroyCommand=new DeviceDestroyCommand(deviceName);
	    		deviceDestroyCommand.runAsynchronous();
	    		// fixedBox is disabled and unselected before the error check, so this also happens
	    		// when the destroy fails.
	    		fixedBox.setEnabled(false);
	    		fixedBox.setSelected(false);
	    		if (deviceDestroyCommand.isError()) {
	    			String responseString=null;
	    			responseString=deviceDestroyCommand.getResponse();
	    			throw (new Exception(responseString));
	    		}
	    	}catch(Exception e){
	    		SampleMagneticField.this.errorPanel.setError(e.getMessage());
	    		SampleMagneticField.logger.error("Error removing magnet device from server", e);    		
	    	}
	    }
	    
		@Override
		public void actionPerformed(ActionEvent e) {
		    Object source = e.getSource();
		    // Reacts only to its own Set button carrying SET_ACTION.
		    if(source == setButton) {
		    	String actionCommand = e.getActionCommand();
				if(actionCommand.equals(SampleMagneticField.SET_ACTION)){
			        changeDevice();
				}
		    }  
		}
		
	    @Override
	    public void setCurrentValue(String value) {
	    	if (value.equals("")){
	    		SampleMagneticField.this.setInputControlsEnabled(false);
	    	}else{
	    		SampleMagneticField.this.setInputControlsEnabled(true);
	    	}
	    	super.setCurrentValue(value);
	    }
	    
		@Override
		public void actionPerformed(AvailableDeviceEvent availableDeviceEvent) {
			List<AvailableEnvDevice> theList = availableDeviceEvent.getDeviceList();
			boolean listChanged = false;
			
		    switch(availableDeviceEvent.getTheType())
		    {
		        case MAGNET:
		            for(AvailableEnvDevice dev : theList)
		            {
		            	if (!magDevNameList.contains(dev.getName())&&!dev.getName().equalsIgnoreCase(DUMMYMAG_NAME)){
		            		magDevNameList.add(dev.getName());
		            		listChanged=true;
		            	}		            	
		            }
		            break;
		        case ELECTROMAGNET:
		            for(AvailableEnvDevice dev : theList)
		            {
		            	if (!magDevNameList.contains(dev.getName())&&dev.getName()!=null&&!dev.getName().equalsIgnoreCase(DUMMYMAG_NAME)){
		            		magDevNameList.add(dev.getName());
		            		listChanged=true;
		            	}
		            }
		            break;
		        default:
		            break;
		    }
		    
		    if (listChanged){
		    	removeAllItems();
		    	addItem(NA_ITEM_TEXT);
		    	addItems(magDevNameList);
		    }
		    
		}
		
	}

	/**
	 * Empty; the selection panel handles available-device events for this panel.
	 */
	@Override
	public void actionPerformed(AvailableDeviceEvent availableDeviceEvent) {
	}
	@Override
	public void actionPerformed(DeviceValueChangedEvent dvce) {
		findCurrentMagnetDevicesByAlias();
		
	}
	
	/**
	 * Refreshes the magnet device from the alias when the panel gets focus.
	 */
	@Override
	public boolean requestFocusInIceWindow(){
		boolean success = true;
		findCurrentMagnetDevicesByAlias();
		return success;
	}

}
