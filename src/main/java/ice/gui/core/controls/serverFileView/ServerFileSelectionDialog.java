package ice.gui.core.controls.serverFileView;

import ice.data.IceFile;
import ice.data.IceFileType;
import ice.gui.core.controls.serverFileView.communication.FileSelectionDoubleClickListener;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Adds a file filtering mechanism; sub-components only generate IceFiles amongst which
 * are non-displayed file types. Selection or viewing is not restricted to a single
 * IceFileType filter. For that reason, it is not generic.
 */
public class ServerFileSelectionDialog extends JDialog implements
		ActionListener, FileSelectionDoubleClickListener, ItemListener
{
	/**
	 * Title used only by the protected Frame constructor. The other constructors take a title from
	 * the caller or show none.
	 */
	private static final String TITLE = "Load File From Server";

	/**
	 * Contains the view that enables users to browser up, down and around the
	 * server.
	 */
	protected ServerFileSelectionView serverFileSelectionView = null;
	/**
	 * Result of the modal dialog, read by openSelectionDialog after setVisible returns. It is null
	 * after Cancel, Escape or closing the window. OK and double-click set it to the selected table
	 * value.
	 */
	protected Object returnValue = null;
	protected ServerFolderView.ViewTypes viewType;
	protected FilterPanel filterPanel = new FilterPanel();

	/**
	 * Helper class that contains the OK and cancel buttons for the dialog.
	 * 
	 */
	protected ButtonPanel buttonPanel = null;

	private ServerFileSelectionDialog(
			ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder)
			throws HeadlessException
	{
		init(viewType, defaultFolder);
	}

	private ServerFileSelectionDialog(Dialog owner, boolean modal,
			ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder)
			throws HeadlessException
	{
		super(owner, modal);
		init(viewType, defaultFolder);
	}

	/**
	 * This constructor does not call init, so no view, filter hookup or buttons are built.
	 */
	private ServerFileSelectionDialog(Dialog owner, String title, boolean modal,
			GraphicsConfiguration gc) throws HeadlessException
	{
		super(owner, title, modal, gc);
	}

	private ServerFileSelectionDialog(Dialog owner, String title, boolean modal)
			throws HeadlessException
	{
		super(owner, title, modal);
	}

	private ServerFileSelectionDialog(Dialog owner, String title,
			ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder)
			throws HeadlessException
	{
		super(owner, title);
		init(viewType, defaultFolder);
	}

	private ServerFileSelectionDialog(Dialog owner,
			ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder)
			throws HeadlessException
	{
		super(owner);
		init(viewType, defaultFolder);
	}

	private ServerFileSelectionDialog(Frame owner, boolean modal,
			ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder)
			throws HeadlessException
	{
		super(owner, modal);
		init(viewType, defaultFolder);
	}

	private ServerFileSelectionDialog(Frame owner, String title, boolean modal,
			GraphicsConfiguration gc)
	{
		super(owner, title, modal, gc);
	}

	private ServerFileSelectionDialog(Frame owner, String title, boolean modal,
			ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder)
			throws HeadlessException
	{
		super(owner, title, modal);
		init(viewType, defaultFolder);
	}

	private ServerFileSelectionDialog(Frame owner, String title,
			ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder)
			throws HeadlessException
	{
		super(owner, title);
		init(viewType, defaultFolder);
	}

	protected ServerFileSelectionDialog(Frame owner,
			ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder)
			throws HeadlessException
	{
		// Always modal, so setVisible(true) in openSelectionDialog blocks until one of the
		// handlers hides the dialog.
		super(owner, TITLE, true);
		init(viewType, defaultFolder);
	}

	protected void init(ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder)
	{
		this.viewType = viewType;
		buildGUI(defaultFolder);
	}

	protected void buildGUI(ServerFolderView.ValidServerFolders defaultFolder)
	{
		JPanel contentPanel = null;
		GridBagConstraints gridBagConstraints = null;
		GridBagLayout gridBagLayout = null;

		setSize(500, 300);

		// Create the gui.
		// build the view.
		contentPanel = new JPanel();
		gridBagLayout = new GridBagLayout();
		contentPanel.setLayout(gridBagLayout);

		// GridBagLayout copies the constraints on each add. This lets the one object be changed
		// and reused for rows 1 and 2.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);

		// Create a file choosing view.
		serverFileSelectionView = new ServerFileSelectionView(viewType,
				defaultFolder);
		contentPanel.add(serverFileSelectionView, gridBagConstraints);
		serverFileSelectionView.addFileSelectionDoubleClickListner(this);

		// Must come before the add calls below. JDialog.add forwards to the content pane, so the
		// filter and buttons land in contentPanel's grid rather than the default pane.
		this.setContentPane(contentPanel);

		// Add the filter panel.
		gridBagConstraints.gridy = 1;
		// With fill NONE and weighty 0, the filter row keeps its preferred height and row 0 takes
		// all extra height.
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weighty = 0.0;
		add(filterPanel, gridBagConstraints);
		filterPanel.addItemListener(this);

		// Create the buttons.
		gridBagConstraints.gridy = 2;
		// Keeps the buttons in the bottom-right corner at their preferred size.
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weighty = 0.0;
		buttonPanel = new ButtonPanel();
		add(buttonPanel, gridBagConstraints);
	}

	/**
	 * JDialog's constructor calls this before init runs, so buttonPanel is still null here. The
	 * actions only read it when a key is pressed. WHEN_IN_FOCUSED_WINDOW makes Enter and Escape
	 * work whichever child has focus.
	 */
	@Override
	protected JRootPane createRootPane()
	{
		JRootPane theRootPane = super.createRootPane();
		EscapeKeyAction escapeAction = new EscapeKeyAction();
		EnterKeyAction returnAction = new EnterKeyAction();
		KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
		InputMap inputMap = theRootPane
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(stroke, "ESCAPE");
		theRootPane.getActionMap().put("ESCAPE", escapeAction);

		stroke = KeyStroke.getKeyStroke("ENTER");
		inputMap = theRootPane
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(stroke, "ENTER");
		theRootPane.getActionMap().put("ENTER", returnAction);

		return theRootPane;
	}

	protected class EnterKeyAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			// doClick fires the button's ActionEvent, so Enter takes the same path through
			// actionPerformed as a mouse click on OK.
			buttonPanel.clickOk();
		}
	}

	protected class EscapeKeyAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			buttonPanel.clickCancel();
		}
	}
	/**
	 * Displays a dialog that allows the user to browse server
	 * folders. This allows selection of an IceFile.
	 * 
	 * @param owner
	 * @param viewType
	 * @return
	 */
	public static Object openSelectionDialog(Frame owner,
			ServerFolderView.ViewTypes viewType)
	{
		// A null folder and filter are passed, so the filter panel keeps its initial selection.
		return openSelectionDialog(owner, viewType, null, null);
	}

	/**
	 * Displays a dialog that allows the user to browse server
	 * folders. This allows selection of an IceFile.
	 * 
	 * Restrict the view both by ignoring folders that aren't contained
	 * in the default folder and by restricting the files viewable to those
	 * of the filter type.
	 * 
	 * @param owner
	 * @param viewType
	 * @param defaultFolder
	 * @param filterType
	 * @return
	 */
	public static Object openSelectionDialog(Frame owner,
			ServerFolderView.ViewTypes viewType,
			ServerFolderView.ValidServerFolders defaultFolder,
			IceFileType filterType)
	{
		IceFile returnValue = null;
		ServerFileSelectionDialog serverFileSelectionDialog = null;

		serverFileSelectionDialog = new ServerFileSelectionDialog(owner,
				viewType, defaultFolder);
		// Closing through the window frame skips every handler, so this null is what the caller
		// receives.
		serverFileSelectionDialog.returnValue = null;
		serverFileSelectionDialog.setLocationRelativeTo(owner);

		// A null filterType leaves the filter panel as built.
		if (filterType != null)
		{
			// Must happen before setVisible, because that call blocks until the dialog is hidden.
			serverFileSelectionDialog.filterPanel.setSelectedItem(filterType);
		}

		// Blocks until the dialog is hidden by OK, Cancel, Enter, Escape, a double-click or
		// closing the window.
		serverFileSelectionDialog.setVisible(true);
		serverFileSelectionDialog.dispose();
		return serverFileSelectionDialog.returnValue;
	}

	/**
	 * Provides a server file selection dialog using the defaultFolder as the
	 * root for all packet and path searches.
	 */
	public static Object selectIceFileFromServer(Frame owner,
			IceFileType filterType,
			ServerFolderView.ValidServerFolders defaultFolder)
	{
		IceFile returnValue = null;
		returnValue = (IceFile) openSelectionDialog(owner,
				ServerFolderView.ViewTypes.NO_SCAN, defaultFolder, filterType);

		return returnValue;
	}

	/**
	 * This only provides a server file selection list
	 * 
	 * @param owner
	 * @return
	 */
	public static Object selectScanFromServer(Frame owner)
	{
		IceFile returnValue = null;
		returnValue = (IceFile) openSelectionDialog(owner,
				ServerFolderView.ViewTypes.SCAN_ONLY);

		return returnValue;
	}

	/**
	 * This selects both scans and non-scans using the defaultFolder as the root
	 * for all packet and path searches.
	 */
	public static Object selectScanOrFileFromServer(Frame owner,
			IceFileType filterType,
			ServerFolderView.ValidServerFolders defaultFolder)
	{
		IceFile returnValue = null;
		returnValue = (IceFile) openSelectionDialog(owner,
				ServerFolderView.ViewTypes.BOTH, defaultFolder, filterType);

		return returnValue;
	}

	/**
	 * If a file from the file table is double clicked on then the dialog will
	 * be set to close and return the selected file. Otherwise, it will just set
	 * the selected file and the way this works as inherited from the parent is
	 * such that the dialog will close as normal on OK or cancel.
	 * 
	 * @param theFileClickedOn
	 */
	@Override
	public void fileSelectionDoubleClick(Object theFileClickedOn)
	{
		// A double-click acts like OK but returns the clicked value rather than re-reading the
		// table selection.
		returnValue = theFileClickedOn;
		setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = null;
		Object actionSource = null;

		actionSource = e.getSource();

		// Only button events are handled. Both buttons in ButtonPanel register this dialog as
		// their listener.
		if (actionSource instanceof JButton)
		{
			actionCommand = e.getActionCommand();
			// "OK" is matched ignoring case but "Cancel" exactly. Any other button command hides
			// the dialog and keeps the current returnValue.
			if (actionCommand.compareToIgnoreCase("OK") == 0)
			{
				// Null when no row is selected, so OK with nothing selected returns the same as
				// Cancel.
				returnValue = serverFileSelectionView.getCurrentSelectedItem();
			}
			else if (actionCommand.compareTo("Cancel") == 0)
			{
				returnValue = null;
			}

			setVisible(false);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		Object item = null;
		int itemStateChange = ItemEvent.SELECTED;

		item = e.getItem();
		itemStateChange = e.getStateChange();

		// If a file type was selected, filter the view by its pattern.
		if (item instanceof IceFileType
				&& itemStateChange == ItemEvent.SELECTED)
		{
			String regex = ((IceFileType) item).getRegex();
			serverFileSelectionView.setFilter(regex);
		}
		// If the view is set to the message item then clear the set filter.
		else if (item instanceof String)
		{
			// A String item clears the table filter on both SELECTED and DESELECTED. The view
			// keeps its last pattern and reapplies it when another folder is opened.
			serverFileSelectionView.setFilter(null);
		}
	}

	/**
	 * Cancel sits in grid column 0 and OK in column 1.
	 */
	protected class ButtonPanel extends JPanel
	{
		protected JButton cancelButton;
		protected JButton okButton;

		public ButtonPanel()
		{
			init();
		}

		protected void init()
		{
			buildGUI();
		}

		protected void buildGUI()
		{
			GridBagConstraints buttonPaneConstraints = null;
			GridBagLayout gridBagLayout = null;

			gridBagLayout = new GridBagLayout();
			setLayout(gridBagLayout);
			buttonPaneConstraints = new GridBagConstraints();
			buttonPaneConstraints.gridx = 0;
			buttonPaneConstraints.gridy = 0;
			buttonPaneConstraints.fill = GridBagConstraints.NONE;
			buttonPaneConstraints.weightx = 0.0;
			buttonPaneConstraints.weighty = 0.0;
			buttonPaneConstraints.anchor = GridBagConstraints.SOUTHEAST;
			buttonPaneConstraints.insets = new Insets(10, 5, 10, 5);

			cancelButton = new JButton("Cancel");
			add(cancelButton, buttonPaneConstraints);
			cancelButton.addActionListener(ServerFileSelectionDialog.this);

			buttonPaneConstraints.gridx = 1;
			okButton = new JButton("OK");
			add(okButton, buttonPaneConstraints);
			okButton.addActionListener(ServerFileSelectionDialog.this);
		}

		protected void clickOk()
		{
			okButton.doClick();
		}

		protected void clickCancel()
		{
			cancelButton.doClick();
		}
	}
}
