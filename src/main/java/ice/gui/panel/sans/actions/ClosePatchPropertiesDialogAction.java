/*
 * Closes the patch properties dialog when triggered by fetching its shared instance and disposing
 * it.
 */
package ice.gui.panel.sans.actions;

import ice.gui.panel.sans.subpanels.autodata.PatchPropertiesDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

public class ClosePatchPropertiesDialogAction implements ActionListener {
	private static Logger logger = Logger.getLogger("ErrorLogger");
	public ClosePatchPropertiesDialogAction(String name, String hint){
    }

	public void actionPerformed(ActionEvent event) {
		PatchPropertiesDialog dialog = PatchPropertiesDialog.getInstance();
		// Disposal happens only when getInstance returned a JDialog; otherwise the event does
		// nothing.
		if (dialog != null && dialog instanceof JDialog)
			((JDialog)dialog).dispose(); 
    }
}
