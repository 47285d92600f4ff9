/*
 * Cuts a range of runs from the run list by sending an immediate 'Scan CutRange' command built
 * from the range panel's low and high values as typed.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.commands.ImmediateCommand;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class RemoveRunsAction extends SansButtonAction{
	
	private static Logger logger = Logger.getLogger("ErrorLogger");
    public RemoveRunsAction(String name, int keyStroke){
        super(name, keyStroke);
    }
	public void actionPerformed(ActionEvent e) {
		executeCommand();
	}
	//------------------------------------------------------------
	private void executeCommand(){
    	try{
            //get message sender
    		ClientAPI messageSender = ClientAPI.getInstance();
    		String start = rangePanel.getLowRangeValue();
	    	String end = rangePanel.getHighRangeValue();
    		// construct the command
    		String message = "Scan CutRange " + start + " " + end; 
    		ImmediateCommand command = new ImmediateCommand(message, messageSender);
    		// send the message
            command.runAsynchronous();
        }catch(Exception e){
	    	// An unset range panel or a client failure ends here and is logged with the cause
	    	// only.
	    	logger.error("client api error",e.getCause( ) );
	    }
    }
}
