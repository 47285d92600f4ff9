/*
 * Long-valued formatted text field whose init override extends the parent's setup by clearing the
 * changed color and allowing empty text; the constructors only pass their arguments to the parent.
 */
package ice.gui.panel.sans.swing;

import ice.swing.textFields.ICELongFormattedTextField;

import java.text.Format;

public class SANSIntegerFormattedTextField extends ICELongFormattedTextField {

    protected void init(boolean allowsNegitives) {

        super.init(allowsNegitives);
        setChangedColor(null);
        allowEmptyText(true);
    }

    public SANSIntegerFormattedTextField() {
        super();
    }

    public SANSIntegerFormattedTextField(boolean allowsNegetive) {
        super(allowsNegetive);
    }

    public SANSIntegerFormattedTextField(Format format) {
        super(format);
    }

}
