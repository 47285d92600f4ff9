package ice.gui.panel.sans.controls;

import ice.event.NumberOutOfRangeListener;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.swing.textFields.ICEDecimalFormattedTextField;

import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
* This panel extends SansDeviceComboBoxWithScaleControlPanel so number of fraction digits can be adjusted for the value fields
 *
*/
public class SansDeviceComboBoxWithScaleDoubleControlPanel extends SansDeviceComboBoxWithScaleControlPanel{
   
	/**
	 * All decimal fields start with three fraction digits until setNumberOfFractionDigits changes
	 * them.
	 */
	protected static final int DEFAULT_NUMBER_OF_FRACTIION_DIGITS = 3;

  
    /**
     * The three factory methods below run from init, so the decimal fields exist before buildGUI
     * lays them out.
     */
    public SansDeviceComboBoxWithScaleDoubleControlPanel(String controlName,
			String deviceName, String scaleDeviceName, String units) {
		super(controlName, deviceName, scaleDeviceName, units);
		
	}

    /**
     * Use this if you want to get a customized textfield
     * @return the decimal field for the current translated value
     */
    @Override
    protected JTextField instantiateCurrentTranField(){
        SANSDecimalFormattedTextField textField=null;
        textField =new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
        return textField;
    }
 
    /**
     * Use this if you want to get a customized textfield
     * @return the decimal field for the current scaled value
     */
    @Override
	protected JTextField instantiateCurrentScaleField(){
	// The scale fields use the decimal field so they show the same fraction digits as the other
	// value fields.
	SANSDecimalFormattedTextField textField=null;
	textField =new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
	return textField;
    }
    
    /**
     * Use this if you want to get a customized textfield
     * @return the decimal field for the scaled target value
     */
    @Override
	protected JTextField instantiateTargetScaleField(){
	// Built like the current scale field so both scale values line up in digits.
	SANSDecimalFormattedTextField textField=null;
	textField =new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
	return textField;
    }

    @Override
    protected void init(){
     super.init();
    }
    

    public void setTargetMinMax(double min , double max ) {
        ((ICEDecimalFormattedTextField)currentField).setMinValue(min);
        ((ICEDecimalFormattedTextField)currentField).setMaxValue(max);
        
    }

    /**
     * Only reads the event; no error text is set or cleared here.
     */
    public void handleOutOfRangeNumber(NumberOutOfRangeListener.NumberOutOfRangeEvent numberOutOfRangeEvent) {
        ComponentEvent detectedOn = numberOutOfRangeEvent.getDetectedOn();
        if(detectedOn instanceof FocusEvent){
            ((FocusEvent)detectedOn).getID();
        }
    }

    /**
     * Sets the number of fraction digits shown in the current, current scale and target scale fields.
     * @param numberOfFractionDigits
     */
    public void setNumberOfFractionDigits(int numberOfFractionDigits) {
        ((ICEDecimalFormattedTextField)this.currentField).setNumberOfFractionDigits(numberOfFractionDigits);
        ((ICEDecimalFormattedTextField)this.currentScaleField).setNumberOfFractionDigits(numberOfFractionDigits);
	((ICEDecimalFormattedTextField)this.targetScaleField).setNumberOfFractionDigits(numberOfFractionDigits);
        
    }
}
