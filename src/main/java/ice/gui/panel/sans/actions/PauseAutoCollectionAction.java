/*
 * Sends an immediate 'pause' command asynchronously when triggered. A failure to get the client or
 * to send is only logged.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.commands.ImmediateCommand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class PauseAutoCollectionAction implements ActionListener{
	private static Logger logger = Logger.getLogger("ErrorLogger");
	public PauseAutoCollectionAction(){
    }
	 
	public void actionPerformed(ActionEvent e) {
		executeCommand();
	}
	//------------------------------------------------------------
	private void executeCommand(){
    	try{
            //get message sender
    		ClientAPI messageSender = ClientAPI.getInstance();
            String message = "pause";
            // Unlike device moves, this uses an ImmediateCommand, as the run-list edits do.
            ImmediateCommand command = new ImmediateCommand(message, messageSender);
            // send the message
            command.runAsynchronous();
        }catch(Exception e){
	    	// Only the exception's cause is passed to the logger.
	    	logger.error("client api error",e.getCause( ) );
	    }
    }
}
