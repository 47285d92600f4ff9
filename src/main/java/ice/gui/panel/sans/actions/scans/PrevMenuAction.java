/*
 * Closes the run properties dialog if one exists and sends the shown scan's description with its
 * buffer number as an immediate "Scan Descrtolist" command. This is the message the back and
 * forward actions send, but no other scan is loaded afterwards. Errors while sending are both
 * logged and printed.
 */
package ice.gui.panel.sans.actions.scans;

import ice.ClientAPI;
import ice.commands.ImmediateCommand;
import ice.gui.panel.sans.subpanels.autodata.RunPropertiesDialog;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class PrevMenuAction extends PropertyPanelAction {
	private static Logger logger = Logger.getLogger("ErrorLogger");
	
	public PrevMenuAction(String name, String hint) {
		super(name, hint);
		this.putValue(SHORT_DESCRIPTION, hint);
	}
	
	public void actionPerformed(ActionEvent e) {
		executeCommand();
	}
	
	private void executeCommand() {
		RunPropertiesDialog dialog = RunPropertiesDialog.getInstance();
		if (dialog != null) {
			dialog.dispose();
		}
		try {
			ClientAPI messageSender = ClientAPI.getInstance();
			String descr = propPanel.getScanDescription();
			
			String message = "Scan Descrtolist "
				+ propPanel.getBufferNumber()
				+ " " + descr;
			// send the description of the current scan
			ImmediateCommand command = new ImmediateCommand(message, messageSender);
			command.runAsynchronous();
		}
		catch(Exception e) {
			logger.error("client api error", e.getCause());
			e.printStackTrace();
		}
	}
}
