package ice.gui.panel.sans.controls;

import java.util.HashMap;
import java.util.Set;

/**
 * An extension of the <code>JComboBoxWithScaleControlPanel</code> where the
 * value to be entered in the scale field depends upon the choice made on the
 * parent field. The look-up table is filled in using the method
 * <code>populateValues(HashMap values)<code>.
 * <p>
 */

public class SansDeviceComboBoxWithFnScaleControlPanel extends SansDeviceComboBoxWithScaleControlPanel {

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
	public SansDeviceComboBoxWithFnScaleControlPanel(String name,
			String deviceName, String scaleDeviceName, String units) {
		super(name, deviceName, scaleDeviceName, units);
	}

	/**
	 * Initialise control variables and buttons.
	 */
	protected void init() {
		super.init();
		// The table starts empty, so every lookup returns null until populateKeys is called.
		function = new HashMap<String, String>();
	}

	/**
	 * Fill in the values of the look-up table for the keys already known.
	 * 
	 * @param lookupTable
	 *            The values to record, by key.
	 */
	public void populateValues(HashMap<String, String> lookupTable) {
		// Only keys already registered by populateKeys are updated, and other keys are ignored.
		// For example, keys {A, B} and values {A=2.0, C=5} give A=2.0, B="", with C dropped.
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
		// Each key starts with "" so that containsKey accepts it in populateValues. Calling this
		// again resets those keys to "".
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
		// A known key with the initial "" still returns {scaleDeviceName, ""}. Only an unknown key
		// gives {null, null}.
		if (value != null) {
			values[0] = scaleDeviceName;
			values[1] = value;
		}
		return values;
	}

}
