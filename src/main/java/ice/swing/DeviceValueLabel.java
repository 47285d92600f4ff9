package ice.swing;

import ice.FileClassLoader;
import ice.Global;
import ice.data.InstalledDevice;
import ice.event.communication.DeviceValueChangedEvent;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Shows a device's current value, rounded to a configured number of decimals, followed by its
 * units.
 */
public class DeviceValueLabel extends DeviceLabel {
	
	private static DecimalFormat df;
	
	static {
		// The pattern is built once per class from the "preferences" bundle. For example,
		// decimalLength 3 gives "0.000". A missing key or a non-numeric value makes class
		// initialization fail.
		ResourceBundle rb = ResourceBundle.getBundle("preferences", 
				Locale.getDefault(), new FileClassLoader());
		double decimalLength = Double.parseDouble(rb.getString("device.label.decimalLength"));
		String format = "0.";
		for (int i = 0; i < decimalLength; i++) {
			format += "0";
		}
		// With zero decimals the pattern "0." is trimmed to "0".
		if (format.endsWith(".")) {
			format = format.substring(0, format.length() - 1);
		}
		df = new DecimalFormat(format);
	}

	/** The default background color of the value label */	
	private java.awt.Color defaultBGColor;
	
	/**
	 * Sole constructor of DeviceValueLabel to be used when creating objects of
	 * type DeviceValueLabel.
	 * 
	 * @param device	the current device that this label needs to reflect changes
	 * 					to.
	 */
	public DeviceValueLabel(InstalledDevice device) {
		super(device, 20);
		defaultBGColor = this.getBackground();
		this.updateLabel();
	}
	
	/**
	 * Updates the value displayed of the device.
	 */
	private void updateLabel() {
		String currValue;
		// With no device the label shows "N/A".
		if (device == null) {
			currValue = "N/A";
			SwingUtilities.invokeLater(new UpdateLabel(currValue, Color.BLACK));
		} else {
			currValue = device.getCurrValue();

			try {
				// if data only put out a max of decimalLength decimal places.
				double tempValue = Double.parseDouble(currValue);
				// Non-numeric values are left unchanged. With pattern "0.00", 3.14159 is shown as
				// "3.14".
				currValue = df.format(tempValue);
			} catch (NumberFormatException nfe) {
				// not a number.  Just proceed
			}
			
			// prepend extra spaces needed to align labels
			if (currValue.charAt(0) != '-') {
				// Two spaces take the place of a minus sign so positive and negative values line
				// up.
				currValue = "  " + currValue;
			}
			
			// get the units and convert degree if the unit is degree
			String units = device.getUnits();
			// "deg" or "degrees" in any case becomes the degree sign. "None" shows no unit. Any
			// other unit is appended as it is.
			if (units.equalsIgnoreCase("deg") || units.equalsIgnoreCase("degrees")) {
				units = Global.degreeSign();
			} else if (units.equalsIgnoreCase("None")){
				units = "";
			}
			SwingUtilities.invokeLater(new UpdateLabel(currValue + units, Color.BLACK));
		}
	}
	
	/**
	 * Updates the current label to the setting of the passed property change event.
	 * 
	 * @param pce	the event with specific information on where the change came
	 * 				from.
	 */
	public void actionPerformed(DeviceValueChangedEvent pce) {
		
		// only respond to changed from the actual device
		if (pce.getSource() != this.device)
			return;
		
		// update the device.
		this.updateLabel();
	}
}
