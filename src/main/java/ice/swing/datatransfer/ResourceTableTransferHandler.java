/*
 * Lets a JTable of IceFiles act as both source and target of transfers. On export, the selected
 * non-directory rows become an IceFileListSelection, and a clipboard copy or cut wraps it in a
 * CutCopySelection recording COPY or MOVE. On import, each received file becomes a "file copy" or
 * "file move" command aimed at the table model's root and is queued on the SendQueueManager. Paths
 * are built the same way as in the tree handler.
 */
package ice.swing.datatransfer;

import static ice.swing.datatransfer.CutCopySelection.CUTCOPY_FLAVOR;
import static ice.swing.datatransfer.IceFileListSelection.IceFileListFlavor;

import ice.communication.SendQueueManager;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.swing.IceFileTableModel;
import ice.swing.TableClipboardOwner;
import ice.swing.datatransfer.CutCopySelection.TransferType;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class ResourceTableTransferHandler extends TransferHandler {

	private SendQueueManager sendManager;

	public ResourceTableTransferHandler(SendQueueManager sendManager) {
		this.sendManager = sendManager;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
	 */
	@Override
	public int getSourceActions(JComponent c) {
		// Offers both copy and move to Swing; the table records which one was chosen only for
		// clipboard exports, in exportToClipboard.
		return COPY_OR_MOVE;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		try {
			// Column 0 of each selected row must hold an IceFile; a component that is not a
			// JTable, or a cell of another type, ends in the ClassCastException branch with no
			// export. Directories are skipped, so a selection of only directories, or no selection
			// at all, also returns null.
			JTable table = (JTable) c;
			int[] selectedRows = table.getSelectedRows();

			ArrayList<IceFile> fileList = new ArrayList<IceFile>();

			for (int i = 0; i < selectedRows.length; i++) {
				IceFile file = (IceFile) table.getValueAt(selectedRows[i], 0);

				if (IceFileType.directory != file.getFileType()) {
					fileList.add(file);
				}
			}
			if (fileList.size() == 0) {
				return null;
			} else {
				return new IceFileListSelection(fileList);
			}
		} catch (ClassCastException cce) {
			return null;
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.TransferHandler#exportAsDrag(javax.swing.JComponent, java.awt.event.InputEvent, int)
	 */
	@Override
	public void exportAsDrag(JComponent comp, InputEvent ie, int action) {
		super.exportAsDrag(comp, ie, action);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.TransferHandler#exportDone(javax.swing.JComponent, java.awt.datatransfer.Transferable, int)
	 */
	@Override
	public void exportDone(JComponent source, Transferable data, int action) {
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.TransferHandler#exportToClipboard(javax.swing.JComponent, java.awt.datatransfer.Clipboard, int)
	 */
	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
		TransferType transferType  = null;
		Transferable t = createTransferable(comp);

		// Only an explicit COPY maps to COPY; MOVE and any other action code are treated as a cut.
		if (TransferHandler.COPY == action) {
			transferType = TransferType.COPY;
		} else {
			transferType = TransferType.MOVE;
		}

		if (null != t && transferType != null) {
			CutCopySelection selection = new CutCopySelection(t, transferType);
			try {
				// The TableClipboardOwner built for this table becomes the clipboard owner and is
				// told through lostOwnership when other contents replace these.
				clip.setContents(selection, new TableClipboardOwner((JTable) comp));
				exportDone(comp, selection, action);
			} catch (IllegalStateException ise) {
				// setContents throws IllegalStateException when the clipboard is unavailable; the
				// export is reported as NONE before the exception is rethrown to the caller.
				exportDone(comp, selection, TransferHandler.NONE);
				throw ise;
			}
		} else {
			// Nothing exportable was selected, so the export ends with action NONE and the
			// clipboard keeps its previous contents.
			exportDone(comp, null, TransferHandler.NONE);
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
	 */
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		// Only IceFileListFlavor is looked for; a CutCopySelection lists it among its flavors when
		// it wraps a file list.
		for (int i = 0; i < transferFlavors.length; i++) {
			if (transferFlavors[i].equals(IceFileListFlavor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean importData(JComponent comp, Transferable t) {
		ArrayList<IceFile> files = null;
		JTable table = (JTable) comp;
		// The table's model must be an IceFileTableModel. Its root is the destination of every
		// imported file, whatever row the data lands on.
		IceFileTableModel model = (IceFileTableModel) table.getModel();
		TransferType transferType = TransferType.MOVE; // default when no cut/copy information is present

		try {
			if (t.isDataFlavorSupported(CUTCOPY_FLAVOR)) {
				// A CutCopySelection returns itself for this flavor, which is how the cut-or-copy
				// choice made at export reaches the paste.
				CutCopySelection selection = (CutCopySelection) t.getTransferData(CUTCOPY_FLAVOR);
				transferType = selection.getTransferType();
				
				files = (ArrayList<IceFile>) t.getTransferData(IceFileListFlavor);
			} else {
				files = (ArrayList<IceFile>) t.getTransferData(IceFileListFlavor);
			}

			Iterator<IceFile> iterator = files.iterator();
			while (iterator.hasNext()) {
				IceFile file = iterator.next();
				String command = buildCopyOrMoveCommand(file, model.getRoot(), transferType);
				this.sendManager.addMessage(command, true);
			}

			if (TransferType.MOVE == transferType) {
				// After a move the system clipboard is emptied, so the same files cannot be pasted
				// again as a second move.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new EmptyTransferable(), null);
			}

			return true;
		} catch (UnsupportedFlavorException ufe) {
			// Failures while reading the data are reported only as a false return, and no command
			// is queued since the loop has not started.
			return false;
		} catch (IOException ioe) {
			return false;
		}
	}

	private TransferType determineType(Transferable transferable) throws UnsupportedFlavorException, IOException {
		CutCopySelection selection = (CutCopySelection) transferable.getTransferData(CUTCOPY_FLAVOR);
		return selection.getTransferType();
	}

	/**
	 * Same construction as in IceFileTreeTransferHandler. For a.txt under docs under the magic
	 * root home, moved to a root named home, the source is home:docs/a.txt, the destination home:,
	 * and the result is file move home:docs/a.txt home:a.txt.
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
			sourcePath = sourcePath.substring(1);
		}
		sourcePath = new StringBuilder().append(source.getName()).append(':').append(sourcePath).toString();

		IceFile destinationTracer;
		for (destinationTracer = destination; !destinationTracer.isMagicWord(); destinationTracer = destinationTracer.getParent()) {
			destinationPath = new StringBuilder().append('/').append(destinationTracer.getName()).append(destinationPath).toString();
		}
		if (destinationPath.length() > 0) {
			// A non-empty destination gets a trailing slash so the file name can follow; the root
			// alone gives just its name and a colon.
			destinationPath = new StringBuilder().append(destinationPath.substring(1)).append('/').toString();
		}
		destinationPath = new StringBuilder().append(destinationTracer.getName()).append(':').append(destinationPath).toString();

		if (TransferType.COPY.equals(transferType)) {
			subCommand = "copy ";
		} else if (TransferType.MOVE.equals(transferType)) {
			subCommand = "move ";
		}

		if (filename.contains(" ") || sourcePath.contains(" ") || destinationPath.contains(" ")) {
			// A space anywhere quotes each argument separately, e.g. file copy "home:my
			// docs/a.txt" "home:a.txt".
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
