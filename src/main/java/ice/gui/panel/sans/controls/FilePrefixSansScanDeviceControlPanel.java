/*
 * Scan device control panel whose value field is a character-limited text field built with
 * MAX_CHARS. Each constructor only forwards to the matching base constructor, and the base class
 * gets its field through the overridden factory method below.
 */
package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.swing.SANSCharLimitTextField;

import javax.swing.JTextField;

public class FilePrefixSansScanDeviceControlPanel extends SansScanDeviceControlPanel {

	protected final static int MAX_CHARS = 5;
	
	public FilePrefixSansScanDeviceControlPanel(String name, String deviceName, SansScan.DeviceType type) {
		super(name, deviceName, type);
	}

	public FilePrefixSansScanDeviceControlPanel(
			String labelName, String deviceName, String propertyName,
			String units) {
		super(labelName, deviceName, propertyName, units);
	}

	public FilePrefixSansScanDeviceControlPanel(String name, String deviceName,
			String units) {
		super(name, deviceName, units);
	}

	public FilePrefixSansScanDeviceControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	@Override
	protected JTextField instantiateDeviceValueTextField() {
		return new SANSCharLimitTextField(MAX_CHARS);
	}
}
