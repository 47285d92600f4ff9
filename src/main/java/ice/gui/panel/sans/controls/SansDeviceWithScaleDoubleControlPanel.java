/*
 * Pairs a decimal target field and a decimal translation field with their read-only current-value
 * counterparts, with three fraction digits by default, for a device and its scale device. Device
 * limit events set the minimum and maximum of the matching target field: the device's own limits
 * go to the target field, and the scale device's limits go to the translation field. Both editable
 * target fields report range checks back to this panel. When focus leaves one of them, the panel
 * puts an error text on its enclosing SansIcePanel or clears it from there.
 */
package ice.gui.panel.sans.controls;

import ice.data.InstalledDevice;
import ice.event.NumberOutOfRangeListener;
import ice.event.communication.DeviceValueChangedEvent;
import ice.gui.panel.sans.subpanels.SansIcePanel;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.gui.panel.sans.swing.SANSIntegerFormattedTextField;
import ice.swing.textFields.ICEDecimalFormattedTextField;
import ice.swing.textFields.ICEFormattedTextFieldBase;

import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public class SansDeviceWithScaleDoubleControlPanel extends SansDeviceWithScaleControlPanel implements NumberOutOfRangeListener {

	/**
	 * Number of digits after the decimal point that every field made by the four instantiate
	 * methods starts with; setNumberOfFractionDigits can change it later for all four fields at
	 * once.
	 */
	protected static final int DEFAULT_NUMBER_OF_FRACTIION_DIGITS = 3;
	/**
	 * Both range states start as NOT_A_NUMBER in init, which runs after the parent's own init.
	 */
	protected NumberRange tranState;
	protected NumberRange targetState;

	public SansDeviceWithScaleDoubleControlPanel(String name, String deviceName, String scaleDeviceName, String units) {
		super(name, deviceName, scaleDeviceName, units);

	}

	public SansDeviceWithScaleDoubleControlPanel(String name, String deviceName,
			String scaleDeviceName, String units, boolean showFixed) {
		super(name, deviceName, scaleDeviceName, units, showFixed);
	}

	public void listenToTargetEmptyDocumentEvent(SansIcePanel sansIcePanel){
		((ICEFormattedTextFieldBase)targetValueTextField).addEmptyDocumentListener(sansIcePanel);
	}
	public void listenToTargetTranEmptyDocumentEvent(SansIcePanel sansIcePanel){
		((ICEFormattedTextFieldBase)targetTranValueField).addEmptyDocumentListener(sansIcePanel);
	}
	
	/**
	 * Convenience that subscribes the given panel to empty-text events from both editable fields;
	 * it needs the fields to exist already, because each call casts and dereferences them.
	 */
	public void listenToTargetsEmptyDocumentEvents(SansIcePanel sansIcePanel){
		listenToTargetEmptyDocumentEvent(sansIcePanel);
		listenToTargetTranEmptyDocumentEvent(sansIcePanel);
	}

	/**
	 * Only the two target fields register this panel as range listener; the current-value fields
	 * show device readings and are never range checked.
	 */
	@Override
	protected JTextField instantiateTargetTranField() {
		SANSDecimalFormattedTextField textField=null;
		textField=new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
		textField.addNumberOutOfRangeListener(this);
		return textField;
	}

	@Override
	protected JTextField instantiateCurrentTranField() {
		SANSDecimalFormattedTextField textField=null;
		textField=new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
		return textField;
	}

	@Override
	protected JTextField instantiateTargetField() {
		SANSDecimalFormattedTextField textField=null;
		textField=new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
		textField.addNumberOutOfRangeListener(this);
		return textField;
	}

	@Override
	protected JTextField instantiateCurrentField() {
		SANSDecimalFormattedTextField textField=null;
		textField=new SANSDecimalFormattedTextField(DEFAULT_NUMBER_OF_FRACTIION_DIGITS);
		return textField;
	}
	
	@Override
	protected void init() {
		super.init();
		tranState=NumberRange.NOT_A_NUMBER;
		targetState=NumberRange.NOT_A_NUMBER;
	}
	/**
	 * Sets both bounds on the target field directly, without waiting for a device limit event; a
	 * later limit event for the device replaces the matching bound.
	 */
	public void setTargetMinMax(double min, double max) {
		((ICEDecimalFormattedTextField)targetValueTextField).setMinValue(min);
		((ICEDecimalFormattedTextField)targetValueTextField).setMaxValue(max);
	}
	public void setTargetTranMinMax(double min, double max) {
		((ICEDecimalFormattedTextField)targetTranValueField).setMinValue(min);
		((ICEDecimalFormattedTextField)targetTranValueField).setMaxValue(max);
	}
	/**
	 * The limit is read from the device that fired the event, and the device name is compared
	 * without regard to case to choose the field. A device matching neither name leaves both
	 * fields unchanged.
	 */
	@Override
	protected void doDeviceLowerLimitPropertyChanged(DeviceValueChangedEvent evt) {
		InstalledDevice changedDevice = (InstalledDevice) evt.getSource();
		Double min=changedDevice.getLowerLimit();
		if (changedDevice.getName().equalsIgnoreCase(deviceName)) {
			((ICEDecimalFormattedTextField)targetValueTextField).setMinValue(min);
		} else if (changedDevice.getName().equalsIgnoreCase(scaleDeviceName)) {
			// The translation field may be decimal or integer. For an integer field the Double
			// limit is truncated toward zero by longValue, so 2.7 becomes 2 and -2.7 becomes -2.
			if(targetTranValueField instanceof ICEDecimalFormattedTextField){
				((ICEDecimalFormattedTextField)targetTranValueField).setMinValue(min);
			}else if(targetTranValueField instanceof SANSIntegerFormattedTextField){
				((SANSIntegerFormattedTextField)targetTranValueField).setMinValue(min.longValue());
			}
		}
	}
	@Override
	protected void doDeviceUpperLimitPropertyChanged(DeviceValueChangedEvent evt) {
		InstalledDevice changedDevice = (InstalledDevice) evt.getSource();
		Double max=changedDevice.getUpperLimit();
		if (changedDevice.getName().equalsIgnoreCase(deviceName)) {
			((ICEDecimalFormattedTextField)targetValueTextField).setMaxValue(max);
		} else if (changedDevice.getName().equalsIgnoreCase(scaleDeviceName)) {
			if(targetTranValueField instanceof ICEDecimalFormattedTextField){
				((ICEDecimalFormattedTextField)targetTranValueField).setMaxValue(max);
			}else if(targetTranValueField instanceof SANSIntegerFormattedTextField){
				((SANSIntegerFormattedTextField)targetTranValueField).setMaxValue(max.longValue());
			}
		}
	}
	/**
	 * Reacts only when focus is lost, so no message appears while the user is still typing in the
	 * field.
	 */
	@Override
	public void handleOutOfRangeNumber(
			NumberOutOfRangeEvent numberOutOfRangeEvent) {
		
		ComponentEvent detectedOn = numberOutOfRangeEvent.getDetectedOn();
		NumberRange state = numberOutOfRangeEvent.getState();
		Object source = numberOutOfRangeEvent.getTheSource();
		
		if (detectedOn instanceof FocusEvent) {
			int id = ((FocusEvent)detectedOn).getID();
			if (id == FocusEvent.FOCUS_LOST) {
				if (state == NumberRange.OUT_OF_RANGE) {
					if (source == targetValueTextField || source==targetTranValueField) {
						SansIcePanel parent = getSansIcePanelParent();
						String message = "";
						// The message names the field that failed, for example "Translation for
						// <device> out of range. The value must be between <min> and <max>.",
						// using the bounds carried by the event.
						message = source==targetValueTextField ? "Target" : "Translation";
						message = message + " for " + getDeviceName() + " out of range.";
						message = message + " The value must be between " + numberOutOfRangeEvent.getMin() + " and " + numberOutOfRangeEvent.getMax() + ".";
						parent.setErrorText(message);
					}
				} else if (state == NumberRange.IN_RANGE) {
					if (source == targetValueTextField || source==targetTranValueField) {
						SansIcePanel parent = getSansIcePanelParent();
						String message = "";
						message = source==targetValueTextField ? "Target" : "Translation";
						message = message + " for " + getDeviceName() + " out of range.";
						message = message + " The value must be between " + numberOutOfRangeEvent.getMin() + " and " + numberOutOfRangeEvent.getMax() + ".";
						parent.clearErrors(message);
					}
				}
			}
		}
	}
	/**
	 * Changes the number of decimal places on all four fields at once, so current and target
	 * values stay displayed with the same precision.
	 */
	public void setNumberOfFractionDigits(int numberOfFractionDigits){
		((ICEDecimalFormattedTextField)targetValueTextField).setNumberOfFractionDigits(numberOfFractionDigits);
		((ICEDecimalFormattedTextField)currentValueField).setNumberOfFractionDigits(numberOfFractionDigits);
		((ICEDecimalFormattedTextField)currTranValueField).setNumberOfFractionDigits(numberOfFractionDigits);
		((ICEDecimalFormattedTextField)targetTranValueField).setNumberOfFractionDigits(numberOfFractionDigits);
	}
	
}
