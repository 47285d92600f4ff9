package ice.gui.panel.sans.swing;

import ice.swing.textFields.ICECharLimitTextField;

import java.awt.Color;

/***
 * This extension of ICECharLimitTextField always sets the changed background
 * to plain white and uses the maximum number of decimal places by default.
 * 
 * @see ICECharLimitTextField
 */
public class SANSCharLimitTextField extends ICECharLimitTextField {

    /**
     * Not final, so a new value reaches only fields built afterwards, because each constructor
     * passes it to setDecimalPlaces once.
     */
    public static int MAX_NUM_OF_DECIMAL_PLACES = Integer.MAX_VALUE;

    public SANSCharLimitTextField() {

        super();
        setDefaultDecimalPlaces();
    }

    public SANSCharLimitTextField(boolean isBeep) {

        super(isBeep);
        setDefaultDecimalPlaces();
    }

    public SANSCharLimitTextField(int charLimit) {

        super(charLimit);
        setDefaultDecimalPlaces();
    }

    /**
     * The edited background is always plain white instead of a changed color.
     */
    protected void setBackgroundToChangedColor() {

        setBackground(Color.WHITE);
    }

    private void setDefaultDecimalPlaces() {

        setDecimalPlaces(MAX_NUM_OF_DECIMAL_PLACES);
    }

}
