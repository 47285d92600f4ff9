/*
 * Closes the patch properties dialog if it exists, then sends an immediate "Scan PatchRange"
 * command built from the start range, end range and scan description of the patch panel given at
 * construction. With 5 and 9 in the panel, the message reads Scan PatchRange 5 9 followed by the
 * description. Any failure to get the client API instance or send is logged.
 */
package ice.gui.panel.sans.actions.scans;

import ice.ClientAPI;
import ice.commands.ImmediateCommand;
import ice.gui.panel.sans.actions.SansButtonAction;
import ice.gui.panel.sans.subpanels.autodata.PatchPropertiesDialog;
import ice.gui.panel.sans.subpanels.autodata.PatchPropertiesPanel;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class PatchRunsAction extends SansButtonAction {
	private static Logger logger = Logger.getLogger("ErrorLogger");
	private PatchPropertiesPanel patchPanel;
	
	public PatchRunsAction(String name, int keyStroke, 
				PatchPropertiesPanel patchPanel) {
		super(name, keyStroke);
		this.patchPanel = patchPanel;
	}
	
	public void actionPerformed(ActionEvent e) {
        executeCommand();
	}

	private void executeCommand() {
		PatchPropertiesDialog dialog = PatchPropertiesDialog.getInstance();
		if (dialog != null) {
			// The dialog is disposed before the panel values are read; the panel is held in its
			// own field, so the action can still read it.
			dialog.dispose();
		}
		try {
			ClientAPI messageSender = ClientAPI.getInstance();
			String descr = patchPanel.getScanDescription();
			
			String message = "Scan PatchRange "
								+ patchPanel.getStartRange()
								+ " " + patchPanel.getEndRange() 
								+ " " + descr;
			ImmediateCommand command = new ImmediateCommand(message, messageSender);
			command.runAsynchronous(); 
		}
		catch(Exception e) {
			logger.error("client api error", e.getCause());
		}
	}
}
