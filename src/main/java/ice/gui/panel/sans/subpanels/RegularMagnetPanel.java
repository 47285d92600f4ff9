package ice.gui.panel.sans.subpanels;

import ice.Controller;
import ice.commands.DeviceSetPropertyCommand;
import ice.commands.MoveCommand;
import ice.data.Device;
import ice.data.InstalledMiscDevice;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.gui.panel.sans.controls.SansDeviceComboBoxControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlDoubleNoScalePanel;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;

import org.apache.log4j.Logger;

/**
 * The basic panel containing the <code>ControlPanel</code>s for the SANSMagnetVoltage device
 */
public class RegularMagnetPanel extends MagneticPanel implements DeviceValueChangedListener {

	private static Logger logger = Logger.getLogger("ErrorLogger.RegularMagnetPanel");
	
	protected SansDeviceControlDoubleNoScalePanel maxCurrent;    
	protected SansDeviceComboBoxControlPanel unitsComboBox;
	
	/** The name used to reference the device*/
    public final static String DEVICE_NAME = "SANSMagnetVoltage";
	
	/** The allowed values for the units of the device */
	private final static String[] ALLOWED_UNITS = {"" , "VOLTS", "TTT"};
	
	/** The key word used to reference the magnetic field */
	public final static String magField = "MagField";
	
	/** The key to use to reference the LASTMAGNETCURRENT device property */
	public static final String manget_property = "LASTMAGNETCURRENT";

	/**
	 * Constructs a new <code>RegularMagnetPanel</code>
	 */
	public RegularMagnetPanel(){
		// The constructor does all of its setup through init, which ends by calling buildGUI.
		init();
	}
	
	/**
	 * Creates the <code>ControlPanel</code>s in this panel and inits the data for them
	 */
	protected void init() {
		
		InstalledMiscDevice magVoltage = null;		
		Controller controller = null;
				
		String currValue = "";
		String units="N/A";
		
		controller = Controller.getReference();
		
		// This may be null when no SANSMagnetVoltage device is installed. The panel then shows an
		// empty value and "N/A" units and registers no listener.
		magVoltage = (InstalledMiscDevice)controller.getFirstDevice(DEVICE_NAME);
		
		//set up the max  voltage control
		this.maxCurrent = new SansDeviceControlDoubleNoScalePanel("Maximum Current (Amps)", DEVICE_NAME , true);

		if (magVoltage != null){
			try{
				magVoltage.addValueChangeListener(this);
			}catch(ICEListenerListExceptionBase e){
				// If registration fails, the initial values are still shown but later device
				// changes are not tracked.
				Logger.getLogger("ErrorHandler").error("RegularMagentPanel.init" + e);
			}
			
			currValue = magVoltage.getCurrValue();
			units = magVoltage.getUnits();			
		}
		
		if (currValue == null) currValue = "";
		this.maxCurrent.setCurrentValue(currValue);

		//set up the units combo box
		this.unitsComboBox = new SansDeviceComboBoxControlPanel("Units", DEVICE_NAME, false );
		// ALLOWED_UNITS starts with an empty entry. "N/A", used below for missing units, is not
		// among the choices.
		this.unitsComboBox.addItems(RegularMagnetPanel.ALLOWED_UNITS);

		if (units == null || units.equals("") ) units = "N/A";
		this.unitsComboBox.setCurrentValue(units);
		
		//init the GUI
		buildGUI();			
	}

	/**
	 * Build the GUI to display the panels and buttos
	 */
	protected void buildGUI(){
		GridBagLayout gridBagLayout = null;
		GridBagConstraints gridBagConstraints = null;
					
		//set the layout of the main panel
		gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);
		
		//max Voltage panel
		gridBagConstraints = new GridBagConstraints();		
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;	gridBagConstraints.gridy = 0;
		this.add(maxCurrent, gridBagConstraints);
		
		//units combo box
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// The constraints are reused, so incrementing gridy puts the units box in row 1.
		gridBagConstraints.gridx = 0;	gridBagConstraints.gridy++;
		this.add(unitsComboBox, gridBagConstraints);
		this.unitsComboBox.setEnabled(false);
		
		this.readControlKeysFromHelpPreferenceFile();
	}

	
	/**
	 * Implements the <code>DeviceValueChangedListener</code> interface. When the current value, fixed state or units have changed on th SANSMagentVoltage device, the respective
	 * field will be updated in their respective <code>ControlPanel</code>.
	 * @param evt - a <code>DeviceValueChangedEvent</code> containing teh new value and the property that was changed.
	 */
	public void actionPerformed(DeviceValueChangedEvent evt) {
		Object source = evt.getSource();
		// Only InstalledMiscDevice sources are handled, and property names are matched ignoring
		// case.
		if (source instanceof InstalledMiscDevice){
			String propertyName = evt.getPropertyName();
			if (propertyName.equalsIgnoreCase("currValue")){
				// This cast assumes currValue and units arrive as String and fixed arrives as
				// Boolean.
				String value = (String) evt.getNewValue();
				if (value == null) value = "";
				this.maxCurrent.setCurrentValue(value);				
			}else if (propertyName.equalsIgnoreCase("fixed")){				
				Boolean value = (Boolean) evt.getNewValue();
				// A null fixed value is treated as not fixed.
				if (value == null) value = new Boolean(false);
				this.maxCurrent.setFixed(value.booleanValue());
			}else if (propertyName.equalsIgnoreCase(Device.unitsFieldName)){
				String value = (String) evt.getNewValue();
				if (value == null || value.equals("")) value = "N/A";
				unitsComboBox.setCurrentValue(value);
			}
		}
	}
	
	/**
	 * Gets the key listeners of the max current target field
	 * 
	 * @return The <code>KeyListener</code>s of the Max Current target. 
	 */
	public KeyListener[] getTargetsKeyListeners(){
		
		KeyListener[] keyListeners  = null;
		
		keyListeners = this.maxCurrent.getTargetsKeyListeners();
		
		return keyListeners;
	}
	
	/**
	 * Adds listeners to trap events on all the target fields.
	 * 
	 * @param listeners The <code>KeyListener</code>s to add.
	 */
	public void addTargetsKeyListeners(KeyListener[] listeners){
		this.maxCurrent.addTargetsKeyListeners(listeners);
	}
	
	/**
	 * Adds a listener to trap events on all the target fields.
	 * 
	 * @param l The <code>KeyListener</code> to add.
	 */
	public void addKeyListenerToTarget(KeyListener l){
		this.maxCurrent.addKeyListenerToTarget(l);
	}
	
	/**
	 * Removes a listener trapping events on all the target fields.
	 * 
	 * @param l The <code>KeyListener</code> to remove.
	 */
	public void removeKeyListenerFromTarget(KeyListener l){
		this.maxCurrent.removeKeyListenerFromTarget(l);
	}
	
	/**
	 * Removes all the listeners trapping events from all the target fields 
	 */
	public void removeTargetKeyListeners(){
		this.maxCurrent.removeTargetKeyListeners();
	}
	
	/**
	 * Gets the target value of the max current field
	 * 
	 * @return The Max Current target value. 
	 */
	public String getTargetValue(){
		
		String returnValue="";
				
		returnValue = this.maxCurrent.getTargetValue();		
		
		return returnValue;
	}
	
	/**
	 * Moves the device to the entered max current and then sets the selected units
	 */
	public void preformMove(){
		
		//used to move to the target
		MoveCommand moveCommand = null;
		
		try{
			//get the value to move to
			String targetValue = this.maxCurrent.getTargetValue();			
			Double value = null;
			
			DeviceSetPropertyCommand deviceSetPropertyCommand = null;
								
			//move the device if a value has been entered
			if (targetValue != null && !targetValue.equals("") ){ 
								
				//see if the move succeeded
				boolean succeeded = false;			
								
				//move the device to the entered value				
				value = Double.parseDouble(targetValue);
				moveCommand = new MoveCommand(DEVICE_NAME, value.doubleValue());
				
				//move the device
				moveCommand.runAsynchronous();
				// Success requires both no error and a success flag.
				succeeded = !moveCommand.isError() && moveCommand.isSuccess();
			
				//see if the command finished with no errors
				if (!succeeded){
					// Throwing here skips the units step, and the device response becomes the
					// logged message.
					throw new Exception(moveCommand.getResponse());
				}	
				
				//now get the units
				targetValue = this.unitsComboBox.getTargetValue();
				
				//see if we should set the units
				if (targetValue != null && !targetValue.equals("") && !targetValue.equalsIgnoreCase("N/A")){
					
					//set the units on the device				
					deviceSetPropertyCommand = new DeviceSetPropertyCommand (DEVICE_NAME,  Device.unitsFieldName, targetValue);			
					deviceSetPropertyCommand.runAsynchronous();
					
					succeeded = !deviceSetPropertyCommand.isError() && deviceSetPropertyCommand.isSuccess();
						
					//see if the command finished with no errors
					if (!succeeded){
						throw new Exception(deviceSetPropertyCommand.getResponse());
					}	
					
				}			
			}
		}catch(Exception e){
			// Failures are logged at error level and not rethrown, so the caller gets no
			// signal.
			logger.error("RegularMagnetPanel.preformMove: move failed: " + e.toString());
		}finally{
			// The target field is cleared whether the move succeeded, failed or never ran.
			this.maxCurrent.setTargetValue("");
		}
	}

	/**
	 * called when this panel becomes the active panel in the ICE GUI window 
	 */
	public void setIcePanelAsParent(){
		this.maxCurrent.setControlParent();
	}
}
