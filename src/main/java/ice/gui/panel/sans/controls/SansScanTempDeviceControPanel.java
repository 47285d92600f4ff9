/*
 * Double-valued scan device panel that also owns a list of dependent property panels and copies
 * its own disabled and fixed state onto each of them. Dependents are registered through
 * addPropertyControl and exposed by getPropertyControls.
 */
package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.data.SansScan;

import java.util.ArrayList;

public class SansScanTempDeviceControPanel extends SansScanDeviceDoubleControlPanel {

	private static final long serialVersionUID = 5175016417103007656L;

	/**
	 * Created in init, so init must have run before dependents are added or state is propagated;
	 * null entries are tolerated and skipped.
	 */
	protected ArrayList<SansScanDeviceControlPanel> propertyControls;

	
	public SansScanTempDeviceControPanel(String name, String deviceName,
			SansScan.DeviceType type) {
		super(name, deviceName, type);
	}

	public SansScanTempDeviceControPanel(String labelName, String deviceName,
			String propertyName, String units) {
		super(labelName, deviceName, propertyName, units);
	}

	public SansScanTempDeviceControPanel(String name, String deviceName,
			String units) {
		super(name, deviceName, units);
	}

	public SansScanTempDeviceControPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	protected void init() {
		super.init();
		propertyControls = new ArrayList<SansScanDeviceControlPanel>();
	}

	/**
	 * The parent state is set first, then pushed to every non-null dependent in insertion order.
	 */
	public void setDisabled(boolean disabled) {
		super.setDisabled(disabled);
		for (SansScanDeviceControlPanel propertyControl : propertyControls) {
			if (propertyControl != null) {
				propertyControl.setDisabled(disabled);
			}
		}

	}

	public void setFixed(boolean fixed) {
		super.setFixed(fixed);
		for (SansScanDeviceControlPanel propertyControl : propertyControls) {
			if (propertyControl != null) {
				propertyControl.setFixed(fixed);
			}
		}
	}

	public void addPropertyControl(SansScanDeviceControlPanel dependantControl) {
		this.propertyControls.add(dependantControl);
	}

	public ArrayList<SansScanDeviceControlPanel> getPropertyControls() {
		return this.propertyControls;
	}

}
