package ice.gui.panel.sans.controls;

import ice.event.NumberOutOfRangeListener;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.swing.textFields.ICEDecimalFormattedTextField;

import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * SansDeviceTextFieldDoubleControlPanel.java
 *
 * <p> <b>Description </b>: Derivative of SansDeviceControlPanel that uses the
 * SANSDecimalFormattedTextField to format the output and listens for
 * out of range values <p>
 */
public class SansDeviceTextFieldDoubleControlPanel extends SansDeviceTextFieldControlPanel implements NumberOutOfRangeListener 
{
	/**
	 * The default number of fractional digits
	 */
    protected static final int DEFAULT_NUMBER_OF_FRACTIION_DIGITS = 3;
    
    /**
     * Constructor for Panel
     *
     * @param labelName    name of panel
     * @param deviceName   Ice name of device
     * @param propertyName Ice name of property
     * @param units        Units for panel
     */
    public SansDeviceTextFieldDoubleControlPanel(String labelName, String deviceName, String propertyName, String units) 
    {
        super(labelName, deviceName, propertyName, units);
    }

    /**
     * Constructor for Panel
     *
     * @param labelName  name of panel
     * @param deviceName Ice name of device
     * @param units      Units for panel
     */
    public SansDeviceTextFieldDoubleControlPanel(String labelName, String deviceName, String units) 
    {
        super(labelName, deviceName, units);
    }

    /**
     * Constructor for Panel
     *
     * @param name       name of panel
     * @param deviceName Ice name of device
     */
    public SansDeviceTextFieldDoubleControlPanel(String name, String deviceName) 
    {
        super(name, deviceName);
    }

    /**
     * Instantiate the device field as a SANSDecimalFormattedTextField
     *
     * @return tf returns a SANSDecimalFormattedTextField
     */
    protected JTextField instantiateDeviceField() 
    {
    	SANSDecimalFormattedTextField tf = null;

    	// setTargetMinMax and setNumberOfFractionDigits cast deviceField to
    	// ICEDecimalFormattedTextField, so any override must keep returning a field of that type.
    	tf = new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
    	// Registering here routes range violations on this field to handleOutOfRangeNumber.
    	tf.addNumberOutOfRangeListener(this);
    	return tf;
    }

    protected void init() 
    {
    	// This only delegates. The formatted field comes from the instantiateDeviceField override
    	// that super.init calls.
    	super.init();
    }

    /**
     * Set the min/max range to warn if the user enters a value out of the range.
     *
     * @param min    minimum value of range
     * @param max    maximum value of range
     */
    protected void setTargetMinMax(double min, double max) 
    {
        ((ICEDecimalFormattedTextField) deviceField).setMinValue(min);
        ((ICEDecimalFormattedTextField) deviceField).setMaxValue(max);
    }

    /**
     * This runs when the value supplied for this by the user is out of range.
     * Currently no message is given.
     *
     * @param nde the variance event - too high or too low of a value
     */
    public void handleOutOfRangeNumber(NumberOutOfRangeListener.NumberOutOfRangeEvent nde) 
    {
        // The event carries the component event that triggered detection. Only focus-triggered
        // detections are examined, and no message is shown.
        ComponentEvent ce = nde.getDetectedOn();
        if (ce instanceof FocusEvent) 
        {
            ((FocusEvent) ce).getID();
        }
    }
    
    /**
     * Set the number of fraction digits for the text field
     * 
     * @param numberOfFractionDigits the number of fraction digits to set in the text field
     */
    public void setNumberOfFractionDigits(int numberOfFractionDigits)
    {
    	((ICEDecimalFormattedTextField) deviceField).setNumberOfFractionDigits(numberOfFractionDigits);
    }
}
