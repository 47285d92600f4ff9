package ice.gui.panel.sans.controls;

import ice.event.NumberOutOfRangeListener;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.swing.textFields.ICEDecimalFormattedTextField;

import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * A combo box panel whose current value is meant to be shown in a decimal formatted field.
 */
public class SansDeviceComboBoxDoubleControlPanel extends
		SansDeviceComboBoxControlPanel {

	// The default number of digits after the comma.
	protected final static int DEFAULT_NUMBER_OF_FRACTIION_DIGITS = 3;

	public SansDeviceComboBoxDoubleControlPanel(String name,
			String deviceName, boolean showFixed) {
		super(name, deviceName, showFixed);
	}

	public SansDeviceComboBoxDoubleControlPanel(String name, String deviceName,
			String units) {
		super(name, deviceName, units);
	}

	public SansDeviceComboBoxDoubleControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	/**
	 * Create a formatted field for the current value.
	 */
	protected JTextField instantiateCurrentField() {
		SANSDecimalFormattedTextField textField = null;
		textField = new SANSDecimalFormattedTextField(
				DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
		return textField;
	}

	/**
	 * Initialise by default using the super class.
	 */

	protected void init() {
		super.init();
	}

	/**
	 * The limits are applied to the current value field, not the target combo box. The cast
	 * requires currentField to be an ICEDecimalFormattedTextField.
	 */
	public void setTargetMinMax(double min, double max) {
		((ICEDecimalFormattedTextField) currentField).setMinValue(min);
		((ICEDecimalFormattedTextField) currentField).setMaxValue(max);
	}

	/**
	 * Handle the event when a number has been entered which is out of range.
	 * 
	 * @param numberOutOfRangeEvent
	 *            An event the report the number that is out of range.
	 */
	public void handleOutOfRangeNumber(
			NumberOutOfRangeListener.NumberOutOfRangeEvent numberOutOfRangeEvent) {
		ComponentEvent detectedOn = numberOutOfRangeEvent.getDetectedOn();
		if (detectedOn instanceof FocusEvent) {
			((FocusEvent) detectedOn).getID();
		}
	}

	/**
	 * Set the number of allowed digits after the coma.
	 * 
	 * @param numberOfFractionDigits
	 *            An int defining the number of allowed digits after the coma.
	 */
	public void setNumberOfFractionDigits(int numberOfFractionDigits) {
		((ICEDecimalFormattedTextField) currentField)
				.setNumberOfFractionDigits(numberOfFractionDigits);
	}

}
