/*
 * Moves the run properties dialog to the previous scan. Before switching it sends the shown scan's
 * description together with its buffer number as an immediate "Scan Descrtolist" command. The
 * buffer number is parsed before the try block, so a non-numeric value throws before anything is
 * sent.
 */
package ice.gui.panel.sans.actions.scans;

import ice.ClientAPI;
import ice.commands.ImmediateCommand;
import ice.gui.panel.sans.subpanels.autodata.RunPropertiesDialog;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class BackAction extends PropertyPanelAction {
	private static Logger logger = Logger.getLogger("ErrorLogger");
	
	public BackAction(String name, String hint) {
		super(name, hint);
		this.putValue(SHORT_DESCRIPTION, hint);
	}
	
	public void actionPerformed(ActionEvent e) {
        executeCommand();
	}
	
	private void executeCommand() {
		int selBuffer = Integer.valueOf(propPanel.getBufferNumber()).intValue();
		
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
		}	
		// show previous scan
		RunPropertiesDialog dialog = RunPropertiesDialog.getInstance();
		if (dialog != null) {
			dialog.loadPrevScan(selBuffer);
		}
	}
}
