package ice.gui.panel.sans.subpanels;

import ice.Controller;
import ice.data.InstalledDevice;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.NumberOutOfRangeListener;
import ice.event.communication.EmptyDocumentListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.SansDeviceControlDoubleNoScalePanel;
import ice.gui.panel.sans.controls.SansDeviceControlNoScalePanel;
import ice.gui.panel.sans.controls.buttons.DetectorButtonControlPanel;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 * Subpanel containing VCIS Buttons, PLC Device Panels and Event Listening Devices for Detector Panels
 */

public class DetectorPanel extends SansIcePanel implements DeviceListListener {

	/** Detector Distance demo name.  */
	public static final String detectorDistance = "DetectorPos";
	/** Detector Offset demo name.	*/
	public static final String detectorOffset = "DetectorOffset";
	/** Subpanel's title. */ 
	private static final String title = "Detector Distance/Offset";

	/**	Control setting the position of the detector.	*/
	private SansDeviceControlDoubleNoScalePanel detDistance; 
	/**	Control setting the detector offset.	*/
	private SansDeviceControlDoubleNoScalePanel detOffset; 
	/**	Buttons for moving the detector.	*/
	private DetectorButtonControlPanel buttonPanel; 
	/**	List of all installed devices in demo.	*/
	private ArrayList<InstalledDevice> allDevices;
	/**	ICE Controller.	*/
	private Controller controller;
	
	/**	Detector Distance demo's name. */
	protected static final String DETECTOR_DISTANCE_NAME = "Detector Distance";
	/**	Detector Offset demo's name. */
	protected static final String DETECTOR_OFFSET_NAME = "Detector Offset";

	
/**
 * DetectorPanel constructor.
 * @throws IcePanelException
 */
public DetectorPanel() throws IcePanelException {
	// The detector distance device name serves as this panel's name, while the title is shown to
	// the user.
	super(detectorDistance,title);
}

/**
 * Displays the Detector Panel and all of its subcomponents.
 */
protected void buildGUI() {
	
	// init() must already have created detDistance, detOffset, buttonPanel and helpPanel, because
	// a null passed to add here would throw.
	setLayout(new GridBagLayout());
	setBorder(new LineBorder(new Color(153, 153, 255), 1, true));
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
	add(errorPanel, mainBagConstraints);
	mainBagConstraints.fill = GridBagConstraints.NONE;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(detDistance, mainBagConstraints);
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(detOffset, mainBagConstraints);
	mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(buttonPanel, mainBagConstraints);
	mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(helpPanel, mainBagConstraints);
	
	// Controls are filled with live device values before the help keys are written and read back.
	updateDeviceControls();
	writeKeysToHelpPreferenceFile();
	buttonPanel.writeKeysToHelpPreferenceFile(this);
	readControlKeysFromHelpPreferenceFile(this);
}

protected void init(){
	
	initSansIcePanel();
	
	// The first name is the display name that documentChanged matches on. The second is the device
	// name that updateDeviceControls matches on.
	detDistance = new SansDeviceControlDoubleNoScalePanel(DETECTOR_DISTANCE_NAME, DetectorPanel.detectorDistance, "cm");
	// Empty-document events from the target field are routed to documentChanged below, which
	// enables or disables the move button.
	detDistance.listenToTargetEmptyDocumentEvent(this);
	
	detOffset = new SansDeviceControlDoubleNoScalePanel(DETECTOR_OFFSET_NAME, DetectorPanel.detectorOffset, "cm");
	detOffset.listenToTargetEmptyDocumentEvent(this);
	
	buttonPanel = new DetectorButtonControlPanel(this);
	helpPanel = new HelpPanel();
	
	controller = Controller.getReference();
	ArrayList<InstalledDevice> devices = controller.getDeviceList();
	// A copy is kept so that deviceListUpdated detaches listeners from the same devices they were
	// attached to.
	allDevices = new ArrayList<InstalledDevice>(devices);
	
	controller.getDeviceListeners().add(this);
	
}

/**
 * 
 * Method listens to the "Detector Distance" textField and "Detector Offset" textfield and validates the input of the textfield.
 * Button for the associated textfield will be enabled if the input is valid or disabled if the input is invalid.
 * 
 **/

public void documentChanged(EmptyDocumentListener.EmptyDocumentEvent e) {
	
	// The base handling runs first, so it also sees FORMATTING events that this method ignores.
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
	// The button is enabled only for non-empty text that is in range. Empty or out-of-range input
	// disables it.
	boolean buttonOn = ((state == EmptyDocumentListener.EmptyDocumentState.HAS_TEXT) 
			&& inRange == NumberOutOfRangeListener.NumberRange.IN_RANGE);
	
	// Matching uses the display name, not the device name. A null or unknown name changes no
	// button.
	if (name != null && name.equals(DETECTOR_DISTANCE_NAME)) {
		buttonPanel.enableMoveDetDistanceBtn(buttonOn);

	} else if (name != null && name.equals(DETECTOR_OFFSET_NAME)) {
		buttonPanel.enableMoveDetOffsetBtn(buttonOn);
	} 
}

/**
 * Listeners are detached from the old list before it is replaced, so old devices stop updating
 * these controls.
 */
public void deviceListUpdated(DeviceListEvent dle) {

	// Remove Listeners
	for (InstalledDevice device : allDevices) {
		if (device.getName() != null) {
			Double min = Double.MIN_VALUE;
			Double max = Double.MAX_VALUE;
			
			if (device.getName().equalsIgnoreCase(DetectorPanel.detectorDistance)) { 
				device.removeValueChangeListener(detDistance); 
			} else if (device.getName().equalsIgnoreCase(DetectorPanel.detectorOffset)) { 
				device.removeValueChangeListener(detOffset); 
			}
		}
	}
	
	// get the updated list of installed devices
	allDevices = dle.getNewList();
	// Reattaches the controls to matching devices in the new list.
	updateDeviceControls();
}

/**
 * Device names are matched case-insensitively. If several devices match, each gets a listener, and
 * the last one's value, limits and fixed flag win.
 */
public void updateDeviceControls() {
	for (InstalledDevice device : allDevices) {
		try {
			if (device.getName() != null) {
				Double min = Double.MIN_VALUE;
				Double max = Double.MAX_VALUE;
				
				if (device.getName().equalsIgnoreCase(DetectorPanel.detectorDistance)) { 
					
					// The listener is attached before the current value is shown, so that later
					// changes reach the control.
					device.addValueChangeListener(detDistance);
					String currentValue = device.getCurrValue().toString();
					detDistance.setCurrentValue(currentValue);
					min = device.getLowerLimit();
					max = device.getUpperLimit();
					// The device's lower and upper limits become the range that documentChanged
					// checks through inRange.
					detDistance.setTargetMinMax(min, max);
					detDistance.setFixed(device.isFixed());
					
				} else if (device.getName().equalsIgnoreCase(DetectorPanel.detectorOffset)) { 
					
					device.addValueChangeListener(detOffset);
					String currentValue = device.getCurrValue().toString();
					detOffset.setCurrentValue(currentValue);	
					min = device.getLowerLimit();
					max = device.getUpperLimit();
					detOffset.setTargetMinMax(min, max);
					detOffset.setFixed(device.isFixed());
				}
			}
		} catch (ICEListenerListExceptionBase e) {
			// Exceptions are caught per device, so one failure does not stop the remaining devices
			// from being wired.
			Logger.getLogger("ErrorLogger").error("DetectorPanel.updateDeviceControls " + e);
		}
	}
}

/**
 * Returns the control responsible for setting the detector position.
 * 
 * @return	Control for setting the detector position.
 */
public SansDeviceControlNoScalePanel getDetDistanceControl() {
	
	return detDistance;
	
}

/**
 * Returns the control responsible for setting the detector offset.
 * 
 * @return	Control for setting the detector offset.
 */
public SansDeviceControlNoScalePanel getDetOffsetControl() {
	
	return detOffset;
	
}

}
