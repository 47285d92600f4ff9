/*
 * Handles drops and pastes onto an IceFileTree. The selected tree node becomes the destination,
 * and each transferred IceFile is turned into a text command of the form "file copy|move source
 * destination", which is queued on the SendQueueManager. Data arrives as an IceFileListSelection,
 * optionally wrapped in a CutCopySelection that records whether the files were copied or cut;
 * without that wrapper the transfer counts as a move. After a move, the system clipboard is
 * replaced with an EmptyTransferable.
 */
package ice.swing.datatransfer;

import static ice.swing.datatransfer.CutCopySelection.CUTCOPY_FLAVOR;
import static ice.swing.datatransfer.IceFileListSelection.IceFileListFlavor;

import ice.communication.SendQueueManager;
import ice.data.IceFile;
import ice.swing.IceFileTree;
import ice.swing.datatransfer.CutCopySelection.TransferType;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class IceFileTreeTransferHandler extends TransferHandler {

	static final Logger logger = Logger.getLogger(IceFileTreeTransferHandler.class);

	private SendQueueManager sendManager;

	public static Action getCutAction() {
		System.out.println("getCutAction");
		return null;
	}

	public IceFileTreeTransferHandler(SendQueueManager sendManager) {
		this.sendManager = sendManager;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
	 */
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		// Accepts any source offering IceFileListFlavor, including a CutCopySelection whose flavor
		// list contains the flavor of its wrapped list.
		for (int i = 0; i < transferFlavors.length; i++) {
			if (IceFileListFlavor.equals(transferFlavors[i])) {
				logger.debug("returning true");
				return true;
			}
		}
		logger.debug("returning false");
		return false;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean importData(JComponent comp, Transferable transferable) {
		// Requires comp to be an IceFileTree whose nodes are DefaultMutableTreeNodes holding
		// IceFile user objects. With nothing selected there is no destination, so nothing is
		// imported.
		IceFileTree tree = (IceFileTree) comp;
		TreePath selectionPath = tree.getSelectionPath();
		if (selectionPath == null) {
			return false;
		}
		TransferType transferType = TransferType.MOVE;
		ArrayList<IceFile> files = null;
		IceFile destination = (IceFile) ((DefaultMutableTreeNode) selectionPath.getLastPathComponent()).getUserObject();

		try {
			if (transferable.isDataFlavorSupported(CUTCOPY_FLAVOR)) {
				CutCopySelection selection = (CutCopySelection) transferable.getTransferData(CUTCOPY_FLAVOR);
				transferType = selection.getTransferType();

				// CutCopySelection forwards this flavor to its delegate, so the list comes from
				// the wrapped IceFileListSelection.
				files = (ArrayList<IceFile>) transferable.getTransferData(IceFileListFlavor);
			} else {
				files = (ArrayList<IceFile>) transferable.getTransferData(IceFileListFlavor);
			}

			Iterator<IceFile> iterator = files.iterator();
			while (iterator.hasNext()) {
				IceFile file = iterator.next();
				String command = buildCopyOrMoveCommand(file, destination, transferType);
				logger.debug("command: " + command);
				this.sendManager.addMessage(command, true);
			}

			if (TransferType.MOVE == transferType) {
				// Empties the system clipboard after a move, so the moved files are no longer
				// offered for another paste. This also happens after a plain drag, since that
				// defaults to MOVE.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new EmptyTransferable(), null);
			}

			return true;
		} catch (UnsupportedFlavorException ufe) {
			logger.error("Transferable was not a CutCopySelection.  Ignoring.", ufe);
		} catch (IOException ioe) {
			logger.error("Unable to get transferable.  Aborting.", ioe);
		}
		return false;
	}

	/**
	 * Builds the command from each item's chain of parents, which must end at an IceFile whose
	 * isMagicWord() is true. Example: file a.txt under docs under the magic root home, copied to
	 * backup under home, gives the source home:docs/a.txt and the destination home:backup/, so the
	 * message is file copy home:docs/a.txt home:backup/a.txt.
	 */
	private String buildCopyOrMoveCommand(IceFile file, IceFile destination, TransferType transferType) {
		String namePrefixAndSuffix = "";
		String filename = file.getName();
		String subCommand = "";

		IceFile source;
		String sourcePath = "";
		String destinationPath = "";

		// walk up to the magic-word root to build the fully qualified path
		for (source = file; !source.isMagicWord(); source = source.getParent()) {
			sourcePath = new StringBuilder().append('/').append(source.getName()).append(sourcePath).toString();
		}
		if (sourcePath.length() > 0) {
			// Drops the leading slash added by the first iteration. A file that is itself the
			// magic word leaves the path empty, giving just its name and a colon.
			sourcePath = sourcePath.substring(1);
		}
		sourcePath = new StringBuilder().append(source.getName()).append(':').append(sourcePath).toString();

		IceFile destinationTracer;
		for (destinationTracer = destination; !destinationTracer.isMagicWord(); destinationTracer = destinationTracer.getParent()) {
			destinationPath = new StringBuilder().append('/').append(destinationTracer.getName()).append(destinationPath).toString();
		}
		if (destinationPath.length() > 0) {
			// Unlike the source, the destination keeps a trailing slash so the file name can be
			// appended directly. Dropping straight on the root gives home: and so the target
			// home:a.txt.
			destinationPath = new StringBuilder().append(destinationPath.substring(1)).append('/').toString();
		}
		destinationPath = new StringBuilder().append(destinationTracer.getName()).append(':').append(destinationPath).toString();

		if (TransferType.COPY.equals(transferType)) {
			subCommand = "copy ";
		} else if (TransferType.MOVE.equals(transferType)) {
			subCommand = "move ";
		}

		// Quotes wrap both paths when either full path has a space.
		if (sourcePath.contains(" ") || destinationPath.contains(" ") || filename.contains(" ")) {
			// A space in the file name or in either path puts double quotes around each of the two
			// arguments separately, e.g. file move "home:my docs/a.txt" "home:backup/a.txt".
			namePrefixAndSuffix = "\"";
		}

		String message = new StringBuilder().append("file ")
												.append(subCommand)
												.append(namePrefixAndSuffix).append(sourcePath).append(namePrefixAndSuffix).append(' ')
												.append(namePrefixAndSuffix).append(destinationPath).append(filename).append(namePrefixAndSuffix)
											.toString();

		return message;
	}
}
