/*
 * Double-valued scan device panel with dependent property panels that reacts to change events for
 * its own device. While the panel is fixed, a new current value from the device replaces the shown
 * one. When the device's fixed flag turns on, this panel and its tolerance and hold-time
 * dependents are filled from the device. When the flag turns off, each panel falls back to its
 * scan value.
 */
package ice.gui.panel.sans.controls;

import ice.data.InstalledDevice;
import ice.data.InstalledTempDevice;
import ice.event.communication.DeviceValueChangedEvent;
import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.swing.SansDeviceNameLabel;

import java.util.ArrayList;

public class SansScanTempDeviceControlNonEmptyPanel extends
		SansScanDeviceDoubleNoEmptyControlPanel {

	private static final long serialVersionUID = 5175016417103007656L;

	protected ArrayList<SansScanDeviceControlPanel> propertyControls;

	public SansScanTempDeviceControlNonEmptyPanel(String name,
			String deviceName, SansScan.DeviceType type) {
		super(name, deviceName, type);
	}

	public SansScanTempDeviceControlNonEmptyPanel(String labelName,
			String deviceName, String propertyName, String units) {
		super(labelName, deviceName, propertyName, units);
	}

	public SansScanTempDeviceControlNonEmptyPanel(String name,
			String deviceName, String units) {
		super(name, deviceName, units);
	}

	public SansScanTempDeviceControlNonEmptyPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	protected void init() {
		super.init();
		this.propertyControls = new ArrayList<SansScanDeviceControlPanel>();
	}

	public void setDisabled(boolean disabled) {
		super.setDisabled(disabled);
		for (SansScanDeviceControlPanel propertyControl : this.propertyControls) {
			if (propertyControl != null) {
				propertyControl.setDisabled(disabled);
			}
		}

	}

	/**
	 * Besides the panel itself, each non-null dependent and that dependent's name label receive
	 * the same fixed flag.
	 */
	public void setFixed(boolean fixed) {
		super.setFixed(fixed);
		for (SansScanDeviceControlPanel propertyControl : this.propertyControls) {
			if (propertyControl != null) {
				propertyControl.setFixed(fixed);
				SansDeviceNameLabel nameLabel = propertyControl.getDeviceLabel();
				nameLabel.setFixed(fixed);
			}
		}
	}

	public void addPropertyControl(SansScanDeviceControlPanel dependantControl) {
		this.propertyControls.add(dependantControl);
	}

	public ArrayList<SansScanDeviceControlPanel> getPropertyControls() {
		return this.propertyControls;
	}

	@Override
	public void actionPerformed(DeviceValueChangedEvent evt) {
		// The device name is compared without regard to case, and events for any other device are
		// ignored entirely.
		InstalledDevice changedDevice = (InstalledDevice) evt.getSource();
		if (changedDevice.getName().equalsIgnoreCase(this.deviceName)) {
			if (evt.getPropertyName().equalsIgnoreCase("currValue")) {
				// Live values only replace the shown value while the panel is fixed; an unfixed
				// panel keeps the value the scan set.
				if (this.isFixed()) {
					String currentValue = changedDevice.getCurrValue();
					this.setCurrentValue(currentValue);
				}
			}
			if (evt.getPropertyName().equalsIgnoreCase("fixed")) {
				if (changedDevice.isFixed()) {
					String currentValue = changedDevice.getCurrValue();
					this.setCurrentValue(currentValue);
					this.setFixed(true);
					// to fix the dependant panels
					for (SansScanDeviceControlPanel propertyControl : this.propertyControls) {
						// Dependents are matched by exact, case-sensitive device name; only these
						// two names get a device value, and other dependents are left as they are.
						if (propertyControl.getDeviceName().equals(
								"Temp Tolerance")) {
							String propValue = changedDevice
									.getTolerance().toString();
							propertyControl.setCurrentValue(propValue);
						} else if (propertyControl.getDeviceName().equals(
								"HoldTime")) {
							// This branch expects the changed device to be an InstalledTempDevice;
							// its timeout is divided by 600 before display, so a timeout of 1200
							// shows as 2.0.
							Double timeOut = ((InstalledTempDevice) changedDevice)
									.getTimeout();
							timeOut = timeOut / 600;
							propertyControl.setCurrentValue(timeOut
									.toString());
						}
					}
				} else {
					// Releasing restores the scan value for this panel and each dependent, undoing
					// what the fixed branch wrote.
					this.setCurrentValue(this.scanValue);
					this.setFixed(false);
					// Release the dependant fields
					for (SansScanDeviceControlPanel propertyControl : this.propertyControls) {
						String scanValue = propertyControl.getScanValue();
						propertyControl.setCurrentValue(scanValue);
					}
				}
			}

		}

	}

}
