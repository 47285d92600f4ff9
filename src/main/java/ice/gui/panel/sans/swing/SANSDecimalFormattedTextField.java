package ice.gui.panel.sans.swing;

import ice.swing.textFields.ICEDecimalFormattedAllowEmptyTextField;

import java.text.Format;

/**
 * 
 * Decimal text field that has no changed color and allows empty text.
 * 
 * @see ICEDecimalFormattedAllowEmptyTextField
 */
public class SANSDecimalFormattedTextField extends
        ICEDecimalFormattedAllowEmptyTextField {

    public static final int DEFAULT_MAX_FRACTION_DIGITS = 3;

    public SANSDecimalFormattedTextField() {
        
        super();
    }

    public SANSDecimalFormattedTextField(boolean allowsNegtives) {

        super(allowsNegtives);
    }

    public SANSDecimalFormattedTextField(Format format) {

        super(format);
    }

    public SANSDecimalFormattedTextField(int maximumFractionDigits,
            boolean allowsNegetive) {

        super(maximumFractionDigits, allowsNegetive);
    }

    public SANSDecimalFormattedTextField(int maximumFractionDigits) {

        super(maximumFractionDigits);
    }
    
    /**
     * Sets the changed color to null and allows empty text.
     */
    protected void init(int maximumFractionDigits, boolean allowsNegitives) {
    	
    	// The parent init runs first so the two settings below come after it and win over whatever
    	// it set.
    	super.init(maximumFractionDigits, allowsNegitives);
    	setChangedColor(null);
    	allowEmptyText(true);
    }

}
