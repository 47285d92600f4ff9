/*
 * Sends the "stopAll" command to the server as an immediate command, run asynchronously through
 * the client API instance; a failure to get the instance or to send is only logged.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.commands.ImmediateCommand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class StopInstrumentAction implements ActionListener {

	private static Logger logger = Logger.getLogger("ErrorLogger");
	public void actionPerformed(ActionEvent e) {
        executeCommand();
	}
	
	private void executeCommand() {
		try {
		ClientAPI messageSender = ClientAPI.getInstance();
		String message = "stopAll";
		ImmediateCommand command1 = new ImmediateCommand(message, messageSender);
		command1.runAsynchronous();		
		}
		catch(Exception e) {
			logger.error("client api error", e.getCause());
		}
	}
}
