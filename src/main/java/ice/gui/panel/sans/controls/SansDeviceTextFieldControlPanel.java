package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.events.SansInputControlFocusListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * SansDeviceTextFieldControlPanel - a control panel with a text field
 * <p>
 * <b> Description: </b> A derivative of the SansDeviceControlPanel with a text field only. This will be used for control panel items that only have one value for the device
 * 
 */

public class SansDeviceTextFieldControlPanel extends SansDeviceControlPanel 
{
	
	/** Device value - i.e. the current value) **/
	protected JTextField	deviceField;

	/** Label associated with the Device value (Current) **/
	private JLabel			deviceLabel;

	/** Label for the units associated with the Device value (Current) **/
	private JLabel			unitsLabel;

	/**************************** P U B L I C *******************************/

	/**
	 * Construct a text field with a name and an Ice device name
	 * 
	 * @param name the name of the control in the GUI
	 * @param deviceName the name of the Ice Device
	 */
	public SansDeviceTextFieldControlPanel(String name, String deviceName) 
	{
		super(name, deviceName);
	}

	/**
	 * Instantiate the device field. For this class it is a text field, but this method can be overridden to generate different text field types
	 *
	 * @return  the instantiated text field for the device
	 */
	protected JTextField instantiateDeviceField() 
	{
		// init calls this. Subclasses override it to supply another field type, as the Double
		// panel does with a formatted field.
		return new JTextField();
	}

	/**
	 * Construct a text field with a name and an Ice device name and units 
	 * 
	 * @param   labelName   the name of the control in the GUI
	 * @param   deviceName  the name of the Ice Device
	 * @param   units       the name of the units that will be displayed 
	 *                      to the right of the device value. This should
	 *                      be defined in UNITS.java.
	 */
	public SansDeviceTextFieldControlPanel(String labelName, String deviceName, String units) 
	{
		super(labelName, deviceName, units);
	}

	/**
	 * Construct a text field panel to bind to an Ice device property
	 * 
	 * @param labelName the name of the control
	 * @param deviceName the name of the Ice Device
	 * @param propertyName the property name of the device
	 * @param units the units for the control
	 */
	public SansDeviceTextFieldControlPanel(String labelName, String deviceName, String propertyName, String units) 
	{
		super(labelName, deviceName, propertyName, units);
	}

	/**
	 * Initialize the member variables and models
	 */
	protected void init() 
	{
		super.init();

		deviceLabel = new JLabel();
		// The field is created through the factory, so whatever type a subclass returns still gets
		// the focus listener.
		deviceField = instantiateDeviceField();
		unitsLabel 	= new JLabel();
		deviceField.addFocusListener(new SansInputControlFocusListener());
	}

	/**
	 * Build up the GUI for the text field, using a GridBag layout
	 */
	protected void buildGUI() 
	{
		// Set the device label text
		deviceLabel.setText(controlName);

		// Use a gridbag layout, but keep with the standard of one label on top
		setLayout(new GridBagLayout());

		// Add the device label
		deviceLabel.setText(controlName);
		GridBagConstraints gridBagConstraints;
		// Default constraints use RELATIVE gridx and gridy, so the label, field and units sit in
		// one row in the order they are added. A fresh constraints object resets the insets each
		// time.
		gridBagConstraints            = new GridBagConstraints();
		gridBagConstraints.insets     = new Insets(2, 10, 2, 10);
		this.add(deviceLabel, gridBagConstraints);

		// Add the device field
		deviceField.setText("");
		// buildGUI blanks the field, so a value set before the GUI is built is lost.
		deviceField.setPreferredSize(new Dimension(60, 20));
		gridBagConstraints            = new GridBagConstraints();
		gridBagConstraints.insets     = new Insets(2, 10, 2, 2);
		this.add(deviceField, gridBagConstraints);

		// Add the suffix label to the right hand side of the text field
		unitsLabel.setText(units);        
		this.add(unitsLabel, new GridBagConstraints());
	}

	/**
	 * Set the current value and label for the text field
	 * 
	 * @param value the value to display in the device field
	 */
	public void setCurrentValue(String value) 
	{
		deviceField.setText(value);
	}

	/**
	 * Retrieve the current value from the text field
	 * 
	 * @return value the current value from the text field
	 */
	public String getCurrentValue() 
	{
		String value = deviceField.getText();
		return value;
	}

	/**
	 * Since this is a single text field, there is no target value, return an empty string
	 */
	public String getTargetValue() 
	{
		// This returns "" rather than null, unlike the combobox panel.
		return "";
	}

	/**
	 * Since this is a single text field, there is no target value, don't do anything
	 */
	public void setTargetValue(String value) 
	{
	}

	/**
	 * Disable the text field editing...note tha it does not disable the label.
	 */
	public void setDisabled(boolean disabled) 
	{
		super.setDisabled(disabled);
		// Only editability is toggled. setCurrentValue still updates the field while it is
		// disabled.
		deviceField.setEditable(!disabled);
	}

}
