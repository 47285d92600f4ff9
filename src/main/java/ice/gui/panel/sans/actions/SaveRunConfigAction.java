/*
 * Saves the run configuration of the selected table row to a server file. It first checks that a
 * row is selected, then asks the user for a file name and folder in the user area through the save
 * dialog, and finally sends a "Scan SaveConfigID" command naming that file and the row. The dialog
 * is parented to the window holding the data acquisition panel, and the command goes out at once,
 * asynchronously, through the client API instance.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.IcePanelManager;
import ice.commands.ImmediateCommand;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceWindow;
import ice.gui.core.controls.serverFileView.ServerFileSaveDialog;
import ice.gui.core.controls.serverFileView.ServerFolderView;
import ice.gui.panel.sans.DataAcquisitionPanel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

import org.apache.log4j.Logger;

public class SaveRunConfigAction extends SansButtonAction {
	private static Logger logger = Logger.getLogger("ErrorLogger" +
	".AutoRunKeyStrokeAction");
	private JTable table;
	
	public SaveRunConfigAction (String name, int keyStroke, JTable table) {
		super(name, keyStroke);
		this.table=table;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		IcePanelManager panelManager = IcePanelManager.getReference();
		GenericIcePanel panel = panelManager.findOpenPanelByName(DataAcquisitionPanel.title);		//jic not open
		IceWindow window = panelManager.getIceWindow(panel);

		int selection=-1;
		ServerFileSaveDialog.FileNameAndParent fileNameAndParent;
		IceFile parentDir;
		String command;
		String parentName="";

		parentDir=null;
		// getSelectedRow gives -1 when no row is selected; the action then only logs and returns
		// without opening the dialog.
		selection=table.getSelectedRow();
		if (selection==-1) {
			logger.error("User attempted to save scan while nothing was selected.");
			return;
		}

		fileNameAndParent=
			ServerFileSaveDialog.saveIceFileToServer(window, IceFileType.sansConfig,
					ServerFolderView.ValidServerFolders.USER, true);
		// A null result means the dialog produced no file, so nothing is sent.
		if (fileNameAndParent == null) {
			return;
		}

		parentDir = fileNameAndParent.getParent();
		if (parentDir != null) {
			// Only a magic-word parent is sent as a prefix, as its name and a colon (folder X and
			// file run1 give X:run1); otherwise the bare file name is used.
			if (parentDir.isMagicWord()) {
				parentName = parentDir.getName() + ":";
			}
		}	
		// The table row index is zero-based and the command counts from one, so selecting the
		// third row (index 2) sends 3.
		command = "Scan SaveConfigID "+parentName +fileNameAndParent.getFileName() +
						" " + (selection+1);
		// send command via clientAPI
		try {
			ClientAPI messageSender = ClientAPI.getInstance();
			ImmediateCommand command1 = new ImmediateCommand(command, messageSender);
			command1.runAsynchronous();
		}
		catch(Exception e) {
			logger.error("client api error", e.getCause());
		}	

	}

}
