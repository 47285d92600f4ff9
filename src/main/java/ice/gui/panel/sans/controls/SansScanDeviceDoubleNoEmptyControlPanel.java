/*
 * Variant of the decimal scan control whose value field is set not to allow empty text. Everything
 * else, including range reporting to this panel, works as in its parent.
 */
package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;

import javax.swing.JTextField;

public class SansScanDeviceDoubleNoEmptyControlPanel extends SansScanDeviceDoubleControlPanel {
	
	/**
	 * This constant hides the parent's constant of the same name and has the same value, 3.
	 */
	protected static final int DEFAULT_NUMBER_OF_FRACTIION_DIGITS = 3;

	public SansScanDeviceDoubleNoEmptyControlPanel(String name,
			String deviceName, SansScan.DeviceType type) {
		super(name, deviceName, type);
	}

	public SansScanDeviceDoubleNoEmptyControlPanel(String labelName,
			String deviceName, String propertyName, String units) {
		super(labelName, deviceName, propertyName, units);
	}

	public SansScanDeviceDoubleNoEmptyControlPanel(String name,
			String deviceName, String units) {
		super(name, deviceName, units);
	}

	public SansScanDeviceDoubleNoEmptyControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}
	@Override
	protected JTextField instantiateDeviceValueTextField() {
		SANSDecimalFormattedTextField textField=null;
		textField=new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
		textField.addNumberOutOfRangeListener(this);
		// This call is the only difference from the parent's field.
		textField.allowEmptyText(false);
		return textField;
	}

}
