package ice.swing.tas.bt7;

import ice.util.I18N;

import javax.swing.JToggleButton;

/**
 * <p><b>Title:</b> PrimaryReflectionToggleButton</p>
 *
 * <p><b>Description:</b> This button is a specialized toggle button that has its text switch between two text values.
 * <ul>
 * <li>The value to display when the button is selected</li>
 * <li>The value to display when the button is not selected</li>
 * </ul>
 * These properties are set through the text values contained in the resource bundle.</p>
 *
 */
public class PrimaryReflectionToggleButton extends JToggleButton
{
    private static final long serialVersionUID = 1L;
    /** The selected text key. */
    protected static final String SELECTED_TEXT_KEY = "ice.swing.tas.bt7.PrimaryReflectionToggleButton.selected";
    
    /** The unselected text key. */
    protected static final String UNSELECTED_TEXT_KEY = "ice.swing.tas.bt7.PrimaryReflectionToggleButton.unselected";

    /** The text for the button when it is selected. */
    private String selectedText = null;
    
    /** The text for the button when it is not selected. */
    private String unselectedText = null;
        
    /**
     * Instantiates a new primary reflection toggle button.
     */
    public PrimaryReflectionToggleButton()
    {
        // init runs inside the constructor. A subclass override therefore runs before that
        // subclass's own field initializers.
        super();
        init();
    }
    
    /**
     * Initializes the toggle button.
     */
    protected void init()
    {
        //Load the properties from the resource bundle.
        selectedText = I18N.getString(SELECTED_TEXT_KEY);
        // Both texts are read once, at construction. A later locale change does not update them.
        unselectedText =  I18N.getString(UNSELECTED_TEXT_KEY);
        
        //Set the initial text of the button.
        this.setText(unselectedText);
    }
    
    /**
     * <p>Sets the text of the button based on if the button is set true or false. This method should be used for programmatic changes.</p>

     * <p>Calling this method does not set the selected state, only the text that
     * is displayed.</p>
    * @param theIsSelectedState if the selected or the unselected text should be shown
     */
    public void setTextBasedOnBoolean(Boolean theIsSelectedState)
    { 
        // Unboxing a null Boolean throws NullPointerException.
        if(theIsSelectedState)
        {
            this.setText(selectedText);
        }
        else
        {
            this.setText(unselectedText);
        }
    }

}
