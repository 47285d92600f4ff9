/*
 * Panel showing live readings for five instrument devices: detector distance and offset, beamstop
 * x and y, and attenuator number. On creation it builds one text-field control per device, copies
 * the controller's device list and registers itself as a device list listener. Each control is
 * attached as a value-change listener to the device whose name matches its key, ignoring case, and
 * is seeded with that device's current value. When the controller publishes a new device list, the
 * old attachments are removed before the new list is scanned the same way.
 */
package ice.gui.panel.sans.controls;

import ice.Controller;
import ice.data.InstalledDevice;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

public class SingleRunPropertyViewPanel extends JPanel implements DeviceListListener {

	private static final String title = "Single Run/Property View Control";

	private static final String sampleTablePosString = "Sample Table Pos.: ";

	private static final String detectorDistanceString = "Detector Distance: ";

	private static final String detectorOffsetString = "Detector Offset: ";

	private static final String beamStopYPosString = "Beamstop y Position: ";

	private static final String attenuatorNumberString = "Attenuator Number: ";

	private static final String beamStopXPosString = "Beamstop x Position: ";

	private static final String numOfGuidesString = "Num. of Guides: ";

	/**
	 * These keys are matched against device names ignoring case, so a device named DETECTORPOS
	 * also binds to the distance control.
	 */
	public static final String detectorDistance = "detectorPos";

	public static final String detectorOffset = "detectorOffset";

	public static final String beamStopX = "beamStopX";

	public static final String beamStopY = "beamStopY";

	public static final String attenuator = "attenuator";

	private SansDeviceTextFieldControlPanel beamStopXPosControl;

	private SansDeviceTextFieldControlPanel beamStopYPosControl;

	private SansDeviceTextFieldControlPanel attenuatorNumberControl;

	private SansDeviceTextFieldControlPanel detectorDistanceControl;

	private SansDeviceTextFieldControlPanel detectorOffsetControl;

	/**
	 * Holds the list the controls were attached against; deviceListUpdated needs it to detach from
	 * the same devices it attached to.
	 */
	private ArrayList<InstalledDevice> allDevices;

	private Controller controller;

	public SingleRunPropertyViewPanel() {
		super();
		init();
		buildGUI();
	}

	protected void init() {
		this.setName(SingleRunPropertyViewPanel.title);
		this.beamStopXPosControl = new SansDeviceTextFieldControlPanel(
				SingleRunPropertyViewPanel.beamStopXPosString,
				SingleRunPropertyViewPanel.beamStopX);
		this.beamStopYPosControl = new SansDeviceTextFieldControlPanel(
				SingleRunPropertyViewPanel.beamStopYPosString,
				SingleRunPropertyViewPanel.beamStopY);
		this.attenuatorNumberControl = new SansDeviceTextFieldControlPanel(
				SingleRunPropertyViewPanel.attenuatorNumberString,
				SingleRunPropertyViewPanel.attenuator);
		// Only the two detector controls get a units argument, both in cm.
		this.detectorDistanceControl = new SansDeviceTextFieldControlPanel(
				SingleRunPropertyViewPanel.detectorDistanceString,
				SingleRunPropertyViewPanel.detectorDistance, "cm");
		this.detectorOffsetControl = new SansDeviceTextFieldControlPanel(
				SingleRunPropertyViewPanel.detectorOffsetString,
				SingleRunPropertyViewPanel.detectorOffset, "cm");
		// Registration happens during construction, so the panel receives list updates from the
		// moment it exists.
		this.controller = Controller.getReference();
		ArrayList<InstalledDevice> devices = this.controller.getDeviceList();
		// The controller's list is copied, so adding or removing entries there does not change the
		// set this panel later detaches from.
		this.allDevices = new ArrayList<InstalledDevice>(devices);
		this.controller.getDeviceListeners().add(this);
	}

	/**
	 * The left column holds detector distance (row 0) and offset (row 1). The right column holds
	 * beamstop x (row 1), beamstop y (row 2) and attenuator (row 3), leaving the right cell of row
	 * 0 empty.
	 */
	protected void buildGUI() {
		this.setBorder(new LineBorder(new Color(153, 153, 255), 1, true));
		this.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		// Add Attenuator number
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 3;
		this.add(this.attenuatorNumberControl, constraints);
		// Add Beamstop x position
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 1;
		this.add(this.beamStopXPosControl, constraints);
		// Add Beamstop y position
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 2;
		this.add(this.beamStopYPosControl, constraints);
		// Add Detector distance
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		this.add(this.detectorDistanceControl, constraints);
		// Add Detector offset
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 1;
		this.add(this.detectorOffsetControl, constraints);
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 2;

		// Controls are filled only after they are in the layout, using the device list copied in
		// init.
		this.updateDeviceControls();
	}

	/**
	 * Detaching must use the old list before it is replaced, otherwise the old devices would keep
	 * notifying these controls.
	 */
	public void deviceListUpdated(DeviceListEvent dle) {
		// clean previous list
		for (InstalledDevice device : this.allDevices) {
			if (device.getName() != null) {
				if (device.getName().equalsIgnoreCase(
						SingleRunPropertyViewPanel.detectorDistance)) {
					device.removeValueChangeListener(this.detectorDistanceControl);
				} else if (device.getName().equalsIgnoreCase(
						SingleRunPropertyViewPanel.detectorOffset)) {
					device.removeValueChangeListener(this.detectorOffsetControl);
				} else if (device.getName().equalsIgnoreCase(
						SingleRunPropertyViewPanel.attenuator)) {
					device.removeValueChangeListener(this.attenuatorNumberControl);
				} else if (device.getName().equalsIgnoreCase(
						SingleRunPropertyViewPanel.beamStopX)) {
					device.removeValueChangeListener(this.beamStopXPosControl);
				} else if (device.getName().equalsIgnoreCase(
						SingleRunPropertyViewPanel.beamStopY)) {
					device.removeValueChangeListener(this.beamStopYPosControl);
				}
			}
		}
		// assign the new datum
		this.allDevices = dle.getNewList();
		// discover what we need
		this.updateDeviceControls();
	}

	/**
	 * Walks the current list once. For each device with a non-null name matching a key, it
	 * attaches the matching control and pushes the current value, so a device appearing twice
	 * attaches its control twice. Devices matching no key are ignored.
	 */
	private void updateDeviceControls() {
		try {

			for (InstalledDevice device : this.allDevices) {
				if (device.getName() != null) {
					if (device.getName().equalsIgnoreCase(
							SingleRunPropertyViewPanel.detectorDistance)) {
						device.addValueChangeListener(this.detectorDistanceControl);
						String currentValue = device.getCurrValue()
								.toString();
						this.detectorDistanceControl
						.setCurrentValue(currentValue);
					} else if (device
							.getName()
							.equalsIgnoreCase(
									SingleRunPropertyViewPanel.detectorOffset)) {
						device.addValueChangeListener(this.detectorOffsetControl);
						String currentValue = device.getCurrValue()
								.toString();
						this.detectorOffsetControl
						.setCurrentValue(currentValue);
					} else if (device.getName().equalsIgnoreCase(
							SingleRunPropertyViewPanel.attenuator)) {
						device.addValueChangeListener(this.attenuatorNumberControl);
						String currentValue = device.getCurrValue()
								.toString();
						this.attenuatorNumberControl
						.setCurrentValue(currentValue);
					} else if (device.getName().equalsIgnoreCase(
							SingleRunPropertyViewPanel.beamStopX)) {
						device.addValueChangeListener(this.beamStopXPosControl);
						String currentValue = device.getCurrValue()
								.toString();
						this.beamStopXPosControl
						.setCurrentValue(currentValue);
					} else if (device.getName().equalsIgnoreCase(
							SingleRunPropertyViewPanel.beamStopY)) {
						device.addValueChangeListener(this.beamStopYPosControl);
						String currentValue = device.getCurrValue()
								.toString();
						this.beamStopYPosControl
						.setCurrentValue(currentValue);
					}
				}
			}
		} catch (ICEListenerListExceptionBase e) {
			// A listener-list failure is logged and ends the whole scan, so devices after the
			// failing one get no control attached and no value shown.
			Logger.getLogger("ErrorLogger").error(
					"SingleRunPropertyViewPanel.updateDeviceControls " + e);
		}
	}

}
