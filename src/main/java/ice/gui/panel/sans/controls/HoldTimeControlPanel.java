package ice.gui.panel.sans.controls;

/**
 * Scales the entered hold time by 600 before it is used as the target.
 */
public class HoldTimeControlPanel extends SansDeviceControlDoubleNoScalePanel {

	public HoldTimeControlPanel() {
		super("Hold Time", "Temp", false);
	}

	protected HoldTimeControlPanel(String name, String deviceName, String units) {
		super(name, deviceName, units);
	}

	protected HoldTimeControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	/**
	 * Return the current hold time value as shown by the panel
	 */
	@Override
	public String getCurrentValue() {
		return super.getCurrentValue();
	}

	/**
	 * Return the entered hold time multiplied by 600, or an empty string if
	 * the entered value is not numeric
	 */
	@Override
	public String getTargetValue() {
		String returnValue = null;
		double holdTime = 0.0;
		try {
			returnValue = super.getTargetValue();
			// Example: "2.5" gives "1500.0". Non-numeric input such as an empty field gives an
			// empty string.
			holdTime = 600.0 * Double.parseDouble(returnValue);
			returnValue = Double.toString(holdTime);
		} catch (NumberFormatException e) {
			returnValue = "";
		}

		return returnValue;
	}
}
