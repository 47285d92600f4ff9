/*
 * Saves the current configuration under a name the user chooses. A server save dialog for
 * sansConfig files in the user folder, parented to the data acquisition panel's window, returns a
 * name and a parent folder. The action builds 'Scan SaveConfig' with an optional folder prefix and
 * queues it asynchronously.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.IcePanelManager;
import ice.commands.QueuedCommand;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceWindow;
import ice.gui.core.controls.serverFileView.ServerFileSaveDialog;
import ice.gui.core.controls.serverFileView.ServerFolderView;
import ice.gui.panel.sans.DataAcquisitionPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class SaveCurrentConfigAction implements ActionListener{
	private static Logger logger = Logger.getLogger("ErrorLogger.SaveCurrentConfig");
	
	public void actionPerformed(ActionEvent event) {
		IcePanelManager panelManager = IcePanelManager.getReference();
		GenericIcePanel panel = panelManager.findOpenPanelByName(DataAcquisitionPanel.title);
		IceWindow window = panelManager.getIceWindow(panel);
		String parentName = "";
		IceFile parentDir = null;
		
		ServerFileSaveDialog.FileNameAndParent fileNameAndParent = ServerFileSaveDialog.saveIceFileToServer(window,
																											IceFileType.sansConfig,
																											ServerFolderView.ValidServerFolders.USER,
																											true);

		// A null result ends the action without sending anything.
		if (fileNameAndParent == null)
			return;

		parentDir = fileNameAndParent.getParent();

		// Only a magic-word parent adds a prefix such as 'cfgs:'. Otherwise parentName stays empty
		// and the bare name is sent.
		if (parentDir != null && parentDir.isMagicWord())
			parentName = parentDir.getName() + ":";

		String fileName = fileNameAndParent.getFileName();

		// '.cfg' is added only when the name has no dot at all: 'run1' becomes 'run1.cfg', while
		// 'run1.txt' is kept.
		if (!fileName.endsWith(".cfg") && !fileName.contains(".")) {
			fileName += ".cfg";
		}
		
		// construct the message
		String message = "Scan SaveConfig " + parentName + fileName;

		// With a prefix, the queued message reads 'Scan SaveConfig cfgs:run1.cfg'.
		try{
	    	// get message sender
	    	ClientAPI messageSender = ClientAPI.getInstance();
	    	// construct the command
	    	QueuedCommand command = new QueuedCommand(message, messageSender);
	    	// send the message
	    	command.runAsynchronous();
		}catch(Exception e){
	    	// Only the exception's cause is logged, under this class's own logger name.
	    	logger.error("client api error",e.getCause( ) );
	    }
    }
}
