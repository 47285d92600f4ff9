/*
 * Runs a dialog where the user picks a server folder, can narrow the listing by file type and
 * types a file name, and hands back the folder and name as a FileNameAndParent. The static save
 * helpers create it through the protected Frame constructor, which passes true to the superclass.
 * They call setVisible(true), dispose it and return returnValue, so they rely on the dialog being
 * modal. While it is open, the dialog itself receives the events from the file view, the filter
 * combo, the name field and both buttons. Folder and name events set two flags that decide whether
 * OK is enabled. OK, Enter and double-click build the result through getCurrentFileNameAndParent,
 * while Cancel and Escape set it to null.
 */
package ice.gui.core.controls.serverFileView;

import ice.data.BaseScan;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.gui.core.IceDialog;
import ice.gui.core.controls.serverFileView.communication.FileSelectionChangedListener;
import ice.gui.core.controls.serverFileView.communication.FileSelectionDoubleClickListener;
import ice.gui.core.controls.serverFileView.data.ScanFolder;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ServerFileSaveDialog
extends IceDialog
implements ActionListener, FileSelectionDoubleClickListener,
        FileSelectionChangedListener, ItemListener, TreeSelectionListener,
        DocumentListener
{
    protected static final String ERROR_TITLE = "Error";
    /**
     * Shown by getCurrentFileNameAndParent when the folder, the name, or both are missing.
     */
    protected static final String ERROR_MESSAGE = "You must select and folder and provide a file name!";
    private static final String TITLE = "Save File To Server";

    protected ServerFileSelectionView serverFileSelectionView = null;
    protected TextEntryPanel textEntryPanel = null;
    /**
     * Read by saveIceResourceToServer after the dialog closes; null means Cancel, Escape, or no
     * accepted input.
     */
    protected FileNameAndParent returnValue = null;
    protected ServerFolderView.ViewTypes viewType;
    /**
     * Extension of the file type currently selected in the filter, appended to the name on OK; it
     * is empty while "All" is chosen.
     */
    protected String currentExtension;
    protected FilterPanel filterPanel;
    protected ButtonPanel buttonPanel;

    /**
     * OK can be enabled only while this is true; it is set from the folder-name checks in
     * valueChanged and determinInitialOKState.
     */
    protected boolean noValidFolderSelection;
    /**
     * Starts true because the name field starts empty; every document event recomputes it from the
     * field length.
     */
    protected boolean fileNameIsEmpty;

    /**
     * 
     * @throws HeadlessException
     */
    private ServerFileSaveDialog(ServerFolderView.ViewTypes viewType, ServerFolderView.ValidServerFolders defaultFolder)
    throws HeadlessException
    {
        super();
        init(viewType, defaultFolder, false);
    }


    /**
     * 
     * @param owner
     * @param modal
     * @throws HeadlessException
     */
    private ServerFileSaveDialog(Dialog owner,  boolean modal,
            ServerFolderView.ViewTypes    viewType,
            ServerFolderView.ValidServerFolders defaultFolder)
    throws HeadlessException
    {
        super(owner, modal);
        init(viewType, defaultFolder, false);
    }

    /**
     * 
     * @param owner
     * @param title
     * @param modal
     * @param gc
     * @throws HeadlessException
     */
    private ServerFileSaveDialog(Dialog owner, String title, boolean modal,
            GraphicsConfiguration gc)
    throws HeadlessException
    {
        // This constructor and its Frame counterpart skip init, so serverFileSelectionView,
        // textEntryPanel and buttonPanel remain null.
        super(owner, title, modal, gc);
    }
    

    /**
     * 
     * @param owner
     * @param title
     * @param modal
     * @throws HeadlessException
     */
    private ServerFileSaveDialog(Dialog owner, String title, boolean modal,
            ServerFolderView.ViewTypes   viewType,
            ServerFolderView.ValidServerFolders defaultFolder)
    throws HeadlessException
    {
        super(owner, title, modal);
        init(viewType, defaultFolder, false);
    }


    /**
     * 
     * @param owner
     * @param title
     * @throws HeadlessException
     */
    private ServerFileSaveDialog(Dialog owner, String title,
            ServerFolderView.ViewTypes    viewType,
            ServerFolderView.ValidServerFolders defaultFolder)
    throws HeadlessException
    {
        super(owner, title);
        init(viewType, defaultFolder, false);
    }


    /**
     * 
     * @param owner
     * @throws HeadlessException
     */
    private ServerFileSaveDialog(Dialog owner,
            ServerFolderView.ViewTypes    viewType, 
            ServerFolderView.ValidServerFolders defaultFolder)
    throws HeadlessException
    {
        super(owner);
        init(viewType, defaultFolder, false);
    }

    /**
     * 
     * @param owner
     * @param modal
     * @throws HeadlessException
     */
    private ServerFileSaveDialog(Frame owner, boolean modal,
            ServerFolderView.ViewTypes   viewType,
            ServerFolderView.ValidServerFolders defaultFolder)
    throws HeadlessException
    {
        super(owner, modal);
        init(viewType, defaultFolder, false);
    }


    /**
     * 
     * @param owner
     * @param title
     * @param modal
     * @param gc
     */
    private ServerFileSaveDialog(Frame owner, String title, boolean modal,
            GraphicsConfiguration gc)
    {
        super(owner, title, modal, gc);
    }

    /**
     * 
     * @param owner
     * @param title
     * @param modal
     * @throws HeadlessException
     */
    private ServerFileSaveDialog(Frame owner, String title, boolean modal,
            ServerFolderView.ViewTypes    viewType,
            ServerFolderView.ValidServerFolders defaultFolder)
    throws HeadlessException
    {
        super(owner, title, modal);
        init(viewType, defaultFolder, false);
    }

    /**
     * 
     * @param owner
     * @param title
     * @throws HeadlessException
     */
    private ServerFileSaveDialog(Frame owner, String title,
            ServerFolderView.ViewTypes    viewType,
            ServerFolderView.ValidServerFolders defaultFolder)
    throws HeadlessException
    {
        super(owner, title);
        init(viewType, defaultFolder, false);
    }


    /**
     * 
     * @param owner
     * @throws HeadlessException
     */
    protected ServerFileSaveDialog(Frame owner, 
            ServerFolderView.ViewTypes      viewType,
            ServerFolderView.ValidServerFolders defaultFolder,
            boolean disableFilterCombo
    )
    throws HeadlessException
    {
        // The only non-private constructor, and the one every static helper reaches; TITLE and
        // true go to the superclass.
        super(owner, TITLE, true);
        init(viewType, defaultFolder, disableFilterCombo);
    }


    /**
     * The state fields are set before buildGUI, because buildGUI ends in determinInitialOKState,
     * which reads fileNameIsEmpty and noValidFolderSelection.
     */
    protected void init(ServerFolderView.ViewTypes viewType, ServerFolderView.ValidServerFolders defaultFolder,
        boolean      disableFilterCombo)
    {
        this.viewType = viewType;
        currentExtension = "";
        buttonPanel = null;
        noValidFolderSelection = false;
        fileNameIsEmpty = true;
        buildGUI(disableFilterCombo, defaultFolder);
    }


    protected void buildGUI(boolean disableFilterCombo, ServerFolderView.ValidServerFolders defaultFolder)
    {
        JPanel contentPanel = null;
        GridBagConstraints gridBagConstraints = null;
        GridBagLayout      gridBagLayout = null;

        // Lays out four rows in a single GridBagLayout column: the file view, which takes all
        // spare space, then the filter row, the name field and the buttons.
        this.setSize(500, 400);
        // Create the ContentPanel.
        contentPanel = new JPanel();
        gridBagLayout = new GridBagLayout();
        contentPanel.setLayout(gridBagLayout);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        serverFileSelectionView = new ServerFileSelectionView(viewType, defaultFolder);
        contentPanel.add(serverFileSelectionView, gridBagConstraints);
        // The dialog registers as double-click and selection-change listener and also hands itself
        // to the folder view, so view events reach the handler methods below.
        serverFileSelectionView.addFileSelectionDoubleClickListner(this);
        serverFileSelectionView.addFileSelectionChangedListener(this);
        serverFileSelectionView.listenToFolderValueChange(this);
        // Installing the panel first means the later add calls, which a JDialog forwards to its
        // content pane, put the other rows into the same grid.
        setContentPane(contentPanel);

        // Create the Filter drop down panel
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weighty = 0;
        filterPanel = new FilterPanel();
        add(filterPanel, gridBagConstraints);
        filterPanel.addItemListener(this);
        // Scan-only dialogs and callers that ask for it get a greyed filter row, so the filter
        // stays at whatever saveIceResourceToServer preselects.
        if (viewType == ServerFolderView.ViewTypes.SCAN_ONLY || disableFilterCombo)
        {
            filterPanel.setEnable(false);
        }

        // Create the TextEntryPanel
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weighty = 0;
        textEntryPanel = new TextEntryPanel();
        add(textEntryPanel, gridBagConstraints);
        // From here on, every edit of the name field calls insertUpdate, removeUpdate or
        // changedUpdate.
        textEntryPanel.listenToDocument(this);

        // Create the ButtonPanel
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weighty = 0;
        // buttonPanel is assigned only after its constructor returns; the Escape and Enter actions
        // and determineOKState need it to be set.
        buttonPanel = new ButtonPanel();
        add(buttonPanel, gridBagConstraints);

        // Runs last because it reads both serverFileSelectionView and buttonPanel; with the name
        // field still empty, OK starts disabled.
        determinInitialOKState();
    }

    /**
     * createRootPane
     *
     * By overriding this method, we can add our own actions to the dialog box.
     *
     * Hitting the Escape key is handled as clicking Cancel, and hitting the
     * Enter key is handled as clicking OK. Both are bound through the root
     * pane's input map and action map.
     */
    @Override
    protected JRootPane createRootPane()
    {
        JRootPane theRootPane;
        EscapeKeyAction escapeAction;
        EnterKeyAction returnAction;
        KeyStroke stroke;
        InputMap inputMap;

        // JDialog creates its root pane inside the superclass constructor, before init runs. The
        // key actions therefore look up buttonPanel only when a key is pressed, not while being
        // built here.
        theRootPane = super.createRootPane();
        escapeAction = new EscapeKeyAction();
        returnAction = new EnterKeyAction();

        // ****************************************
        //  Setup the handling of escape as cancel
        // ****************************************
        stroke = KeyStroke.getKeyStroke("ESCAPE");
        // WHEN_IN_FOCUSED_WINDOW bindings apply while any component inside the dialog has focus,
        // not just the root pane.
        inputMap = theRootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(stroke, "ESCAPE");
        theRootPane.getActionMap().put("ESCAPE", escapeAction);

        // ****************************************
        //  Setup the handling of Enter as OK
        // ****************************************
        stroke = KeyStroke.getKeyStroke("ENTER");
        inputMap = theRootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(stroke, "ENTER");
        theRootPane.getActionMap().put("ENTER", returnAction);

        return theRootPane;
    }


    /**
     * EscapeKeyAction
     *
     * Clicking the Cancel button when the Escape key is hit.
     */
    protected class EscapeKeyAction
    extends AbstractAction
    {
        public void actionPerformed(ActionEvent actionEvent)
        {
            // Going through doClick reuses actionPerformed, so Escape has exactly the effect of
            // pressing Cancel.
            buttonPanel.clickCancel();
        }
    }


    /**
     * EnterKeyAction
     *
     * Clicking the OK button when the Enter key is hit.
     */
    protected class EnterKeyAction
    extends AbstractAction
    {
        public void actionPerformed(ActionEvent actionEvent)
        {
            // doClick on a disabled button fires no action, so Enter cannot submit while OK is
            // disabled.
            buttonPanel.clickOk();
        }
    }


    /**
     * 
     * @param e
     */
    public void itemStateChanged(ItemEvent e)
    {
        Object item = null;
        int itemStateChange = ItemEvent.SELECTED;

        // A combo change fires DESELECTED for the old item, then SELECTED for the new one. Each
        // event first clears currentExtension.
        item = e.getItem();
        itemStateChange = e.getStateChange();
        currentExtension = "";
        // Example: switching from "All" to a type first clears the view filter (DESELECTED "All"),
        // then sets the type's regex and extension. Switching back ends with a null filter and an
        // empty extension.
        if (item instanceof IceFileType && itemStateChange == ItemEvent.SELECTED)
        {
            String regex = ((IceFileType)item).getRegex();
            serverFileSelectionView.setFilter(regex);
            currentExtension = ((IceFileType)item).getExtension();
        }
        else if (item instanceof String)
        {
            serverFileSelectionView.setFilter(null);
        }
    }


    /**
     * 
     * @param owner
     * @param viewType
     * @param defaultFolder
     * @return
     */
    protected static FileNameAndParent saveIceResourceToServer(Frame owner,
            ServerFolderView.ViewTypes viewType,
            ServerFolderView.ValidServerFolders defaultFolder)
    {
        // Preselects no filter type and leaves the combo enabled unless viewType disables it.
        return saveIceResourceToServer(owner, viewType, defaultFolder, null, false);
    }


    /**
     * 
     * @param owner
     * @param viewType
     * @param defaultFolder
     * @param filterType
     * @param disableFilterCombo
     * @return
     */
    protected static FileNameAndParent saveIceResourceToServer(Frame owner,
            ServerFolderView.ViewTypes viewType,
            ServerFolderView.ValidServerFolders defaultFolder,
            IceFileType   filterType,
            boolean       disableFilterCombo
    )
    {
        // If there is no owner, then return nothing.
        ServerFileSaveDialog serverFileSaveDialog;

        serverFileSaveDialog = null;
        // A null owner skips the dialog and returns null, the same result as Cancel.
        if (owner != null)
        {
            // Create the ServerFileSaveDialog
            serverFileSaveDialog = new ServerFileSaveDialog(owner, viewType, defaultFolder, disableFilterCombo);

            // Clear the return value.
            serverFileSaveDialog.returnValue = null;

            // Set the location
            serverFileSaveDialog.setLocationRelativeTo(owner);

            if (filterType != null)
            {
                // Preselecting fires itemStateChanged, so the listing filter and currentExtension
                // match the type before the dialog is shown.
                serverFileSaveDialog.filterPanel.setSelectedItem(filterType);
            }

            // Make the dialog visible
            serverFileSaveDialog.setVisible(true);
            // Reached once setVisible returns; dispose releases the window resources, while
            // returnValue stays readable on the object.
            serverFileSaveDialog.dispose();

            return serverFileSaveDialog.returnValue;
        }
        else
        {
            return null;
        }
    }


    /**
     * 
     * @param owner
     * @return
     */
    public static FileNameAndParent saveIceScanToServer(Frame owner)
    {
        FileNameAndParent fileNameAndParent = null;
        // Scan-only view opened on the SCAN folder; buildGUI disables the filter row for this view
        // type.
        fileNameAndParent = saveIceResourceToServer(owner, ServerFolderView.ViewTypes.SCAN_ONLY,
                ServerFolderView.ValidServerFolders.SCAN);
        return fileNameAndParent;
    }


    /**
     * 
     * @param owner
     * @param defaultFolder
     * @return
     */
    public static FileNameAndParent saveIceFileOrScanToServer (
            Frame owner, 
            ServerFolderView.ValidServerFolders defaultFolder)
    {
        // No file type is preselected in the filter.
        return saveIceFileOrScanToServer(owner, null, defaultFolder);
    }


    /**
     * 
     * @param owner
     * @param filterType
     * @param defaultFolder
     * @return
     */
    public static FileNameAndParent saveIceFileOrScanToServer(
        Frame owner,
        IceFileType filterType,
        ServerFolderView.ValidServerFolders defaultFolder)
    {
        FileNameAndParent fileNameAndParent = null;
        // Shows both scans and files, with the filter combo left enabled.
        fileNameAndParent = saveIceResourceToServer(owner, ServerFolderView.ViewTypes.BOTH, defaultFolder, filterType, false);
        return fileNameAndParent;
    }


    /**
     * 
     * @param owner
     * @param filterType
     * @param defaultFolder
     * @param disableFilterCombo
     * @return
     */
    public static FileNameAndParent saveIceFileToServer(
            Frame owner,
            IceFileType filterType,
            ServerFolderView.ValidServerFolders defaultFolder,
            boolean     disableFilterCombo)
    {
        FileNameAndParent fileNameAndParent = null;
        // NO_SCAN view; the caller decides on the preselected type and whether the combo is
        // locked.
        fileNameAndParent = saveIceResourceToServer(owner, ServerFolderView.ViewTypes.NO_SCAN, defaultFolder, filterType, disableFilterCombo);
        return fileNameAndParent;
    }

    /**
     * 
     * @param owner
     * @return
     */
    public static FileNameAndParent saveIceFileToServer(
            Frame owner )
    {
        // Defaults to the EXPT folder, no preselected type and an enabled combo.
        return saveIceFileToServer(owner, null, ServerFolderView.ValidServerFolders.EXPT, false);
    }



    /**
     * 
     * @return
     */
    private FileNameAndParent getCurrentFileNameAndParent()
    {
        // Reads the selected folder and the typed name. If either is missing or the name is blank,
        // it shows an error and returns null, and callers then keep the dialog open.
        FileNameAndParent fileNameAndParent = null;
        IceFile parent = null;
        String fileName = null;

        parent = serverFileSelectionView.getCurrentSelectedFolder();
        fileName = textEntryPanel.getFileName();

        if ((parent != null)&&(fileName != null)&&(!fileName.trim().equals("")))
        {
            boolean endsWith = false;
            String  parentName = null;

            // Example: with currentExtension ".ext", "run1" becomes "run1.ext" and "run1.ext"
            // stays as it is. With an empty extension endsWith is always true, so nothing is
            // added.
            endsWith = fileName.endsWith(currentExtension);
            // Names saved into a ScanFolder are never given the extension.
            if (!endsWith && !(parent instanceof ScanFolder))
            {
                fileName += currentExtension;
            }
            fileNameAndParent = new FileNameAndParent(parent, fileName);
        }
        else
        {
            throwErrorDialog(ERROR_TITLE, ERROR_MESSAGE);
        }
        
        return fileNameAndParent;
    }


    /**
     * 
     * @param theFileClickedOn
     */
    public void fileSelectionDoubleClick(Object theFileClickedOn)
    {
        // The clicked object is not used; the result comes from the selected folder and the name
        // field, which fileSelectionChanged has already filled.
        returnValue = getCurrentFileNameAndParent();
        if (returnValue != null)
        {
            this.setVisible(false);
        }
    }


    /**
     * 
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        String actionCommand = null;
        Object actionSource = null;

        actionSource = e.getSource();
        // Only button events are handled; the OK label is matched ignoring case, the Cancel label
        // exactly.
        if (actionSource instanceof JButton)
        {
            actionCommand = e.getActionCommand();
            if (actionCommand.compareToIgnoreCase(ButtonPanel.OK_LABEL) == 0)
            {
                // On missing input an error has already been shown and null returned, so the
                // dialog stays open for correction.
                returnValue = getCurrentFileNameAndParent();
                if (returnValue != null)
                {
                    this.setVisible(false);
                }
            }
            else if (actionCommand.compareTo(ButtonPanel.CANCEL_LABEL) == 0)
            {
                // Cancel always closes the dialog, with null as the result.
                returnValue = null;
                this.setVisible(false);
            }
        }
    }


    public void fileSelectionChanged(Object selection)
    {
        String fileName = "";

        // Null, or a selection that is neither IceFile nor BaseScan, empties the name field; the
        // document events that follow can then disable OK.
        if (selection != null)
        {
            if (selection instanceof IceFile)
            {
                fileName = ((IceFile)selection).getName();
            }
            else if (selection instanceof BaseScan)
            {
                fileName = ((BaseScan)selection).getName();
            }
        }

        textEntryPanel.setFileName(fileName);
    }


    /**
     * valueChanged
     * 
     * invoked when the value changes on the directory view 
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        // The last node of the new lead path holds the folder's IceFile as its user object.
        TreePath treePath = e.getNewLeadSelectionPath();
        DefaultMutableTreeNode node;

        node = (DefaultMutableTreeNode) treePath.getLastPathComponent();

        IceFile theDirectory = (IceFile) node.getUserObject();

        String directoryName = theDirectory.getName();

        // The outcome of comparing the name with "/" is stored in noValidFolderSelection, and the
        // OK state is recomputed at once.
        if (directoryName != "/")
        {
            noValidFolderSelection = true;
        }
        else
        {
            noValidFolderSelection = false;
        }

        determineOKState();
    }


    protected void determinInitialOKState()
    {
        // Runs the same folder-name check as valueChanged on the folder selected at construction.
        // With no folder selected, the flag keeps the false set by init and OK stays disabled.
        IceFile dir = serverFileSelectionView.getCurrentSelectedFolder();
        if (dir != null)
        {
            String directoryName = dir.getName();

            if (directoryName == "/")
            {
                noValidFolderSelection = false;
            }
            else
            {
                noValidFolderSelection = true;
            }
        }
        determineOKState();
    }

    /**
     * Set Ok button enable off only if there is no valid directory selection
     * or if the file name is empty.
     */
    protected void determineOKState()
    {
        boolean turnOkButtonOn;

        // Example: once the folder check has set the flag true, typing "a" enables OK; deleting it
        // disables OK again.
        turnOkButtonOn = noValidFolderSelection && !fileNameIsEmpty;

        buttonPanel.setEnableOk(turnOkButtonOn);
    }


    /**
     * All three document callbacks recompute from the total length rather than from the edit, so
     * the flag is right whichever event arrives.
     */
    public void changedUpdate(DocumentEvent e)
    {
        Document document;

        document = e.getDocument();
        fileNameIsEmpty = document.getLength() > 0 ? false : true;
        determineOKState();
    }

    public void insertUpdate(DocumentEvent e)
    {
        Document document;

        document = e.getDocument();
        fileNameIsEmpty = document.getLength() > 0 ? false : true;
        determineOKState();
    }

    public void removeUpdate(DocumentEvent e)
    {
        Document document;

        document = e.getDocument();
        fileNameIsEmpty = document.getLength() > 0 ? false : true;
        determineOKState();
    }

    /**
     * Result pair handed to callers: the target folder, and the name with the filter extension
     * already added where getCurrentFileNameAndParent adds it.
     */
    public class FileNameAndParent
    {
        private IceFile parent = null;
        private String fileName = null;

        public FileNameAndParent(IceFile parent, String fileName)
        {
            this.parent = parent;
            this.fileName = fileName;
        }


        public IceFile getParent()
        {
            return parent;
        }

        public String getFileName()
        {
            return fileName;
        }
    }


    /**
     * A label and a stretching text field; the field is the only source of the name that
     * getCurrentFileNameAndParent reads.
     */
    protected class TextEntryPanel
    extends JPanel
    {
        JLabel fileNameLabel = null;
        JTextField fileNameTextBox = null;

        public TextEntryPanel()
        {
            init();
        }

        protected void init()
        {
            buildGUI();
        }


        protected void buildGUI()
        {
            GridBagConstraints textPaneConstraints = null;
            GridBagLayout      gridBagLayout = null;

            gridBagLayout = new GridBagLayout();
            this.setLayout(gridBagLayout);

            textPaneConstraints = new GridBagConstraints();
            textPaneConstraints.gridx = 0;
            textPaneConstraints.gridy = 0;
            textPaneConstraints.fill = GridBagConstraints.NONE;
            textPaneConstraints.weightx = 0;
            textPaneConstraints.weighty = 0;
            textPaneConstraints.anchor = GridBagConstraints.WEST;
            textPaneConstraints.insets = new Insets(10, 5, 10, 5);
            fileNameLabel = new JLabel("File name:");
            this.add(fileNameLabel, textPaneConstraints);

            textPaneConstraints.gridx = 1;
            // A weightx of 1 lets the field take the row's spare width while the label keeps its
            // natural size.
            textPaneConstraints.weightx = 1;
            textPaneConstraints.fill = GridBagConstraints.HORIZONTAL;
            fileNameTextBox = new JTextField();
            this.add(fileNameTextBox, textPaneConstraints);
        }


        /**
         * 
         * @param listener
         */
        public void listenToDocument(DocumentListener listener)
        {
            fileNameTextBox.getDocument().addDocumentListener(listener);
        }


        /**
         * 
         * @param listener
         */
        public void stopListeningToDocument(DocumentListener listener)
        {
            fileNameTextBox.getDocument().removeDocumentListener(listener);
        }


        /**
         * 
         * @param fileName
         */
        public void setFileName(String fileName)
        {
            if (fileNameTextBox != null)
            {
                // A null name is turned into empty text, so passing null clears the field.
                if (fileName == null)
                {
                    fileName = "";
                }
                fileNameTextBox.setText(fileName);
            }
        }


        /**
         * 
         * @return
         */
        public String getFileName()
        {
            String fileName = null;

            // Returns null only if called before buildGUI has created the field.
            if (fileNameTextBox != null)
            {
                fileName = fileNameTextBox.getText();
            }

            return fileName;
        }
    }


    /**
     * Cancel and OK buttons whose action events go to the enclosing dialog's actionPerformed,
     * which tells them apart by label.
     */
    public class ButtonPanel
    extends JPanel
    {
        /**
         * actionPerformed matches on these strings, since a JButton's action command defaults to
         * its label text.
         */
        public static final String OK_LABEL = "OK";
        public static final String CANCEL_LABEL = "Cancel";

        protected JButton okButton = null;
        protected JButton cancelButton = null;

        public ButtonPanel()
        {
            init();
        }

        protected void init()
        {
            buildGUI();
        }


        /**
         * 
         * @param enable
         */
        public void setEnableOk(boolean enable)
        {
            okButton.setEnabled(enable);
        }


        protected void buildGUI()
        {
            GridBagConstraints buttonPaneConstraints = null;
            GridBagLayout      gridBagLayout = null;

            gridBagLayout = new GridBagLayout();
            this.setLayout(gridBagLayout);

            buttonPaneConstraints = new GridBagConstraints();
            buttonPaneConstraints.gridx = 0;
            buttonPaneConstraints.gridy = 0;
            buttonPaneConstraints.fill = GridBagConstraints.NONE;
            buttonPaneConstraints.weightx = 0;
            buttonPaneConstraints.weighty = 0;
            buttonPaneConstraints.anchor = GridBagConstraints.SOUTHEAST;
            buttonPaneConstraints.insets = new Insets(10, 5, 10, 5);
            cancelButton = new JButton(CANCEL_LABEL);
            this.add(cancelButton, buttonPaneConstraints);
            // ServerFileSaveDialog.this is the enclosing dialog, not this panel, so both buttons
            // report to the dialog.
            cancelButton.addActionListener(ServerFileSaveDialog.this);

            buttonPaneConstraints.gridx = 1;
            okButton = new JButton(OK_LABEL);
            this.add(okButton, buttonPaneConstraints);
            okButton.addActionListener(ServerFileSaveDialog.this);
            // OK starts disabled; only determineOKState turns it on.
            setEnableOk(false);

            // Click Cancel once while building; this clears returnValue
            // and hides the dialog.
            cancelButton.doClick();
        }

        protected void clickOk()
        {
            // Called by EnterKeyAction; like a mouse click, it does nothing while OK is disabled.
            okButton.doClick();
        }
        
        protected void clickCancel()
        {
            // Called by EscapeKeyAction; the Cancel button is never disabled, so this always
            // closes the dialog with a null result.
            cancelButton.doClick();
        }
    }
}
