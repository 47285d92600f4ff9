package ice.gui.core.controls.serverFileView;

import ice.data.IceFile;
import ice.gui.core.controls.serverFileView.communication.FileSelectionChangedListener;
import ice.gui.core.controls.serverFileView.communication.FileSelectionDoubleClickListener;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Allows browsing the file system and viewing the scans and files stored within
 * the user area.
 */
public class ServerFileSelectionView extends JSplitPane implements
		TreeSelectionListener, FileSelectionDoubleClickListener
{
	protected ServerFolderView serverFolderView = null;
	protected ServerFileView serverFileView = null;
	// Determines which type of folder view is to be used.
	protected ServerFolderView.ViewTypes viewType = null;

	/**
	 * Only this constructor calls init. The private ones leave serverFolderView and serverFileView
	 * null.
	 */
	public ServerFileSelectionView(ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder)
	{
		init(viewType, defaultFolder);
	}

	private ServerFileSelectionView(int newOrientation,
			boolean newContinuousLayout, Component newLeftComponent,
			Component newRightComponent)
	{
		super(newOrientation, newContinuousLayout, newLeftComponent,
				newRightComponent);
	}

	private ServerFileSelectionView(int newOrientation,
			boolean newContinuousLayout)
	{
		super(newOrientation, newContinuousLayout);
	}

	private ServerFileSelectionView(int newOrientation,
			Component newLeftComponent, Component newRightComponent)
	{
		super(newOrientation, newLeftComponent, newRightComponent);
	}

	private ServerFileSelectionView(int newOrientation)
	{
		super(newOrientation);
	}

	protected void init(ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder)
	{
		this.viewType = viewType;
		buildGUI(defaultFolder);
	}

	protected void buildGUI(ServerFolderView.ValidServerFolders defaultFolder)
	{
		// Create the view of the folders.
		serverFolderView = new ServerFolderView(viewType, defaultFolder);
		// This view listens to the tree so each folder selection refreshes the file table.
		serverFolderView.addTreeSelectionListener(this);

		// Create the display to view files and scans.
		serverFileView = new ServerFileView();
		serverFileView.addFileSelectionDoubleClickListener(this);
		// The default folder was selected before this view listened: show its files now.
		valueChanged(null);

		// Setup the main view
		// Set it to horizontal, place the folder list on the left and the file
		// list on the right.
		setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		setLeftComponent(serverFolderView);
		setRightComponent(serverFileView);
	}

	public void listenToFolderValueChange(TreeSelectionListener listener)
	{
		serverFolderView.addTreeSelectionListener(listener);
	}

	/**
	 * Reads the tree's current selection rather than the event path. A null selection leaves the
	 * table showing the previous folder.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e)
	{
		IceFile selectedFolder = null;

		// If the tree selected a folder, display
		// its contents.
		selectedFolder = serverFolderView.getSelectedFolder();

		if (selectedFolder != null)
		{
			serverFileView.setIceFolderToView(selectedFolder);
		}
	}

	/**
	 * Registered on serverFileView but deliberately empty. Outside listeners attach straight to
	 * the file view through addFileSelectionDoubleClickListner.
	 */
	@Override
	public void fileSelectionDoubleClick(Object theFileClickedOn)
	{
		// Do Nothing
	}

	/**
	 * Registers a listener for double clicks on files in the file view.
	 * 
	 * @param theListener
	 */
	public void addFileSelectionDoubleClickListner(
			FileSelectionDoubleClickListener theListener)
	{
		serverFileView.addFileSelectionDoubleClickListener(theListener);
	}

	public void removeFileSelectionDoubleClickListener(
			FileSelectionDoubleClickListener theListener)
	{
		serverFileView
				.removeFileSelectionDoubleClickListener(theListener);
	}

	public void addFileSelectionChangedListener(
			FileSelectionChangedListener theListener)
	{
		serverFileView.addFileSelectionChangedListener(theListener);
	}

	public void removeFileSelectionChangedListener(
			FileSelectionChangedListener theListener)
	{
		if (theListener != null)
		{
			serverFileView.removeFileSelectionChangedListener(theListener);
		}
	}

	/**
	 * Get the current folder selected.
	 * 
	 * @return
	 */
	public IceFile getCurrentSelectedFolder()
	{
		IceFile returnValue = null;
		returnValue = serverFolderView.getSelectedFolder();
		return returnValue;
	}

	/**
	 * Returns column 0 of the selected row from whichever model is showing, so it is not always an
	 * IceFile.
	 */
	public Object getCurrentSelectedItem()
	{
		Object iceFile = null;
		iceFile = serverFileView.getSelectedIceItem();
		return iceFile;
	}

	/**
	 * A null regex removes the table filter but keeps the last pattern in ServerFileView.
	 */
	public void setFilter(String regex)
	{
		serverFileView.setFilter(regex);
	}

}
