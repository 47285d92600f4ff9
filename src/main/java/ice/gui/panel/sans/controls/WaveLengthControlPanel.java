package ice.gui.panel.sans.controls;

import ice.event.NumberOutOfRangeListener;
import ice.event.communication.EmptyDocumentListener;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.gui.panel.sans.swing.SANSIntegerFormattedTextField;

import javax.swing.JTextField;

/**
 * Wavelength Control Panel, this is a subclass of SansDeviceWithScaleDoubleControlPanel
 * it needs to ensure that we force integer values onto the tran fields
 */
public class WaveLengthControlPanel extends SansDeviceWithScaleDoubleControlPanel {

    public WaveLengthControlPanel(String name, String deviceName, String scaleDeviceName, String units) {
        super(name, deviceName, scaleDeviceName, units);
        }

    /**
     * instantiateCurrentTranField Description: Used instantiate a
     * PanelComponent of class SANSIntegerFormattedTextField for showing the
     * current value of the device
     *
     * @return JTextField A newly created SANSIntegerFormattedTextField
     */
    protected JTextField instantiateCurrentTranField() {
        SANSIntegerFormattedTextField textField = null;

        // The current tran field uses an integer text field so that it shows whole numbers only.
        textField = new SANSIntegerFormattedTextField();

        return textField;
        }

    /**
     * instantiateTargetTranField Description: Used instantiate a
     * PanelComponent of class SANSIntegerFormattedTextField for entering the
     * target value of the device, with this panel listening for out of range numbers
     *
     * @return JTextField A newly created SANSIntegerFormattedTextField
     */
    protected JTextField instantiateTargetTranField() {
        SANSIntegerFormattedTextField textField = null;

        textField = new SANSIntegerFormattedTextField();
        // This panel is registered to hear when the typed tran value falls outside the limits set
        // by setTargetTranMinMax.
        textField.addNumberOutOfRangeListener(this);
        return textField;
        }

    /**
     * setTargetTranMinMax Description: Used to set the minimum value and the
     * maximum value for the targetTranValueField
     *
     * @param min The minimum value for the SANSIntegerFormattedTextField
     * @param max The maximum value for the
     * SANSIntegerFormattedTextField
     */
    public void setTargetTranMinMax(long min, long max) {
        ((SANSIntegerFormattedTextField) targetTranValueField).setMinValue(min);
        ((SANSIntegerFormattedTextField) targetTranValueField).setMaxValue(max);
        }

    /**
     * inRange Description: Checks whether both target fields have text that
     * is not "N/A" and is not out of range
     *
     * @param state The document state of the input
     * @return true if both target fields are usable
     */
    public boolean inRange(EmptyDocumentListener.EmptyDocumentState state) {
        NumberOutOfRangeListener.NumberRange inWRange = NumberOutOfRangeListener.NumberRange.IN_RANGE;
        NumberOutOfRangeListener.NumberRange inSRange = NumberOutOfRangeListener.NumberRange.IN_RANGE;
        String wText = targetValueTextField.getText();
        String sText = targetTranValueField.getText();
        boolean enableW = false;
        boolean enableS = false;
        // The wavelength field is a decimal field and the tran field is an integer field. Each
        // field reports its own range.
        inWRange = ((SANSDecimalFormattedTextField) targetValueTextField).inRange();
        inSRange = ((SANSIntegerFormattedTextField) targetTranValueField).inRange();
        // A field counts as usable when the document has text, its text is not "N/A", and its
        // range is anything other than OUT_OF_RANGE. The same document state is applied to both
        // fields.
        enableW = state == EmptyDocumentListener.EmptyDocumentState.HAS_TEXT && !wText.equals("N/A") && inWRange != NumberOutOfRangeListener.NumberRange.OUT_OF_RANGE ? true : false;
        enableS = state == EmptyDocumentListener.EmptyDocumentState.HAS_TEXT && !sText.equals("N/A") && inSRange != NumberOutOfRangeListener.NumberRange.OUT_OF_RANGE ? true : false;

        // Both fields must be usable. If either one fails, the result is false.
        if (enableW && enableS) {
            return true;
            }

        return false;
        }
    }
