package ice.swing.textFields;

import java.awt.event.FocusEvent;
import java.text.Format;

import javax.swing.JFormattedTextField;

/**
 * <p><b>Title:</b>ICEDecimalFormattedAllowEmptyTextField</p>
 *
 */
public class ICEDecimalFormattedAllowEmptyTextField extends ICEDecimalFormattedTextField
{

    public ICEDecimalFormattedAllowEmptyTextField()
    {
        super();
    }

    public ICEDecimalFormattedAllowEmptyTextField(boolean allowsNegtives)
    {
        super(allowsNegtives);
    }

    public ICEDecimalFormattedAllowEmptyTextField(Format format)
    {
        super(format);
    }

    public ICEDecimalFormattedAllowEmptyTextField(int theNumberOfFractionDigits, boolean allowsNegetive)
    {
        super(theNumberOfFractionDigits, allowsNegetive);
    }

    public ICEDecimalFormattedAllowEmptyTextField(int theNumberOfFractionDigits)
    {
        super(theNumberOfFractionDigits);
    }

    /**
     * This method allows for the possiblity for the text field to have no information in it.  It is valid to
     * have all the text field to have no information in it.  This method overrides the behavior of the Swing class
     * feature.  The Swing class changes its behavior on focus change, which is that is reverts back to the value
     * on focus gained.
     */
    @Override
    public void allowEmptyText(boolean theAllowEmptyTextAction)
    {
        // Unlike the base class, this does not switch to PERSIST. It reinstates the behavior saved
        // in init, because focusLost picks the behavior from the text each time.
        allowEmptyText = theAllowEmptyTextAction;
        setFocusLostBehavior(this.lostFocusBehavior);
    }

    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent arg0)
    {
        // Blank text gets COMMIT, so the field may stay empty. Any other text gets
        // COMMIT_OR_REVERT, so invalid input falls back to the last valid value.
        if(this.getText().trim().equals(""))
        {
            setFocusLostBehavior(JFormattedTextField.COMMIT);
        }
        else
        {
            setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT); 
        }
        // A FocusEvent always causes a notification, even when the range state is unchanged.
        notifyNumberOutOfRangeListenersIfTextOutOfRange(arg0);
    }

   
}
