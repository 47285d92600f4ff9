/*
 * Holds one int with a validity flag, built from an int or parsed from decimal text. getControl
 * returns a new formatted field using an integer NumberFormat. When that field commits a value,
 * its "value" property change is turned back into text and reparsed, which is how edits reach the
 * stored int. getValue hands the int out boxed as a Double.
 */
package ice.gui.core.rangeClasses.DeviceValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

import org.apache.log4j.Logger;

/**
 * This class represents an int value, supplied either as an int or as a
 * string to be parsed.
 */
public class IntegerDeviceValue extends DeviceValue {

    private static Logger logger = Logger.getLogger("ScanOperation.FloatDeviceValue");

    protected int value;
    protected int minimum = Integer.MIN_VALUE;
    protected int maximum = Integer.MAX_VALUE;

    public static final int DEFAULTWIDTH = 20;

    protected NumberFormat intFormat = NumberFormat.getIntegerInstance();

    /**
     * Creates a valid value holding the int supplied.
     * 
     */
    public IntegerDeviceValue(int value) {
        super();
        this.value = value;
        valid = true;
    }

    public IntegerDeviceValue(String value) {
        super();
        parseString(value);
    }

    public boolean parseString(String value) {
        try {
            // Integer.valueOf does not trim and rejects decimals and out-of-range numbers, so "
            // 3", "3.0" and "2147483648" all end in the catch.
            this.value = Integer.valueOf(value).intValue();
            valid = true;

            return true;
        } catch (NumberFormatException e) {
            valid = false;
            return false;
        }
    }

    public Object getValue() {
        return new Double(value);
    }

    public void setValue(int newValue) {
        // Leaves valid as it was.
        this.value = newValue;
    }

    public String getValueString() {
        return String.valueOf(value);
    }

    public String getErrorText() {
        if (validateData())
            return "";
        else
            return "Invalid";
    }

    public JComponent getControl() {
        // Caps the format at 20 integer digits; the format is a field, so each call changes the
        // same shared instance.
        intFormat.setMaximumIntegerDigits(DEFAULTWIDTH);

        JFormattedTextField field = new JFormattedTextField(intFormat);
        field.setValue(Integer.valueOf(value));
        field.addPropertyChangeListener("value", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Here NumberFormat yields a Long, so a committed number too large for an int
                // fails Integer.valueOf and marks the value invalid.
                parseString(String.valueOf(evt.getNewValue()));
            }
        });

        return field;
    }

}
