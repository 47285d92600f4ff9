/*
 * Decimal variant of the no-scale device control panel, in which both the target and current
 * fields are SANSDecimalFormattedTextField instances. The target field registers this panel as its
 * range listener. Limits reach that field through setTargetMinMax or the setLowerLimit and
 * setUpperLimit overrides. When the field loses focus, this panel writes an out-of-range message
 * to the parent SansIcePanel, or clears that message once the value is back in range. The casts to
 * the formatted field types hold only while the factory methods below create those types.
 */
package ice.gui.panel.sans.controls;

import ice.event.NumberOutOfRangeListener;
import ice.gui.panel.sans.subpanels.SansIcePanel;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.swing.textFields.ICEDecimalFormattedTextField;

import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * This panel extends SansDeviceControlNoScalePanel so number of fraction digits can be adjusted for the target textfield
 *
 */
public class SansDeviceControlDoubleNoScalePanel extends SansDeviceControlNoScalePanel implements
		NumberOutOfRangeListener {
   
	/**
	 * Both field factories use three digits after the decimal point until
	 * setNumberOfFractionDigits changes the count.
	 */
	protected static final int DEFAULT_NUMBER_OF_FRACTIION_DIGITS =3;


    public SansDeviceControlDoubleNoScalePanel(String controlName, String deviceName,
			boolean showFixed) {
		super(controlName, deviceName, showFixed);
	}

	public SansDeviceControlDoubleNoScalePanel(String controlName, String deviceName, String units ){
        super(controlName,deviceName,units);
    }

	public SansDeviceControlDoubleNoScalePanel(String controlName, String deviceName){
        super(controlName,deviceName);
    }

    /**
     * The cast holds because instantiateTargetField creates a SANSDecimalFormattedTextField. The
     * given panel is then told when the target text becomes empty.
     */
    public void listenToTargetEmptyDocumentEvent(SansIcePanel sansIcePanel){
    	((SANSDecimalFormattedTextField) targetValueTextField).addEmptyDocumentListener(sansIcePanel);
    }
     

    @Override
    protected JTextField instantiateTargetField(){
    	SANSDecimalFormattedTextField textField = null;
    	textField =new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
		// Registering this panel sends the target field's range checks to handleOutOfRangeNumber.
		textField.addNumberOutOfRangeListener(this);
		return textField;
    }

    /*
     * The current value is shown in a decimal field so its number of digits can be set too.
     */
    @Override
	protected JTextField instantiateCurrentField(){
    	return new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
    }

	@Override
	protected void init(){
		super.init();
	}
	
    public void setTargetMinMax(double min , double max ) {
    	((ICEDecimalFormattedTextField)targetValueTextField).setMinValue(min);
    	((ICEDecimalFormattedTextField)targetValueTextField).setMaxValue(max);
    }

	/**
	 * Only the target field receives this bound, so later range checks on the target use it as the
	 * minimum.
	 */
	@Override
	protected void setLowerLimit(Double currentValue) {
		((ICEDecimalFormattedTextField)this.targetValueTextField).setMinValue(currentValue);
	}

	@Override
	protected void setUpperLimit(Double currentValue) {
		((ICEDecimalFormattedTextField)this.targetValueTextField).setMaxValue(currentValue);
	}
    
    /*
     * On focus lost, reports an out of range target to the parent panel, or clears
     * that report once the target is in range again.
     * @see ice.event.NumberOutOfRangeListener#handleOutOfRangeNumber(ice.event.NumberOutOfRangeListener.NumberOutOfRangeEvent)
     */
    @Override
    public void handleOutOfRangeNumber(
			NumberOutOfRangeEvent numberOutOfRangeEvent) {
		ComponentEvent detectedOn = numberOutOfRangeEvent.getDetectedOn();
		NumberRange state = numberOutOfRangeEvent.getState();
		numberOutOfRangeEvent.getTheSource();
		// Only a focus-lost event leads to a report. For example, leaving a field limited to 0 and
		// 10 while it holds 12 shows a message that names both bounds.
		if (detectedOn instanceof FocusEvent && state == NumberRange.OUT_OF_RANGE) {
			int id = ((FocusEvent) detectedOn).getID();
			if (id == FocusEvent.FOCUS_LOST) {
				SansIcePanel parent = getSansIcePanelParent();
				String errorMessage = "Target for "+ this.getDeviceName()+" out of range. The value must be between "
				+numberOutOfRangeEvent.getMin()+" and "+ numberOutOfRangeEvent.getMax()+".";
				parent.setErrorText(errorMessage);
				
			}
		} else if (detectedOn instanceof FocusEvent && state == NumberRange.IN_RANGE) {
			int id = ((FocusEvent) detectedOn).getID();
			if (id == FocusEvent.FOCUS_LOST) {
				SansIcePanel parent = getSansIcePanelParent();
				// The message is built exactly as in the out-of-range branch, so clearErrors
				// receives the same string that setErrorText was given.
				String errorMessage = "Target for "+ this.getDeviceName()+" out of range. The value must be between "
				+numberOutOfRangeEvent.getMin()+" and "+ numberOutOfRangeEvent.getMax()+".";
				parent.clearErrors(errorMessage);
				
			}
		}

	}
    
    
    /**
     * Sets the number of fraction digits shown in the target and current fields.
     * @param numberOfFractionDigits
     */
    public void setNumberOfFractionDigits(int numberOfFractionDigits) {
        ((ICEDecimalFormattedTextField)this.targetValueTextField).setNumberOfFractionDigits(numberOfFractionDigits);
        ((ICEDecimalFormattedTextField)this.currentValueLabel).setNumberOfFractionDigits(numberOfFractionDigits);
        
    }
}
