package ice.gui.panel.sans.subpanels;

import ice.Controller;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.commands.DeviceAddCommand;
import ice.commands.DeviceDestroyCommand;
import ice.commands.DeviceSetPropertyCommand;
import ice.commands.MoveCommand;
import ice.data.InstalledDevice;
import ice.data.InstalledTempDevice;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.NumberOutOfRangeListener;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.event.communication.EmptyDocumentListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.communication.ChangeTempControllerMenuItemsChangedListener;
import ice.gui.panel.sans.communication.TempDeviceChangedListener;
import ice.gui.panel.sans.controls.BlueBoxTemperatureControlPanel;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.HoldTimeControlPanel;
import ice.gui.panel.sans.controls.SampleTemperatureControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlDoubleNoScalePanel;
import ice.gui.panel.sans.controls.SansDeviceControlNoScalePanel;
import ice.gui.panel.sans.controls.TemperatureDeviceChangerControlPanel;
import ice.gui.panel.sans.controls.buttons.SampleTemperatureButtonControlPanel;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;

import org.apache.log4j.Logger;

/**
 * The <code>SampleTemperature</code> class provides the graphical
 * user interface for controlling the SANS temperatures.
 *
 */
public class SampleTemperature extends SansIcePanel implements DeviceListListener,
		ChangeTempControllerMenuItemsChangedListener, ActionListener, DeviceValueChangedListener  {
	
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger("ErrorLogger");
	
	/**
	 * The standard temperature device alias.
	 */
	public static final String SANS_TEMPERATURE_ALIAS = "Temp";

	/**
	 * The name of the timeout property in the server.
	 */
	public static final String preset_timeout = "Temp Timeout";
	/**
	 * The name of the tolerance property in the server.
	 */
	public static final String preset_tolerance = "Temp Tolerance";
	
	/**
	 * The dummy temperature device name.
	 */
	public static final String DUMMYTEMP_NAME = "DUMMYTEMP";

	private final static String title = "Sample Temperature";
	
	public final static String NOT_ATTACHED_LABEL = "ERR No Temp Dev Set";
	public final static String NOT_ATTACHED_ERROR = "There is no temperature device set as the standard temperature device (" 
			+ SANS_TEMPERATURE_ALIAS + ").";

	//----------------------------------------------------------------
	// UI controls
	//----------------------------------------------------------------
	
	/**
	 * Panel to change the temperature device to match a selected name.
	 */
	private TemperatureDeviceChangerControlPanel tempDeviceSelectionPanel;
	
	/**
	 * Panel to add or remove the blue box temperature device.
	 */
	private BlueBoxTemperatureControlPanel blueBoxTemperatureControlPanel;	

	/**
	 * Sample temperature control panel.
	 */
	private SampleTemperatureControlPanel sampleTemperatureControlPanel;
	
	/**
	 * Time Out control panel for setting the "Temp Timeout" preset
	 */
	private HoldTimeControlPanel holdTimeControlPanel;
	
	/**
	 * The absolute error control panel for setting the "Temp Tolerance" Preset.
	 * Uses a modified SansDeviceContorlPanel to change labels.
	 */
	private SansDeviceControlNoScalePanel absoluteErrorControlPanel;
	
	/**
	 * Temperature button control panel.
	 */
	private SampleTemperatureButtonControlPanel buttonPanel;

	
	//----------------------------------------------------------------
	// Variables
	//----------------------------------------------------------------

	/**
	 * A list of temp device changed listeners.
	 */
	private ArrayList<TempDeviceChangedListener> tempDeviceChangedListeners;

	/**
	 * Current temperature controller.
	 */
	private InstalledTempDevice currentTempDevice;
	
    /**
     * The control name of the temperature control panel.
     */
    protected final static String TEMPERATURE_CONTROL_PANEL_NAME = "Temperature";

	
	//----------------------------------------------------------------
	// Methods
	//----------------------------------------------------------------

	protected void buildGUI() {
		int y = 0;

		//Main window constraints
		setLayout(new GridBagLayout());
		GridBagConstraints mainBagConstraints = new GridBagConstraints();

		//Sample temp label
		mainBagConstraints.anchor = GridBagConstraints.CENTER;
		mainBagConstraints.insets = new Insets(10,0,10,0);
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;			
		add(titleLbl, mainBagConstraints);

		//Error panel
		mainBagConstraints.fill = GridBagConstraints.HORIZONTAL; 
		mainBagConstraints.anchor = GridBagConstraints.WEST;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;			
		add(errorPanel, mainBagConstraints);

		//Sample Temperature device selection panel
		mainBagConstraints.fill = GridBagConstraints.NONE;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;			
		add(tempDeviceSelectionPanel, mainBagConstraints);
		// The listener list is created in init, so buildGUI relies on init having run first.
		tempDeviceSelectionPanel.addChangeTempControllerMenuItemsChangedListener(this);					
		tempDeviceSelectionPanel.addActionListener(this);		
		this.addTempDeviceChangedListener(tempDeviceSelectionPanel);
		
		//Main sample temperature panel
		mainBagConstraints.fill = GridBagConstraints.NONE;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;			
		add(sampleTemperatureControlPanel, mainBagConstraints);
		addTempDeviceChangedListener(sampleTemperatureControlPanel);
		
		//Tolerance control
		mainBagConstraints.gridx = 0;
		// Continues from the rows numbered by y. After rows 0 to 3 above, tolerance goes on row 4,
		// timeout on 5, blue box on 6, buttons on 7 and help on 8.
		mainBagConstraints.gridy ++; // next row
		mainBagConstraints.gridwidth = 1;
		add(absoluteErrorControlPanel, mainBagConstraints);
		
		//Timeout control
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy ++; // next row
		mainBagConstraints.gridwidth = 1;
		add(holdTimeControlPanel, mainBagConstraints);
				
		//Blue box Temperature device panel
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy ++; // next row
		mainBagConstraints.gridwidth = 1;
		mainBagConstraints.insets = new Insets(10,0,10,0);
		add(blueBoxTemperatureControlPanel, mainBagConstraints);
		addTempDeviceChangedListener(blueBoxTemperatureControlPanel);
		blueBoxTemperatureControlPanel.addActionListener(this);	
		
		//Button panel
		mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy ++;			
		add(buttonPanel,mainBagConstraints);
		
		updateDeviceControls();

		buttonPanel.addActionListener(this);		
		
		//Help panel
		mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy ++;			
		add(helpPanel,mainBagConstraints);
		
		//Find temp devices
		findCurrentTemperatureDevicesByAlias();
		
		// Write help file keys to the help preference file.
		writeKeysToHelpPreferenceFile();
		buttonPanel.writeKeysToHelpPreferenceFile(this);
		readControlKeysFromHelpPreferenceFile(this);
		
		// Set as parent for tooltips
		setIcePanelAsParent(this);

	}

	
	protected void init()
	{
		initSansIcePanel();
		
		tempDeviceChangedListeners = new ArrayList<TempDeviceChangedListener>();
		
		buttonPanel = new SampleTemperatureButtonControlPanel(this);

		tempDeviceSelectionPanel = new TemperatureDeviceChangerControlPanel();
		
		sampleTemperatureControlPanel = new SampleTemperatureControlPanel("Temperature","Temp");
		sampleTemperatureControlPanel.listenToTargetEmptyDocumentEvent(this);
		
		absoluteErrorControlPanel = new SansDeviceControlDoubleNoScalePanel("Absolute Error", "Temp",false);
		
		holdTimeControlPanel = new HoldTimeControlPanel();
		
		blueBoxTemperatureControlPanel = new BlueBoxTemperatureControlPanel();
		
		helpPanel = new HelpPanel();
		
		// Add a device list listener to the controller.
		Controller.getReference().addDeviceListListener(this);
		
		// Listen to device errors
		errorPanel.listenForDeviceErrors(SANS_TEMPERATURE_ALIAS);
	}
	
	public SampleTemperature() throws IcePanelException{
		super(SANS_TEMPERATURE_ALIAS,title);	
	}

	public void documentChanged(EmptyDocumentListener.EmptyDocumentEvent e) {
		super.documentChanged(e);
		
		// Assumes the event comes from a SANSDecimalFormattedTextField whose parent is a
		// SansDeviceControlDoubleNoScalePanel. Any other source throws ClassCastException.
		SANSDecimalFormattedTextField textField = (ice.gui.panel.sans.swing.SANSDecimalFormattedTextField)e.getSource(); 
		SansDeviceControlDoubleNoScalePanel parent = (SansDeviceControlDoubleNoScalePanel)textField.getParent();
		
		String name = parent.getControlName();
		
		EmptyDocumentListener.EmptyDocumentState state = e.getState();
		NumberOutOfRangeListener.NumberRange inRange = NumberOutOfRangeListener.NumberRange.IN_RANGE;
		// FORMATTING events return before the button is touched, so the move button keeps its
		// previous state. Only the panel named TEMPERATURE_CONTROL_PANEL_NAME drives the move
		// button.
		boolean buttonOn = false;
    	
 	    //Ignore formatted events 
    	if(state == EmptyDocumentListener.EmptyDocumentState.FORMATTING)
			return;


	    //Get status of text field
	    inRange = textField.inRange();

	    // Buttons are disabled for out of range and empty.
	    buttonOn = (state == EmptyDocumentListener.EmptyDocumentState.HAS_TEXT) && (inRange != NumberOutOfRangeListener.NumberRange.OUT_OF_RANGE);	
	       
	    //Set buttons as appropriate for temperature entries
		if(name != null && name.equals(TEMPERATURE_CONTROL_PANEL_NAME)) 
			buttonPanel.enableF17Move(buttonOn);		
	}
	
	
	/**
	 * Adds a TempDeviceChangeListenerEvent listener.
	 * @param listener A TempDeviceChangeListenerEvent listener to add.
	 */
	public void addTempDeviceChangedListener(TempDeviceChangedListener listener)
	{
	   // ArrayList allows duplicates. A listener added twice is notified twice, and one remove
	   // drops only one entry.
	   tempDeviceChangedListeners.add(listener);
	}
	
	/**
	 * Removes a TempDeviceChangeListenerEvent listener.
	 * @param listener The listener to remove.
	 * @return true if the listener is removed, otherwise false.
	 */
	public boolean removeTempDeviceChangedListener(TempDeviceChangedListener listener)
	{
	    return tempDeviceChangedListeners.remove(listener);
	}
	
	/**
	 * Searches the controller for the device with the alias "Temp" and makes it
	 * the current temperature device.
	 */
	protected void findCurrentTemperatureDevicesByAlias()
	{
		// Three cases follow. If the alias holds the dummy device, the targets are locked. If it
		// holds an environment device, that device becomes current and the targets are editable.
		// Otherwise the fields are cleared. The blue box device is announced in every case.
		String temperatureDeviceName = null;
		Controller controller = Controller.getReference();
		InstalledDevice currTempDevice = null;
		
		currTempDevice = controller.getDeviceParent(SANS_TEMPERATURE_ALIAS);
		if(currTempDevice != null)
			temperatureDeviceName = currTempDevice.getRealName();
				
		
		//Handle the setting of Dummy Temp to ALIAS
		if(temperatureDeviceName != null && temperatureDeviceName.equalsIgnoreCase(DUMMYTEMP_NAME))
		{
			// A dummy that is an InstalledTempDevice becomes current, so its values are still
			// shown even though editing is locked.
			if(currTempDevice != null && currTempDevice instanceof InstalledTempDevice)
			{
				//If currentTempDevice is set but not set to alias then, remove ref as listener
				//and stop listening for errors
				if(currentTempDevice != null &&  currentTempDevice != currTempDevice)
				{
					currentTempDevice.removeValueChangeListener(this);
					stopListeningForDeviceErrors(currentTempDevice.getRealName());
						
				}
				
				 // Make sure the alias is holding the current temp device.
	            currentTempDevice = (InstalledTempDevice)currTempDevice;
	            //Add value listener on for updating target controls
	            try {
	            	currentTempDevice.addValueChangeListener(this);
				} catch (ICEListenerListExceptionBase e) {
					logger.error("SampleTemperature.findTemperatureDevicesByAlias " + e);
				}
	            	            
	            // Set the temperature device for the temp controllers.
	            listenForDeviceErrors(temperatureDeviceName);
	            notifyTempDeviceChangedListeners(currentTempDevice, TempDeviceChangedListener.EventType.ADDED);    	            
	            
	            setFieldsFromDevice(currentTempDevice);	
	            // The dummy cannot be driven, so its target fields stay disabled.
	            sampleTemperatureControlPanel.setEnabled(false);
				absoluteErrorControlPanel.setEnabled(false);
				holdTimeControlPanel.setEnabled(false);
			}
			else // currTempDevice is not an InstalledTempDevice
			{
				// Null out the old temperature device.
				if (currentTempDevice != null) {
					stopListeningForDeviceErrors(currentTempDevice.getRealName());
					// Remove ref as listener for changes
					currentTempDevice.removeValueChangeListener(this);
				}

				// Listeners are told ADDED with a null device, so every TempDeviceChangedListener
				// must accept a null device.
				currentTempDevice = null;
	            
	            //Set even if null to clear previous data
	            listenForDeviceErrors(temperatureDeviceName);	            
	            notifyTempDeviceChangedListeners(currentTempDevice, TempDeviceChangedListener.EventType.ADDED);    
	            setFieldsFromDevice(currentTempDevice);	
	            sampleTemperatureControlPanel.setEnabled(false);
				absoluteErrorControlPanel.setEnabled(false);
				holdTimeControlPanel.setEnabled(false);
			}
		}

		//Other devices
		else if(currTempDevice != null && controller.getDevice(temperatureDeviceName).getType() == InstalledDevice.Type.environment)
		{
			// An environment device holds the alias "Temp", so notify all the listeners of the change.
            
			 // Null out the old temperature device.
			if(currentTempDevice != null &&  currentTempDevice.getName() != temperatureDeviceName)
			{
				stopListeningForDeviceErrors(currentTempDevice.getRealName());
				// Remove ref as listener for changes
				currentTempDevice.removeValueChangeListener(this);
			}
  
            // Make sure the alias is holding the current temp device.
            currentTempDevice = (InstalledTempDevice)controller.getDevice(temperatureDeviceName);
            //Add value listener on for updating target controls
            try {
				currentTempDevice.addValueChangeListener(this);
			} catch (ICEListenerListExceptionBase e) {
				logger.error("SmapleTemperature.findCurrentTemperatureDevicesByAlias " + e);
			}
            // Set the temperature device for the temp controllers.
            listenForDeviceErrors(temperatureDeviceName);
            notifyTempDeviceChangedListeners(currentTempDevice, TempDeviceChangedListener.EventType.ADDED);    
            
            setFieldsFromDevice(currentTempDevice);
            // Only this branch enables the target fields.
            sampleTemperatureControlPanel.setEnabled(true);
			absoluteErrorControlPanel.setEnabled(true);
			holdTimeControlPanel.setEnabled(true);
		}
		else // no temperature device holds the alias
		{
			// Stop listening to the old temperature device.
			if (currentTempDevice != null) {
				stopListeningForDeviceErrors(currentTempDevice.getRealName());
				// Remove ref as listener for changes
				currentTempDevice.removeValueChangeListener(this);
				currentTempDevice = null;
			}
			
            //Set even if null to clear previous data
            setFieldsFromDevice(null);	
            // Listeners receive no notification in this branch; only the fields are cleared.
            sampleTemperatureControlPanel.setEnabled(false);
			absoluteErrorControlPanel.setEnabled(false);
			holdTimeControlPanel.setEnabled(false);
		}

		
		//Enable the device selection panel
		tempDeviceSelectionPanel.setEnabled(true);
		
		//Always set the blue box temperature
		InstalledDevice blueBoxTemp =  controller.getDevice("BLUEBOXTEMPERATURE");
		// Sent on every call, even when nothing changed, so listeners must tolerate repeated ADDED
		// events for the same device.
		if(blueBoxTemp != null)
			notifyTempDeviceChangedListeners((InstalledTempDevice)blueBoxTemp, TempDeviceChangedListener.EventType.ADDED);
	}
	
	
	/**
	 * Handles the case where the Temp alias is set to Dummy Temp
	 * @param tempDevice
	 */
	public void checkForAndHandleDummyTemp(InstalledTempDevice tempDevice)
	{
		// The device must have a non-null real name, or equalsIgnoreCase throws
		// NullPointerException.
		String realName = tempDevice.getRealName();
		
		if(realName.equalsIgnoreCase(DUMMYTEMP_NAME))
		{
            sampleTemperatureControlPanel.setEnabled(false);
			absoluteErrorControlPanel.setEnabled(false);
			holdTimeControlPanel.setEnabled(false);
		}
		else // not dummy temp
		{
			sampleTemperatureControlPanel.setEnabled(true);
			absoluteErrorControlPanel.setEnabled(true);
			holdTimeControlPanel.setEnabled(true);
		}
		
	}
   
	/**
	 * Notifies all the temperature device change listeners of the current temperature device.
	 * @param theDevice The temperature device that changed.
	 * @param eventType The kind of change.
	 */
	protected void notifyTempDeviceChangedListeners(InstalledTempDevice theDevice, TempDeviceChangedListener.EventType eventType)
	{
		// One event object is shared by all listeners.
		TempDeviceChangedListener.TempDeviceChangedEvent aEvent = null;
		aEvent = new TempDeviceChangedListener.TempDeviceChangedEvent(theDevice, eventType);;

		// Let all temp device changed listeners know about the change.
		for (TempDeviceChangedListener aListener : tempDeviceChangedListeners)
		{
			// A listener that adds or removes temp device listeners during this loop causes a
			// ConcurrentModificationException.
			aListener.tempDeviceChanged(aEvent);
		}
	}

	/**
	 * This method is activated when the device list is updated.
	 */
	public void deviceListUpdated(DeviceListEvent dle) {
	
		List<InstalledDevice> removedDevices = null;
		List<InstalledDevice> addedDevices = null;
		String alias = null;
		String realName = null;
		
		// Remove the removed temperature items.
		removedDevices = dle.getDevicesRemoved();
		// Removals are handled before additions, so a device that is both removed and re-added in
		// one event ends up current.
		for (InstalledDevice removeMe : removedDevices)
		{
			if (removeMe instanceof InstalledTempDevice)
			{
				alias = removeMe.getAlias();	
				realName = removeMe.getRealName();
				
				// A removed device is dropped if it held the Temp alias or has the same real name
				// as the current device. When a current device exists, the removed device's real
				// name must be non-null.
				if((alias != null && alias.equalsIgnoreCase(SANS_TEMPERATURE_ALIAS)) || (currentTempDevice != null &&  realName.equalsIgnoreCase(currentTempDevice.getRealName())))
				{	
					//First remove listener as listening for updates
					if (currentTempDevice != null)
						currentTempDevice.removeValueChangeListener(this);
					
					//Remove reference 
					currentTempDevice = null;
                    sampleTemperatureControlPanel.setEnabled(false);
					absoluteErrorControlPanel.setEnabled(false);
					holdTimeControlPanel.setEnabled(false);
					// Every removed InstalledTempDevice is announced as REMOVED, even one that was
					// not current.
					stopListeningForDeviceErrors(realName);
					
				}				
				// Go notify all of the temperature listeners of the removed temp device.
				notifyTempDeviceChangedListeners((InstalledTempDevice)removeMe,TempDeviceChangedListener.EventType.REMOVED);
			}
			
		}

		// Add the new temperature items.
		addedDevices = dle.getDevicesAdded();
		for (InstalledDevice addMe : addedDevices)
		{			
			// Only an InstalledTempDevice carrying the Temp alias becomes current. If several are
			// added at once, the last one wins.
			if ((addMe instanceof InstalledTempDevice) && (addMe.getAlias() != null) && (addMe.getAlias().equalsIgnoreCase(SANS_TEMPERATURE_ALIAS)))
			{
				alias = addMe.getAlias();	
				realName = addMe.getRealName();
                
				// Clear out any errors that may be there.
		        errorPanel.clearErrors();
		        
		        currentTempDevice = (InstalledTempDevice) addMe;
		        
	            //Add value listener on for updating target controls
	            try {
	            	currentTempDevice.addValueChangeListener(this);
				} catch (ICEListenerListExceptionBase e) {
					logger.error("SampleTemperature.deviceListUpdated " + e);
				}
				// The value listener is attached before the dummy check and the ADDED notice, so
				// value changes that follow refresh the fields.
				checkForAndHandleDummyTemp((InstalledTempDevice)addMe);	
                listenForDeviceErrors(realName);
				notifyTempDeviceChangedListeners((InstalledTempDevice)addMe,TempDeviceChangedListener.EventType.ADDED);
			}
			else if (addMe.getAlias() != null && addMe.getAlias().equalsIgnoreCase(SANS_TEMPERATURE_ALIAS) && (addMe.getRealName() != null) && (addMe.getRealName().equalsIgnoreCase(DUMMYTEMP_NAME)))
			{
				// Reached by a device with the Temp alias and the dummy name that is not an
				// InstalledTempDevice. It only locks the targets and clears errors.
				sampleTemperatureControlPanel.setEnabled(false);
				absoluteErrorControlPanel.setEnabled(false);
				holdTimeControlPanel.setEnabled(false);
				
				//Clear any errors as correcting the error by removing
				errorPanel.clearErrors();	        	
			}
		}

		//Find the current temperature devices by alias "Temp".
		findCurrentTemperatureDevicesByAlias();
		setFieldsFromDevice(currentTempDevice);
	}


	/**
	 * Updates the device controls. Needs to be called after construction of the UI.
	 */
	public void updateDeviceControls(){
	
	}
	
	/**
	 * Sets the enabled state of entry panels.
	 */
	protected void enableEntryControlPanels(boolean  enabled)
	{
		sampleTemperatureControlPanel.setEnabled(enabled);
		blueBoxTemperatureControlPanel.setEnabled(enabled);
	}
	
	public void tempControllerMenuItemsChanged(TemperatureDeviceChangerControlPanel.TemperatureDeviceSelectionComboBox temperatureDeviceSelectionComboBox) {

	}

	
	/**
	 * Adds the specified temperature device to the controller.
	 * @param deviceName The database device name to be added.
	 */
	protected void addTempDeviceToServer(String deviceName)
	{
		addTempDeviceToServer(deviceName,true);
	}
	
	/**
	 * Adds the dummy temperature device to the server with the alias Temp.
	 */
	protected void addDummyTempToServer()
	{
		//The alias name
		String aliasName = SANS_TEMPERATURE_ALIAS;
		DeviceAddCommand deviceAddCommand = null;

		try
		{
			// The dummy is added as a Placeholder holding the Temp alias. Errors are shown in the
			// error panel, not thrown.
			deviceAddCommand = new DeviceAddCommand(DUMMYTEMP_NAME, DeviceAddCommand.DeviceType.Placeholder, null, null, null, null, false, aliasName);

			deviceAddCommand.runAsynchronous();
			if (deviceAddCommand.isError())
			{
				String responseString = null;
				responseString = deviceAddCommand.getResponse();
				
				throw new Exception(responseString);
			}
		} catch (Exception e)
		{
			// Set the error in error panel.
			errorPanel.setError(e.getMessage());
		}
	}
	
	/**
	 * Adds the specified temperature device to the server.
	 * @param deviceName The database device name to be added.
	 */
	protected void addTempDeviceToServer(String deviceName, boolean makeAlias)
	{
	
		DeviceAddCommand deviceAddCommand = null;
		
		try
		{
			String aliasName = makeAlias ?SANS_TEMPERATURE_ALIAS : null;

			// With makeAlias false the device gets no alias, as used for the blue box device.
			deviceAddCommand = new DeviceAddCommand(deviceName, DeviceAddCommand.DeviceType.ENV, null, null, null, null, false, aliasName);

			deviceAddCommand.runAsynchronous();
			if (deviceAddCommand.isError())
			{
				String responseString = null;
				responseString = deviceAddCommand.getResponse();
				throw new Exception(responseString);
			}
		} catch (Exception e)
		{
			// Set the error in error panel.
			errorPanel.setError(e.getMessage());
		}
	}

	/**
	 * Removes the device with the SANS_TEMPERATURE_ALIAS, if there is one, and
	 * sets that alias on the specified device.
	 * @param deviceName The database device name to be aliased.
	 */
	protected void setServerTempAlias(String deviceName)
	{
		
		// Lets check if alias temp already exists
		if(Controller.getReference().getDevice(SANS_TEMPERATURE_ALIAS) != null)
		{
			try {
				// The existing alias is destroyed synchronously so it is gone before the new alias
				// is added. A failure is logged and shown, but the add below is still attempted.
				DeviceDestroyCommand destroyCmd = new DeviceDestroyCommand(SANS_TEMPERATURE_ALIAS);
			
				//First remove the alias temp
				destroyCmd.runSynchronous();
			} catch (NoClientAPIInstanceException e) {
				logger.error("SampleTemperature.setServerTempAlias " + e);
				errorPanel.setError(e.getMessage());
			} catch (ICEListenerListExceptionBase e) {
				logger.error("SampleTemperature.setServerTempAlias " + e);
				errorPanel.setError(e.getMessage());
			}			
		}
		
		try
		{
			// This two-argument form gives the Temp alias to the named device.
			DeviceAddCommand deviceAddCommand = new DeviceAddCommand(SANS_TEMPERATURE_ALIAS, deviceName);

			deviceAddCommand.runAsynchronous();
			if (deviceAddCommand.isError())
			{
				String responseString = null;
				responseString = deviceAddCommand.getResponse();
				throw new Exception(responseString);
			}
		} catch (Exception e)
		{
			// Set the error in error panel.
			logger.error("SampleTemperature.setServerTempAlias " + e);
			errorPanel.setError(e.getMessage());
		}

		
	}

	
	/**
	 * Removes the specified temperature device from the controller.
	 * @param deviceName The database device name to be removed.
	 */
	protected void removeTempDeviceFromServer(String deviceName)
	{
		DeviceDestroyCommand deviceDestroyCommand = null;

		try
		{
			deviceDestroyCommand = new DeviceDestroyCommand(deviceName);
			deviceDestroyCommand.runAsynchronous();
			if (deviceDestroyCommand.isError())
			{
				String responseString = null;
				responseString = deviceDestroyCommand.getResponse();
				throw new Exception(responseString);
			}
		} catch (Exception e)
		{
			// Set the error in error panel.
			errorPanel.setError(e.getMessage());
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {

			Object source = null;
		
			//Get who did it
			source = e.getSource();
			
			// Only button sources act. The current device is refreshed from the controller before
			// the command runs, so the handlers see the latest device. Commands match
			// case-insensitively; any other command only refreshes.
			if (source instanceof JButton)
			{
				String actionCommand = null;
				actionCommand = e.getActionCommand();
			
					//Find the current temperature devices by alias "Temp".
					findCurrentTemperatureDevicesByAlias();
					
					//Based on actions perform the appropriate task
					if (actionCommand.equalsIgnoreCase("Set"))
						setSansTempDeviceFromPanel();				
					else if (actionCommand.equalsIgnoreCase("Add Blue Box"))				
						addTempDeviceToServer("BlueBoxTemperature",false);
					else if (actionCommand.equalsIgnoreCase("Remove Blue Box"))				
						removeTempDeviceFromServer("BlueBoxTemperature");					
					else if (actionCommand.equalsIgnoreCase("MOVETOTARGET")) 
						moveTempController();							
			}
	}
	
	/**
	 * Sets the device to match the one installed and updates the SANS device panel
	 */
	protected void setSansTempDeviceFromPanel()
	{
		String selectedController = null;
		String currentController = null;
		
		// Both values must be non-null, because the comparison below calls equalsIgnoreCase on the
		// selected one.
		selectedController = tempDeviceSelectionPanel.getTargetValue();
		currentController = tempDeviceSelectionPanel.getCurrentValue();
		
		//Only perform action on a change
		if(!selectedController.equalsIgnoreCase(currentController))
		{
			// The old device is removed before the new one is aliased or added. Choosing DUMMYTEMP
			// when it is not already installed only removes the current device and adds nothing.
			try
			{			
				//Clear any errors
				errorPanel.clearErrors();
					
				//If we have a temp device setup, lets remove it
				if(currentTempDevice != null)
					removeTempDeviceFromServer(currentController);	
				//Check if the dummy is there, if so we need to remove it
				else if(isDummySet())
					removeTempDeviceFromServer(DUMMYTEMP_NAME);	
					
				//Check to see if the selected controller is already in list and set alias if it is
				//Also handle the DUMMYTEMP case
				if(Controller.getReference().getDevice(selectedController) != null)
					setServerTempAlias(selectedController); //We want to set the one in the list
				else if(!selectedController.equalsIgnoreCase(DUMMYTEMP_NAME)) //Now add it
					addTempDeviceToServer(selectedController); //Use the combosbox value					
						
				//Now update controls to reflect current controller
				findCurrentTemperatureDevicesByAlias();
			}
			catch(Exception ex)
			{
				logger.debug(ex);
			}
		}
	}
	
	/**
	 * Clears the targets of the temp control panels.
	 */
	public void clearTargets()
	{
		sampleTemperatureControlPanel.setTargetValue("");
		absoluteErrorControlPanel.setTargetValue("");
		holdTimeControlPanel.setTargetValue("");
	}
	/**
	 * Moves the temperature controller to the temperature entered in the data field.
	 */
	protected void moveTempController() {

		// Returning here, before the try, skips the finally block, so the targets and the move
		// button are left as they were.
		if (currentTempDevice == null) 			
			return;

		MoveCommand moveCommand = null;
		String temperature = null;
		String absoluteError = null;
		String holdTime = null; 
		String currentDeviceName = null;
		
		//Get values from fields
		temperature = sampleTemperatureControlPanel.getTargetValue();
		absoluteError = absoluteErrorControlPanel.getTargetValue();
		holdTime = holdTimeControlPanel.getTargetValue();
		
		currentDeviceName = currentTempDevice.getRealName();
		
		// Same early exit as above: without a real name nothing is sent and nothing is cleared.
		if (currentDeviceName == null) 	
			return;
			
		boolean succeeded = false;
		try {
			Hashtable<String, String> properties = new Hashtable<String,String>();
		
		if ((temperature != null) && (!temperature.equals(""))) 
		{
			try 
			{ 
				// A non-numeric temperature is reported and no property is sent, but the finally
				// block still clears the targets.
				double newPosition = Double.parseDouble(temperature);

				// Hashtable rejects null values, so holdTime and absoluteError must be non-null
				// here. An empty string is allowed; the check below skips it instead of sending
				// it.
				properties.put("timeout", holdTime);
				properties.put("tolerance", absoluteError);

				// Set the device properties for the timeout and tolerance.
				String value = null;
				Set<String> keys = null;

				// Don't write properties with invalid values.
				keys = properties.keySet();
				// Hashtable gives no fixed key order, so the timeout and tolerance properties may
				// be sent in either order.
				for (String key : keys) {
					value = properties.get(key);
					if ((value != null) && (!value.equals(""))) {
						DeviceSetPropertyCommand deviceSetPropertyCommand = new DeviceSetPropertyCommand(
								currentDeviceName, key, value);
						deviceSetPropertyCommand.runAsynchronous();

						succeeded = deviceSetPropertyCommand.isError() ? false
								: deviceSetPropertyCommand.isSuccess();

						if (!succeeded) {
							errorPanel.setError(deviceSetPropertyCommand
									.getResponse());
						}
					}
				}
				// The properties were already sent one at a time above, so the move itself carries
				// none.
				properties = null;

				moveCommand = new MoveCommand(currentDeviceName, newPosition,
						properties);

				moveCommand.runAsynchronous();

				succeeded = moveCommand.isError() ? false
						: moveCommand.isSuccess();

				if (!succeeded) {
					errorPanel.setError(moveCommand.getResponse());
				}
			} 
			catch (NumberFormatException e) 
			{
				errorPanel.setError("Internal ICE error: " + e.toString());
			}
		}
	} 
	catch (NoClientAPIInstanceException e) 
	{
		errorPanel.setError("Internal ICE error: " + e.toString());
	}
	finally
	{
		// Runs after any parse, property or move result, including an empty temperature. The
		// targets are wiped and the move button stays off until new text is typed.
		clearTargets();
		buttonPanel.enableF17Move(false);
	}
}
	
	/**
	 * The dummy temp is set to the alias Temp
	 * @return true if dummy has alias Temp
	 */
	public boolean isDummySet()
	{
		// First find out if dummy is set
		if(Controller.getReference().getDevice(DUMMYTEMP_NAME) != null)
		{
			// Now check that it is set to our alias
			if(Controller.getReference().getDevice(DUMMYTEMP_NAME).getAlias() != null && 
					Controller.getReference().getDevice(DUMMYTEMP_NAME).getAlias().equalsIgnoreCase(SANS_TEMPERATURE_ALIAS))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * This method will set all of the panel user interface controls to correspond to the data value of the device.
	 * @param aDevice The device to read the UI control values from.
	 */
	protected void setFieldsFromDevice(InstalledDevice aDevice) {

		String currentValue = "";
		String units = "";
		String absoulteError = "";
		boolean isFixed = false;
		Double tolerence = null;
		Double timeOut = null;
		
		// Set the values.
		if (aDevice != null) {
			double min = Double.MIN_VALUE;
			double max = Double.MAX_VALUE;			
			// A non-null device must be an InstalledTempDevice, because its timeout is read
			// through that type below.
			currentValue = aDevice.getCurrValue();
			units = aDevice.getUnits();
			
			//Get Preset values
			tolerence = aDevice.getTolerance();
			//We already have the device
			timeOut = ((InstalledTempDevice) aDevice).getTimeout();
			isFixed = aDevice.isFixed();
			units = aDevice.getUnits();
			//Reset the limits of the target
			min = aDevice.getLowerLimit();
			max = aDevice.getUpperLimit();
			sampleTemperatureControlPanel.setTargetMinMax(min, max);
		}
		else
		{
			//Updated based on whether dummy is set
			if(isDummySet())
			{
				// With no device, the current field shows "N/A" when the dummy holds the alias.
				// Otherwise it is blank and the not-attached error is raised.
				tempDeviceSelectionPanel.setCurrentValue("N/A");	
			}
			else
			{
				tempDeviceSelectionPanel.setCurrentValue("");	
				errorPanel.setError(NOT_ATTACHED_ERROR);
			}
		}

		//Update the panels with current values
		sampleTemperatureControlPanel.setCurrentValue(currentValue);
		sampleTemperatureControlPanel.setCurrentUnits(units);
		sampleTemperatureControlPanel.setTargetUnits(units);
		absoluteErrorControlPanel.setCurrentUnits(units);
		absoluteErrorControlPanel.setTargetUnits(units);
		// Hold time units are fixed, whatever units the device reports.
		holdTimeControlPanel.setCurrentUnits("min x 10");
		holdTimeControlPanel.setTargetUnits("min x 10");
			
		//Format the tolerance
		if(tolerence != null)
			absoulteError = tolerence.toString();
		//Update the panels with current values
		absoluteErrorControlPanel.setCurrentValue(absoulteError);
		
		//Format the timeout to show in minutes x 10
		if(timeOut != null)
		{
			String timeOutString = "";
			Double temp = 0.0;
			
			timeOutString = timeOut.toString();
			
			// The device timeout is divided by 600 to show it in tens of minutes. For example,
			// 1800 becomes 3.0, shown with the "min x 10" unit. A value that does not parse leaves
			// the field blank.
			try
			{
				//Convert to units of ten minutes
				temp = Double.parseDouble(timeOutString)/600.0;
				timeOutString = temp.toString();
				
			}
			catch(NumberFormatException e )
			{
				timeOutString = "";
			}
			holdTimeControlPanel.setCurrentValue(timeOutString);
		}
		else
		{
			holdTimeControlPanel.setCurrentValue("");
		}
		
		//Update current values
		sampleTemperatureControlPanel.setFixed(isFixed);
	}  

	@Override
	public void actionPerformed(DeviceValueChangedEvent evt) {
		
		InstalledDevice changedDevice = (InstalledDevice)evt.getSource();
		
		// Compared by identity, so events from any other registered device are ignored.
		if(changedDevice == currentTempDevice)
			setFieldsFromDevice(currentTempDevice);
	}
}
