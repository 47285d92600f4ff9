/*
 * Reinitializes the run list after the user confirms a yes/no dialog. On yes it sends a queued
 * 'Scan InitList' command asynchronously.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.IcePanelManager;
import ice.commands.QueuedCommand;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceWindow;
import ice.gui.panel.sans.DataAcquisitionPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class InitRunListAction implements ActionListener{
	static final String title = "F14: Initialize Runs";
	private static Logger logger = Logger.getLogger("ErrorLogger");
	
	public void actionPerformed(ActionEvent e){
		IcePanelManager panelManager = IcePanelManager.getReference();
		// The dialog's parent is the window holding the open data acquisition panel, found by its
		// title.
		GenericIcePanel panel = panelManager.findOpenPanelByName(DataAcquisitionPanel.title);
		IceWindow window = panelManager.getIceWindow(panel);
        int n = JOptionPane.showConfirmDialog(
        		window,
    		    "Initialize Run List?",
    		    title,
    		    JOptionPane.YES_NO_OPTION);
        // Any answer but yes sends nothing, and that includes closing the dialog.
        if(n == JOptionPane.YES_OPTION) executeCommand();
	}
	private void executeCommand(){
    	try{
            //get message sender
    		ClientAPI messageSender = ClientAPI.getInstance();
    		// construct the command
    		String message = "Scan InitList";
    		// A QueuedCommand is used here, as for device moves and saving a configuration.
    		QueuedCommand command = new QueuedCommand(message, messageSender);
    		// send the message
            command.runAsynchronous();
        }catch(Exception e){
	    	// Only the exception's cause is passed to the logger.
	    	logger.error("client api error",e.getCause( ) );
	    }
    }
}
