/*
 * Tree over a ResourceMgrTreeModel that listens to its own selection. When a file that is not yet
 * initialized is selected, it builds a controller path and queues a "file dir" message through the
 * SendQueueManager.
 */
package ice.swing;

import ice.communication.SendQueueManager;
import ice.data.IceFile;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

public class IceFileTree extends JTree implements TreeSelectionListener {

	private ResourceMgrTreeModel model;
	private SendQueueManager sendManager;
	private static Logger logger = Logger.getLogger("ErrorLogger");
	
	public IceFileTree(ResourceMgrTreeModel rmtm, SendQueueManager sendManager) {
		super(rmtm);
		this.sendManager = sendManager;
		this.addTreeSelectionListener(this);
	}

	@Override
	public void valueChanged(TreeSelectionEvent tse) {
		try {
			// A cleared selection has no lead path, so this throws NullPointerException, which is
			// caught below and only logged.
			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)tse.getNewLeadSelectionPath().getLastPathComponent();
			IceFile file = (IceFile)dmtn.getUserObject();
			if (file.isInitialized()) {
				return;
			}
			
			// traverse tree up to get the magic word.
			String path = "";
			IceFile tempFile = file;
			// Climbs parents to the first magic-word file, putting a backslash and the name in
			// front at each step. For R > A > B with B selected, this gives "\A\B", which becomes
			// "A\B" and then "R:A\B". If the selected file is the magic word itself, the result is
			// "R:".
			while (!tempFile.isMagicWord()) {
				path = "\\" + tempFile.getName() + path;
				tempFile = tempFile.getParent();
			}
			if (path.length() > 0) path = path.substring(1);
			path = tempFile.getName() + ":" + path;
			System.out.println("path: " + path);
			
			// send change directory msg to the controller
			sendManager.addMessage("file dir " + path);
		} catch (NullPointerException npe) {
			// ignore this one as the tree the tree node is probably null.  Just report it
			logger.error("tree node null.  Ignoring: " + npe.getMessage()); 
		} catch (ClassCastException cce) {
			logger.error("Class cast exception: " + cce.getMessage());
		}
	}

}
