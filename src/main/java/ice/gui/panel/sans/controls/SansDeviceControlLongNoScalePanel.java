package ice.gui.panel.sans.controls;

import ice.event.NumberOutOfRangeListener;
import ice.gui.panel.sans.swing.SANSIntegerFormattedTextField;

import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
* This panel extends SansDeviceControlNoScalePanel so the target and current fields hold integer values
 *
*/
public class SansDeviceControlLongNoScalePanel extends SansDeviceControlNoScalePanel implements
		NumberOutOfRangeListener {

  
    public SansDeviceControlLongNoScalePanel(String controlName, String deviceName,
			boolean showFixed) {
		super(controlName, deviceName, showFixed);
	}

	public SansDeviceControlLongNoScalePanel(String controlName, String deviceName, String units ){
        super(controlName,deviceName,units);
    }

	public SansDeviceControlLongNoScalePanel(String controlName, String deviceName){
        super(controlName,deviceName);
    }

    /**
     * Use this if you want to get a customized textfield
     * @return the integer field for the target value
     */
    @Override
    protected JTextField instantiateTargetField(){
        SANSIntegerFormattedTextField textField=null;
        // The current field is built the same way, so both show values in the same integer format.
        textField =new SANSIntegerFormattedTextField(false);
		// Routes range checks of the target field to handleOutOfRangeNumber.
		textField.addNumberOutOfRangeListener(this);
		return textField;
    }

    /**
     * Use this if you want to get a customized textfield
     * @return the integer field for the current value
     */
    @Override
	protected JTextField instantiateCurrentField(){
        return new SANSIntegerFormattedTextField(false);
    }
    
	@Override
	protected void init(){
		super.init();
	}
	
    /**
     * The bounds are whole numbers and apply only to the target field; being protected, only
     * subclasses and the package can set them.
     */
    protected void setTargetMinMax(long min , long max ) {
    	((SANSIntegerFormattedTextField)targetValueTextField).setMinValue(min);
    	((SANSIntegerFormattedTextField)targetValueTextField).setMaxValue(max);
    }

    
    /*
     * @see ice.event.NumberOutOfRangeListener#handleOutOfRangeNumber(ice.event.NumberOutOfRangeListener.NumberOutOfRangeEvent)
     */
    @Override
    public void handleOutOfRangeNumber(
			NumberOutOfRangeEvent numberOutOfRangeEvent) {
		ComponentEvent detectedOn = numberOutOfRangeEvent.getDetectedOn();
		// Only reads the event id; no error text is set or cleared.
		if (detectedOn instanceof FocusEvent) {
			((FocusEvent) detectedOn).getID();
		}

	}
    
    
}
