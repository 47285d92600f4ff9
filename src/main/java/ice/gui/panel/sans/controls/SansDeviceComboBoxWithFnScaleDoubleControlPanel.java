package ice.gui.panel.sans.controls;

import java.util.HashMap;
import java.util.Set;

import javax.swing.JTextField;

public class SansDeviceComboBoxWithFnScaleDoubleControlPanel extends SansDeviceComboBoxWithScaleDoubleControlPanel {

	// The look-up table where we record the relevant scale value.
	private HashMap<String, String> function;

	/**
	 * Create a <code>JDeviceControlPanel</code> with known selections.
	 * 
	 * @param name
	 *            The panel name.
	 * @param deviceName
	 *            The device name.
	 * @param scaleDeviceName
	 *            The scale device name.
	 * @param units
	 *            The units shown next to the values.
	 */
	public SansDeviceComboBoxWithFnScaleDoubleControlPanel(String name,
			String deviceName, String scaleDeviceName, String units) {
		super(name, deviceName, scaleDeviceName, units);
	}

	/**
	 * Initialise control variables and buttons.
	 */
	protected void init() {
		super.init();
		// The table starts empty, so lookups return null until populateKeys is called.
		function = new HashMap<String, String>();
	}

	/**
	 * Fill in the values of the look-up table for the keys already known.
	 * 
	 * @param lookupTable
	 *            The values to record, by key.
	 */
	public void populateValues(HashMap<String, String> lookupTable) {
		// Only keys registered by populateKeys are updated. With keys {A, B} and values {A=2.0,
		// C=5}, the table becomes A=2.0, B="", and C is dropped.
		Set<String> keys = lookupTable.keySet();
		for (String key : keys) {
			if (function.containsKey(key)) {
				String value = lookupTable.get(key);
				function.put(key, value);
			}
		}
	}

	/**
	 * Instantiate the look-up table by providing the keys.
	 * 
	 * @param keys
	 *            The relevant keys in the look up table.
	 */
	public void populateKeys(String[] keys) {
		// Every key starts as "" so that populateValues accepts it. Calling this again wipes the
		// values already stored.
		String value = "";
		for (String key : keys) {
			function.put(key, value);
		}
	}

	/**
	 * Return the translation of the target value. The returned
	 * <code>String[]<code> always has two elements: the scale device name and
	 * the scale value looked up for the key. Both are null when the key is not
	 * in the look-up table.
	 * 
	 * @param key
	 *            The target value to be translated into operation on devices.
	 * @return A String Array defining the set of translation.
	 */
	public String[] getTargetTranslation(String key) {
		String value = function.get(key);
		String[] values = new String[2];
		// A key still holding "" returns {scaleDeviceName, ""}. Only a key never registered
		// returns {null, null}.
		if (value != null) {
			values[0] = scaleDeviceName;
			values[1] = value;
		}
		return values;
	}

	/**
	 * Change the current value returned by the device. We override the
	 * superclass to include the propagation to the scale.
	 * 
	 * @param value
	 *            The current value returned by the device.
	 */
	public void setCurrentValue(String value) {
		// This sets the field directly rather than calling the superclass setter.
		currentField.setText(value);
		String targetValue = function.get(value);
		// An unknown value looks up null, and setText(null) empties the scale field. A key
		// registered without a value shows "".
		currentScaleField.setText(targetValue);
	}

	/**
	 * Return a plain text field for the current scale value.
	 * 
	 * @return A Swing text field.
	 */
	protected JTextField instantiateCurrentScaleField() {
		// The scale value is the looked-up string, shown as is rather than parsed as a number.
		return new JTextField();
	}

	/**
	 * Return a plain text field for the target scale value.
	 * 
	 * @return A Swing text field.
	 */
	protected JTextField instantiateTargetScaleField() {
		return new JTextField();
	}

}
