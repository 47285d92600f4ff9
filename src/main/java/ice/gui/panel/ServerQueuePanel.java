/*
 * Builds a Swing panel that shows the server's command queue next to a tree of server files, and
 * turns user gestures into text commands for the server. Queue changes arrive through
 * actionPerformed(QueueChangedEvent), which posts ModifyQueue and UpdateStatusBar to the event
 * dispatch thread. ModifyQueue rebuilds the list model from the shared Queue as past, current,
 * then future commands, and no other code writes to that model. Instrument point updates flow to
 * updateProgressPanel. Buttons, menus, the clipboard and drag-and-drop in QueueList and
 * ICEFileTree build strings such as Stack Move or scan runscan and hand them to the
 * SendQueueManager. init must run before buildGUI, because buildGUI uses the tree and actions that
 * init creates.
 */
package ice.gui.panel;

import ice.Controller;
import ice.IcePanelManager;
import ice.communication.SendQueueManager;
import ice.data.BaseScan;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.data.Queue;
import ice.data.QueueCommand;
import ice.data.Resource;
import ice.data.ScanList;
import ice.data.tas.bt7.Instrument;
import ice.event.LoadSaveableIcePanelEvent;
import ice.event.LoadSaveableIcePanelListener;
import ice.event.QueueChangedEvent;
import ice.event.QueueChangedListener;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.exceptions.IcePanelException;
import ice.gui.core.IceViewPanel;
import ice.gui.core.IceWindow;
import ice.jython.management.PythonContainer;
import ice.swing.CursorInsertJList;
import ice.swing.QueueListCellRenderer;
import ice.swing.ServerQueueTreeCellRenderer;
import ice.swing.ServerQueueTreeModel;
import ice.util.ConversionUtilities;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Listens to instrument property changes, queue change events and the selection of its own queue
 * list. Selection changes set the enabled state of the cut, copy and paste actions. The
 * TreeModelListener callbacks below only log.
 */
public class ServerQueuePanel extends IceViewPanel implements
        InstrumentValueChangedListener, TreeModelListener,
        ListSelectionListener, QueueChangedListener {

    private static Logger logger = Logger.getLogger("WidgetLogger.QueueLogger");

    /* Main parts of the queue panel */
    private Instrument instrument;
    /**
     * Shared queue taken from the Controller. Its past, current and future lists feed the list
     * model and also the enable checks of the up and down buttons.
     */
    private Queue serverQueue;
    /**
     * Every server command this panel issues goes through this manager as plain text.
     */
    private SendQueueManager sendManager;
    private JPanel mainPanel;
    private JPanel navigationPanel;
    private JPanel progressPanel;
    private JPanel queuePanel;
    private JPanel buttonPanel;
    
    /* Progress panel. */
    private JLabel currPointLabel;
    private JLabel currPointValue;
    private JLabel totalPointsLabel;
    private JLabel totalPointsValue;
    private JLabel monitorCountLabel;
    private JLabel monitorCountValue;
    private JLabel detectorCountLabel;
    private JLabel detectorCountValue;

    /* Queue panel. */
    private DefaultListModel queueModel;
    /**
     * Displays queueModel. Its nested class holds the clipboard and drag-and-drop logic that
     * builds Stack commands from selections.
     */
    private QueueList queueList;

    /* Control buttons for the queue list. */
    private TurnOnAndOffWithListSelectionButton upBtn;
    /**
     * Like upBtn and downBtn, this button registers itself as a selection listener on queueList.
     * Its enabled state therefore follows the selection on its own, apart from the cut, copy and
     * paste actions.
     */
    private TurnOnAndOffWithListSelectionButton removeBtn;
    private TurnOnAndOffWithListSelectionButton downBtn;
    
    /* Navigation panel - file tree. */
    private ICEFileTree fileTree;
    
    /* Status bar. */
    private JPanel statusBar;

    /* Estimated time. */
    private JLabel estimatedTimeLabel;

    /* File tree model. */
    private ServerQueueTreeModel model;

    /* Popup menus. */
    private JPopupMenu filePanelMenu;
    private JPopupMenu queuePanelMenu;

    /* Queue menu actions. */
    private RemoveAction removeAction;
    /**
     * Created in init before createFilePanelMenu, which wraps it in the Delete menu item.
     * removeAction likewise feeds the Remove item of the queue popup, and QueueListPopupListener
     * toggles it on each click.
     */
    private DeleteResourceAction deleteResourceAction;

    /* Queue menu items. */
    private JPopupMenu fileMenu;
    private JMenuItem editItem; // Calls EditScanAction
    JMenuItem editAsTextItem;
    JMenuItem loadPythonItem;
    JMenuItem addToQueueItem;
    JMenuItem dryRunItem;
    JMenuItem deleteItem;

    /**
     * Created lazily by their getters. valueChanged switches their enabled state to match the
     * selection and the clipboard.
     */
    private Action cutAction = null;
    private Action copyAction = null;
    private Action pasteAction = null;

    /** Controller instance. */
    private Controller controller;

    /**
     * Passes only the title. The queue, tree, actions and widgets stay null until init and
     * buildGUI run.
     */
    public ServerQueuePanel() throws IcePanelException {
        super("Server Queue");
    }

    /**
     * Leaves the enabled state that valueChanged set as it is. Remove is therefore on whenever at
     * least one row is selected, whatever the state of that row.
     */
    protected class RemoveButton extends TurnOnAndOffWithListSelectionButton {

        public RemoveButton(Action action) {
            super(action);
        }

        @Override
        protected void handleValueChanged(ListSelectionEvent e) {
        }
    }

    /**
     * Adds a bottom-row rule before the base check. Example: with rows 0 to 4 and row 4 selected,
     * the button turns off and the future-command check is skipped.
     */
    protected class MoveDownButton extends MoveUpOrDownButtonBase {

        public MoveDownButton(Action action) {
            super(action);
        }

        @Override
        protected void handleValueChanged(ListSelectionEvent e) {
            /**
             * Disable the MoveDownButton if the last item on the list is
             * selected.
             */
            JList theList = null;
            boolean isLastItemSelected = false;
            int lastIndex = -1;

            theList = (JList) e.getSource();
            lastIndex = theList.getModel().getSize() - 1;
            isLastItemSelected = theList.isSelectedIndex(lastIndex);

            if (isLastItemSelected) {
                setEnabled(false);
            } else {
                super.handleValueChanged(e);
            }

        }

    }

    /**
     * Turns off when row 0 is selected. Otherwise it also requires the row just above the
     * selection to be a future command, because MoveUpAction moves exactly that row below the
     * block.
     */
    protected class MoveUpButton extends MoveUpOrDownButtonBase {

        public MoveUpButton(Action action) {
            super(action);
        }

        @Override
        protected void handleValueChanged(ListSelectionEvent e) {
            /**
             * Disable the MoveUpButton if the first item on the list is
             * selected.
             */
            JList theList = null;
            boolean isFirstItemSelected = false;
            boolean turnOn = true;

            theList = (JList) e.getSource();
            isFirstItemSelected = theList.isSelectedIndex(0);

            if (isFirstItemSelected) {
                setEnabled(false);
            } else {
                /*
                 * We're trying to decide if we should turn on the MoveUpButton.
                 * We should have already handled the situation where the first
                 * item on the list is selected.
                 */

                /*
                 * Find out the item before the one that is selected. If the
                 * item before the selected one is in the future list, entable
                 * the button.
                 */
                int theIndex = theList.getMinSelectionIndex() - 1;

                // Reached only with a non-empty selection whose minimum is at least 1, since the
                // row-0 case was handled above, so theIndex is a valid row. Example: rows 3 to 5
                // selected while row 2 is the current command gives turnOn false, because row 2 is
                // not among the future commands.
                Object theElement = theList.getModel().getElementAt(theIndex);

                turnOn = serverQueue.getFutureCommands().contains(theElement);

                if (turnOn) {
                    super.handleValueChanged(e);
                } else {
                    setEnabled(false);
                }
            }

        }

    }

    /**
     * Enables moving for a single selected future command or for a run of selected rows with no
     * gaps. Example: indices 3, 4, 5 pass the adjacency test at each pair. Indices 3 and 5 fail at
     * once, because 3 + 1 is not 5.
     */
    protected class MoveUpOrDownButtonBase extends
            TurnOnAndOffWithListSelectionButton {

        public MoveUpOrDownButtonBase(Action action) {
            super(action);
        }

        /**
         * Handle a valueChanged event.
         */
        @Override
        protected void handleValueChanged(ListSelectionEvent e) {
            JList theList = null;
            int[] selectedIndexes = (int[]) null;
            int numberOfIndices = -1;
            boolean infutureCommands = true;
            boolean turnOn = true;

            theList = (JList) e.getSource();
            selectedIndexes = theList.getSelectedIndices();
            numberOfIndices = selectedIndexes.length;

            // The loop walks neighbouring pairs (i - 1, i) of the sorted selected indices. For
            // each pair it tests adjacency and checks the earlier row of the pair against the
            // future commands. It stops at the first gap or the first non-future row, leaving
            // turnOn false.
            if (numberOfIndices != 1) {
                int current = -1;
                int next = -1;
                int predictedNext = -1;
                int i = 1;
                Object elem = null;
                for (;;) {

                    current = selectedIndexes[i - 1];
                    predictedNext = current + 1;
                    next = selectedIndexes[i];
                    elem = theList.getModel().getElementAt(current);
                    infutureCommands = serverQueue.getFutureCommands().contains(
                            elem);

                    if (predictedNext != next) {
                        /*
                         * there's an gap between two selected elements turn off
                         * the button.
                         */
                        turnOn = false;
                        break;
                    } else {
                        /*
                         * there are no gaps between selected elements now make
                         * sure that the elements are in the futue commands
                         * queue. While the predictedNext value is correct, one
                         * of the intermediate values may not be.
                         */
                        if (!infutureCommands) {
                            turnOn = false;
                            break;
                        }
                    }

                    /*
                     * while we successfully found selected sequential items on
                     * the list keep working
                     */
                    i++;
                    if (i >= numberOfIndices) {
                        break;
                    }
                }
            } else {
                /*
                 * When a single item is selected, see if the item is in the
                 * future queue.
                 */
                Object theSelection = theList.getSelectedValue();
                turnOn = serverQueue.getFutureCommands()
                        .contains(theSelection);
            }

            setEnabled(turnOn);
        }
    }

    /**
     * Base class for the queue buttons. Each button starts disabled. On each selection change of
     * the list it listens to, it turns off for an empty selection, or switches on and lets the
     * subclass's handleValueChanged narrow that down.
     */
    protected abstract class TurnOnAndOffWithListSelectionButton extends
            JButton implements ListSelectionListener {
        private static final long serialVersionUID = 1L;

        public TurnOnAndOffWithListSelectionButton() {
            super();
            initButton();
        }

        public TurnOnAndOffWithListSelectionButton(Action action) {
            super(action);
            initButton();
        }

        public TurnOnAndOffWithListSelectionButton(Icon icon) {
            super(icon);
            initButton();
        }

        public TurnOnAndOffWithListSelectionButton(String text, Icon icon) {
            super(text, icon);
            initButton();
        }

        public TurnOnAndOffWithListSelectionButton(String text) {
            super(text);
            initButton();
        }

        private void initButton() {
            setEnabled(false);
        }

        protected abstract void handleValueChanged(ListSelectionEvent e);

        /**
         * Handle a listValueChanged event.
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {
            JList theList = null;
            boolean isSomethingSelected = false;

            theList = (JList) e.getSource();
            // The local holds true exactly when nothing is selected, so the first branch is the
            // empty-selection case.
            isSomethingSelected = theList.isSelectionEmpty();

            if (isSomethingSelected) {
                setEnabled(false);
            } else {
                setEnabled(true);
                // The button is enabled before the call. A subclass whose handler does nothing,
                // such as RemoveButton, therefore leaves it on.
                handleValueChanged(e);
            }

        }
    }

    /**
     * Recomputes the cut, copy and paste state on every repaint. This also picks up clipboard
     * changes made outside this list. valueChanged never reads its event argument, so passing null
     * is fine.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        valueChanged(null);
    }

    /**
     * Sets the three shared edit actions from the queue list's selection and the system clipboard.
     * All three start disabled. A multiple selection returns early. A single selection enables
     * copy, enables cut unless the row is the current command, and enables paste only when the
     * clipboard holds a queue-selection string and the row is a valid paste point.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        boolean selectionEmpty = false;
        QueueCommand queueCommand = null;
        boolean commandIsCurrent = false;

        // These locals come from the lazy getters and are the same objects as the fields, so the
        // first repaint is what creates the actions.
        Action cutAction = getCutAction();
        Action copyAction = getCopyAction();
        Action pasteAction = getPasteAction();

        // paint can call this before buildGUI has created the list.
        if (queueList == null) {
            return;
        }

        selectionEmpty = queueList.isSelectionEmpty();
        Object[] selectionList = queueList.getSelectedValues();

        commandIsCurrent = false;

        cutAction.setEnabled(false);
        copyAction.setEnabled(false);
        pasteAction.setEnabled(false);

        if (!selectionEmpty && selectionList.length > 1) {
            /*
             * If we select multiple items, we want to disallow cutting of the
             * current command while allowing cutting and copying of any past or
             * future commands. Pasting will remain disabled.
             */
            queueCommand = null;
            int i = 0;
            for (i = 0; i < selectionList.length; i++) {
                queueCommand = (QueueCommand) selectionList[i];
                // Once any selected row is current, commandIsCurrent stays true for the rest of
                // the loop, so cut stays off.
                commandIsCurrent = commandIsCurrent || queueCommand.isCurrent();
                cutAction.setEnabled(!commandIsCurrent);
            }
            // When several rows are selected, copy ends up enabled, cut only if none of them is
            // the current command, and paste disabled. The method returns before the clipboard is
            // read.
            cutAction.setEnabled(!commandIsCurrent);
            copyAction.setEnabled(true);
            pasteAction.setEnabled(false);
            return;
        }

        String clipBoardText = null;
        boolean isDataQueueListSelection = false;

        Clipboard system = null;
        Transferable transferable = null;

        system = Toolkit.getDefaultToolkit().getSystemClipboard();

        // getContents may return null for an empty clipboard, and a clipboard without string data
        // makes getTransferData throw. Both cases leave isDataQueueListSelection false, which
        // keeps paste off.
        transferable = system.getContents(this);

        if (transferable != null) {
            try {
                clipBoardText = (String) transferable
                        .getTransferData(DataFlavor.stringFlavor);
                if (clipBoardText != null) {
                    /*
                     * When pasting from the server and from the client cut,
                     * copy and paste operations, the transferable is a string
                     * type.
                     */
                    isDataQueueListSelection = queueList
                            .isStringQueueSelectionString(clipBoardText);
                }
            } catch (Exception ee) {
            }
        }

        // Starts true, so an empty selection or a selected current or future row passes this
        // check. Only a past row can make it false.
        boolean validSelection = true;

        if (!selectionEmpty) {
            QueueCommand selectedValue = (QueueCommand) queueList
                    .getSelectedValue();

            boolean isCurrentCommand = false;
            boolean isPastCommand = false;

            /*
             * Make sure the command selected is not the first in the past
             * commands group.
             */
            isPastCommand = selectedValue.isPast();

            // A past row is a paste point only if it is the bottom row or is directly followed by
            // a future command. Example: in [past, past, current, future], selecting row 1 finds
            // the current command next, so paste is disabled. In [past, past, future], the same
            // row enables paste.
            if (isPastCommand) {
                // if the selected value is last in the list then it is valid
                int selectedIndex = queueList.getSelectedIndex();
                int size = queueList.getModel().getSize() - 1;

                if (size == selectedIndex) {
                    validSelection = true;
                } else if (selectedIndex < size) {
                    QueueCommand nextCommand = (QueueCommand) queueList
                            .getModel().getElementAt(selectedIndex + 1);
                    validSelection = nextCommand.isFuture();
                }
            }

            /*
             * Make sure the command selected is not the current command. Allow
             * copying.
             */
            commandIsCurrent = selectedValue.isCurrent();
            cutAction.setEnabled(!commandIsCurrent);
            copyAction.setEnabled(true);
        }
        pasteAction.setEnabled(validSelection && isDataQueueListSelection);
    }

    @Override
    protected void init() {

        // Order matters here. The controller references come first, then the tree model and file
        // tree. The two actions must exist before the menus, because createFilePanelMenu and
        // createQueuePanelMenu wrap deleteResourceAction and removeAction.
        controller = Controller.getReference();
        instrument = controller.getInstrument();
        serverQueue = controller.getServerQueue();

        // Register to get all communication events
        try {
            // If the first registration throws, the second is skipped. Either failure is only
            // logged, and the panel goes on building without those updates.
            instrument.addPropertyChangeListener(this);
            serverQueue.addChangeListener(this);
        } catch (ICEListenerListExceptionBase e) {
            logger.error("ServerQueuePanel.init " + e);
        }

        sendManager = controller.getSendManager();

        IceFile rootFile = controller.getExpFolder();
        ScanList scanList = controller.getServerScanList();
        IceFile commonFolder = controller.getCommonFolder();
        
        model = new ServerQueueTreeModel(rootFile, commonFolder, scanList);
        fileTree = new ICEFileTree(model);

        // Create menuItems and menus
        removeAction = new RemoveAction();
        deleteResourceAction = new DeleteResourceAction();

        filePanelMenu = createFilePanelMenu();
        queuePanelMenu = createQueuePanelMenu();
    }

    /**
     * Puts the file tree on the west. The centre holds a grid: the progress panel on row 0, the
     * scrolled queue list on row 1, and the button column at column 1 spanning both rows. This
     * uses fileTree from init and creates queueList, which valueChanged and every queue action
     * rely on.
     */
    @Override
    protected void buildGUI() {
        // progress panel label
        JLabel emptyLabel1, emptyLabel2;

        setLayout(new BorderLayout());

        /*
         * Build navigation panel components on the left.
         */
        navigationPanel = new JPanel(new BorderLayout());

        JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        labelPanel.add(new JLabel("Files"), BorderLayout.CENTER);

        navigationPanel.add(labelPanel, BorderLayout.NORTH);

        fileTree.setCellRenderer(new ServerQueueTreeCellRenderer());
        navigationPanel.add(new JScrollPane(fileTree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS), BorderLayout.CENTER);
        navigationPanel.setPreferredSize(new Dimension(200, 100));

        /* Create popups for nav panel and queue panel items. */
        fileTree.addMouseListener(new FileTreePopupListener());

        /*
         * Build the main panel on the right.
         */
        mainPanel = new JPanel(new GridBagLayout());

        GridBagConstraints mainConstraints = new GridBagConstraints();

        mainConstraints.gridx = 0;
        mainConstraints.gridy = 0;
        mainConstraints.insets = new Insets(5, 5, 5, 5);

        /* Progress panel. */
        progressPanel = new JPanel(new GridBagLayout());
        GridBagConstraints progressConstraints = new GridBagConstraints();

        progressConstraints.gridx = 0;
        progressConstraints.gridy = 0;
        progressConstraints.weightx = 0;
        progressConstraints.insets = new Insets(1, 2, 1, 2);
        progressPanel.setBorder(BorderFactory.createTitledBorder("Progress"));

        currPointLabel = new JLabel("<html><b>Current Point:</b></html>");
        currPointLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        currPointValue = new JLabel("N/A");
        emptyLabel1 = new JLabel("");
        totalPointsLabel = new JLabel("<html><b>Total Points:</b></html>");
        totalPointsValue = new JLabel("N/A");
        emptyLabel2 = new JLabel("");
        monitorCountLabel = new JLabel("<html><b>Monitor Count:</b></html>");
        monitorCountLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        monitorCountValue = new JLabel("N/A");
        detectorCountLabel = new JLabel("<html><b>Detector Count:</b></html>");
        detectorCountLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        detectorCountValue = new JLabel("N/A");

        progressConstraints.anchor = GridBagConstraints.WEST;
        progressPanel.add(currPointLabel, progressConstraints);
        progressConstraints.gridx++;
        progressPanel.add(currPointValue, progressConstraints);
        progressConstraints.gridx++;
        // The empty label with weight 1 takes the spare width, which pushes the count labels
        // toward the right edge.
        progressConstraints.weightx = 1.0;
        progressPanel.add(emptyLabel1, progressConstraints);
        progressConstraints.weightx = 0.0;
        progressConstraints.gridx++;
        progressConstraints.anchor = GridBagConstraints.EAST;
        progressPanel.add(monitorCountLabel, progressConstraints);
        progressConstraints.gridx++;
        progressConstraints.anchor = GridBagConstraints.WEST;
        progressPanel.add(monitorCountValue, progressConstraints);
        progressConstraints.gridx = 0;
        progressConstraints.gridy++;
        progressPanel.add(totalPointsLabel, progressConstraints);
        progressConstraints.gridx++;
        progressPanel.add(totalPointsValue, progressConstraints);
        progressConstraints.gridx++;
        progressConstraints.weightx = 1.0;
        progressPanel.add(emptyLabel2, progressConstraints);
        progressConstraints.weightx = 0.0;
        progressConstraints.gridx++;
        progressConstraints.anchor = GridBagConstraints.EAST;
        progressPanel.add(detectorCountLabel, progressConstraints);
        progressConstraints.gridx++;
        progressConstraints.anchor = GridBagConstraints.WEST;
        progressPanel.add(detectorCountValue, progressConstraints);

        /* Queue panel. */
        queuePanel = new JPanel(new BorderLayout());
        queueModel = new DefaultListModel();
        queueList = new QueueList(queueModel);
        queueList.setCellRenderer(new QueueListCellRenderer());

        queueList.addListSelectionListener(this);
        queueList.addMouseListener(new QueueListPopupListener());

        queuePanel.add(queueList);

        /* Queue panel control buttons. */
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));
        buttonPanel.add(Box.createVerticalGlue());
        // Glue plus fixed 100-pixel struts above and below keep the three buttons grouped near the
        // vertical middle of the column.
        buttonPanel.add(Box.createRigidArea(new Dimension(1,100)));

        // The buttons run Up, Remove, Down from top to bottom. removeBtn gets its own RemoveAction
        // instance, separate from the removeAction field used by the popup. The popup listener's
        // setEnabled calls therefore do not change this button.
        upBtn = new MoveUpButton(new MoveUpAction());
        upBtn.setAlignmentX(Component.CENTER_ALIGNMENT);
        queueList.addListSelectionListener(upBtn);
        buttonPanel.add(upBtn);

        removeBtn = new RemoveButton(new RemoveAction());
        removeBtn.setAlignmentX(Component.CENTER_ALIGNMENT);
        queueList.addListSelectionListener(removeBtn);
        buttonPanel.add(removeBtn);

        downBtn = new MoveDownButton(new MoveDownAction());
        downBtn.setAlignmentX(Component.CENTER_ALIGNMENT);
        queueList.addListSelectionListener(downBtn);
        buttonPanel.add(downBtn);

        buttonPanel.add(Box.createRigidArea(new Dimension(1,100)));
        buttonPanel.add(Box.createVerticalGlue());

        // The progress panel fills its cell with no vertical weight. The queue scroll pane added
        // next gets weighty 1, so it takes all the spare height.
        mainConstraints.fill = GridBagConstraints.BOTH;
        mainConstraints.weightx = 1.0;
        mainPanel.add(progressPanel, mainConstraints);
        mainConstraints.gridy++;
        mainConstraints.weighty = 1.0;
        /* Add queue panel in a scroll pane. */
        mainPanel.add(new JScrollPane(queuePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), mainConstraints);
        mainPanel.setPreferredSize(new Dimension(200, 100));

        mainConstraints.weighty = 0.0;
        // Going back to row 0 with gridheight 2 places the button column beside both the progress
        // panel and the queue. weightx 0 keeps the column at its preferred width.
        mainConstraints.gridy--;
        mainConstraints.gridx++;
        mainConstraints.gridheight = 2;
        mainConstraints.weightx = 0.0;
        mainPanel.add(buttonPanel, mainConstraints);


        /*
         * Assemble main panel and navigation panel together.
         */
        JPanel splitPanel = new JPanel(new BorderLayout());

        splitPanel.add(navigationPanel, BorderLayout.WEST);
        splitPanel.add(mainPanel, BorderLayout.CENTER);

        add(splitPanel, BorderLayout.CENTER);

        // Turns off Swing's built-in drag handling. Dragging from the tree goes through the
        // DragSource recognizer that ICEFileTree installs itself.
        fileTree.setDragEnabled(false);

        /*
         * Add status bar.
         */
        buildStatusBar();
    }

    /**
     * Lazily creates one instance, so every caller of this getter, valueChanged included, works on
     * the same Action object. The same holds for the copy and paste getters.
     */
    public Action getCutAction() {
        if (cutAction == null) {
            cutAction = new CutAction();
        }
        return (cutAction);
    }

    /**
     * Starts enabled. valueChanged sets the real state at the first repaint or selection change,
     * and the work itself is done by QueueList.handleCut.
     */
    private class CutAction extends AbstractAction {

        public CutAction() {
            super("Cut");
            setEnabled(true);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            queueList.handleCut(ae);
        }
    }

    public Action getCopyAction() {
        if (copyAction == null) {
            copyAction = new CopyAction();
        }
        return (copyAction);
    }

    /**
     * Delegates to QueueList.handleCopy, which puts the serialized selection on the system
     * clipboard.
     */
    private class CopyAction extends AbstractAction {

        public CopyAction() {
            super("Copy");
            setEnabled(true);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            queueList.handleCopy(ae);
        }
    }

    public Action getPasteAction() {
        if (pasteAction == null) {
            pasteAction = new PasteAction();
        }
        return (pasteAction);
    }

    /**
     * Delegates to QueueList.handlePaste. valueChanged enables it only when the clipboard text
     * carries the queue-selection token.
     */
    private class PasteAction extends AbstractAction {

        public PasteAction() {
            super("Paste");
            setEnabled(true);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            queueList.handlePaste(ae);
        }
    }

    /**
     * The first estimate is posted to the event queue rather than set directly. Later refreshes
     * come from actionPerformed(QueueChangedEvent). The bar is handed out through getStatusBar and
     * is not added to this panel here.
     */
    private void buildStatusBar() {
        statusBar = new JPanel();
        
        statusBar.setLayout(new BoxLayout(statusBar, BoxLayout.PAGE_AXIS));
        statusBar.setBorder(new BevelBorder(BevelBorder.LOWERED));

        estimatedTimeLabel = new JLabel();
        statusBar.add(estimatedTimeLabel);

        SwingUtilities.invokeLater(new UpdateStatusBar());
    }

    /**
     * Both runnables are queued in this order, so the estimate is read after the list has been
     * rebuilt. All list and label work happens on the event thread.
     */
    public void actionPerformed(QueueChangedEvent event) {
        /*
         * The ModifyQueue class takes care of modifying the queue list
         * according to parameters sent from the queue manager.
         * 
         * Invoke it later on the event dispatch thread.
         */
        SwingUtilities.invokeLater(new ModifyQueue());
        SwingUtilities.invokeLater(new UpdateStatusBar());
    }

    /**
     * This handles InstrumentValueChangedEvents. The label updates are
     * deferred to <code>updateProgressPanel</code>.
     * @param pce the event; the name should be either
     * <code>currScanPnt</code> or <code>totalScanPnts</code>
     */
    public void actionPerformed(
            final InstrumentValueChangedEvent pce) {

        Long currPoint=null; /* Must use wrapper classes for 'null' support. */
        Long totalPoints=null;

        pce.getSource();

        // Any other property name leaves both values null, and then updateProgressPanel does
        // nothing.
        String propertyName = pce.getPropertyName();
        /* 
         * Set only those points that were updated.  The null initializations
         * make it so that only updated information is set; otherwise, the
         * update class tries to set everything.
         */
        if (propertyName.equals("currScanPnt")) {
            currPoint = instrument.getCurrScanPnt();
        } else if (propertyName.equals("totalScanPnts")) {
            totalPoints = instrument.getTotalScanPnts();
        }

        updateProgressPanel(currPoint, totalPoints);
    }

    /**
     * Performs the actual updates to the progress panel.  Any parameter that
     * is <code>null</code> will be ignored.  Parameters set to <code>-1</code>
     * will set the associated value label to <code>N/A</code>.
     * @param currPoint the value to put into the current point value field
     * @param totalPoints the value to put into the total points value field
     */
    public void updateProgressPanel(Long currPoint,
            Long totalPoints) {
            
            // Each label is set by its own runnable on the event thread. The value is copied into
            // a final long because the anonymous class can only read final or effectively final
            // locals. Example: updateProgressPanel(12L, null) posts one runnable that shows 12 and
            // leaves the total label unchanged.
            if (currPoint != null) {
                final long currPoint2 = currPoint.longValue();
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                                if (currPoint2 == -1) {
                                        currPointValue.setText("N/A");
                                        } else {
                                        currPointValue.setText(String.valueOf(currPoint2));
                                        }
                                }
                        });
                }

            if (totalPoints != null) {
                final long totalPoints2 = totalPoints.longValue();
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                                if (totalPoints2 == -1) {
                                        totalPointsValue.setText("N/A");
                                        } else {
                                        totalPointsValue.setText(String.valueOf(totalPoints2));
                                        }
                                }
                        });    
                }
            }

    /**
     * Returns null until buildGUI has run buildStatusBar.
     */
    public JPanel getStatusBar() {
        return statusBar;
    }

    /**
     * Modify the actual queue by extracting commands from the "master" list
     * kept by the Queue class and adding them to the GUI queue list.
     */
    private class ModifyQueue implements Runnable {
        /**
         * Runs on the event thread and reads the Queue's lists at that moment, not when the change
         * event fired. Several queued runs therefore each show the latest state.
         */
        public void run() {
            String selectedCommandString = null;
            QueueCommand selectedCommand = null;
            int index = -1;

            /**
             * Save the currently selected queue commands, clear the queue,
             * insert the past commands, add the current command, add the
             * rest of the commands then reselect the saved commands.
             */
            Object[] selectedValues = queueList.getSelectedValues();

            // The selected values are captured before this call because removeAllElements clears
            // the selection.
            queueModel.removeAllElements();

            /* Add all the past commands. */
            Iterator<QueueCommand> pastIterator = serverQueue.getPastCommands().iterator();

            while (pastIterator.hasNext()) {
                queueModel.addElement(pastIterator.next());
            }

            /* Add the current command. */
            if (serverQueue.getCurrCommand() != null) {
                // A null current command adds no row, so the list goes straight from past commands
                // to future ones.
                queueModel.addElement(serverQueue.getCurrCommand());
            }

            /* Add the rest of the future commands. */
            Iterator<QueueCommand> futureIterator = serverQueue.getFutureCommands().iterator();
            QueueCommand cmd = null;
            while (futureIterator.hasNext()) {
                cmd = futureIterator.next();
                queueModel.addElement(cmd);
            }

            // Reselection is by text. getNextMatch finds the first row from index 0 whose string
            // starts with the saved command's toString, ignoring case. Of two rows sharing that
            // prefix, the earlier is selected, and a command that is no longer present is simply
            // not reselected.
            for (int i = 0; i < selectedValues.length; i++) {
                selectedCommand = null;
                index = -1;
                selectedCommandString = null;

                selectedCommand = (QueueCommand) selectedValues[i];

                selectedCommandString = selectedCommand.toString();
                index = queueList.getNextMatch(selectedCommandString, 0,
                        Position.Bias.Forward);

                if (index != -1) {
                    queueList.addSelectionInterval(index, index);
                }
            }

        }
    }

    /**
     * Base for actions that ask first. A subclass's actionPerformed builds a message and passes
     * createOkCancelBtns to throwConfirmDialog, and the OK or Cancel listener then calls confirmed
     * or declined. Anything confirmed needs must be read again at that point or kept in a field,
     * as DeleteResourceAction does with deleteCmd.
     */
    private abstract class ConfirmableAction extends AbstractAction {
        protected abstract void confirmed(); /* fired when the user pressed OK */
        protected abstract void declined(); /* fired when the user clicked Cancel */

        protected class ConfirmAction implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                confirmed();
            }
        }

        protected class DeclineAction implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                declined();
            }
        }

        /**
         * Creates a new ArrayList<JButton> object to be passed into
         * <code>throwConfirmDialog</code>.
         */
        protected ArrayList<JButton> createOkCancelBtns() {
            JButton okBtn = new JButton("OK");
            okBtn.addActionListener(new ConfirmAction());
            JButton cancelBtn = new JButton("Cancel");
            cancelBtn.addActionListener(new DeclineAction());
            ArrayList<JButton> btns = new ArrayList<JButton>();
            btns.add(okBtn);
            btns.add(cancelBtn);
            return btns;
        }
    }

    private class RemoveAction extends ConfirmableAction {
        public RemoveAction() {
            super();

            this.putValue(Action.NAME, "Remove");
        } /* RemoveAction constructor */

        public void actionPerformed(ActionEvent ae) {
            // The loop joins command strings with a comma and space and stops after the last one.
            // Two selected commands a and b give "Are you sure you want to remove a, b ?". An
            // empty selection shows no dialog.
            Object[] selectedValues = queueList.getSelectedValues();
            int numberOfSelectedValues = -1;

            if (selectedValues != null && selectedValues.length > 0) {
                numberOfSelectedValues = selectedValues.length - 1;
                String title = "Confirm Remove";
                String message = "Are you sure you want to remove ";

                for (int i = 0;; i++) {
                    QueueCommand theCommand = (QueueCommand) selectedValues[i];
                    message += theCommand.getCommandString();
                    if (i >= numberOfSelectedValues) {
                        break;
                    }
                    message += ", ";
                }

                message += " ?";

                ArrayList<JButton> btns = createOkCancelBtns();
                throwConfirmDialog(title, message, btns);
            }
        }

        /**
         * Reads the selection again when OK is pressed and handles each row by its state. Runs of
         * future commands are deleted on the server by ID range. The current command gets a kill
         * message and is removed from the local Queue. Past commands are only removed from the
         * local Queue, with no server message.
         */
        public void confirmed() {
            Object[] selectedList = queueList.getSelectedValues();
            boolean isFutureCommand = false;
            boolean isCurrentCommand = false;
            boolean isPastCommand = false;
            List<QueueCommand> commandsList = null;

            /*
             * Make sure we were passed at least one object from the client
             * queue.
             */
            if (selectedList != null && selectedList.length > 0) {
                /* Cycle through the selected elements */
                for (int i = 0; i < selectedList.length; i++) {
                    QueueCommand fromCommand = null;
                    fromCommand = (QueueCommand) selectedList[i];

                    isFutureCommand = fromCommand.isFuture();
                    if (isFutureCommand) {
                        int j = -1;
                        long fromId = -1;
                        long toId = -1;
                        QueueCommand lookAheadCommand = null;

                        fromId = fromCommand.getID();
                        toId = fromId;

                        // Extends the run while the following selected rows are future commands
                        // whose IDs are one above the previous. i is advanced so the outer loop
                        // resumes at the first row that breaks the run. Example: future IDs 7, 8,
                        // 9, 12 send Stack DeleteRange 7 9 and then Stack DeleteRange 12 12, and 8
                        // and 9 are removed from the local Queue as they join the run.
                        for (j = i + 1; j < selectedList.length; j++) {
                            lookAheadCommand = (QueueCommand) selectedList[j];
                            isFutureCommand = lookAheadCommand.isFuture();

                            if (!isFutureCommand) {
                                i = j - 1;
                                break;
                            } else {
                                long expectedId = -1;
                                long lookAheadCommandsId = -1;

                                lookAheadCommandsId = lookAheadCommand.getID();
                                expectedId = toId + 1;

                                if (lookAheadCommandsId != expectedId) {
                                    i = j - 1;
                                    break;
                                }
                                serverQueue.removeCommand(lookAheadCommand);
                                toId = lookAheadCommandsId;
                                i = j;
                            }
                        }
                        sendManager.addMessage("Stack DeleteRange " + fromId
                                + " " + toId);
                    } else {
                        isCurrentCommand = fromCommand.isCurrent();
                        if (isCurrentCommand) {
                            sendManager.addMessage("kill");
                            serverQueue.removeCommand(fromCommand);
                        } else {
                            commandsList = serverQueue.getPastCommands();
                            isPastCommand = fromCommand.isPast();
                            if (isPastCommand) {
                                serverQueue.removeCommand(fromCommand);
                            }
                        }
                    }
                }
            }
        }

        public void declined() {
        }
    }

    /**
     * Moves the selected items in the queue up one by moving the item above
     * them after the last selected item.
     */

    private class MoveUpAction extends AbstractAction {

        public MoveUpAction() {
            this.putValue(Action.NAME, "Up");
        }

        /**
         * Sends a single move rather than moving the selected block: the row just above the
         * selection is placed after the last selected row. Example: rows 3 to 5 selected gives
         * Stack Move -a with the ID of row 2, then the ID of row 5. It is reached through upBtn,
         * which is off when nothing or row 0 is selected, since index -1 would make getElementAt
         * throw.
         */
        public void actionPerformed(ActionEvent ae) {

            int lastSelectedIndex = -1;
            int firstSelectedIndex = -1;
            int itemToMove = -1;
            int maxIndex = queueList.getModel().getSize() - 1;
            QueueCommand commandToMove = null;
            QueueCommand commandToMoveAfter = null;

            String commandMessage = "";
            boolean couldNotMoveLastItemOnList = false;

            /*
             * Figure out the command to move (the one just above the
             * selection) and the command after which it will be moved.
             */

            firstSelectedIndex = queueList.getMinSelectionIndex();
            lastSelectedIndex = queueList.getMaxSelectionIndex();

                itemToMove = firstSelectedIndex - 1;

                commandToMove =
                        (QueueCommand) queueList.getModel().getElementAt(itemToMove);
                commandToMoveAfter =
                        (QueueCommand) queueList.getModel().getElementAt(lastSelectedIndex);
                commandMessage += "Stack Move -a ";
                commandMessage += Long.toString(commandToMove.getID());
                commandMessage += " ";
                commandMessage += Long.toString(commandToMoveAfter.getID());

                /* Send the message */
                sendManager.addMessage(commandMessage, true);
        }
    }

    private class MoveDownAction extends AbstractAction {

        public MoveDownAction() {
            this.putValue(Action.NAME, "Down");
        }

        /**
         * Mirrors MoveUpAction: the row just below the selection is moved in front of the first
         * selected row. Example: rows 3 to 5 selected gives Stack Move with the ID of row 6, a
         * comma, then the ID of row 3. downBtn is off when the bottom row is selected, which keeps
         * lastSelectedIndex + 1 inside the list.
         */
        public void actionPerformed(ActionEvent ae) {

            int lastSelectedIndex = -1;
            int firstSelectedIndex = -1;
            int itemToMove = -1;
            QueueCommand commandToMove = null;
            QueueCommand commandToMoveBefore = null;

            String commandMessage = "";

            /*
             * Figure out the command to move (the one just below the
             * selection) and the command in front of which it will be moved.
             */

            lastSelectedIndex = queueList.getMaxSelectionIndex();
            firstSelectedIndex = queueList.getMinSelectionIndex();

                itemToMove = lastSelectedIndex + 1;

                commandToMove =
                        (QueueCommand) queueList.getModel().getElementAt(itemToMove);
                commandToMoveBefore =
                        (QueueCommand) queueList.getModel().getElementAt(firstSelectedIndex);
                commandMessage += "Stack Move ";
                commandMessage += Long.toString(commandToMove.getID());
                commandMessage += ", ";
                commandMessage += Long.toString(commandToMoveBefore.getID());

                /* Send the message */
                sendManager.addMessage(commandMessage, true);
        }
    }

    /**
     * The four tree model callbacks only write a debug log line.
     */
    public void treeNodesChanged(TreeModelEvent e) {
        logger.debug("tree nodes changed");
    }

    public void treeNodesInserted(TreeModelEvent e) {
        logger.debug("tree nodes inserted");
    }

    public void treeNodesRemoved(TreeModelEvent e) {
        logger.debug("tree nodes removed");
    }

    public void treeStructureChanged(TreeModelEvent e) {
        logger.debug("tree structure changed");
    }

    /**
     * loadMenu relies on this item order: Edit sits at index 0 and is removed and reinserted there
     * for each popup. fileMenu and the returned menu are the same JPopupMenu, so changes made
     * through fileMenu show in the filePanelMenu that loadMenu displays.
     */
    private JPopupMenu createFilePanelMenu() {
        JPopupMenu menu;


        /* The popup menu for navigation panel items. */
        fileMenu = new JPopupMenu();
        editItem = new JMenuItem(new EditScanAction());
        editAsTextItem = new JMenuItem(new EditScanAsTextAction());
        loadPythonItem = new JMenuItem(new LoadPythonAction());
        addToQueueItem = new JMenuItem(new AddToQueueAction());
        dryRunItem = new JMenuItem(new DryRunAction());
        deleteItem = new JMenuItem(deleteResourceAction);
        fileMenu.add(editItem);
        fileMenu.add(editAsTextItem);
        fileMenu.add(loadPythonItem);
        fileMenu.addSeparator();
        fileMenu.add(addToQueueItem);
        fileMenu.add(dryRunItem);
        fileMenu.addSeparator();
        fileMenu.add(deleteItem);

        menu = fileMenu;

        return (menu);
    }

    /**
     * Adds a command to the server command queue to run the selected scan.
     */
    private class AddToQueueAction extends AbstractAction {

        public AddToQueueAction() {
            this.putValue(Action.NAME, "Add to Queue");
        }

        /**
         * The user object is cast to Resource before the type checks, so the selected node must
         * hold a Resource. A name containing a space is wrapped in double quotes. A scan my scan
         * gives scan runscan "my scan", and a file a b under parent P gives stack appendfile "P:a
         * b". A Resource of neither kind sends nothing.
         */
        public void actionPerformed(ActionEvent ae) {
            Object obj;
            String namePrefixAndSuffix = "";

            obj = ((DefaultMutableTreeNode) fileTree.getSelectionPath().getLastPathComponent())
                                                    .getUserObject();
            logger.debug("object: " + obj.getClass());
            String name = ((Resource)obj).getName();

            if (name.contains(" ")) {
                namePrefixAndSuffix = "\"";
            }

            /* Check to see if the object was a BaseScan. */
            if (obj instanceof BaseScan) {
                sendManager.addMessage("scan runscan " + namePrefixAndSuffix + name +
                        namePrefixAndSuffix);
            } else if (obj instanceof IceFile) { // IceFile
                IceFile parent = ((IceFile)obj).getParent();
                String parentName = "";
                if (parent != null) {
                    parentName = parent.getName() + ":";
                }
                sendManager.addMessage("stack appendfile " + namePrefixAndSuffix + parentName + name +
                        namePrefixAndSuffix);
            }
        }
    }

    private class DryRunAction extends AbstractAction {

        public DryRunAction() {
            this.putValue(Action.NAME, "Dry Run");
        }

        /**
         * Only scans are dry run; for any other selection nothing is sent. The same space-quoting
         * rule as in AddToQueueAction applies.
         */
        public void actionPerformed(ActionEvent ae) {
            Object obj;
            String scanName;

            obj = ((DefaultMutableTreeNode) fileTree.getSelectionPath().getLastPathComponent())
                                                    .getUserObject();
            /* Check to see if the object was a BaseScan. */
            if (obj instanceof BaseScan) {
                scanName = ((BaseScan) obj).getName();
                if (scanName.contains(" ")) {
                    scanName = "\"" + scanName + "\"";
                }
                logger.debug("Dry running " + scanName);
                sendManager.addMessage("scan dryrun " + scanName);
            }
        }
    }

    private class DeleteResourceAction extends ConfirmableAction {
        private String deleteCmd; /* set in the 'actionPerformed' method so the 'confirmed' method can access it. */

        public DeleteResourceAction() {
            super();
            this.putValue(Action.NAME, "Delete");
        }

        /**
         * Builds the delete command now and keeps it in deleteCmd, so confirmed sends it for the
         * node that was selected when the dialog opened. A file a b under parent P gives file
         * delete P:"a b", with the parent outside the quotes. An unknown object type is logged and
         * no dialog is shown.
         */
        public void actionPerformed(ActionEvent ae) {
            String namePrefixAndSuffix = "";
            Object treeNodeObj;
            String name;
            treeNodeObj = ((DefaultMutableTreeNode) fileTree.getSelectionPath()
                        .getLastPathComponent()).getUserObject();

            name = ((Resource)treeNodeObj).getName();

            if (name.contains(" ")) {
                namePrefixAndSuffix = "\"";
            }

            if (treeNodeObj instanceof BaseScan) {
                deleteCmd = "scan delete " + namePrefixAndSuffix + name +
                            namePrefixAndSuffix;
            } else if (treeNodeObj instanceof IceFile) {  /* IceFile */
                IceFile parent = ((IceFile)treeNodeObj).getParent();
                String parentName = "";
                if (parent != null) {
                    parentName = parent.getName() + ":";
                }
                deleteCmd = "file delete " + parentName + namePrefixAndSuffix + name +
                            namePrefixAndSuffix;
            } else {
                logger.error("Invalid object in file tree (" +
                        treeNodeObj.getClass() + ").   THIS SHOULDN'T HAPPEN.");
                return;
            }

            String title = "Confirm Delete";
            String message = "Are you sure you want to delete '" + name +
                        "'?";
            ArrayList<JButton> btns = createOkCancelBtns();
            throwConfirmDialog(title, message, btns);
        }

        public void confirmed() {
                sendManager.addMessage(deleteCmd);
        }

        public void declined() {
        }
    }

    /**
     * The Remove item uses the removeAction field, whose enabled state QueueListPopupListener sets
     * on each click. The other items get new action instances here.
     */
    private JPopupMenu createQueuePanelMenu() {
        JPopupMenu menu;
        JMenuItem removeItem;
        JMenuItem saveToSequenceItem;
        JMenuItem howLongItem;
        JMenuItem clearQueueItem;
        JMenuItem clearCompletedItem;

        /* Popup menu for queue panel items. */
        menu = new JPopupMenu();
        removeItem = new JMenuItem(removeAction);
        clearCompletedItem = new JMenuItem(new ClearCompletedAction());
        clearQueueItem = new JMenuItem(new ClearQueueAction());
        howLongItem = new JMenuItem(new HowLongAction());
        saveToSequenceItem = new JMenuItem(new SaveToSequenceAction());
        menu.add(removeItem);
        menu.addSeparator();
        menu.add(clearCompletedItem);
        menu.add(clearQueueItem);
        menu.addSeparator();
        menu.add(howLongItem);
        menu.addSeparator();
        menu.add(saveToSequenceItem);

        return (menu);
    }

    private class ClearCompletedAction extends AbstractAction {

        public ClearCompletedAction() {
            this.putValue(Action.NAME, "Clear Completed");
        }

        /**
         * Clears only the local Queue's past commands; no message goes to the server.
         */
        public void actionPerformed(ActionEvent ae) {
            serverQueue.clearPast();
        }
    }

    private class ClearQueueAction extends ConfirmableAction {

        public ClearQueueAction() {
            super();
            this.putValue(Action.NAME, "Clear Queue");
        }

        public void actionPerformed(ActionEvent ae) {
            String title = "Confirm Clear";
            String message = "Are you sure you want to clear the queue?";
            ArrayList<JButton> btns = createOkCancelBtns();
            throwConfirmDialog(title, message, btns);
        }

        /**
         * flushstack is sent only after OK is pressed.
         */
        public void confirmed() {
            sendManager.addMessage("flushstack");
        }

        public void declined() {
        }
    }

    /**
     * Created disabled, with an empty handler.
     */
    private class HowLongAction extends AbstractAction {

        public HowLongAction() {
            this.putValue(Action.NAME, "How Long?");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae) {
        }
    }

    private class SaveToSequenceAction extends AbstractAction {

        public SaveToSequenceAction() {
            this.putValue(Action.NAME, "Save to Sequence...");
        }

        /**
         * The dialog is made modal in its buildGUI, so setVisible blocks here until the dialog is
         * disposed.
         */
        public void actionPerformed(ActionEvent ae) {
            SaveDialog sd = new SaveDialog();
            sd.setLocationRelativeTo(ServerQueuePanel.this);
            sd.setVisible(true);
        }

        /**
         * Collects a file name and a location, then writes every row of the displayed queue to a
         * server file through one transfer command. Past, current and future rows are all
         * included.
         */
        private class SaveDialog extends JDialog implements ActionListener {
            private JTextField filenameField;
            private JComboBox locationCB;
            private JButton saveBtn;
            private JButton cancelBtn;
            protected Pattern nameCheckPattern = null;

            public SaveDialog() {
                super();

                filenameField = new JTextField(10);
                String[] magicWords = { "Current Experiment", "Common" };
                locationCB = new JComboBox(magicWords);
                saveBtn = new JButton("Save");
                cancelBtn = new JButton("Cancel");

                saveBtn.addActionListener(this);
                cancelBtn.addActionListener(this);

                // A name must start with a letter, followed by letters, digits, '_' or '.'.
                // matches() requires the whole string to fit, so scan 1 and 1scan are both
                // rejected.
                nameCheckPattern = Pattern.compile("[A-Za-z][A-Za-z0-9_\\.]*");

                buildGUI();
            }

            public void buildGUI() {
                setModal(true);
                setResizable(false);
                setTitle("Save Queue");
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);

                JPanel contentPane = (JPanel) getContentPane();
                contentPane.setLayout(new GridBagLayout());

                GridBagConstraints constraints = new GridBagConstraints();
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.insets = new Insets(5, 5, 5, 5);
                constraints.weightx = 0;
                constraints.gridx = 0;
                constraints.gridy = 0;

                contentPane.add(new JLabel("File name:"), constraints);

                constraints.gridx++;
                constraints.weightx = 1.0;
                contentPane.add(filenameField, constraints);

                constraints.weightx = 0;
                constraints.gridx++;
                contentPane.add(new JLabel(""), constraints);

                constraints.gridx = 0;
                constraints.gridy++;
                contentPane.add(new JLabel("Location:"), constraints);

                constraints.gridx++;
                constraints.weightx = 1.0;
                contentPane.add(locationCB, constraints);

                constraints.weightx = 0;
                constraints.gridx++;
                contentPane.add(new JLabel(""), constraints);

                constraints.gridx = 0;
                constraints.gridy++;
                contentPane.add(new JLabel(""), constraints);

                constraints.gridx++;
                JPanel btnPanel = new JPanel();
                btnPanel.add(saveBtn);
                btnPanel.add(cancelBtn);
                constraints.gridwidth = 2;
                contentPane.add(btnPanel, constraints);

                pack();
            }

            public void actionPerformed(ActionEvent ae) {
                if (ae.getSource() == cancelBtn) {
                    dispose();
                } else if (ae.getSource() == saveBtn) {
                    String filename = filenameField.getText();
                    boolean matches = nameCheckPattern.matcher(filename)
                            .matches();

                    if (filename.length() == 0 || !matches) {
                        JOptionPane
                                .showMessageDialog(
                                        this,
                                        "Resource names must begin with a letter and may only contain alphanumeric, '_', or '.' characters and can not be zero length!");
                        return;
                    }

                    // Append ".seq.txt" if not already there.
                    if (!filename.endsWith(".seq.txt")) {
                        // Example: run1 becomes run1.seq.txt, while run1.seq.txt is kept as typed.
                        filename = filename.concat(".seq.txt");
                    }

                    /* Create the contents of the file (a list of commands). */
                    int size = queueModel.size();
                    String contents = ""; /* contents of the file */
                    // Each command string ends with a newline. Every double quote is then escaped
                    // with a backslash so the contents fit inside the quoted second argument of
                    // transfer. Example: drive "a b" becomes drive \"a b\".
                    for (int i = 0; i < size; i++) {
                        contents = contents.concat(((QueueCommand) queueModel
                                .get(i)).getCommandString()
                                + "\n");
                    }
                    contents = contents.replaceAll("\"",
                            "\\\\\"");

                    // The combo holds only Current Experiment and Common, which give the EXPT: or
                    // COMM: prefix. A finished command looks like transfer "EXPT:run1.seq.txt"
                    // followed by the quoted contents.
                    String magicWord = "";
                    if (((String) locationCB.getSelectedItem())
                            .equals("Personal")) {
                        magicWord = "USER:";
                    } else if (((String) locationCB.getSelectedItem())
                            .equals("Current Experiment")) {
                        magicWord = "EXPT:";
                    } else if (((String) locationCB.getSelectedItem())
                            .equals("Common")) {
                        magicWord = "COMM:";
                    }

                    String command = "transfer \"" + magicWord + filename
                            + "\" \"" + contents + "\"";

                    sendManager.addMessage(command);
                    dispose();
                }
            }
        }
    }

    /**
     * Handles right-click menus and double-click opening on the file tree. All actions read
     * fileTree.getSelectionPath instead of the event position.
     */
    private class FileTreePopupListener extends MouseAdapter {

        protected static final int DRYRUN_MENUITEM_INDEX = 3;

        public void mousePressed(MouseEvent me) {
            maybeShowPopup(me);
        }

        public void mouseReleased(MouseEvent me) {
            logger.debug("mouseReleased");

            // A left double-click opens a selected scan through EditScanAction or a file through
            // EditScanAsTextAction, both called with a null event that they do not read. The popup
            // check is skipped on that release.
            if (me.getClickCount() == 2 && me.getButton() == MouseEvent.BUTTON1) {
                TreePath path = fileTree.getSelectionPath();
                if (path != null) {
                    Object obj = ((DefaultMutableTreeNode) path.getLastPathComponent())
                        .getUserObject();
                    if (obj instanceof BaseScan) {
                        new EditScanAction().actionPerformed(null);
                    } else if (obj instanceof IceFile) {
                        new EditScanAsTextAction().actionPerformed(null);
                    }
                }
            } else {
                maybeShowPopup(me);
            }
        }

        private void maybeShowPopup(MouseEvent me) {
            // The row under the cursor is selected first, so the popup's actions work on the row
            // that was clicked. A click on empty space keeps the old selection and still shows the
            // menu for it.
            if (me.isPopupTrigger()) {
                TreePath path = fileTree.getPathForLocation(me.getX(), me.getY());
                if (path != null) {
                    fileTree.setSelectionPath(path);
                }
                loadMenu(me);
            }
        }

        private void loadMenu(MouseEvent me) {
            TreePath path = fileTree.getSelectionPath();
            Object obj;
            Object[] pathParts = (Object[]) null;
            int numberOfPathParts = -1;
            if (path == null) {
                return;
            }

            /*
             * Make sure the EditScanAction is the zeroth menu item
             */
            fileMenu.remove(editItem);
            obj = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (obj instanceof String){
                return;
            }

            if (obj instanceof BaseScan) {
                fileMenu.insert(editItem, 0);
            }

            /* Only python scripts can be loaded; only sequences and scans can be run. */
            boolean isPython = false;
            boolean canDryRunAndQueue = false;
            // Load is enabled only for Python scripts, and Dry Run and Add to Queue only for
            // sequences and scan types. These flags stay on the shared menu items and are set
            // again on every popup.
            isPython = ((Resource) obj).getFileType() == IceFileType.pythonScript;
            loadPythonItem.setEnabled(isPython);
            canDryRunAndQueue = ((Resource) obj).getFileType() == IceFileType.sequence
                    || ((Resource) obj).getFileType().isAScanType();
            dryRunItem.setEnabled(canDryRunAndQueue);
            addToQueueItem.setEnabled(canDryRunAndQueue);

            filePanelMenu.show(me.getComponent(), me.getX(), me.getY());
        }
    }

    /**
     * Both press and release are checked because isPopupTrigger is set on press on some platforms
     * and on release on others.
     */
    private class QueueListPopupListener extends MouseAdapter {
        public void mousePressed(MouseEvent me) {
            super.mousePressed(me);
            maybeShowPopup(me);
        }

        public void mouseReleased(MouseEvent me) {
            super.mouseReleased(me);
            maybeShowPopup(me);
        }

        /**
         * Clicking inside the visible cells enables the popup's Remove, and a popup-trigger click
         * also adds the clicked row to the selection. Clicking outside them, or in an empty list
         * where getCellBounds gives null, clears the selection and disables Remove.
         */
        private void maybeShowPopup(MouseEvent me) {
            Rectangle bounds;
            int index = queueList.locationToIndex(me.getPoint());
            // The bounds are the union of the visible cells. A click in the blank area below the
            // last row falls outside them, even though locationToIndex would return the nearest
            // row.
            bounds = queueList.getCellBounds(queueList.getFirstVisibleIndex(),
                    queueList.getLastVisibleIndex());
            logger.debug("bounds: " + bounds);
            logger.debug("index: " + index);
            if (bounds != null && bounds.contains(me.getPoint())) {
                logger.debug("contains point");
                removeAction.setEnabled(true);
                if (me.isPopupTrigger()) {
                    queueList.addSelectionInterval(index, index);
                }
            } else { // mouse release outside of a cell; user must have
                // dragged away. reset the selection
                removeAction.setEnabled(false);
                queueList.clearSelection();
            }

            if (me.isPopupTrigger()) {
                queuePanelMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }

    /**
     * A tree that starts a copy drag of the selected node as plain text. QueueList.dropAction
     * turns that text into a queue command when it lands on the queue list.
     */
    private class ICEFileTree extends JTree implements DragSourceListener,
            DragGestureListener {
        private DragSource dragSource = null;

        private DragGestureRecognizer dragGestureRecognizer = null;

        public ICEFileTree() {
            super();
            initDragging();
        }

        public ICEFileTree(Hashtable<?,?> value) {
            super(value);
            initDragging();
        }

        public ICEFileTree(Object[] value) {
            super(value);
            initDragging();
        }

        public ICEFileTree(TreeModel newModel) {
            super(newModel);
            initDragging();
        }

        public ICEFileTree(TreeNode root, boolean asksAllowsChildren) {
            super(root, asksAllowsChildren);
            initDragging();
        }

        public ICEFileTree(TreeNode root) {
            super(root);
            initDragging();
        }

        public ICEFileTree(Vector<?> value) {
            super(value);
            initDragging();
        }

        /**
         * Every constructor calls this, so the recognizer exists however the tree was built. The
         * tree itself is both the gesture listener and the drag source listener.
         */
        private void initDragging() {
            dragSource = new DragSource();
            dragGestureRecognizer = dragSource
                    .createDefaultDragGestureRecognizer(this,
                            DnDConstants.ACTION_COPY, this);
        }

        /**
         * Maps the parent folder's name, ignoring case: COMMON gives COMM, SCANS gives an empty
         * prefix, and any other name gives EXPT.
         */
        private String convertToMagicWord(String dir) {
            String returnValue = "EXPT";

            if (dir.equalsIgnoreCase("COMMON")) {
                returnValue = "COMM";
            } else if (dir.equalsIgnoreCase("SCANS")) {
                returnValue = "";
            }

            return (returnValue);
        }

        /**
         * The text is the last element of the selected path. When the path has at least three
         * elements, the mapped parent name and a colon go in front. Example: [root, Common,
         * grid.seq.txt] gives COMM:grid.seq.txt, [root, Scans, a3] gives a3, and a two-element
         * path gives just the leaf name.
         */
        public void dragGestureRecognized(DragGestureEvent dge) {
            StringSelection transferable = null;
            Object pathParts[] = (Object[]) null;
            String theFile = null;
            String theMagicWord = "";
            String theMessage = "";
            int length = -1;

            TreePath thePath = getSelectionPath();

            pathParts = thePath.getPath();
            length = pathParts.length - 1;

            theFile = pathParts[length].toString();
            if (length > 1) {
                length--;
                theMagicWord = pathParts[length].toString();
                theMagicWord = convertToMagicWord(theMagicWord);
                if (theMagicWord.length() > 0) {
                    theMagicWord += ":";
                }
            }

            theMessage = theMagicWord + theFile;

            transferable = new StringSelection(theMessage);

            dragSource.startDrag(dge, DragSource.DefaultCopyDrop, transferable,
                    this);
        }

        public void dragDropEnd(DragSourceDropEvent dsde) {

        }

        public void dragEnter(DragSourceDragEvent dsde) {

        }

        public void dragExit(DragSourceEvent dse) {

        }

        public void dragOver(DragSourceDragEvent dsde) {

        }

        public void dropActionChanged(DragSourceDragEvent dsde) {

        }
    }

    /**
     * Holds the queue list's clipboard and drag logic. Copy, cut and drag serialize the selection
     * as the QUEUE_SELECTION token followed by the rows' text in brackets. Paste and drop parse
     * that text back into ID and command pairs and then send Stack commands.
     */
    private class QueueList extends CursorInsertJList implements
            DragSourceListener, DragGestureListener {

        private DragSource dragSource = null;

        private DragGestureRecognizer dragGestureRecognizer = null;

        /**
         * Marks clipboard or drag text as a serialized queue selection.
         * isStringQueueSelectionString, parseQueueSelectionString and dropAction all test for it
         * as a prefix.
         */
        private static final String QUEUE_SELECTION_TOKEN = "QUEUE_SELECTION";

        QueueList() {
            super();
            init();
        }

        QueueList(ListModel dataModel) {
            super(dataModel);
            init();
        }

        protected void init() {
            dragSource = new DragSource();

            // Several separate intervals may be selected, which is why the move buttons check that
            // the selected indices have no gaps.
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            /*
             * We need to recognize a left button drag gesture before the list
             * selection handler has a chance to clear the selection list.
             * Fortunately for us, the selection handler is invoked on mouse
             * button up.
             */
            dragGestureRecognizer = dragSource
                    .createDefaultDragGestureRecognizer(this,
                            DnDConstants.ACTION_MOVE, this);
        }

        /**
         * Example: rows whose text is 12:scan runscan a and 13:drive a4 1 give
         * QUEUE_SELECTION[12:scan runscan a,13:drive a4 1]. getSelectedValues returns an empty
         * array when nothing is selected, so that case yields QUEUE_SELECTION[], which parses to
         * no items.
         */
        protected String buildStringReprestationOfSelection() {
            String returnValue = "";
            Object selectedValues[] = (Object[]) null;

            selectedValues = getSelectedValues();
            if (selectedValues != null) {
                /*
                 * Indicate we should handle this string representation as a
                 * special list selection method.
                 */
                returnValue += QUEUE_SELECTION_TOKEN;
                returnValue += "[";
                for (int i = 0; i < selectedValues.length; i++) {
                    returnValue += ((QueueCommand) selectedValues[i])
                            .toString();
                    if (i >= selectedValues.length - 1) {
                        break;
                    }
                    returnValue += ",";
                }
                returnValue += "]";
                return (returnValue);
            }

            return (returnValue);
        }

        /**
         * A drag carries the same string as copy. A drop back on this list is therefore routed by
         * its token to handleSelfDragAndDrop.
         */
        public void dragGestureRecognized(DragGestureEvent dge) {
            StringSelection transferable = null;
            String theMessage = "";

            theMessage = buildStringReprestationOfSelection();

            transferable = new StringSelection(theMessage);

            dragSource.startDrag(dge, DragSource.DefaultCopyDrop, transferable,
                    this);
        }

        public void dragDropEnd(DragSourceDropEvent dsde) {

        }

        public void dragEnter(DragSourceDragEvent dsde) {

        }

        public void dragExit(DragSourceEvent dse) {

        }

        public void dragOver(DragSourceDragEvent dsde) {

        }

        public void dropActionChanged(DragSourceDragEvent dsde) {

        }

        /**
         * Accepts only string data. A drop point at or past the end, or in an empty list, is
         * always accepted, while a point whose row is a past command is refused. Example: with
         * [past, current, future], index 0 is refused and index 1 or 3 is accepted.
         */
        protected boolean checkDrag(DropTargetDragEvent dtde, int dragIndex) {
            boolean returnValue = false;

            if (!dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                return (returnValue);
            }

            if (dragIndex < getModel().getSize() && getModel().getSize() != 0) {
                QueueCommand insertionCommand = (QueueCommand)getModel().getElementAt(dragIndex);

                if (insertionCommand.getState() == QueueCommand.State.past) {
                    return(returnValue);
                }

                returnValue = true;
            } else {
                returnValue = true;
            }

            return (returnValue);
        }

        protected class ParsedQueueSelection {
            private String command = "";

            private String commandId = "";

            public ParsedQueueSelection(String command, String commandId) {
                super();
                setCommand(command);
                setCommandId(commandId);
            }

            public String getCommand() {
                return command;
            }

            public void setCommand(String command) {
                this.command = command;
            }

            public String getCommandId() {
                return commandId;
            }

            public void setCommandId(String commandId) {
                this.commandId = commandId;
            }
        }

        /**
         * Only the prefix is checked. A string such as QUEUE_SELECTIONfoo passes here and then
         * parses to no items, because it has no brackets.
         */
        public boolean isStringQueueSelectionString(String theString) {
            boolean isQueueSelectionString = false;

            isQueueSelectionString =
                theString.startsWith(QUEUE_SELECTION_TOKEN);

            return(isQueueSelectionString);
        }

        /**
         * Returns an empty list for null, a missing token or missing brackets, and never null, so
         * callers can test size() directly. Each item needs the form digits, colon, command text
         * to survive the round trip from buildStringReprestationOfSelection.
         */
        public ArrayList<ParsedQueueSelection> parseQueueSelectionString(
                String queueSelectionString) {
            ArrayList<ParsedQueueSelection> returnItems =
                new ArrayList<ParsedQueueSelection>();
            String tempString = null;

            if (queueSelectionString == null) {
                return(returnItems);
            }

            if (queueSelectionString.startsWith(QUEUE_SELECTION_TOKEN)) {
                tempString =
                    queueSelectionString.substring(QUEUE_SELECTION_TOKEN
                        .length());
            } else {
                return(returnItems);
            }

            if (tempString.startsWith("[") && tempString.endsWith("]")) {
                int i = -1;
                String[] listOfQueueItems = (String[]) null;
                String queueItem = null;
                String[] queueItemParts = (String[]) null;
                ParsedQueueSelection parsedQueueSelection = null;

                // Strips the outer brackets. Example: QUEUE_SELECTION[12:scan runscan a,13:drive
                // a4 1,2] is split only before 13:. That gives ID 12 with scan runscan a, and ID
                // 13 with drive a4 1,2.
                tempString = tempString.substring(1, tempString.length() - 1);

                // The split is on commas that are followed by an "<id>:" item start, so a comma
                // inside a command text stays with its command. Pieces without a colon are then
                // dropped below.
                listOfQueueItems = tempString.split(",(?=\\d+:)");

                for (i = 0; i < listOfQueueItems.length; i++) {
                    queueItem = listOfQueueItems[i];

                    if (queueItem == null) {
                        continue;
                    }

                    queueItemParts = queueItem.split(":", 2);

                    // Part 0 is the ID and part 1 the command text, which may hold further colons.
                    // An item with no colon is skipped.
                    if (queueItemParts.length == 2) {
                        parsedQueueSelection =
                            new ParsedQueueSelection(queueItemParts[1],
                                    queueItemParts[0]);
                        returnItems.add(parsedQueueSelection);
                    } else {
                        continue;
                    }
                }
            }

            return(returnItems);
        }

        /**
         * Moves the dragged commands by ID relative to the row just above the drop point, and
         * reports whether a move was sent. Example: with [past, current, future, future],
         * dropIndex 3 refers to row 2 and moves the commands after its ID. dropIndex 2 refers to
         * the current row and moves them before row 2. dropIndex 1 refers to a past row and sends
         * nothing.
         */
        protected boolean handleSelfDragAndDrop(DropTargetDropEvent dtde,
                int dropIndex, String droppedText) {
            boolean returnValue = false;

            if (droppedText != null) {
                int numElements = -1;
                ArrayList<ParsedQueueSelection> parsedCommands = null;

                parsedCommands = parseQueueSelectionString(droppedText);

                if (parsedCommands.size() > 0) {
                    /*
                     * Decrement the number of elements to account for the list
                     * model being zero based.
                     */
                    numElements = getModel().getSize() - 1;

                    /*
                     * The command dropped on is the one just before the drop
                     * index. Dropping on a future command moves the selection
                     * after it; dropping on the current command moves the
                     * selection before the command that follows it.
                     */
                    if (--dropIndex >= 0 && dropIndex <= numElements) {
                        QueueCommand queueCommand = null;
                        ListModel listModel = null;

                        listModel = getModel();
                        if (listModel != null) {
                            queueCommand =
                                (QueueCommand) listModel.getElementAt(dropIndex);
                            if (queueCommand != null) {
                                boolean isCurrentCommand = false;
                                boolean isFutureCommand = false;
                                long commandLocatedAtDropIndex = -1;

                                isFutureCommand = queueCommand.isFuture();
                                isCurrentCommand = queueCommand.isCurrent();

                                if (isFutureCommand) {
                                    commandLocatedAtDropIndex =
                                        queueCommand.getID();
                                    moveAfter(commandLocatedAtDropIndex,
                                            parsedCommands);
                                    returnValue = true;
                                } else if (isCurrentCommand) {
                                    /*
                                     * Move the dropped commands before the
                                     * first command after the current one.
                                     */

                                    try {
                                        // When the current command is the last row,
                                        // getElementAt(dropIndex + 1) throws. The catch then
                                        // leaves returnValue false and nothing is sent.
                                        queueCommand =
                                            (QueueCommand) listModel
                                                    .getElementAt(dropIndex + 1);
                                        commandLocatedAtDropIndex =
                                            queueCommand.getID();
                                        moveBefore(
                                                commandLocatedAtDropIndex,
                                                parsedCommands);
                                        returnValue = true;
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    }
                }
            }

            return (returnValue);
        }

        /**
         * Handles drops that come from inside this application only. The first string flavour
         * decides the outcome. A queue-selection string goes to handleSelfDragAndDrop; any other
         * text, such as a name dragged from the file tree, becomes a new command, appended or
         * inserted ahead of the row at the drop point.
         */
        protected boolean dropAction(DropTargetDropEvent dtde, int dropIndex) {
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            String commandPrefixAndSuffix = "";

            if (!dtde.isLocalTransfer()) {
                return (false);
            }

            logger.debug("drop.  Source: " + dtde.getDropTargetContext().getComponent());

            for (int i = 0; i < flavors.length; i++) {

                if (flavors[i].isMimeTypeEqual(DataFlavor.stringFlavor)) {
                    try {
                        String droppedItem = (String) tr
                                .getTransferData(flavors[i]);

                        // add stuff to the queue
                        String command = droppedItem;
                        // A name containing a space is wrapped in double quotes, so EXPT:my scan
                        // is sent as "EXPT:my scan".
                        if (command.contains(" ")) {
                            commandPrefixAndSuffix = "\"";
                        }

                        if (command.startsWith(QUEUE_SELECTION_TOKEN)) {
                            boolean returnValue = false;
                            returnValue =
                                handleSelfDragAndDrop(dtde, dropIndex, command);
                            return (returnValue);
                        }

                        int numElements = getModel().getSize();
                        // Appends when dropIndex is at or past the last index, so with four rows
                        // both index 3 and index 4 append. Names ending in the sequence extension
                        // become stack appendfile, and all other names become scan runscan.
                        if (dropIndex >= numElements - 1) { // queue empty or drag to end
                            if (command.toLowerCase().endsWith(
                                    IceFileType.sequence.getExtension())) {
                                command = "stack appendfile " + commandPrefixAndSuffix
                                    + command + commandPrefixAndSuffix;
                            } else {
                                command = "scan runscan " + commandPrefixAndSuffix
                                + command + commandPrefixAndSuffix;
                            }
                        } else {
                            // Otherwise the new command goes in front of the row now at dropIndex,
                            // wrapped in stack insert with that row's ID. Example: dropping a
                            // sequence S on row 1 whose ID is 40 sends stack insert 40 stack
                            // runfile S.
                            QueueCommand nextCmd = (QueueCommand) getModel()
                                    .getElementAt(dropIndex);
                            if (command.toLowerCase().endsWith(
                                IceFileType.sequence.getExtension())) {
                                command = "stack insert " + nextCmd.getID()
                                        + " stack runfile "
                                        + commandPrefixAndSuffix + command
                                        + commandPrefixAndSuffix;
                            } else {
                                command = "stack insert " + nextCmd.getID()
                                        + " scan runscan "
                                        + commandPrefixAndSuffix + command
                                        + commandPrefixAndSuffix;
                            }
                        }
                        sendManager.addMessage(command);
                        return (true);
                    } catch (UnsupportedFlavorException ufe) {
                        logger.debug("exception: " + ufe);
                        return (false);
                    } catch (IOException ioe) {
                        logger.debug("exception: " + ioe);
                        return (false);
                    }
                }
            }

            return (false);
        }

        /**
         * Puts the serialized selection on the system clipboard, with the StringSelection as its
         * own owner. valueChanged reads that same clipboard to decide whether paste is enabled.
         */
        protected void handleCopy(ActionEvent ae) {
            String clipBoardText = null;
            Clipboard system = null;
            StringSelection stringSelection = null;

            clipBoardText = buildStringReprestationOfSelection();

            stringSelection = new StringSelection(clipBoardText);

            system = Toolkit.getDefaultToolkit().getSystemClipboard();

            system.setContents(stringSelection, stringSelection);
        }

        /**
         * Copies first, then sends one Stack DeleteID message per selected row. valueChanged keeps
         * Cut disabled while the current command is part of the selection.
         */
        protected void handleCut(ActionEvent ae) {
            String serverCommand = null;
            Object selectedValues[] = (Object[]) null;
            int i = -1;

            handleCopy(ae);

            selectedValues = getSelectedValues();

            if (selectedValues != null) {
                QueueCommand queueCommand = null;

                for (i = 0; i < selectedValues.length; i++) {
                    queueCommand = (QueueCommand) selectedValues[i];
                    serverCommand = "Stack DeleteID ";
                    serverCommand += Long.toString(queueCommand.getID());
                    sendManager.addMessage(serverCommand);
                }
            }
        }

        /**
         * Sends one Stack insert per pasted command, in clipboard order, each ahead of the same
         * target ID, so the commands land before it in their original order. Pasting sends the
         * command text, not the IDs, so the server gets new entries rather than moved ones.
         */
        protected void insertBefore(long commandId,
                ArrayList<ParsedQueueSelection> parsedCommands) {
            String serverCommand = null;
            int i = -1;
            ParsedQueueSelection parsedQueueSelection = null;

            for (i = 0; i < parsedCommands.size(); i++) {
                parsedQueueSelection = parsedCommands.get(i);
                serverCommand = "Stack insert  ";
                serverCommand += Long.toString(commandId);
                serverCommand += " ";
                serverCommand += parsedQueueSelection.getCommand();

                sendManager.addMessage(serverCommand);
            }
        }

        /**
         * Walks the list backwards because each insert -a places its command right after the
         * target. Example: pasting A then B after X sends B first, giving X, B. A then follows,
         * giving X, A, B.
         */
        protected void insertAfter(long commandId,
                ArrayList<ParsedQueueSelection> parsedCommands) {
            String serverCommand = null;
            int i = -1;
            ParsedQueueSelection parsedQueueSelection = null;

            for (i = parsedCommands.size() - 1; i >= 0; i--) {
                parsedQueueSelection = parsedCommands.get(i);
                serverCommand = "Stack insert -a ";
                serverCommand += Long.toString(commandId);
                serverCommand += " ";
                serverCommand += parsedQueueSelection.getCommand();

                sendManager.addMessage(serverCommand);
            }
        }

        /**
         * Lists the IDs in reverse order in a single message. Example: IDs 5, 6, 7 moved after
         * target 9 give Stack Move -a 7,6,5 9. The list must hold at least one item, and
         * handleSelfDragAndDrop only calls this with a non-empty list.
         */
        protected void moveAfter(long commandId,
                ArrayList<ParsedQueueSelection> parsedCommands) {
            String serverCommand = null;
            int i = -1;

            serverCommand = "Stack Move -a ";
            for (i = parsedCommands.size() - 1;; i--) {
                serverCommand += parsedCommands.get(i).getCommandId();
                if (i < 1) {
                    break;
                }
                serverCommand += ",";
            }
            serverCommand += " ";
            serverCommand += commandId;

            sendManager.addMessage(serverCommand);
        }

        /**
         * Lists the IDs in clipboard order. Example: IDs 5, 6, 7 moved before target 9 give Stack
         * Move followed by 5,6,7 9. Like moveAfter, it requires a non-empty list.
         */
        protected void moveBefore(long commandId,
                ArrayList<ParsedQueueSelection> parsedCommands) {
            int numberOfCommands = -1;
            String serverCommand = null;

            numberOfCommands = parsedCommands.size() - 1;
            serverCommand = "Stack Move  ";

            int i;
            for (i = 0;; i++) {
                serverCommand += parsedCommands.get(i).getCommandId();
                if (i >= numberOfCommands) {
                    break;
                }
                serverCommand += ",";
            }
            serverCommand += " ";
            serverCommand += commandId;

            sendManager.addMessage(serverCommand);
        }

        /**
         * Inserts each command at index 0, last one first, so the pasted block ends up at the head
         * in its original order, whatever the list already holds. handlePaste also uses it for
         * pastes onto past rows and onto a current command that is the last row.
         */
        protected void insertIntoEmptyQueue(
                ArrayList<ParsedQueueSelection> parsedCommands) {
            String serverCommand = null;
            int i = -1;
            ParsedQueueSelection parsedQueueSelection = null;

            for (i = parsedCommands.size() - 1; i >= 0; i--) {
                parsedQueueSelection = parsedCommands.get(i);
                serverCommand = "Stack insertindex 0 ";
                serverCommand += parsedQueueSelection.getCommand();

                sendManager.addMessage(serverCommand);
            }
        }

        /**
         * Chooses the target from the lowest selected row. A future row gets the pasted commands
         * right after it, and the current row gets them in front of the row that follows it. A
         * past row, an empty selection, or a current command with nothing after it puts them at
         * index 0. Every exception, including a clipboard without string data, ends the paste
         * silently.
         */
        protected void handlePaste(ActionEvent ae) {
            String clipBoardText = null;
            Clipboard system = null;
            Transferable transferable = null;

            system = Toolkit.getDefaultToolkit().getSystemClipboard();

            transferable = system.getContents(this);

            if (transferable != null) {
                try {
                    ArrayList<ParsedQueueSelection> parsedCommands = null;
                    int minSelectionIndex = -1;
                    QueueCommand minSelectionQueueCommand = null;
                    long minSelectionCommandNumber = -1;
                    boolean isSelectionEmpty = false;

                    isSelectionEmpty = isSelectionEmpty();
                    if (!isSelectionEmpty) {
                        boolean isSelectionFutureCommand = false;
                        boolean isSelectionCurrentCommand = false;

                        minSelectionIndex = getMinSelectionIndex();
                        minSelectionQueueCommand =
                            (QueueCommand) getModel().getElementAt(
                                    minSelectionIndex);

                        isSelectionFutureCommand =
                            minSelectionQueueCommand.isFuture();
                        isSelectionCurrentCommand =
                            minSelectionQueueCommand.isCurrent();

                        clipBoardText =
                            (String) transferable
                                    .getTransferData(DataFlavor.stringFlavor);
                        parsedCommands =
                            parseQueueSelectionString(clipBoardText);

                        if (parsedCommands.size() > 0) {
                            if (isSelectionFutureCommand) {
                                minSelectionCommandNumber =
                                    minSelectionQueueCommand.getID();
                                insertAfter(minSelectionCommandNumber,
                                        parsedCommands);
                            } else if (isSelectionCurrentCommand) {
                                try {
                                    minSelectionQueueCommand =
                                        (QueueCommand) getModel()
                                                .getElementAt(
                                                        minSelectionIndex + 1);
                                    minSelectionCommandNumber =
                                        minSelectionQueueCommand.getID();
                                    insertBefore(minSelectionCommandNumber,
                                            parsedCommands);
                                } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
                                    insertIntoEmptyQueue(parsedCommands);
                                } catch (Exception e) {

                                }
                            } else {
                                /*
                                 * The selected item is a past command.
                                 */
                                insertIntoEmptyQueue(parsedCommands);
                            }
                        }
                    } else {
                        clipBoardText =
                            (String) transferable
                                    .getTransferData(DataFlavor.stringFlavor);
                        parsedCommands = parseQueueSelectionString(clipBoardText);
                        insertIntoEmptyQueue(parsedCommands);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Asks every load/save listener of the panel's window to open the selected scan, and does
     * nothing for other selections. When the panel has no window, an IcePanelException is created
     * and caught on the spot so the log entry carries a stack trace, and nothing opens.
     */
    private class EditScanAction extends AbstractAction {
        public EditScanAction() {
            super("Edit");
        }

        public void actionPerformed(ActionEvent ae) {
            IceWindow window = null;
            IcePanelManager panelManager = IcePanelManager.getReference();
            ArrayList<LoadSaveableIcePanelListener> Listeners;
            LoadSaveableIcePanelEvent event;

            window = panelManager.getIceWindow(ServerQueuePanel.this);

            if (window == null) {
                try {
                    throw new IcePanelException(
                            "No window is associated with this panel");
                } catch (IcePanelException e) {
                    logger.error("error in edit scan action", e);
                }
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) fileTree.getSelectionPath()
                    .getLastPathComponent();
            Object obj = node.getUserObject();


            if (obj instanceof BaseScan) {

                Listeners = window.getLoadSaveableIcePanelListeners();
                for (LoadSaveableIcePanelListener listener : Listeners) {
                    event = new LoadSaveableIcePanelEvent(window, null,
                            (Resource)obj);
                    listener.instantiateSaveableIcePanel(event);
                }
            }
        }

    }

    private class LoadPythonAction extends AbstractAction {

        public LoadPythonAction() {
            super("Load (Python)");
        }

        /**
         * Hands the selected Python script to the PythonContainer. A failed load, or a selection
         * that is not a script, ends in an error dialog. For a non-script, the class name is also
         * logged.
         */
        public void actionPerformed(ActionEvent ae) {
            String message;
            DefaultMutableTreeNode node;
            Object obj;
            IceFile rc = null;
            PythonContainer pythonContainer;
            boolean succeeded;

            node =
                    (DefaultMutableTreeNode)
                    fileTree.getSelectionPath().getLastPathComponent();
            obj = node.getUserObject();

            message = "";
            succeeded = false;

            if (obj instanceof IceFile
                    && ((IceFile) obj).getFileType() == IceFileType.pythonScript) {
                rc = (IceFile)obj;
                pythonContainer = PythonContainer.getReference();
                succeeded = pythonContainer.loadRemotePythonFile(rc);
                if (!succeeded) {
                    message += rc.getName() + " not found!";
                }
            } else {
                message = "Invalid file selected for loading (" +
                        obj.getClass().getName() + ").  Ignoring.";
                logger.error(message);
            }

            if (!succeeded) {
                throwErrorDialog("Error", message);
            }
        }
    }


    private class EditScanAsTextAction extends AbstractAction {

        public EditScanAsTextAction() {
            super("Edit as Text");
        }

        /**
         * Works like EditScanAction but accepts any Resource and passes true as the event's extra
         * argument. A missing window is reported with printStackTrace instead of the logger.
         */
        public void actionPerformed(ActionEvent ae) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) fileTree
                    .getSelectionPath().getLastPathComponent();
            Object obj = node.getUserObject();
            Resource rc = null;

            if (obj instanceof Resource) {
                rc = (Resource)obj;
            } else {
                logger.error("Invalid file selected for editing (" +
                        obj.getClass().getName() + ").  Ignoring.");
                return;
            }

            IceWindow window = null;
            IcePanelManager panelManager = IcePanelManager.getReference();
            window = panelManager.getIceWindow(ServerQueuePanel.this);

            if (window == null) {
                try {
                    throw new IcePanelException(
                            "No window is associated with this panel");
                } catch (IcePanelException e) {
                    e.printStackTrace();
                }
                return;
            }

            ArrayList<LoadSaveableIcePanelListener> Listeners =
                window.getLoadSaveableIcePanelListeners();
            for (LoadSaveableIcePanelListener listener : Listeners) {
                LoadSaveableIcePanelEvent event =
                    new LoadSaveableIcePanelEvent(window, null, rc, true);
                listener.instantiateSaveableIcePanel(event);
            }
        }
    }

    /**
     * Reads the Queue's estimate when it runs on the event thread. An infinite value is printed
     * with Double.toString, which gives Infinity or -Infinity. Finite values are formatted by
     * ConversionUtilities.convertSecondsToDays.
     */
    private class UpdateStatusBar implements Runnable {

        public void run() {
            Double estimatedTime = serverQueue.getEstimatedCompletionTime();
            String time;

            if (estimatedTime.isInfinite()) {
                estimatedTimeLabel.setText("Estimated time to completion: " +
                        estimatedTime.toString());
            } else {
                time = ConversionUtilities.convertSecondsToDays(estimatedTime);
                estimatedTimeLabel.setText("Estimated time to completion: " +
                        time);
            }
        }
    }
}
