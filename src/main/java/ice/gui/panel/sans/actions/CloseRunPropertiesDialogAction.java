/*
 * Swing action that closes the run properties dialog by fetching its shared instance and disposing
 * it.
 */
package ice.gui.panel.sans.actions;

import ice.gui.panel.sans.subpanels.autodata.RunPropertiesDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;

import org.apache.log4j.Logger;

public class CloseRunPropertiesDialogAction extends AbstractAction{
	
	private static Logger logger = Logger.getLogger("ErrorLogger");
	public CloseRunPropertiesDialogAction(String name, String hint){
        // As an AbstractAction, the name becomes the text and the hint the tooltip of any button
        // built from this action.
        super(name);
        // set the hint
        putValue(Action.SHORT_DESCRIPTION, hint);    
    }
		
	public void actionPerformed(ActionEvent event) {
		RunPropertiesDialog dialog = RunPropertiesDialog.getInstance();
		// Disposal happens only when getInstance returned a JDialog.
		if (dialog != null && dialog instanceof JDialog)
			((JDialog)dialog).dispose(); 
    }
}
