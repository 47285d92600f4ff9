/*
 * Lays out and drives the buttons of the automatic data collection screen: dry run, start and stop
 * sharing one cell, pause, and a centred back button. init creates the buttons and subscribes this
 * panel to the shared Instrument obtained from Controller. buildGUI must follow, because it
 * attaches the actions and reads the run list table and its manager from the
 * AutoDataCollectionPanel. After layout, button state changes only through instrument state
 * events. Entering busy or scan hides start and shows stop, and returning to idle reverses this,
 * with autoCollectionStarted making each swap run once per transition.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.Controller;
import ice.data.tas.bt7.Instrument;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.DryRunListAction;
import ice.gui.panel.sans.actions.ShowRangePanelAction;
import ice.gui.panel.sans.actions.ShowSansPanelAction;
import ice.gui.panel.sans.actions.StartAutoCollectionAction;
import ice.gui.panel.sans.actions.StopInstrumentAction;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.subpanels.AutoDataCollectionPanel;
import ice.gui.panel.sans.subpanels.autodata.RunListTable;
import ice.swing.buttons.KeyResponseButton;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**************************************************************
 * Sets the button layout for the AutoDataCollectionPanel
 * display. The panel displays buttons for starting, pausing
 * and stopping the auto collection of a list of numors on
 * the run list.
 * <p>
 */
public class StartAutoCollectionButtonControlPanel extends SansButtonPanelControl
        implements InstrumentValueChangedListener
    {
    private PauseButton pauseBtn;
    private KeyResponseButton startBtn;
    private KeyResponseButton stopBtn;
    private KeyResponseButton backBtn;
    private JButton dryRunBtn;

    private AutoDataCollectionPanel autoPanel;

    /**
     * True from a busy or scan state event until the next idle event; set false in init so an idle
     * event arriving first changes nothing.
     */
    protected boolean autoCollectionStarted;

    protected ShowRangePanelAction startPanelAction;
    protected StopInstrumentAction stopAction;

    /**
     * Each label is passed as both name and hint to its KeyResponseButton; start is also given to
     * StartAutoCollectionAction.
     */
    private static final String start = "F12: Start Auto Collection";
    private static final String stop = "F10: Stop Auto Collection";
    private static final String back = "F20: Previous Menu";
    private static final String show_range = "Show Range";
    private static final String dry_run = "Dry Run";


    /******************************************************************
     * Constructs the StartAutoCollectionButtonControlPanel and 
     * passes the StartAutoCollectionPanel to its super.
     * @see AutoDataCollectionPanel
     */
    public StartAutoCollectionButtonControlPanel(GenericIcePanel parentPanel)
        {
        super(parentPanel);
        }

    /*****************************************************************
     * Initializes the start, stop, pause, back and dry run buttons
     * and registers this panel as a listener on the instrument.
     *
     * <p>
     * 
     * @see AutoDataCollectionPanel
     * @see RunListTable
     */
    @Override
    protected void init(GenericIcePanel panel)
        {
        super.init(panel);
        autoCollectionStarted = false;
        // The parent must be an AutoDataCollectionPanel; any other panel throws ClassCastException
        // here.
        autoPanel = (AutoDataCollectionPanel)panel;
        RunListTable table;
        table = autoPanel.getTableManager();

        startBtn = new KeyResponseButton(start, start, KeyEvent.VK_F4);
        addToClearsErrors(startBtn);
        stopBtn = new KeyResponseButton(stop, stop, KeyEvent.VK_F2);
        addToClearsErrors(stopBtn);
        pauseBtn = new PauseButton("F11: Pause Auto Collection", "F11: Pause Auto Collection", KeyEvent.VK_F3);
        // Pause stays disabled until the first busy or scan event enables it.
        pauseBtn.setEnabled(false);
        backBtn = new KeyResponseButton(back, back, KeyEvent.VK_F12);
        dryRunBtn = new JButton(dry_run);
        // Registered with addToDoNotEnableDisableOnIdleOrBusy, unlike the other buttons.
        addToDoNotEnableDisableOnIdleOrBusy(dryRunBtn);

        Controller controller = Controller.getReference();
        Instrument instrument = controller.getInstrument();
        try
            {
            // This registration is what makes actionPerformed receive instrument property changes;
            // without it the start and stop buttons never swap.
            instrument.addPropertyChangeListener(this);
            }
        catch (ICEListenerListExceptionBase e)
            {
            // The failure is logged and swallowed, so the panel still builds.
            Logger.getLogger("ErrorLogger").error("StartAutCollectionButtonControlPanel.init " + e);
            }
        }

    /*****************************************************************
     * Makes a new gridBagLayout for the control panel and lays
     * each button out. The stopBtn is not visible until the
     * instrument becomes busy, and it is hidden again when the
     * instrument returns to idle.
     * @see Instrument
     * @see AutoDataCollectionPanel
     */
    @Override
    protected void buildGUI()
        {
        setLayout(new GridBagLayout());
        InputMap inputMap  = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // Both the table control and its manager come from the panel cast in init, so buildGUI
        // throws if init has not run first.
        JTable table = autoPanel.getRunListTableControl();
        RunListTable tableManager = autoPanel.getTableManager();
        stopAction = new StopInstrumentAction();
        stopBtn.addActionListener(stopAction);

        StartAutoCollectionAction startAction;
        startAction = new StartAutoCollectionAction(start, KeyEvent.VK_F4);
        // Start goes through a ShowRangePanelAction that wraps StartAutoCollectionAction with the
        // run list table; dry run below follows the same pattern.
        startPanelAction = new ShowRangePanelAction(startAction, table);
        startBtn.addActionListener(startPanelAction);

        DryRunListAction dryRunAction = new DryRunListAction(dry_run, tableManager);
        ShowRangePanelAction showDryRunRangeAction;
        // Dry run uses the same wrapper, around a DryRunListAction built on the table manager.
        showDryRunRangeAction = new ShowRangePanelAction(dryRunAction, table);

        dryRunBtn.addActionListener(showDryRunRangeAction);
        dryRunBtn.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill =  GridBagConstraints.HORIZONTAL;
        add(dryRunBtn,gridBagConstraints);

        // start and stop buttons share the same cell; only one is visible at a time
        startBtn.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints.fill =  GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Stop goes into cell (1,0) disabled and hidden, and start is added to the same cell next,
        // so the cell shows one button at a time.
        stopBtn.setEnabled(false);
        stopBtn.setVisible(false);
        add(stopBtn,gridBagConstraints);

        add(startBtn,gridBagConstraints);

        pauseBtn.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill =  GridBagConstraints.HORIZONTAL;
        add(pauseBtn, gridBagConstraints);
        // These insets, the width of three, no fill and the centre anchor apply to the back
        // button: it spans all three columns of row 1, 10 pixels below row 0, at its own width.
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill =  GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;

        ShowSansPanelAction backAction;
        // Back shows the sans panel named MainMenu.
        backAction = new ShowSansPanelAction("MainMenu");
        backBtn.addActionListener(backAction);
        backBtn.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(backBtn, gridBagConstraints);

        // Called last, once every button is in place.
        readButtonHintsFromPreferenceFile();
        }

    /**
     * Runs for each instrument property change, but only the state property is handled. Idle with
     * the flag set restores start, disables pause and enables back. Busy or scan with the flag
     * clear shows stop, enables pause and disables back. Repeated busy events are ignored because
     * the flag is already true, and any state other than idle, busy or scan leaves the buttons as
     * they are.
     */
    @Override
    public synchronized void actionPerformed(InstrumentValueChangedEvent ije)
        {
        // swaps the start and stop buttons and toggles the pause and back buttons
        // when an auto collection starts and when it finishes.
        Instrument instrument = (Instrument)ije.getSource(); // cast event's source to an instrument
        String p = ije.getPropertyName();
        if ("state".equals(p))
            {
            if (instrument.getState() == Instrument.State.idle)
                {
                if (autoCollectionStarted)
                    {
                    autoCollectionStarted = false;
                    String hint;
                    hint = "Start";
                    stopBtn.setEnabled(false);
                    stopBtn.setVisible(false);
                    startBtn.setEnabled(true);
                    startBtn.setVisible(true);
                    pauseBtn.setEnabled(false);
                    backBtn.setEnabled(true);
                    // invalidate marks the layout stale after the two buttons in the shared cell
                    // change visibility.
                    invalidate();
                    updateUI();
                    }
                }
            else if (instrument.getState() == Instrument.State.busy
                        || instrument.getState() == Instrument.State.scan)
                {
                if (! autoCollectionStarted)
                    {
                    // Set on any busy or scan state, whatever put the instrument into it.
                    autoCollectionStarted = true;
                    startBtn.setEnabled(false);
                    startBtn.setVisible(false);
                    stopBtn.setEnabled(true);
                    stopBtn.setVisible(true);
                    pauseBtn.setEnabled(true);
                    backBtn.setEnabled(false);
                    invalidate();
                    updateUI();
                    }
                }
            }
        }
 }
