package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.controls.SansButtonPanelControl;

/**
 * The <code>PropertiesButtonControlPanel</code> is an abstract class that
 * is used for all the property dialog button panels. The abstract methods
 * determine the nature of the button in the panel. Implementations may have
 * more than on button to be enabled or disabled and thus may have 
 * additional methods. 
 */
public abstract class PropertiesButtonControlPanel extends
        SansButtonPanelControl {
    
    /**
     * @param parentPanel
     */
    public PropertiesButtonControlPanel(GenericIcePanel parentPanel) {
        // Subclasses receive the dialog panel in init and cast it to their own panel type. Each
        // subclass picks which of its buttons reports the navigation state.
        super(parentPanel);
    }
    
    /**
     * Enables or disables the navigation buttons in the property dialog.
     * 
     * @param enable
     *            true if the buttons are to be enabled, false otherwise.
     */
    public abstract void enableNavigationButtons(boolean enable);
   
    /**
     * Get the enabled status of the button used to track the state of the
     * property dialog navigation buttons.
     * 
     * @return true if navigation buttons are enabled.
     */
    public abstract boolean isButtonStateEnabled();

}
