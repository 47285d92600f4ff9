/*
 * Starts automatic collection over the range held in the inherited rangePanel. It sends an
 * immediate "Scan ThinLoad" command with the low and high values, then a queued "Scan Run" command
 * over the same range, both through the client API instance. Any failure is only logged.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.commands.ImmediateCommand;
import ice.commands.QueuedCommand;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class StartAutoCollectionAction extends SansButtonAction {
	private static Logger logger = Logger.getLogger("ErrorLogger");

	public StartAutoCollectionAction(String name, int keyStrovk) {
		super(name, keyStrovk);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		executeCommand();
	}

	private void executeCommand() {
		try {
			ClientAPI messageSender = ClientAPI.getInstance();
			String start=rangePanel.getLowRangeValue();
			String end=rangePanel.getHighRangeValue();

			// Start and end go in exactly as the strings the range panel returns; no conversion or
			// check is made here.
			String message = "Scan ThinLoad  " +start +" " +end;
			ImmediateCommand command = new ImmediateCommand(message, messageSender);
			command.runAsynchronous();

			message = "Scan Run  " +start +" " +end;
			QueuedCommand runCommand = new QueuedCommand(message, messageSender);
			runCommand.runAsynchronous();
		}
		catch(Exception e) {
			logger.error("client api error", e.getCause());
		}
	}
}
