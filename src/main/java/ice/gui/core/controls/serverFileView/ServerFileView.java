package ice.gui.core.controls.serverFileView;

import ice.Controller;
import ice.communication.SendQueueManager;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.data.ScanList;
import ice.gui.core.controls.serverFileView.communication.FileSelectionChangedListener;
import ice.gui.core.controls.serverFileView.communication.FileSelectionDoubleClickListener;
import ice.gui.core.controls.serverFileView.data.ScanFolder;
import ice.swing.IceFileTableModel;
import ice.swing.IceFileTree;
import ice.swing.ResourceMgrTreeModel;
import ice.swing.ScanTableModel;
import ice.swing.datatransfer.ResourceTableTransferHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.PatternFilter;

/**
 * File table of the server file browser.
 */
public class ServerFileView extends JPanel implements MouseListener
{
	private SendQueueManager sendManager = null;
	private IceFileTree fileTree = null;
	private ResourceMgrTreeModel fileTreeModel = null;
	private JXTable fileTable = null;
	private IceFileTableModel iceFileTableModel = null;
	private ArrayList<FileSelectionDoubleClickListener> fileSelectionDoubleClickListeners = null;
	private ArrayList<FileSelectionChangedListener> fileSelectionChangedListeners = null;
	private ScanTableModel scanTableModel;

	// Contains the last pattern used to filter the file view.
	protected String regex;

	public ServerFileView()
	{
		super();
		init();
	}

	public ServerFileView(boolean isDoubleBuffered)
	{
		super(isDoubleBuffered);
		init();
	}

	public ServerFileView(LayoutManager layout, boolean isDoubleBuffered)
	{
		super(layout, isDoubleBuffered);
		init();
	}

	public ServerFileView(LayoutManager layout)
	{
		super(layout);
		init();
	}

	/**
	 * Create and Initialize the view.
	 */
	protected void init()
	{
		fileSelectionDoubleClickListeners = new ArrayList<FileSelectionDoubleClickListener>();
		fileSelectionChangedListeners = new ArrayList<FileSelectionChangedListener>();
		buildGUI();
	}

	/**
	 * Create the view.
	 */
	protected void buildGUI()
	{
		GridBagConstraints fileTableConstraints = null;
		GridBagLayout gridBagLayout = null;
		JScrollPane scrollPane = null;
		Controller controller = null;
		IceFile rootFile = null;
		ScanList scanList = null;
		// fileTable must exist before setFilter, which dereferences it. With null it only clears
		// filters and regex stays null.
		fileTable = new JXTable();
		fileTable.setShowGrid(false);
		setFilter(null);

		// The root file and scan list are read once here. Both models are built once and reused
		// for every folder change.
		controller = Controller.getReference();
		sendManager = controller.getSendManager();

		// Create the file table.
		rootFile = controller.getRootFile();
		scanList = controller.getServerScanList();

		// Create the tablemodel that deals with scans and the one that deals
		// with files on the file server.
		scanTableModel = new ScanTableModel(scanList);
		iceFileTableModel = new IceFileTableModel(rootFile);

		fileTable.setTransferHandler(new ResourceTableTransferHandler(
				sendManager));
		fileTable.addMouseListener(this);

		// Put the table within a scroller.
		gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);
		fileTableConstraints = new GridBagConstraints();
		fileTableConstraints.anchor = GridBagConstraints.NORTHWEST;
		fileTableConstraints.weightx = 1.0;
		fileTableConstraints.weighty = 1.0;
		fileTableConstraints.gridx = 0;
		fileTableConstraints.gridy = 0;
		fileTableConstraints.fill = GridBagConstraints.BOTH;
		scrollPane = new JScrollPane(fileTable);
		add(scrollPane, fileTableConstraints);

		// Single selection keeps getSelectedIceItem's one row in line with what the user chose.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setDragEnabled(false);

	}

	/**
	 * A non-null pattern is stored and installed as the only filter, on column 0. PatternFilter's
	 * middle argument 0 means no Pattern flags, so matching is case-sensitive. Null removes the
	 * filter but keeps the stored pattern so setIceFolderToView can reapply it.
	 */
	public void setFilter(String regex)
	{
		if (regex != null)
		{
			this.regex = regex;

			fileTable.setFilters(null);

			PatternFilter patternFilter = null;
			FilterPipeline filterPipeline = null;
			Filter[] filters = new Filter[1];

			// Filter the first column with the given pattern.
			patternFilter = new PatternFilter(regex, 0, 0);
			filters[0] = patternFilter;
			filterPipeline = new FilterPipeline(filters);
			fileTable.setFilters(filterPipeline);
		}
		else
		{
			// Clear the filter on the view; the stored pattern is kept.
			fileTable.setFilters(null);
		}
	}

	public void addFileSelectionChangedListener(
			FileSelectionChangedListener theListener)
	{
		if (theListener != null)
		{
			fileSelectionChangedListeners.add(theListener);
		}
	}

	public void removeFileSelectionChangedListener(
			FileSelectionChangedListener theListener)
	{
		if (theListener != null)
		{
			fileSelectionChangedListeners.remove(theListener);
		}
	}

	public void addFileSelectionDoubleClickListener(
			FileSelectionDoubleClickListener theListener)
	{
		// Null listeners are ignored. Duplicates are kept, so a listener added twice is notified
		// twice.
		if (theListener != null)
		{
			fileSelectionDoubleClickListeners.add(theListener);
		}
	}

	public void removeFileSelectionDoubleClickListener(
			FileSelectionDoubleClickListener theListener)
	{
		if (theListener != null)
		{
			fileSelectionDoubleClickListeners.remove(theListener);
		}
	}

	protected void notifyFileSelectionDoubleClickListener(Object theFile)
	{
		// Listeners are called in registration order on the event thread. The dialog's handler
		// hides it during this loop.
		for (FileSelectionDoubleClickListener theListener : fileSelectionDoubleClickListeners)
		{
			theListener.fileSelectionDoubleClick(theFile);
		}
	}

	/**
	 * Gives the selected file to all fileSelectionChangedListeners.
	 * 
	 * @param theFile
	 */
	protected void notifyFileSelectionChangedListeners(Object theFile)
	{
		for (FileSelectionChangedListener theListener : fileSelectionChangedListeners)
		{
			theListener.fileSelectionChanged(theFile);
		}
	}

	public void setSelectionMode(int selectionMode)
	{
		fileTable.setSelectionMode(selectionMode);
	}

	public void setDragEnabled(boolean dragEnabled)
	{
		fileTable.setDragEnabled(dragEnabled);
	}

	/**
	 * Sets the folder to display
	 */
	public void setIceFolderToView(IceFile iceFolder)
	{
		// iceFolder must not be null, as getName is called on it. Checks run in order: ScanFolder,
		// then magic word, then the "/" root. Any other folder keeps the current model and filter.
		boolean magicWord = false;
		String name = iceFolder.getName();
		boolean isRoot = name.equals("/");

		magicWord = iceFolder.isMagicWord();

		// If the selected folder is the scan folder then
		// show the scans from the current project.
		if (iceFolder instanceof ScanFolder)
		{
			// No setFilter call here, so whatever filter is installed stays on the scan table.
			fileTable.setModel(scanTableModel);
		}
		// Show the folder's files and reapply the stored filter.
		else if (magicWord)
		{
			// The filter is removed before the model is swapped and then reapplied from the stored
			// pattern. If none was ever set, the table stays unfiltered.
			setFilter(null);
			iceFileTableModel.setRoot(iceFolder);
			fileTable.setModel(iceFileTableModel);
			setFilter(regex);
		}
		// For the root, show an empty directory without a filter.
		else if (isRoot)
		{
			setFilter(null);
			// The root shows a fresh, empty "/" directory model each time.
			fileTable.setModel(new IceFileTableModel(new IceFile("/",
					IceFileType.directory)));
		}
		// Reset sorting for the new model.
		fileTable.setSortable(false);
		fileTable.setSortable(true);
		fileTable.updateUI();
	}

	/**
	 * Gets the currently selected table row.
	 * 
	 * @return
	 */
	public Object getSelectedIceItem()
	{
		Object iceFile = null;
		int selectedRow = -1;
		Object object = null;
		selectedRow = fileTable.getSelectedRow();

		// Only accept the row if it was set.
		if (selectedRow > -1)
		{
			// getSelectedRow and getValueAt both use view indices, so the value matches the row
			// the user sees after filtering or sorting.
			object = fileTable.getValueAt(selectedRow, 0);
			if (object != null)
			{
				iceFile = object;
			}
		}

		return iceFile;
	}

	// Table that holds a file extension filter.
	public class FilteredJXTable extends JXTable
	{
		protected String fileExtensionFilter = null;

		public String getFileExtensionFilter()
		{
			return fileExtensionFilter;
		}

		public void setFileExtensionFilter(String fileExtensionFilter)
		{
			this.fileExtensionFilter = fileExtensionFilter;
		}

		@Override
		public void setModel(TableModel model)
		{
			super.setModel(model);
		}

	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		int clickCount = -1;
		Object sourceOfEvent = null;
		sourceOfEvent = e.getSource();

		// The selection, not the click point, decides the item. Clicking empty table space reports
		// the row still selected.
		if (sourceOfEvent == fileTable)
		{
			Object selectedIceFile = null;
			selectedIceFile = getSelectedIceItem();

			if (selectedIceFile != null)
			{
				// Fires on every click, including each click of a double-click.
				notifyFileSelectionChangedListeners(selectedIceFile);

				clickCount = e.getClickCount();
				// Only a left click with a count of exactly 2 counts. A triple click does not
				// notify double-click listeners.
				if (e.getButton() == MouseEvent.BUTTON1 && clickCount == 2)
				{
					notifyFileSelectionDoubleClickListener(selectedIceFile);
				}
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		// Do nothing
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		// Do nothing
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Do nothing
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// Do nothing
	}
}
