/*
 * Loads a saved configuration into a range of runs. The user picks a sansConfig file from the
 * server's user folder in a dialog parented to the data acquisition panel's window. The action
 * then sends an immediate 'Scan LoadConfig' command with the file name and the range panel's low
 * and high bounds.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.IcePanelManager;
import ice.commands.ImmediateCommand;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceWindow;
import ice.gui.core.controls.serverFileView.ServerFileSelectionDialog;
import ice.gui.core.controls.serverFileView.ServerFolderView;
import ice.gui.panel.sans.DataAcquisitionPanel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

import org.apache.log4j.Logger;

public class LoadRunConfigAction extends SansButtonAction{
	
	private static Logger logger = Logger.getLogger("ErrorLogger");
	private JTable table;
    public LoadRunConfigAction(String name, JTable table){
        super(name);
        this.table = table;
    }
	public void actionPerformed(ActionEvent e) {
		executeCommand(); 		
	}
	//------------------------------------------------------------
	private void executeCommand(){		
		// The bounds are read before the dialog opens and are sent as typed, with no numeric
		// check. rangePanel must be set beforehand.
		String start = rangePanel.getLowRangeValue();
    	String end = rangePanel.getHighRangeValue();
		IcePanelManager panelManager = IcePanelManager.getReference();
		GenericIcePanel panel = panelManager.findOpenPanelByName(DataAcquisitionPanel.title);
		IceWindow window = panelManager.getIceWindow(panel);
		Object fileResultObject = ServerFileSelectionDialog.selectIceFileFromServer(window,
				 																	IceFileType.sansConfig,
				 																	ServerFolderView.ValidServerFolders.USER);
		// Test to see if a file or a scan was selected.
		if(fileResultObject instanceof IceFile){
			IceFile parent = null;
			String fileName = ((IceFile)fileResultObject).getName();
			parent = ((IceFile)fileResultObject).getParent();
			// A magic-word parent with a non-empty name is prefixed, so parent 'cfgs' and file
			// 'a.cfg' give 'cfgs:a.cfg'. In every other case the bare file name is used.
			if(parent != null){
				if(parent.isMagicWord()){
					String parentName = parent.getName();
					if(parentName != null && !parentName.equals("")){
						fileName = parentName + ":" + fileName;
					}
				}
			}
			// For that file and range 1 to 5 the message is 'Scan LoadConfig cfgs:a.cfg 1 5'.
			String message = "Scan LoadConfig " + fileName + " " + start + " " + end;    			    			
			try{
    	    	ClientAPI messageSender = ClientAPI.getInstance();
    	        ImmediateCommand command = new ImmediateCommand(message, messageSender);
    	        command.runAsynchronous();
    		}catch(Exception e){
    	    	// Client or send failures are logged with the cause only, and the user sees
    	    	// nothing.
    	    	logger.error("client api error",e.getCause( ) );
    	    } 		
		}
		else if (fileResultObject == null) return;	// User cancelled
		else logger.error("User selected a scan instead of a file.");		
	}
}
