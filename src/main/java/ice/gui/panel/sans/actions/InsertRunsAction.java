/*
 * Pastes runs into the run list by sending an immediate 'Scan PasteRange' command at a position
 * derived from the table.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.commands.ImmediateCommand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

import org.apache.log4j.Logger;

public class InsertRunsAction implements ActionListener{
	private static Logger logger = Logger.getLogger("ErrorLogger");
	
	private JTable table;
    public InsertRunsAction(JTable table){
        this.table = table;
    }
	public void actionPerformed (ActionEvent e){
		executeCommand();
	}
	//------------------------------------------------------------
	private void executeCommand(){
    	try{
    		int selection = -1;
            //get message sender
    		ClientAPI messageSender = ClientAPI.getInstance();
            // An empty table pastes at position 1. Otherwise the 0-based selected row plus one is
            // used, so selecting row 2 sends 'Scan PasteRange 3'.
            int rowCount = table.getRowCount( );
            if (rowCount == 0) {
                selection = 1;
            } else {
                selection = table.getSelectedRow( );
                // When the table has rows but none is selected, getSelectedRow gives -1 and no
                // command is sent.
                if (selection != -1) {
                    selection++;
                }
            }
            if(selection != -1) {
                // construct the command
                String message = "Scan PasteRange " + selection; 
                ImmediateCommand command = new ImmediateCommand(message, messageSender);
                // send the message
                command.runAsynchronous();                
            }
        }catch(Exception e){
	    	// Failures to get the client or send are logged with the cause only.
	    	logger.error("client api error",e.getCause( ));
	    }
    }
}
