/*
 * Gathers the single-run parameters from the panel's parameters subpanel and queues them on the
 * server as one "Scan SetVar" command of colon-separated name=value pairs: comment, file name, run
 * number, counts and prefactor. The comment is escaped and quoted where needed so that spaces,
 * newlines or colons in it stay inside its pair. Without a client API instance the action logs and
 * sends nothing.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.commands.QueuedCommand;
import ice.gui.panel.sans.subpanels.SingleRunPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class SingleRunSaveParamsAction implements ActionListener {

		private static Logger logger = Logger.getLogger(
			"ErrorLogger.SingleRun");
		private SingleRunPanel singleRunPanel;
		/**
		 * Separates the name=value pairs in the command; a comment containing it has to be quoted.
		 */
		private static final String DELIMITER=":";
		
		public SingleRunSaveParamsAction (SingleRunPanel singleRunPanel) {
			this.singleRunPanel=singleRunPanel;
		}
		
		public void actionPerformed(ActionEvent actionEvent) {
			StringBuffer buffer=null;
			String bufferString=null;
			ClientAPI messageSender=null;
			try {
				// If no ClientAPI instance exists, the trace is printed and nothing is sent.
				messageSender = ClientAPI.getInstance();
			} catch (NoClientAPIInstanceException e1) {
				e1.printStackTrace();
				logger.error("no client api instance", e1);
				return;
			}

			buffer=new StringBuffer("");

				buffer.append("Scan SetVar ");
				String comment = singleRunPanel.getParametersPanel().getSampleField();

				// Replace all occurrences of " with \".
				comment = comment.replaceAll("\"", "\\\\\"");
				// quote the comment if it contains a newline, space or delimiter and is not quoted yet
				if (!(comment.indexOf("\n") < 0 && comment.indexOf(" ") < 0 &&
					  comment.indexOf(DELIMITER) < 0) &&
					!(comment.startsWith("\"") && comment.endsWith("\"")))
				{
					// For example, a sample field say "hot" is first escaped to say \"hot\" and,
					// because it holds a space, wrapped as "say \"hot\""; a field such as run1
					// with no space, newline or colon is sent bare.
					comment = "\""+comment+"\"";
				}
				buffer.append ("Comment="+comment	+DELIMITER);
				buffer.append("Filename="+singleRunPanel.getParametersPanel().getFileNameField() +DELIMITER);
				buffer.append("Filenumber=" + singleRunPanel.getParametersPanel().getRunNumberField() +DELIMITER);
				buffer.append("Counts="+ singleRunPanel.getParametersPanel().getCountingIntervals()+DELIMITER);
				// The last pair carries no trailing delimiter.
				buffer.append("Prefac=" +singleRunPanel.getParametersPanel().getNumIntervalsRunField());
				bufferString = buffer.toString();

			// send command via clientAPI
			QueuedCommand scanSetVars = new QueuedCommand(bufferString, messageSender);
			try {
				scanSetVars.runAsynchronous();
			}
			catch(Exception e) {
				logger.error("client api error", e.getCause());
			}				

		}
	
}
