/*
 * Builds a split Swing view with a folder tree on the left and a sortable table on the right, and
 * turns user actions in them into server commands or editor windows. Pressing the mouse on a tree
 * node swaps the table between a directory listing and the server scan list, both of which share
 * one JXTable. Right-clicking the table rebuilds one shared popup menu from the kinds of rows
 * selected. The menu actions then queue text commands through the SendQueueManager, open editor
 * panels through the window's LoadSaveableIcePanelListeners, or show a dialog for editing several
 * scans. buildGUI lays out the tree and table that init creates, so init has to run first.
 */
package ice.gui.panel;

import ice.Controller;
import ice.IcePanelManager;
import ice.communication.SendQueueManager;
import ice.data.BaseScan;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.data.InstalledDevice;
import ice.data.Resource;
import ice.data.ScanList;
import ice.event.LoadSaveableIcePanelEvent;
import ice.event.LoadSaveableIcePanelListener;
import ice.exceptions.IcePanelException;
import ice.exceptions.IcePanelUncheckedException;
import ice.gui.core.EditMultipleScansDialog;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceViewPanel;
import ice.gui.core.IceWindow;
import ice.jython.management.PythonContainer;
import ice.swing.Bag;
import ice.swing.IceFileTableModel;
import ice.swing.IceFileTree;
import ice.swing.IceFileTreeCellRenderer;
import ice.swing.ResourceMgrTableCellRenderer;
import ice.swing.ResourceMgrTreeModel;
import ice.swing.ScanTableModel;
import ice.swing.actions.IceMenuAction;
import ice.swing.datatransfer.IceFileTreeTransferHandler;
import ice.swing.datatransfer.ResourceTableTransferHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTable;

public class ResourceManagerPanel extends IceViewPanel implements
		TreeSelectionListener, MouseListener {

	private static Logger logger = Logger
			.getLogger("WidgetLogger.ResourceMgrLogger");

	/**
	 * Queue taken from the Controller in init and shared with the tree, the table's transfer
	 * handler and every action that messages the server.
	 */
	private SendQueueManager sendManager;

	private IceFileTree fileTree;

	private ResourceMgrTreeModel fileTreeModel;

	/**
	 * One table for both content kinds; its model is switched between iceFileTableModel and
	 * scanTableModel rather than creating a new table.
	 */
	private JXTable fileTable;

	private ScanTableModel scanTableModel;

	private IceFileTableModel iceFileTableModel;

	/**
	 * Single popup reused for every right-click; determineMenuState and loadMenu add and remove
	 * items on it before each show.
	 */
	private JPopupMenu popupMenu;

	private TablePopupListener tpl;

	private JMenuItem editItem;

	private DeleteAction deleteAction;

	private JMenuItem deleteMenuItem = new JMenuItem(deleteAction);

	private LoadScanListAction loadScanListAction;

	private JMenuItem loadScanListItem;

	private JMenuItem loadPythonItem;

	private LoadEditMultipleScansWindowAction loadEditMultScansWindowAction;

	private JMenuItem loadEditMultScansWindowItem;

	protected ArrayList<InstalledDevice> deviceList;

	/**
	 * Menu actions this panel exposes by name to getIceMenuAction; only "Save" is registered.
	 */
	private HashMap<String, IceMenuAction> actionList;

	private IceMenuAction saveScanListAction;

	private Controller controller;

	public ResourceManagerPanel() throws IcePanelException {
		super("Resource Manager");
	}

	@Override
	protected void init() {

		// Actions and the popup listener are built here because the menu items and initState below
		// need them to exist.
		deleteAction = new DeleteAction();
		tpl = new TablePopupListener();
		loadEditMultScansWindowAction = new LoadEditMultipleScansWindowAction();
		loadScanListAction = new LoadScanListAction();
		controller = Controller.getReference();
		sendManager = controller.getSendManager();
		IceFile rootFile = controller.getRootFile();
		ScanList scanList = controller.getServerScanList();
		controller.getDeviceList();
		// The tree model gets both the root file and the server scan list, so one tree can lead to
		// either table model.
		fileTreeModel = new ResourceMgrTreeModel(rootFile, scanList);
		fileTree = new IceFileTree(fileTreeModel, sendManager);
		fileTree.setCellRenderer(new IceFileTreeCellRenderer());
		fileTree.setTransferHandler(new IceFileTreeTransferHandler(sendManager));
		fileTree.addTreeSelectionListener(this);
		fileTree.addMouseListener(this);

		// Both table models are built once and kept, so switching between them only calls
		// setModel.
		scanTableModel = new ScanTableModel(scanList);
		iceFileTableModel = new IceFileTableModel(rootFile);
		popupMenu = new JPopupMenu();
		editItem = new JMenuItem(new EditResourceAction());
		loadEditMultScansWindowItem = new JMenuItem(
				loadEditMultScansWindowAction);
		deleteMenuItem = new JMenuItem(deleteAction);
		loadScanListItem = new JMenuItem(loadScanListAction);
		loadPythonItem = new JMenuItem(new LoadPythonAction());
		fileTable = new JXTable();
		fileTable.setShowGrid(false);
		fileTable.setDragEnabled(true);
		fileTable.setTransferHandler(new ResourceTableTransferHandler(
				sendManager));
		fileTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		saveScanListAction = new SaveScanListAction();
		actionList = new HashMap<String, IceMenuAction>();

		actionList.put("Save", saveScanListAction);

		// Runs last because it needs fileTable, iceFileTableModel and tpl from above.
		initState();
	}

	@Override
	protected void buildGUI() {
		setLayout(new BorderLayout());

		JScrollPane navPanel = new JScrollPane(createNavPanel(),
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JPanel filePanel = createFilePanel();
		// Makes each scroll-arrow click move the folder tree by 7 pixels.
		navPanel.getVerticalScrollBar().setUnitIncrement(7);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				navPanel, filePanel);
		add(splitPane);
	}

	private void initState() {
		// The table starts on the directory listing of the root file.
		fileTable.setModel(iceFileTableModel);
		fileTable.setDefaultRenderer(IceFile.class,
				new ResourceMgrTableCellRenderer());
		// Both row types share one renderer class, registered once per class so either model draws
		// with it.
		fileTable.setDefaultRenderer(BaseScan.class, new ResourceMgrTableCellRenderer());
		fileTable.addMouseListener(tpl);
	}

	private JPanel createNavPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		Bag constraints = new Bag();
		constraints.inset(0, 0, 0, 0);
		int x = 0;
		int y = 0;
		// maxRows and maxCols are not read; the layout uses only the label at row 0 and the tree
		// at row 1.
		int maxRows = 2;
		int maxCols = 1;

		JLabel folderLabel = new JLabel("Folders");
		folderLabel.setBorder(new BevelBorder(BevelBorder.RAISED));
		panel.add(folderLabel, constraints.cell(x, y).fillx());
		y++;
		// fillboth lets the tree take the space left under the label.
		panel.add(fileTree, constraints.cell(x, y).fillboth());

		return panel;
	}

	private JPanel createFilePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		Bag constraints = new Bag();
		constraints.inset(0, 0, 0, 0);
		int x = 0;
		int y = 0;

		JScrollPane scrollPane = new JScrollPane(fileTable);
		panel.add(scrollPane, constraints.cell(x, y).fillboth());
		return panel;
	}

	@Override
	public void valueChanged(TreeSelectionEvent tse) {

	}

	/**
	 * Mouse handling for the table: double-click editing plus the right-click menu.
	 */
	private class TablePopupListener extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent me) {
			// Double-click handling runs before the popup check on the same press.
			processClick(me);
			maybeShowPopup(me);
		}

		@Override
		public void mouseReleased(MouseEvent me) {

			// The popup check runs on press and release because Swing reports the popup trigger on
			// different events per platform.
			maybeShowPopup(me);

		}

		private void processClick(MouseEvent me) {
			int column = fileTable.columnAtPoint(me.getPoint());
			int row = fileTable.rowAtPoint(me.getPoint());

			// The window is looked up on every click; a missing window is only logged here, while
			// EditResourceAction itself throws when the window is missing.
			IcePanelManager panelManager = IcePanelManager.getReference();
			IceWindow window = panelManager
					.getIceWindow(ResourceManagerPanel.this);

			if (window == null) {
				logger
						.error("IceWindow does not exist for this panel ResourceManagerPanel");
			}

			logger.debug("modifier: " + isModifierFree(me));
			// Only a plain left double-click edits; for example Ctrl plus a double-click fails
			// isModifierFree and does nothing.
			if (me.getButton() == MouseEvent.BUTTON1
					&& me.getClickCount() == 2 && isModifierFree(me)) {
				ActionEvent theEvent = null;
				theEvent = new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "");
				new EditResourceAction().actionPerformed(theEvent);
			}

		}

		private void maybeShowPopup(MouseEvent me) {
			if (me.isPopupTrigger()) {
				determineMenuState(me);
				loadMenu(me);
			}
		}

		private void determineMenuState(MouseEvent me) {
			// Selected rows are view indices, and fileTable.getValueAt reads them in view order,
			// so no model conversion is needed here.
			int[] rows = fileTable.getSelectedRows();
			boolean includesFiles = false;
			boolean includesDirectory = false;
			boolean includesScanListOrXML = false;
			boolean includesScan = false;
			boolean includesLoadPython = false;
			// Each selected row sets flags by its type; a mixed selection sets several flags at
			// once, which the checks below then combine.
			for (int i = 0; i < rows.length; i++) {
				// Assumes the values are either of type IceFile or BaseScan.
				Object object = fileTable.getValueAt(rows[i], 0);
				if (object instanceof IceFile) {
					includesFiles = true;
					IceFile file = (IceFile) object;
					IceFileType fileType = file.getFileType();
					if ((IceFileType.xml == fileType)
							|| (IceFileType.scanList == fileType))

						includesScanListOrXML = true;

					else if (IceFileType.directory == fileType)
						includesDirectory = true;
					else if (IceFileType.pythonScript == fileType)
						includesLoadPython = true;

				} else if (object instanceof BaseScan) {
					includesScan = true;
				}
			}
			// Load (Scanlist) is offered only when no scans are selected and the selection
			// includes scan-list or XML entries.
			if (includesDirectory == false && includesScan == false
					&& includesScanListOrXML == true) {
				popupMenu.add(loadScanListItem);
			} else {
				popupMenu.remove(loadScanListItem);
			}

			// Load (Python) appears when at least one selected row is a Python script, whatever
			// else is selected.
			if (includesLoadPython) {
				popupMenu.add(loadPythonItem);
			} else {
				popupMenu.remove(loadPythonItem);

			}
			// Delete is offered for file and scan selections, and Edit Scan Parameters only when
			// every selected row is a scan.
			if ((includesFiles || includesScan) && !includesDirectory) {
				popupMenu.add(deleteMenuItem);
			} else {
				popupMenu.remove(deleteMenuItem);
			}

			if (includesScan && !includesDirectory && !includesFiles) {
				popupMenu.add(loadEditMultScansWindowItem);
			} else {
				popupMenu.remove(loadEditMultScansWindowItem);
			}
		}

		/**
		 * True only with no Alt, AltGraph, Control or Shift held.
		 */
		private boolean isModifierFree(MouseEvent me) {
			return me.isAltDown() == false && me.isAltGraphDown() == false
					&& me.isControlDown() == false && me.isShiftDown() == false;
		}

		private void loadMenu(MouseEvent me) {
			// getSelectedRow gives the first selected view row, or -1 when nothing is selected, in
			// which case no menu is shown.
			int index = fileTable.getSelectedRow();
			if (index == -1) {
				return;
			}

			// Edit is removed and then, only for a scan in the first selected row, put back at
			// index 0 so it is always the top item.
			popupMenu.remove(editItem);
			if (fileTable.getValueAt(index, 0) instanceof BaseScan) {
				popupMenu.insert(editItem, 0);
			}

			popupMenu.show(me.getComponent(), me.getX(), me.getY());
		}
	}

	private class DeleteAction extends GenericIcePanel.ConfirmableAction {
		public DeleteAction() {
			super("Delete");
		}

		/**
		 * Shows a dialog asking the user to confirm removal of the selected
		 * rows.
		 * 
		 * @param ae
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {

			/*
			 * The dialog reads "Are you sure you want to remove '[name]'?" for
			 * a single selection, or "Are you sure you want to remove these
			 * files?" otherwise, with Ok and Cancel buttons.
			 */
			String theTitle = "Confirm Remove";
			String theMessage = "Are you sure you want to remove ";

			// Three cases: nothing selected returns without a dialog, one row quotes that row's
			// name, more than one uses a generic phrase.
			int[] selectedRows = fileTable.getSelectedRows();
			int length = selectedRows.length;
			if (length == 0) {
				return;
			} else if (length == 1) {
				// View row converted to a model row because the value is read from the model
				// directly, which ignores sorting.
				theMessage += "'"
						+ fileTable.getModel().getValueAt(
								fileTable.convertRowIndexToModel(selectedRows[0]), 0)
								.toString() + "'?";
			} else {
				theMessage += "these files?";
			}
			
			ArrayList<JButton> btns = createOkCancelBtns();
			// The dialog's answer comes back through confirmed or declined.
			throwConfirmDialog(theTitle, theMessage, btns);
		}

		@Override
		public void confirmed() {
			/*
			 * Queue a delete message to the server for each selected row.
			 */
			String namePrefixAndSuffix = "";
			// Get all the highlighted files
			int[] selectedRows = fileTable.getSelectedRows();

			// Get the model that supports it.
			TableModel model = fileTable.getModel();
			for (int i = 0; i < selectedRows.length; i++) {
				Object obj = model.getValueAt(
						fileTable.convertRowIndexToModel(selectedRows[i]), 0);
				// Casts every row to Resource before checking its type, so each row's value must
				// be a Resource.
				String name = ((Resource) obj).getName();
				// Quoting is first set from the bare name, and for files it can also be set when
				// the full path contains a space.
				namePrefixAndSuffix = name.contains(" ") ? "\"" : "";
				if (obj instanceof IceFile) {
					String tree_path = "";
					IceFile file = (IceFile) obj;
					IceFile path = file;
					// Walks up parents until a magic-word node, building "/name" segments; for
					// run1 in data under a magic node named home this gives "/data/run1".
					while (!path.isMagicWord()) {
						tree_path = "/" + path.getName() + tree_path;
						path = path.getParent();
					}
					// Removes the leading slash, then prefixes the magic node's name and a colon,
					// giving "home:data/run1" and the command "file delete home:data/run1".
					if (tree_path.length() > 0)
						tree_path = tree_path.substring(1);
					tree_path = path.getName() + ":" + tree_path;
					if (tree_path.contains(" "))
						namePrefixAndSuffix = "\"";
					String message = "file delete " + namePrefixAndSuffix
							+ tree_path + namePrefixAndSuffix;
					sendManager.addMessage(message, true);
				} else if (obj instanceof BaseScan) {
					// Scans are deleted by name alone, for example "scan delete scan1", or "scan
					// delete "my scan"" when the name has a space.
					String message = "scan delete " + namePrefixAndSuffix
							+ ((BaseScan) obj).getName() + namePrefixAndSuffix;
					sendManager.addMessage(message, true);
				}
			}
		}

		@Override
		public void declined() {

		}
	}

	private class EditResourceAction extends AbstractAction {

		public EditResourceAction() {
			super("Edit");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			IceWindow window = null;
			
			IcePanelManager panelManager = IcePanelManager.getReference();

			window = panelManager.getIceWindow(ResourceManagerPanel.this);

			// Editing needs the owning window as the event source, so a panel with no window
			// throws instead of continuing.
			if (window == null) {
				logger.error("No window is associated with this panel");
				throw new IcePanelUncheckedException(
						"No window is associated with this panel");
			} 
			// get the selected rows
			int[] rows = fileTable.getSelectedRows();
			int length = rows.length;

			// Each selected row is handled in turn, so several files open several editors.
			for (int i = 0; i < length; i++) {
				Object obj = fileTable.getValueAt(rows[i], 0);
				if (obj instanceof Resource) {

					IceFileType theFileType = null;
					theFileType = ((Resource) obj).getFileType();
					// Non-directory resources are handed to each listener of the window, which
					// creates the editing panel for the resource.
					if (theFileType != IceFileType.directory) {
						ArrayList<LoadSaveableIcePanelListener> Listeners = window
								.getLoadSaveableIcePanelListeners();
						for(LoadSaveableIcePanelListener listener : Listeners) {
							LoadSaveableIcePanelEvent event = new LoadSaveableIcePanelEvent(
									window, null, (Resource) obj);
							listener.instantiateSaveableIcePanel(event);
						}
					} else {
						// A directory opens in place instead: the table shows its contents, and
						// with several directories selected the last one processed is shown.
						iceFileTableModel.setRoot((IceFile) obj);
						fileTable.setModel(iceFileTableModel);
						// Turning sorting off then on drops any sort left from the previous
						// contents before the table repaints.
						fileTable.setSortable(false);
						fileTable.setSortable(true);
						fileTable.updateUI();
					}
				}
			}
		}
	}

	private class LoadScanListAction extends AbstractAction {

		public LoadScanListAction() {
			super("Load (Scanlist)");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Uses only the first selected row, converted to a model index because the model is
			// read directly.
			int row = fileTable.convertRowIndexToModel(fileTable.getSelectedRow());
			Object obj = fileTable.getModel().getValueAt(row, 0);
			// The row's toString forms the argument, for example "scan loadlist " followed by that
			// text.
			sendManager.addMessage("scan loadlist " + obj.toString());
		}
	}
	
	private class LoadPythonAction extends AbstractAction {

		public LoadPythonAction() {
			super("Load (Python)");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			Object obj = null;
			// Picks the first selected row holding a Python-script IceFile; the other rows are
			// ignored.
			for (int selected : fileTable.getSelectedRows()) {
				Object candidate = fileTable.getModel().getValueAt(
						fileTable.convertRowIndexToModel(selected), 0);
				if (candidate instanceof IceFile
						&& ((IceFile) candidate).getFileType() == IceFileType.pythonScript) {
					obj = candidate;
					break;
				}
			}
			String message = "";
			PythonContainer pythonContainer = null;
			// The error text is built before loading, for example "setup.py not found!", and is
			// shown only if the load returns false.
			message = message + ((IceFile) obj).getName()
					+ " not found!";
			pythonContainer = PythonContainer.getReference();
			boolean succeeded = false;
			succeeded = pythonContainer.loadRemotePythonFile((IceFile)obj);		
			if(!succeeded)
				throwErrorDialog("Error", message);		
		}
	}

	private class SaveScanListAction extends IceMenuAction {
		public SaveScanListAction() {
			super("Save Scan List");
			setEnabled(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String filename = "";
			// Prompts again while the answer is empty; Cancel returns null, which breaks out and
			// leaves without sending.
			while (filename.length() == 0) {
				filename = JOptionPane.showInputDialog(ResourceManagerPanel.this,
						"What do you want to save this scan list as?");
				if (filename == null)
					break;
			}
			if (filename == null)
				return;
			// Case-insensitive check, so a name already ending in the extension in any case is not
			// extended twice, while "mylist" gets it added.
			if (!filename.toUpperCase().endsWith(
					IceFileType.scanList.getExtension().toUpperCase())) {
				filename += IceFileType.scanList.getExtension();
			}
			/** Send server the scan list save message. */
			sendManager.addMessage("scan listbackup " + filename);
		}
	}

	/*
	 * Currently not used by any menu in this panel.
	 */
	private class EditScanAsTextAction extends AbstractAction {
		public EditScanAsTextAction() {
			super("Edit as Text");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Reads the tree's selected node rather than the table, so a tree selection must
			// exist.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) fileTree
					.getSelectionPath().getLastPathComponent();
			Object obj = node.getUserObject();
			Resource rc = null;

			if (obj instanceof Resource) {
				rc = (Resource) obj;
			} else if (obj instanceof String) {
				String name = (String) obj;
				IceFile file = new IceFile(name, "", IceFileType.scan);
				rc = file;
			}

			IceWindow window = null;
			IcePanelManager panelManager = IcePanelManager.getReference();

			window = panelManager.getIceWindow(ResourceManagerPanel.this);
			if (window == null) {
				throw new IcePanelUncheckedException(
						"No window is associated with this panel");
			}

			ArrayList<LoadSaveableIcePanelListener> Listeners = window
					.getLoadSaveableIcePanelListeners();
			for(LoadSaveableIcePanelListener listener : Listeners) {
				// The extra true argument is the only difference from the event EditResourceAction
				// sends.
				LoadSaveableIcePanelEvent event = new LoadSaveableIcePanelEvent(
						window, null, rc, true);
				listener.instantiateSaveableIcePanel(event);
			}
			
		}
	}

	@Override
	public IceMenuAction getIceMenuAction(String actionName) {
		// Unknown names get a fresh IceMenuAction with that name, so callers never receive null.
		IceMenuAction action = actionList.get(actionName);
		if (action == null) {
			return new IceMenuAction(actionName);
		}
		return action;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {

		Object source = null;

		source = e.getSource();
		// Only presses on the tree switch the table; the table's own presses go to
		// TablePopupListener.
		if (source instanceof IceFileTree) {
			// Reads the selection at press time; with no selection, the table is left unchanged.
			TreePath selectionPath = fileTree.getSelectionPath();
			if (selectionPath != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
				Object object = node.getUserObject();
				if (object instanceof IceFile) {
					iceFileTableModel.setRoot((IceFile) object);
					fileTable.setModel(iceFileTableModel);
				} else if (object instanceof String) {
					// Only the node whose string is exactly "Server Scan List" switches to the
					// scan table; any other string keeps the current model.
					if (((String) object).equals("Server Scan List"))
						fileTable.setModel(scanTableModel);
				}
				// Sorting is reset and the table redrawn after every tree press with a selection,
				// even when the model did not change.
				fileTable.setSortable(false);
				fileTable.setSortable(true);
				fileTable.updateUI();
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	private class LoadEditMultipleScansWindowAction extends AbstractAction {
		public LoadEditMultipleScansWindowAction() {
			super("Edit Scan Parameters");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			/* get the selected rows */
			int[] rows = fileTable.getSelectedRows();
			ArrayList<BaseScan> scans = new ArrayList<BaseScan>();
			// Collects the selected rows in view order; a row that is not a BaseScan is logged and
			// left out, so the dialog gets only scans.
			for (int i = 0; i < rows.length; i++) {
				// Rows that do not hold a BaseScan are logged and skipped.
				try {
					Object object = fileTable.getValueAt(rows[i], 0);
					scans.add((BaseScan) object);
					
				} catch (ClassCastException cce) {
					logger
							.error(
									"Non-BaseScan included in list of scans to be edited.  "
											+ "Ignoring.  THIS SHOULD NOT HAPPEN.",
									cce);
				}
			}

			// With no scans collected, no dialog is shown.
			if (scans.size() > 0) {
				Container parent = ResourceManagerPanel.this.getFinalParent();
				// The dialog owner is used only when the top-level parent is a JFrame; otherwise
				// null is passed.
				if (parent instanceof JFrame == false) {
					parent = null;
				}
					
				// Show the panel
				EditMultipleScansDialog dialog = new EditMultipleScansDialog(
						(JFrame) parent, scans);
				// Centres the dialog over this panel before showing it.
				dialog.setLocationRelativeTo(ResourceManagerPanel.this);
				try {
					dialog.setVisible(true);
				} catch (ArrayIndexOutOfBoundsException e) {
					// Logged and otherwise ignored.
					logger.error("ArryIndexOutOfBoundsException in "
							+ "LoadEditMultipleScansWindowAction.actionPerformed.");
				}
			}
		}
	}
}
