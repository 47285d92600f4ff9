package ice.gui.panel.sans.subpanels;

import ice.Controller;
import ice.data.InstalledDevice;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.SansDeviceComboBoxDoubleControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.SansDeviceWithScaleDoubleControlPanel;
import ice.gui.panel.sans.controls.buttons.FlipperButtonControlPanel;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 * Subpanel containing VCIS Buttons, PLC Device Panels and Event Listening Devices for Flipper Panels
 */

public class FlipperPanel extends SansIcePanel implements DeviceListListener, ActionListener {

	/**
	 * Explicit serial version for this Swing component.
	 */
	private static final long serialVersionUID = -5406777963758021659L;
	/**	Class uses Logger for logging critical and important events during program flow. */
	private static Logger logger = Logger.getLogger("ErrorLogger.Flipper");
	/** Flipper demo name. */
	public static final String flipper = "FlipperBit";
	/** Subpanel's title. */
	public static final String title = "Flipper Power Supply";
	/** Horizontal Coil Current demo name. */
	public static final String horizontalCoilCurrent = "FlipperHorizCurrent";
	/** Horizontal Coil Voltage demo name. */
	public static final String horizontalCoilVoltage = "FlipperHorizVoltage";
	/** Vertical Coil Current demo name. */
	public static final String verticalCoilCurrent = "FlipperVertCurrent";
	/** Vertical Coil Voltage demo name. */
	public static final String verticalCoilVoltage = "FlipperVertVoltage";
	
	/**	Controller of buttons controlling the flipper device. */
	private FlipperButtonControlPanel buttonPanel;
	/**	Control demostrating the status of the flipper (ON or OFF). */
	private SansDeviceComboBoxDoubleControlPanel flipperControl;
	/**	Control demonstrating the current in the horizontal coil. */
	private SansDeviceWithScaleDoubleControlPanel horizontalCoilControl;
	/**	Control demonstrating the current in the vertical coil.	*/
	private SansDeviceWithScaleDoubleControlPanel verticalCoilControl;

/**
 * FlipperPanel Constructor.
 * @throws IcePanelException
 */
public FlipperPanel() throws IcePanelException {
	// The flipper device name serves as this panel's name.
	super(flipper, title);
}

/**
 * Displays the Flipper Panel and all of its subcomponents.
 */
protected void buildGUI() {
	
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
	add(flipperControl, mainBagConstraints);
	
	mainBagConstraints.fill = GridBagConstraints.NONE;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(horizontalCoilControl, mainBagConstraints);
	
	mainBagConstraints.fill = GridBagConstraints.NONE;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(verticalCoilControl, mainBagConstraints);

	mainBagConstraints.fill = GridBagConstraints.NONE;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(buttonPanel, mainBagConstraints);
	
	mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(helpPanel, mainBagConstraints);
	
	updateDeviceControls();
	writeKeysToHelpPreferenceFile();
	buttonPanel.writeKeysToHelpPreferenceFile(this);
	readControlKeysFromHelpPreferenceFile(this);
}

protected void init(){

	initSansIcePanel();
	
	// Bound to the flipper device. Its ON/OFF items are added below; a move sends the bit, ON 1, OFF 0.
	flipperControl= new SansDeviceComboBoxDoubleControlPanel("Flipper", flipper) {
		public String getTargetValue() {
			String state = super.getTargetValue();
			return "ON".equals(state) ? "1" : "OFF".equals(state) ? "0" : state;
		}
	};
	
	// Each coil control is bound to both its current device and its voltage device, with an empty
	// unit.
	horizontalCoilControl= new SansDeviceWithScaleDoubleControlPanel(horizontalCoilCurrent, 
			horizontalCoilCurrent, horizontalCoilVoltage, "", false);
	
	verticalCoilControl= new SansDeviceWithScaleDoubleControlPanel(verticalCoilCurrent, 
			verticalCoilCurrent, verticalCoilVoltage, "", false);
	
	// The selection choices offered for the flipper state.
	flipperControl.addItem("ON");
	flipperControl.addItem("OFF");
	flipperControl.addActionListener(this);
	
	buttonPanel=new FlipperButtonControlPanel(this);
	helpPanel = new HelpPanel();
	
	Controller controller = Controller.getReference();
	// Registers for device list changes, which call deviceListUpdated.
	controller.getDeviceListeners().add(this);
	
}

/**
 * Method listens to the "Flipper" combo box for changes.  Upon receiving that event,
 * Method will enable or disable button associated with combo box depending if input is valid or invalid.
 */

public void actionPerformed(ActionEvent e) {
	
	Object source=e.getSource();
	// Only combo box sources are handled; other action sources are ignored.
	if(source instanceof JComboBox){
		String selectedItem=(String)((JComboBox)source).getSelectedItem();
		// A null or blank selection disables the button; any other item enables it.
		boolean buttonOn = (selectedItem != null) && 
				(!selectedItem.trim().equals(""));
		buttonPanel.enableMoveAttenuatorBtn(buttonOn);
	}
}

/**
 * This reads the controller's current list rather than the list carried by the event.
 */
public void deviceListUpdated(DeviceListEvent dle) {
	updateDeviceControls();
}

/**
 * Only the flipper device is wired here. The coil controls are not attached to devices by this
 * method.
 */
public void updateDeviceControls() {
	Controller controller = Controller.getReference();
	ArrayList<InstalledDevice> allDevices = controller.getDeviceList();
	
	for (InstalledDevice device : allDevices) {
		// Devices with a null name are skipped, and the name is matched case-insensitively.
		if (device.getName() != null && device.getName().equalsIgnoreCase(FlipperPanel.flipper)){
			try {	
				device.addValueChangeListener(flipperControl);
				String currentValue = device.getCurrValue().toString();
				flipperControl.setCurrentValue(currentValue);
				flipperControl.setFixed(device.isFixed());
			} catch (ICEListenerListExceptionBase e) {
				Logger.getLogger("ErrorLogger").error("FlipperPanel.updateDeviceControls " + e);	 
			}
		}
	}
}

/**
 * Returns the control demostrating the status of the flipper (ON or OFF).
 * 
 * @return			Control demostrating the status of the flipper (ON or OFF).
 */
public SansDeviceControlPanel getHorizontalCoilControl() {
	
	return flipperControl;
	
}

}
