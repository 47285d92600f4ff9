package ice.gui.panel.sans.controls;

import java.awt.Insets;

import javax.swing.JLabel;

/**
 * <p>
 * Description: Swing panel that encloses controls for the VSTilt updates
 * </p>
 * 
 */
public class VSTiltControlPanel extends SansDeviceComboBoxWithScaleDoubleControlPanel {
	private JLabel newWavelengthLabel;					// when make a selection in comboboxes, display the new wavelength
	private String wavelengthDeviceName = "Wavelength";
	private static final String units = "FWHM";			// for wavelength spread
	private static final String controlName = "VS Tilt Angle";
	private static final String wavelengthMessage = "New Wavelength will be     ";

	public VSTiltControlPanel() {
		super(controlName, "VSTilt", "WavelengthSpread", units);
	}
	
	protected void init(){
		super.init();
		newWavelengthLabel = new JLabel();
	}

	@Override
	protected void buildGUI() {
		super.buildGUI();
		newWavelengthLabel.setText(wavelengthMessage);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		add(newWavelengthLabel, gridBagConstraints);
		
	}
	
	// When the box selection changed, parse the proposed VSTilt & scale strings.
	// Display at the lower level of the GUI
	@Override
	public void performComboBoxAction(){
		// An empty string is the initial or cleared entry. It only blanks the scale field and
		// leaves the wavelength label as it is.
		String value = (String) targetBoxModel.getSelectedItem();
		String scale = "";
		String wavelength = "";
		
		if( value.equals("") ){	// handle the initialized comboboxess 
			targetScaleField.setText(scale);
			return;
		}
		
		// We just need to update the label and set the target Selection
		String[] targetValues = getTargetTranslation(value);
			
		// The translation is read as key/value pairs, and each key must be followed by its value.
		// For example, {"WavelengthSpread","0.1","Wavelength","6"} sets the scale to "0.1" and the
		// label to "New Wavelength will be     6".
		if (targetValues != null && targetValues.length >= 2) {
			for(int i=0; i<targetValues.length; i++) {
				if( scaleDeviceName.equals(targetValues[i]) ) {
					scale = targetValues[ ++i ];	// get the array value for the key name, then increment
				} else if (wavelengthDeviceName.equals(targetValues[i]) ){
					wavelength = targetValues[ ++i ];	// get the array value for the key name, then increment
				}
			} // end for loop
			targetScaleField.setText(scale);
			newWavelengthLabel.setText(wavelengthMessage + wavelength);
		} else {
			// With fewer than two elements there is no pair, so the scale field is cleared and the
			// label keeps its old text.
			targetScaleField.setText(scale);
		}
		
		return;
	}
	
	public void clearTargetValue(){
		targetScaleField.setText("");
		newWavelengthLabel.setText(wavelengthMessage);
		targetComboBox.setSelectedItem("");
	}
} // end class
