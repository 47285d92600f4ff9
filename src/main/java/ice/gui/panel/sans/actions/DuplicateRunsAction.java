/*
 * Copies a range of runs in the run list by sending an immediate 'Scan CopyRange' command built
 * from the range panel's bounds and the table's row count.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.commands.ImmediateCommand;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

import org.apache.log4j.Logger;

public class DuplicateRunsAction extends SansButtonAction{
	private static Logger logger = Logger.getLogger("ErrorLogger");
	
	private JTable table;
    public DuplicateRunsAction(String name, int keyStroke, JTable table){
        super(name, keyStroke);
        this.table = table;
    }
	public void actionPerformed(ActionEvent e) {
		executeCommand();
	}
	//------------------------------------------------------------
	private void executeCommand(){
	    //get message sender
		try{
	    	ClientAPI messageSender = ClientAPI.getInstance();
	    	
	    	String start = rangePanel.getLowRangeValue();
	    	String end = rangePanel.getHighRangeValue();
            // A non-numeric high bound throws here and is logged by the catch below, so nothing is
            // sent.
            int endSel= Integer.valueOf(end);
            int count = table.getRowCount();
            int to = -1;
            // The copy target is the clamped end plus one: with 10 rows and end 12 it is 11, with
            // end 4 it is 5. The message keeps the unclamped end text, e.g. 'Scan CopyRange 2 12
            // 11'.
            if(endSel > count) {
                endSel = count;
            }
            to = endSel + 1;
	    	// construct the command
	    	String message = "Scan CopyRange " + start + " " + end + " " + to;
	    	ImmediateCommand command = new ImmediateCommand(message, messageSender);
	    	// send the message
	        command.runAsynchronous();
        }catch(Exception e){
	    	logger.error("client api error", e);
	    }
	}
}
