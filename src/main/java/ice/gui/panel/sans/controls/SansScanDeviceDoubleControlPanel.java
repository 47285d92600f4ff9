/*
 * Scan parameter control whose text field accepts decimal numbers with three fraction digits by
 * default. The field reports range checks back to this panel. Its bounds and precision are set
 * directly on that single field. Other listeners can subscribe to its range reports through
 * addNumberOutOfRangeListener.
 */
package ice.gui.panel.sans.controls;

import ice.event.NumberOutOfRangeListener;
import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.swing.textFields.ICEDecimalFormattedTextField;

import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public class SansScanDeviceDoubleControlPanel extends SansScanDeviceControlPanel implements NumberOutOfRangeListener {

	protected static final int DEFAULT_NUMBER_OF_FRACTIION_DIGITS = 3;

	public SansScanDeviceDoubleControlPanel(String name, String deviceName,
			SansScan.DeviceType type) {
		super(name, deviceName, type);
	}

	public SansScanDeviceDoubleControlPanel(String labelName,
			String deviceName, String propertyName, String units) {
		super(labelName, deviceName, propertyName, units);
	}

	public SansScanDeviceDoubleControlPanel(String name, String deviceName,
			String units) {
		super(name, deviceName, units);
	}

	public SansScanDeviceDoubleControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	/**
	 * Called from the parent's init. It replaces the plain text field with a decimal one and
	 * registers this panel for its range reports.
	 */
	@Override
	protected JTextField instantiateDeviceValueTextField() {
		SANSDecimalFormattedTextField textField=null;
		textField=new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
		textField.addNumberOutOfRangeListener(this);
		return textField;
	}
	@Override
	protected void init() {
		super.init();
	}
	/**
	 * Both bounds apply to the single value field. The cast holds only while the field comes from
	 * a decimal instantiate method.
	 */
	protected void setTargetMinMax(double min, double max) {
		((ICEDecimalFormattedTextField)deviceValueTextField).setMinValue(min);
		((ICEDecimalFormattedTextField)deviceValueTextField).setMaxValue(max);
	}
	@Override
	public void handleOutOfRangeNumber(
			NumberOutOfRangeEvent numberOutOfRangeEvent) {
		// The panel reads the id of a focus event but shows no message and changes no state for
		// it.
		ComponentEvent detectedOn = numberOutOfRangeEvent.getDetectedOn();
		if (detectedOn instanceof FocusEvent) {
			((FocusEvent)detectedOn).getID();
		}
	}
	public void setNumberOfFractionDigits(int numberOfFractionDigits){
		((ICEDecimalFormattedTextField)deviceValueTextField).setNumberOfFractionDigits(numberOfFractionDigits);
	}
	/**
	 * Adds a further listener on the value field itself, which is separate from this panel's own
	 * registration.
	 */
	public void addNumberOutOfRangeListener(NumberOutOfRangeListener l){
		((ICEDecimalFormattedTextField)deviceValueTextField).addNumberOutOfRangeListener(l);
	}
}
