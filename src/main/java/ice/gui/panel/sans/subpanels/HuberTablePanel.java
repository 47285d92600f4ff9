package ice.gui.panel.sans.subpanels;

import ice.Controller;
import ice.data.InstalledDevice;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.NumberOutOfRangeListener;
import ice.event.communication.EmptyDocumentListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.SansDeviceButtonControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlDoubleNoScalePanel;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.buttons.HuberTableButtonControlPanel;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Subpanel containing VCIS Buttons, PLC Device Panels and Event Listening Devices for Hubert Table Panels.
 */
public class HuberTablePanel extends SansIcePanel implements DeviceListListener {
	
	/**	Class Uses Logger for important and critical events during program flow. */
	private static Logger logger = Logger.getLogger("ErrorLogger");
	/** Translation inside the Huber Table demo name. */
	public static final String huberPosition = "HuberTranslation";
	/** Rotation angle of the Huber table demo name. */
	public static final String huberRotation = "HuberRotation";
	/** Subpanel's name. */
	private static final String title = "Sample Table Rotation Angle/Position";

	/** The Translation inside Hubert Table panel's name. */
	protected static final String HUBER_TRANSLATION_PANEL_NAME = "Sample Position";
	/** The Rotation angle of Hubert Table panel's name. */
	protected static final String HUMBER_ROTATION_PANEL_NAME = "Sample Rotation Angle";
	/** Control which sets the Hubert Table's position.	 */
	private SansDeviceControlDoubleNoScalePanel huberTranslationPanel;
	/** Control which sets the Hubert Table's rotation angle.	*/
	private SansDeviceControlDoubleNoScalePanel huberRotationPanel;
	/** Buttons which intializes the translation of the Hubert Table.	*/
	private SansDeviceButtonControlPanel initPositionBtn;
	/** Buttons which initializes the rotation of the Hubert Table angle.	*/
	private SansDeviceButtonControlPanel initAngleBtn;
	
	/** Buttons for moving the table to the target position and rotation angle.	*/
	private HuberTableButtonControlPanel buttonPanel;
	/**	List of all installed PLC devices.	*/
	private ArrayList<InstalledDevice> allDevices;
	/**	ICE Controller.	*/
	private Controller controller;
	
/**
 * HuberTablePanel constructor.
 * 
 * @throws IcePanelException
 */
public HuberTablePanel() throws IcePanelException {
	// The translation device name serves as this panel's name.
	super(huberPosition, title);
}

/**
 * Displays the Hubert Table Panel and all of its subcomponets.
 */
protected void buildGUI() {

	setLayout(new GridBagLayout());
	GridBagConstraints mainBagConstraints = new GridBagConstraints();
	int y=0;
	
	mainBagConstraints.anchor = GridBagConstraints.CENTER;
	mainBagConstraints.insets = new Insets(10, 0, 10, 0);
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(titleLbl, mainBagConstraints);
	mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	mainBagConstraints.anchor = GridBagConstraints.WEST;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(errorPanel,mainBagConstraints);
	mainBagConstraints.fill = GridBagConstraints.NONE;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(huberTranslationPanel, mainBagConstraints);
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(initPositionBtn, mainBagConstraints);
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(huberRotationPanel, mainBagConstraints);
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(initAngleBtn, mainBagConstraints);
	mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(buttonPanel, mainBagConstraints);
	mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(helpPanel, mainBagConstraints);
	
	updateDeviceControls();
	writeKeysToHelpPreferenceFile();
	readControlKeysFromHelpPreferenceFile(this);
}

protected void init(){

	initSansIcePanel();
	
	// The display names given here are what documentChanged matches on. The units are "cm" and
	// "deg".
	huberTranslationPanel = new SansDeviceControlDoubleNoScalePanel(HUBER_TRANSLATION_PANEL_NAME, huberPosition, "cm");
	huberTranslationPanel.listenToTargetEmptyDocumentEvent(this);
	
	huberRotationPanel = new SansDeviceControlDoubleNoScalePanel(HUMBER_ROTATION_PANEL_NAME, huberRotation, "deg");
	huberRotationPanel.listenToTargetEmptyDocumentEvent(this);

	buttonPanel = new HuberTableButtonControlPanel(this);
	
	// This button sends a command that sets the translation device to 0.
	final String name = "F12: Initialize Table Position";
	final String command = "device set hubertranslation 0";
	initPositionBtn = new SansDeviceButtonControlPanel(name, huberPosition, command);
	initPositionBtn.setKeyStroke(KeyEvent.VK_F4);
	
	// This button sends a command that sets the rotation device to 0.
	final String rotationName = "F9: Initialize Table Rotation Angle";
	final String rotationCommand = "device set huberrotation 0";
	initAngleBtn = new SansDeviceButtonControlPanel(rotationName, huberRotation, rotationCommand );
	initAngleBtn.setKeyStroke(KeyEvent.VK_F1);
	
	controller = Controller.getReference();
	ArrayList<InstalledDevice> devices = controller.getDeviceList();
	// A copy is kept so that deviceListUpdated detaches listeners from the same devices they were
	// attached to.
	allDevices = new ArrayList<InstalledDevice>(devices);
	
	controller.getDeviceListeners().add(this);
}




/**
 * Listeners are detached from the old list before it is replaced, so old devices stop updating
 * these controls.
 */
public void deviceListUpdated(DeviceListEvent dle) {

	// Remove Listeners
	for (InstalledDevice device : allDevices) {
		if (device.getName() != null) {

			if (device.getName().equalsIgnoreCase(HuberTablePanel.huberPosition)) { 
				device.removeValueChangeListener(huberTranslationPanel); 
			} else if (device.getName().equalsIgnoreCase(HuberTablePanel.huberRotation)) { 
				device.removeValueChangeListener(huberRotationPanel); 
			}
		}
	}

	// get the updated list of installed devices
	allDevices = dle.getNewList();
	// Reattaches the controls to matching devices in the new list.
	updateDeviceControls();
}

/**
 * Names are matched case-insensitively. Exceptions are caught per device, so one failure does not
 * stop the rest.
 */
public void updateDeviceControls() {

	for (InstalledDevice device : allDevices) {
		try {
			if (device.getName() != null) {
				Double min = Double.MIN_VALUE;
				Double max = Double.MAX_VALUE;


				// Limits are read for every named device, before the name check, and are used only
				// when the name matches.
				min = device.getLowerLimit();
				max = device.getUpperLimit();
				if (device.getName().equalsIgnoreCase(HuberTablePanel.huberPosition)) { 

					// The listener is attached before the current value is shown, so that later
					// changes reach the control.
					device.addValueChangeListener(huberTranslationPanel);
					String currentValue = device.getCurrValue().toString();
					huberTranslationPanel.setCurrentValue(currentValue);
					// The device's limits become the range that documentChanged checks through
					// inRange.
					huberTranslationPanel.setTargetMinMax(min, max);
					huberTranslationPanel.setFixed(device.isFixed());

				} else if (device.getName().equalsIgnoreCase(HuberTablePanel.huberRotation)) { 

					device.addValueChangeListener(huberRotationPanel);
					String currentValue = device.getCurrValue().toString();
					huberRotationPanel.setCurrentValue(currentValue);
					huberRotationPanel.setTargetMinMax(min, max);
					huberRotationPanel.setFixed(device.isFixed());
				}
			}
		} catch (ICEListenerListExceptionBase e) {
			logger.error("CollimationPanel.updateDeviceControls " + e);
		}
	}
}


/**
 * 
 * Method listens to the "Target Position" textField and "Target Angle" textfield and validates the input of the textfield.
 * Button for the associated textfield will be enabled if the input is valid or disabled if the input is invalid.
 * 
 **/
public void documentChanged(EmptyDocumentListener.EmptyDocumentEvent e) {

	super.documentChanged(e);
	// The source must be a SANSDecimalFormattedTextField whose direct parent is a
	// SansDeviceControlDoubleNoScalePanel. Any other source throws ClassCastException.
	SANSDecimalFormattedTextField textField = (SANSDecimalFormattedTextField) e.getSource();
	SansDeviceControlDoubleNoScalePanel parent = (SansDeviceControlDoubleNoScalePanel) textField.getParent();
	
	String name = parent.getControlName();
	EmptyDocumentListener.EmptyDocumentState state = e.getState();
	NumberOutOfRangeListener.NumberRange inRange = textField.inRange();

	// While the field is formatting, the button state is left unchanged.
	if (state == EmptyDocumentListener.EmptyDocumentState.FORMATTING) 
		return;
	// The button is enabled only for non-empty text that is in range.
	boolean buttonOn = ((state == EmptyDocumentListener.EmptyDocumentState.HAS_TEXT) 
			&& inRange == NumberOutOfRangeListener.NumberRange.IN_RANGE);
	
	// Matching uses the display names. A null or unknown name changes no button.
	if (name != null && name.equals(HuberTablePanel.HUBER_TRANSLATION_PANEL_NAME)) {
		buttonPanel.enableMoveToTargetPosBtn(buttonOn);

	} else if (name != null && name.equals(HuberTablePanel.HUMBER_ROTATION_PANEL_NAME)) {
		buttonPanel.enableMoveToTargetRotAngleBtn(buttonOn);
	} 
}

/** 
 * Returns the control which sets position of the Sample Hubert Table.
 * 
 * @return 	the control which sets position of the Sample Hubert Table.
 */
public SansDeviceControlPanel getSamplePositionPanel(){
	return huberTranslationPanel;
}

/**
 * 	Returns the control which sets rotation angle of the Sample Hubert Table
 * 
 * @return	the control which sets rotation angle of the Sample Hubert Table
 */

public SansDeviceControlPanel getSampleRotaitonPanel(){
	return huberRotationPanel;
}



}
