package ice.swing.tas.bt7;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * <p><b>Title:</b> PrimaryRefectionButtonGroup</p>
 *
 * <p><b>Description:</b> This class is a specialized button group for {@link PrimaryReflectionToggleButton}s that
 * updates the text of a button whenever its selected state is set through the group.
 * </p>
 *
 */
public class PrimaryRefectionButtonGroup extends ButtonGroup
{
    private static final long serialVersionUID = 1L;

    /**
     * <p>Sets the text to display on a button based on whether or not it is selected.
     * When using a {@link PrimaryReflectionToggleButton} (either one of its subclasses), the button "text" switches between two values based on
     * its internal selected state. When we are setting the button's selected state via its ButtonModel
     * we need to also set the button's text based on this. Because the button is not available here we have to check all the 
     * buttons to find the correct one.</p>
     * 
     * <p><b>notes:</b>
     * <ol>
     * <li>This method does nothing if the ButtonModel does not have a match in the buttons in the buttonGroup</li>
     * </ol>
     * </p>
     * 
     * @param theButtonModelToSet the button model whose button text should be updated
     * @param theSelectedState the selected state to base the text on
     */
    protected void SetButtonTextBasedOnState(ButtonModel theButtonModelToSet, Boolean theSelectedState)
    {
        //Every button in this group is expected to be a PrimaryReflectionToggleButton.
        
        Enumeration<AbstractButton> buttons = this.getElements();
        
        // A ButtonModel has no link back to its button, so the group's buttons are scanned to find
        // the one that owns the model.
        while(buttons.hasMoreElements())
        {
            PrimaryReflectionToggleButton primaryReflectionToggleButton = null;
            ButtonModel primaryReflectionToggleButtonModel = null;
            
            // Every button in the group must be a PrimaryReflectionToggleButton. Any other kind
            // throws ClassCastException here.
            primaryReflectionToggleButton = (PrimaryReflectionToggleButton)buttons.nextElement();
            primaryReflectionToggleButtonModel = primaryReflectionToggleButton.getModel();
            
            
            // Identity comparison is used because the same model instance is shared with its
            // button. An equal but different model does not match.
            if(theButtonModelToSet == primaryReflectionToggleButtonModel)
            {
                primaryReflectionToggleButton.setTextBasedOnBoolean(theSelectedState);
                
                //A button model will only be contained in one toggle button so break here.
                break;
            }
        }
    }

    /**
     * <p>Sets the selected state of a button in this group and then updates the text of the
     * matching button based on the new state.</p>
     * @param theButtonGroupToChange the buttonModel to change the state of
     * @param theNewIsSelectedState the new state of the selected
     */
    @Override
    public void setSelected(ButtonModel theButtonGroupToChange, boolean theNewIsSelectedState)
    {
        // The state is set first and the text second, so the text follows the state. ButtonGroup
        // ignores a false state, so the text is set from the state the group holds afterwards.
        super.setSelected(theButtonGroupToChange, theNewIsSelectedState);
        
        SetButtonTextBasedOnState(theButtonGroupToChange, isSelected(theButtonGroupToChange));
    }
}
