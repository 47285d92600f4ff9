package ice.gui.tas.sampleAlignment.orientationControl;

import ice.swing.SelfDisablingEnablingButton;
import ice.util.I18N;

import java.awt.event.ActionEvent;

/**
 * <p>
 * ResetButton is an UI component that hold's the UI componet equivalent of the
 * ResetButton, in that when it is pressed it preforms some action.
 */

public class ResetButton extends SelfDisablingEnablingButton {

	//---------------------------------------------------------------
	// Constants
	//---------------------------------------------------------------

	/**
	 * The message used to signify when the associated button used to reset the
	 * user set lattice settings to the associated parts of the sample
	 * encapsulated object is pressed.
	 */
	public static final String RESET_MESSAGE = I18N.getString("resetMessage");

	/* (non-Javadoc)
	 * @see ice.swing.SelfDisablingEnablingButton#doExtraWorkWhenRespondingToSelf(java.awt.event.ActionEvent)
	 */
	protected void doExtraWorkWhenRespondingToSelf(ActionEvent e) {
		// Intentionally left empty, do not need to do anything extra.

	}

	/* (non-Javadoc)
	 * @see ice.swing.SelfDisablingEnablingButton#initialize()
	 */
	protected void initialize () {
		super.initialize();
		setActionCommand(RESET_MESSAGE);
		setText(RESET_MESSAGE);
		// Reset is disabled until a change is made in one of the sample parameters
		setEnabled(false);
	}

    /**
     * Returns whether or not this component should enable/disable itself when it responds.
     * <p>
     * Returns the result of (B && C) Where B = super.shouldIEnable(ActionEvent)
     * C = the respondee is not an apply button
     *
     * @return   Value indicating if this component should enable/disable itself
     * when it responds.
     * =True, This component is enabled
     * <br>= False, This component is disabled
     * @param e  The ActionEvent that the respondee fired.
     */
    protected Boolean shouldIEnable(ActionEvent e) {
        boolean shouldIEnable = false; // B
        String actionCommand = null;

        shouldIEnable = super.shouldIEnable(e); // B

        actionCommand = e.getActionCommand();

        // If invoked by a Apply button disable this button.
        if (actionCommand.equalsIgnoreCase(ApplyButton.APPLY_MESSAGE)) // C
        {
                shouldIEnable = false;
        }

        return (shouldIEnable);
    }
}
