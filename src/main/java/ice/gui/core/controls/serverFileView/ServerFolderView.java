package ice.gui.core.controls.serverFileView;

import ice.Controller;
import ice.communication.SendQueueManager;
import ice.data.IceFile;
import ice.data.ScanList;
import ice.gui.core.controls.serverFileView.data.ScanFolder;
import ice.swing.IceFileTableModel;
import ice.swing.IceFileTree;
import ice.swing.IceFileTreeCellRenderer;
import ice.swing.ResourceMgrTreeModel;
import ice.swing.datatransfer.IceFileTreeTransferHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Create a filesystem view of the ICE's folder structure on the ICE server.
 * <p>
 * The available folders that can be viewed on the server are listed by the
 * <code>ValidServerFolders</code> inner enumeration.
 */
public class ServerFolderView extends JPanel implements TreeSelectionListener, MouseListener {

	/**
	 * Inner enumeration listing the valid folders (and folder style views) that
	 * can be listed.
	 */
	public static enum ValidServerFolders {
		/**
		 * The text value must equal a root child's IceFile name exactly, since
		 * setDefaultSelectedFolder matches on it with a case-sensitive equals; a value that
		 * matches no child selects nothing.
		 */
		EXPT("EXPT"), USER("USER"), SCAN("SCAN"), COMM("COMM");

		private String textValue;

		ValidServerFolders(final String textValue) {
			this.textValue = textValue;
		}

		public String getTextValue() {
			return textValue;
		}
	}
	
	/**
	 * Default folder, which will be selected when the file tree is displayed.
	 */
	public static final ValidServerFolders default_selection_folder = ValidServerFolders.EXPT;

	
	private SendQueueManager sendManager = null;
	private IceFileTree fileTree = null;
	private ResourceMgrTreeModel fileTreeModel = null;
	private IceFileTableModel iceFileTableModel = null;
	
	
	public static enum ViewTypes { SCAN_ONLY, NO_SCAN, BOTH };
	private ViewTypes viewType = null;

	/** Label for the folder selection panel. */
	protected static final String FOLDER_LABEL = "Folder";


	/** 
	 * Creates a server folder panel view.
	 * 
	 * @param viewType Type of file view (scan list, scan tree, or both).
	 */
	public ServerFolderView(final ViewTypes viewType) {
		this.init(viewType, default_selection_folder);
	}
	
	/** 
	 * Creates a server folder panel view.
	 * 
	 * @param viewType Type of file view (scan list, scan tree, or both).
	 * @param defaultFolder The folder selected initially.
	 */
	public ServerFolderView(final ViewTypes viewType, final ValidServerFolders defaultFolder) {
		this.init(viewType, defaultFolder);
	}
	

	/**
	 * Creates a new instance of ServerFolderView
	 * 
	 * @param isDoubleBuffered
	 *            see JPanel Api for options
	 */
	private ServerFolderView(final boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		this.init(ViewTypes.BOTH, default_selection_folder);
	}

	/**
	 * Creates a new instance of ServerFolderView
	 * 
	 * @param layout
	 *            see JPanel Api for options
	 * @param isDoubleBuffered
	 *            see JPanel Api for options
	 */
	private ServerFolderView(final LayoutManager layout, final boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		this.init(ViewTypes.BOTH, default_selection_folder);
	}

	/**
	 * Creates a new instance of ServerFolderView
	 * 
	 * @param layout
	 *            see JPanel Api for options
	 */
	private ServerFolderView(final LayoutManager layout) {
		super(layout);
		this.init(ViewTypes.BOTH, default_selection_folder);
	}

	/**
	 * Each constructor calls this to initialize the view.
	 * @param aviewType Type of file view (scan list, scan tree, or both).
	 * @param defaultFolder The folder selected initially.
	 */
	protected void init(final ViewTypes aviewType, final ValidServerFolders defaultFolder) {
		
		// viewType must be set before buildGUI runs, because buildGUI switches on it; a null
		// viewType throws NullPointerException at that switch.
		this.viewType = aviewType;

		// Now that the data is set, we can construct the gui.
		buildGUI(defaultFolder);
	}

	/**
	 * Builds the window and the control panel.
	 */
	protected void buildGUI(final ValidServerFolders defaultFolder) {

		Controller controller = null;
		IceFile rootFile = null;
		ScanList scanList = null;
		JPanel foldersContainerPanel = null;
		GridBagConstraints foldersConstraints = null;
		GridBagConstraints gridBagConstraints = null;
		JLabel folderLabel = null;
		GridBagLayout gridBagLayout = null;

		gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);

		// Get the file-system-view domain object and the corresponding view
		// items.
		controller = Controller.getReference();
		sendManager = controller.getSendManager();
		rootFile = controller.getRootFile();

		scanList = controller.getServerScanList();
		
		/* We set up the appropriate tree model depending
		 * on whether or not we should use or exclude scan trees.
		 */
		switch(viewType) {
			// The scan-only view is rooted at a fresh ScanFolder, not at the controller's root
			// file, so only the scan list appears.
			case SCAN_ONLY:
				ScanFolder scanFolder = new ScanFolder();
				fileTreeModel = new ResourceMgrTreeModel(scanFolder, scanList);
				break;
				
			case NO_SCAN:
				/* Then we build the tree using the rootFile taken
				 * from the Controller singleton instance.
				 */
				fileTreeModel = new ResourceMgrTreeModel(rootFile, scanList, true);
				break;
			
			case BOTH:
				fileTreeModel = new ResourceMgrTreeModel(rootFile, scanList);
				break;
			
			default:
				break;
		}
		
		// IceFileTree gets the model to draw from and the send manager.
		fileTree = new IceFileTree(fileTreeModel, sendManager);
		fileTree.setCellRenderer(new IceFileTreeCellRenderer());
		fileTree.setTransferHandler(new IceFileTreeTransferHandler(sendManager));
		// Both the selection and mouse handlers in this class are empty; outside code reacts
		// through addTreeSelectionListener instead.
		fileTree.addTreeSelectionListener(this);
		fileTree.addMouseListener(this);

		foldersContainerPanel = new JPanel();
		gridBagLayout = new GridBagLayout();
		foldersContainerPanel.setLayout(gridBagLayout);

		// The "folders" title label.
		foldersConstraints = new GridBagConstraints();
		folderLabel = new JLabel(FOLDER_LABEL);
		folderLabel.setBorder(new BevelBorder(BevelBorder.RAISED));
		foldersConstraints.anchor = GridBagConstraints.NORTHWEST;
		foldersConstraints.weightx = 1.0f;
		foldersConstraints.weighty = 0.0f;
		foldersConstraints.insets = new Insets(0, 0, 0, 0);
		foldersConstraints.gridx = 0;
		foldersConstraints.gridy = 0;
		foldersConstraints.fill = GridBagConstraints.HORIZONTAL;
		foldersContainerPanel.add(folderLabel, foldersConstraints);

		// The folder list.
		foldersConstraints.gridy = 1;
		foldersConstraints.fill = GridBagConstraints.BOTH;
		foldersConstraints.weighty = 1.0f;
		foldersConstraints.gridheight = 3;
		foldersContainerPanel.add(fileTree, foldersConstraints);

		// The label and the tree share one scrolled panel, so the label scrolls away with the tree
		// rather than staying fixed.
		final JScrollPane scrollPanel =
			new JScrollPane(foldersContainerPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Slow scroll speed for the vertical scrollbar.
		scrollPanel.getVerticalScrollBar().setUnitIncrement(7);

		// Build the main panel with all the components.
		gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0f;
		gridBagConstraints.weighty = 1.0f;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		this.add(scrollPanel, gridBagConstraints);
		
		// Do the default selection.
		setDefaultSelectedFolder(defaultFolder);
	}

	/** {@inheritDoc} */
	public void mouseClicked(final MouseEvent e) {
	}

	/** {@inheritDoc} */
	public void mouseEntered(final MouseEvent e) {
	}

	/** {@inheritDoc} */
	public void mouseExited(final MouseEvent e) {
	}

	/** {@inheritDoc} */
	public void mousePressed(final MouseEvent e) {
	}

	/** {@inheritDoc} */
	public void mouseReleased(final MouseEvent e) {
	}



	/** {@inheritDoc} */
	public void valueChanged(final TreeSelectionEvent e) {
	}

	/**
	 * Returns the currently selected file folder in the view. If unable to get
	 * a selection returns <code>null</code>.
	 * 
	 * @return An <code>IceFile</code> selected by the user (or null if there
	 *         is none.)
	 */
	protected IceFile getSelectedFolder() {

		IceFile returnValue = null;

		// There may or may not be a selection, so we need to get the selection
		// path
		// before we can use it.
		TreePath selectionPath = fileTree.getSelectionPath();
		
		/* If there is no selection, the returnValue isn't changed and
		 * null is returned.
		 */
		if (selectionPath != null) {

			// The last path component can be converted to the proper object.
			DefaultMutableTreeNode node =
				(DefaultMutableTreeNode) selectionPath.getLastPathComponent();
			
			// We get the object stored as the "user object."
			Object object = node.getUserObject();
			/* If it is an IceFile we pass it as our return value.  It's probably a
			 * folder object, but it might not be.
			 */
			if (object instanceof IceFile) { 
				returnValue = (IceFile) object;
				
			} else if (object instanceof String && object.equals(ScanFolder.SCAN_FOLDER_NAME)) {

				/* If the user selected the scan folder item, we create and return
				 * a ScanFolder object.
				 */
				returnValue = new ScanFolder();
			}
		}
		
		// For the scan list entry a new ScanFolder is built on every call, so two calls never
		// return the same instance.
		return(returnValue);
	}
	
	
	/**
	 * Selects the given folder among the children of the tree root, if present.
	 * 
	 * @param defaultFolder The folder we wish to set as the default folder.
	 */
	protected void setDefaultSelectedFolder(final ValidServerFolders defaultFolder) {
		
		// A null defaultFolder throws NullPointerException here.
		String folderName = defaultFolder.getTextValue();
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) fileTreeModel.getRoot();
		// Only direct children of the root are searched; a folder deeper in the tree is never
		// found, and then nothing is selected.
		DefaultMutableTreeNode expFolder = findNodeByName(root, folderName);
	

		if (expFolder != null) {
			
			TreePath treePath = getTreePath(expFolder);
			fileTree.setSelectionPath(treePath);
		}
	}
	
	
	/**
	 * Collects the node and its ancestors leaf-first, then reverses them so the path runs
	 * root-first. For example, C under B under root A is collected as [C, B, A] and becomes the
	 * path [A, B, C].
	 */
	public TreePath getTreePath(TreeNode node) {
		ArrayList<TreeNode> list = new ArrayList<TreeNode>();
		while (node != null) {
			list.add(node);
			node = node.getParent();
		}
			Collections.reverse(list);
	
			return new TreePath(list.toArray());
	}

	
	/**
	 * Every child of root must hold an IceFile user object, or the cast throws ClassCastException.
	 * The loop does not stop at the first match, so when names repeat the last matching child is
	 * returned. Returns null for a null root, a root with no children, or no match.
	 */
	private DefaultMutableTreeNode findNodeByName(TreeNode root, String dirName) {
		
		DefaultMutableTreeNode defaultFolder = null;
		
		if (root == null) {
			return null;
		}
		
		int index = fileTreeModel.getChildCount(root);
		if (index == 0) {
			return null;
		}
		for (int i = 0; i < index; i++) {
			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) fileTreeModel.getChild(root, i);
			IceFile iceFile = (IceFile) node.getUserObject();
			String folderName = iceFile.getName();
			if (folderName.equals(dirName)) {
				defaultFolder = node;
			}
		}
		
		return defaultFolder;
	}

	/**
	 * Adds a new tree selection listener to this component.
	 * 
	 * @param tel A tree selection listener tuned to respond to tree selection events.
	 */
	public void addTreeSelectionListener(TreeSelectionListener tel) {
		// The listener is attached to the inner tree, so the events it receives have the tree as
		// their source, not this panel.
		fileTree.addTreeSelectionListener(tel);
	}

}
