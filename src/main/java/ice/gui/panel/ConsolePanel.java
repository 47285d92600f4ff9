/*
 * Shows server traffic and instrument state in a Swing console and records the commands typed into
 * its input field. init must run before buildGUI, because buildGUI uses the controller and date
 * formats that init creates. init subscribes this panel to the server queue, the communication
 * manager, the instrument and the controller's experiment change list. Each callback stores values
 * in shared fields and calls updateInfoPanel, which redraws the labels on the event-dispatch
 * thread. Incoming text goes through UpdateLogRunnable into one of three JiceEditorPane tabs, each
 * keeping its last 1000 lines; an unselected tab that receives a line gets a red title until it is
 * selected.
 */
package ice.gui.panel;

import ice.Controller;
import ice.Global;
import ice.communication.CommunicationManager;
import ice.data.Experiment;
import ice.data.Queue;
import ice.data.tas.bt7.Instrument;
import ice.event.QueueChangedEvent;
import ice.event.QueueChangedListener;
import ice.event.SendEvent;
import ice.event.SendListener;
import ice.event.communication.BroadcastMessageEvent;
import ice.event.communication.BroadcastMessageListener;
import ice.event.communication.ClientMessageEvent;
import ice.event.communication.ClientMessageListener;
import ice.event.communication.ErrorMessageEvent;
import ice.event.communication.ErrorMessageListener;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.event.communication.StatusChangeEvent;
import ice.event.communication.StatusChangeListener;
import ice.event.request.LoadPanelReqListener;
import ice.exceptions.IcePanelException;
import ice.gui.core.IceViewPanel;
import ice.swing.Bag;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;
import ice.util.PreferencesManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * ConsolePanel displays messages sent from the server and a text
 * field for users to input commands. It is a subclass of
 * IceViewPanel. Messages are shown in three tabs: log messages,
 * dry run results and detailed error messages. An info panel shows
 * the instrument status, the current experiment, the current
 * operation and the scan progress.
 */

public class ConsolePanel extends IceViewPanel implements
      ClientMessageListener, ActionListener,
      PropertyChangeListener, InstrumentValueChangedListener,
      ChangeListener, BroadcastMessageListener, SendListener,
      ErrorMessageListener, StatusChangeListener, QueueChangedListener
{
   /** The log4j logger for the console in the widget tree */
   private static Logger logger = Logger.getLogger(
         "WidgetLogger.ConsoleLogger");
   /**
    * Receives every line written to the log tab, every echoed send, and ErrorMessageEvent text,
    * which goes to the error tab but is logged here.
    */
   private static Logger userLogger = Logger.getLogger(
         "UserConsoleLogger");
   /**
    * Receives only client messages whose first colon-separated token is "Dry run scan".
    */
   private static Logger dryRunLogger = Logger.getLogger(
         "UserDryRunLogger");
   /**
    * Receives only client messages whose first colon-separated token is "Error"; ErrorMessageEvent
    * text goes to userLogger instead.
    */
   private static Logger errorLogger = Logger.getLogger(
         "UserErrorLogger");

   /**
    * private fields
    */
   private Queue queue;

   /**
    * Start as "Unknown" and are set from the current experiment at the end of init; the change
    * handlers set them back to "Unknown" when the experiment returns null.
    */
   private String experimentNumber;
   private String experimentName;
   /**
    * Last time reported by the instrument, starting at panel creation. It feeds the time label and
    * also stamps every console line, so lines carry the latest instrument time, not the wall
    * clock.
    */
   private Date instrumentTime;
   /**
    * Time-only format used to prefix console lines; instDateFormat renders the full date and time
    * for the label. Both use the preferred time zone.
    */
   private DateFormat lineDateFormat;
   private DateFormat instDateFormat;
   private String instrumentName;
   private String instrumentStatus;
   private String currOperation;
   private String operationOwner;
   /**
    * Read only when the scan label and the count labels are first built; later progress text comes
    * from statusChanged.
    */
   private long currPoint;
   private long totalPoints;
   private double monitorCount;
   private double detectorCount;

   /** The maximum number of entries in the command history */
   private final int ARRAYSIZE = 15;
   /**
    * Newest-first command list. Index 0 always holds an empty string so that browsing can return
    * to a blank field, and real commands start at index 1.
    */
   private ArrayList<String> cmdHistory;
   /** The current position into the command history */
   private int historyPosition;

   private JPanel mainPanel;
   private JTabbedPane tabbedPane;
   /**
    * Matches a color attribute with exactly six characters after '#', the form used in the tab
    * titles, so the title color can be swapped between black and red.
    */
   private Pattern fontPattern;
   private JiceEditorPane logEditorPane;
   private JScrollPane logEditorScrollPane;
   private JiceEditorPane dryRunEditorPane;
   private JScrollPane dryRunEditorScrollPane;
   private JiceEditorPane errorEditorPane;
   private JTextField inputTextField;
   private JLabel currExperimentLabel;
   private JLabel instrumentTimeLabel;
   private JLabel currStatusLabel;
   private JLabel currOperationLabel;
   private JLabel monitorCountLabel1;
   private JLabel monitorCountLabel2;
   private JLabel detectorCountLabel1;
   private JLabel detectorCountLabel2;
   private JLabel scanProgressLabel;
   private JProgressBar progressBar;
   private JPanel statusBar;
   private JLabel connectionStatusLabel;

   /**
    * The list of panels that are listening for load panel
    * requests.
    */
   private ArrayList<LoadPanelReqListener> panelRequestListeners;

   /**
    * The singleton reference to this.
    */
   private static ConsolePanel reference = null;

   private Controller controller;
   /**
    * Preference key and default value for the time-zone ID applied to both date formats.
    */
   public static final String defaultTimeZoneString = "defaultTimeZone";
   public static final String defaultTimeZoneValue = "America/New_York";
   /**
    * Placeholder shown for any status field that has no value yet or whose source returned null.
    */
   private static final String unknownString = "Unknown";

   /**
    * Constructs a ConsolePanel.
    */
   public ConsolePanel() throws IcePanelException
   {
      super("Console");
   }  //ConsolePanel

   protected void init()
   {
      // Both the server queue and the experiment change list come from the shared Controller.
      controller = Controller.getReference();
      queue = controller.getServerQueue();

      panelRequestListeners = new ArrayList<LoadPanelReqListener>();

      experimentNumber = unknownString;
      experimentName = unknownString;
      instrumentName = unknownString;
      instrumentStatus = unknownString;
      currOperation = unknownString;
      operationOwner = unknownString;
      instrumentTime = new Date();
      // MEDIUM time style keeps console prefixes short; instDateFormat adds a MEDIUM date and a
      // FULL time for the status label.
      lineDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
      // If no preference is stored, the New York zone is used; TimeZone.getTimeZone falls back to
      // GMT for an ID it does not recognize.
      String timeZone = PreferencesManager.getPreferenceString(
            defaultTimeZoneString, defaultTimeZoneValue);
      lineDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
      instDateFormat = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.FULL);
      instDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

      // initialize the history array
      cmdHistory = new ArrayList<String>(ARRAYSIZE);
      // Seeding index 0 keeps cmdHistory from being empty and gives addToHistory a fixed slot to
      // insert after.
      cmdHistory.add(0, "");
      historyPosition = 0;
      fontPattern = Pattern.compile("color=\"#......\"");

      // Shadows the field with the same server queue; registration below goes through this local.
      Queue queue = controller.getServerQueue();
      // add this as a change listener, so we get experiment changes
      ArrayList<ChangeListener> changeListeners = 
         controller.getExpChangeListeners();
      // Adding to the controller's list means experiment ChangeEvents reach stateChanged with an
      // Experiment as source.
      changeListeners.add(this);

      CommunicationManager comManager = controller.getCommMgr();

      // register this class to receive notification of messages from
      // the server
      try
      {
         queue.addChangeListener(this);
         comManager.addClientListener(this);
         comManager.addMessageListener(this);
         comManager.addSendListener(this);
         comManager.addErrorListener(this);
         comManager.addStatusListener(this);
         Instrument instrument = controller.getInstrument();
         instrument.addPropertyChangeListener(this);
      }
      catch (ICEListenerListExceptionBase e)
      {
         logger.error("Could not add listener " + e);
      }

      // set the current experiment
      Experiment experiment = controller.getExperiment();
      // Unlike the change handlers, this step does not map null name or ID to "Unknown".
      experimentName = experiment.getName();
      experimentNumber = experiment.getID();
   }

   /**
    * Builds the status panel, the message tabs and the input field.
    */
   protected void buildGUI()
   {
      // The main grid stacks three cells in one column. The status panel and input row get no
      // vertical weight, so the tabbed pane takes all extra height.
      setLayout(new BorderLayout());
      mainPanel = new JPanel(new GridBagLayout());
      GridBagConstraints mainConstraints = new GridBagConstraints();
      mainConstraints.gridx = 0;
      mainConstraints.gridy = 0;
      mainConstraints.fill = GridBagConstraints.BOTH;
      mainConstraints.weightx = 1.0;
      mainConstraints.weighty = 1.0;
      mainConstraints.insets = new Insets (5, 5, 5, 5);

      JPanel statusPanel = createStatusPanel();

      tabbedPane = new JTabbedPane();
      tabbedPane.setPreferredSize(new Dimension(200,200));
      tabbedPane.setMinimumSize(new Dimension(20,20));

      logEditorPane = new JiceEditorPane();
      logEditorPane.setEditable(false);
      logEditorPane.setFont(new Font("Courier New", Font.PLAIN, 12));
      // Only the log pane forbids a horizontal scrollbar; the dry-run and error panes keep the
      // default horizontal policy.
      logEditorScrollPane = new JScrollPane(logEditorPane,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      logEditorScrollPane.setPreferredSize(new Dimension(200,100));
      logEditorScrollPane.setMinimumSize(new Dimension(20,20));

      dryRunEditorPane = new JiceEditorPane();
      dryRunEditorPane.setEditable(false);
      dryRunEditorPane.setFont(new Font("Courier New", Font.PLAIN, 12));
      dryRunEditorScrollPane = new JScrollPane(dryRunEditorPane);
      dryRunEditorScrollPane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      dryRunEditorScrollPane.setPreferredSize(new Dimension(200, 100));
      dryRunEditorScrollPane.setMinimumSize(new Dimension(20,20));

      errorEditorPane = new JiceEditorPane();
      errorEditorPane.setEditable(false);
      errorEditorPane.setFont(new Font("Courier New", Font.PLAIN, 12));
      JScrollPane errorEditorScrollPane =
         new JScrollPane(errorEditorPane);
      errorEditorScrollPane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      errorEditorScrollPane.setPreferredSize(new Dimension(200, 100));
      errorEditorScrollPane.setMinimumSize(new Dimension(20,20));

      // Each title wraps its text in a font color attribute so that fontPattern can find it and
      // recolor it to mark unread output.
      tabbedPane.add("<html><font color=\"#000000\">Log Messages</font></hmtl>", 
            logEditorScrollPane);
      tabbedPane.add("<html><font color=\"#000000\">Dry Run Results</font></hmtl>", 
            dryRunEditorScrollPane);
      tabbedPane.add("<html><font color=\"#000000\">Detailed Error Messages</font></hmtl>",
            errorEditorScrollPane);

      // Selecting a tab calls stateChanged, which turns that tab's title back to black.
      tabbedPane.addChangeListener(this);

      JPanel inputPanel = new JPanel(new GridBagLayout());
      GridBagConstraints inputConstraints = new GridBagConstraints();
      inputConstraints.gridx = 0;
      inputConstraints.gridy = 0;
      inputConstraints.fill = GridBagConstraints.HORIZONTAL;
      inputConstraints.weightx = 0.0;
      inputConstraints.insets = new Insets (0,5,0,5);
      
      JLabel inputLabel = new JLabel("Input: ");
      inputTextField = new JTextField(10);
      inputTextField.requestFocusInWindow();
      inputTextField.setName("consoleInputText");
      // This panel's own actionPerformed records the entered text in the history and clears the
      // field.
      inputTextField.addActionListener(this);

      // Registers the controller for the same Enter events on this field.
      listenToInputText(controller);

      // Up arrow steps toward older commands and wraps to the blank entry. Example with history
      // ["", "b", "a"]: position 0→1 shows "b", 1→2 shows "a", then size 3 <= 3 resets to 0 and
      // the field is cleared.
      Action backCmd = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            if (cmdHistory.isEmpty()) return; // do nothing
            if (cmdHistory.size() <= historyPosition + 1) {
               // if we at the end of the list, start over
               historyPosition = 0;
            } else {
               historyPosition++;
            }
            inputTextField.setText(
                  cmdHistory.get(historyPosition));
         }
      };

      // Down arrow steps toward newer commands and stops at the blank entry without wrapping. At
      // position 0 it leaves the current text untouched.
      Action forwardCmd = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            if (cmdHistory.isEmpty()) return; // do nothing
            if (historyPosition > 0) {
               // if we are not at the newest item,
               // move one step toward it
               historyPosition--;
               inputTextField.setText(
                     cmdHistory.get(historyPosition));
            }
         }
      };

      // Bindings go into the field's focused input map, so the arrows browse history only while
      // the field has focus.
      inputTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
      inputTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
      inputTextField.getActionMap().put("up", backCmd);
      inputTextField.getActionMap().put("down", forwardCmd);

      inputPanel.add(inputLabel, inputConstraints);
      // The label column keeps weight 0 and the text field takes all spare width.
      inputConstraints.gridx++;
      inputConstraints.weightx = 1.0;
      inputPanel.add(inputTextField, inputConstraints);

      mainConstraints.weighty=0.0;
      mainPanel.add(statusPanel, mainConstraints);
      mainConstraints.gridy++;
      mainConstraints.weighty=1.0;
      mainPanel.add(tabbedPane, mainConstraints);
      mainConstraints.gridy++;
      mainConstraints.weighty=0.0;
      mainPanel.add(inputPanel, mainConstraints);

      add(mainPanel, BorderLayout.CENTER);
      buildStatusBar();
   }  //buildGUI

   /**
    * A vertical box with a lowered bevel; its one label names the instrument from Global.
    */
   private void buildStatusBar()
   {
      statusBar = new JPanel();
      statusBar.setLayout(new BoxLayout(statusBar,
            BoxLayout.PAGE_AXIS));
      statusBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
      connectionStatusLabel = new JLabel(" Connected to " +
            Global.getInstrumentName() + ".");
      statusBar.add(connectionStatusLabel);
   }  //buildStatusBar

   /**
    * Builds four rows, each its own GridBag panel, stacked in one column. The labels created here
    * are fields that updateInfoPanel and LockToggleRunnable update later.
    */
   private JPanel createStatusPanel()
   {
      JPanel statusPanel = new JPanel(new GridBagLayout());
      statusPanel.setBorder(
         BorderFactory.createTitledBorder("Instrument Status"));

      Bag statusConstraints = new Bag();
      statusConstraints.inset(5,5,5,5);

      // construct the rows of the status panel
      JPanel row1 = new JPanel(new GridBagLayout());
      Bag constraints = new Bag();
      constraints.inset(0,5,0,5);
      int x=0; int y=0;
      // Starts as plain text; updateInfoPanel later replaces it with bold HTML, so the first
      // redraw changes the label's look.
      currStatusLabel = new JLabel("Instrument Status: " +
            instrumentName + " is " + instrumentStatus);
      JLabel emptyLabel = new JLabel("");
      String time = instDateFormat.format(instrumentTime);
      instrumentTimeLabel = new JLabel(
            "<html><b>Instrument Time: </b>" + time + "</html>");
      row1.add(currStatusLabel,
            constraints.cell(x,y));
      // The empty label between status and time is the stretching filler that pushes the time
      // label to the right edge.
      row1.add(emptyLabel, constraints.cell(++x,y).fillx());
      row1.add(instrumentTimeLabel, constraints.cell(++x,y));

      JPanel row2 = new JPanel(new GridBagLayout());
      x=0; y=0;
      currExperimentLabel = new JLabel(
            "<html><b>Current Experiment:</b> " + experimentNumber
            + " - " + experimentName + "</html>");
      row2.add(currExperimentLabel,
            constraints.cell(x,y).fillx());

      JPanel row3 = new JPanel(new GridBagLayout());
      x=0; y=0;
      currOperationLabel = new JLabel("Current Operation: " +
            currOperation + " (run by " + operationOwner + ")");
      row3.add(currOperationLabel, constraints.cell(x,y).fillx());

      JPanel row4 = new JPanel(new GridBagLayout());
      x=0; y=0;
      JPanel progressPanel = createProgressPanel();
      // Called so that the monitor and detector labels exist; LockToggleRunnable sets their color
      // and would throw a NullPointerException if they were still null.
      createPointPanel();
      row4.add(progressPanel, constraints.cell(x,y).fillx());
      x++;

      // add the rows to the panel
      x = 0; y = 0;
      statusPanel.add(row1, statusConstraints.cell(x,y).fillx());
      statusPanel.add(row2, statusConstraints.cell(x,++y).fillx());
      statusPanel.add(row3, statusConstraints.cell(x,++y).fillx());
      statusPanel.add(row4, statusConstraints.cell(x,++y).fillx());

      return statusPanel;
   }  //createStatusPanel

   /**
    * Puts the scan label above a bar with range 0 to 100, the maximum that updateProgressBar
    * scales against.
    */
   private JPanel createProgressPanel()
   {
      scanProgressLabel = new JLabel("Scan Progress: " +
            currPoint + " of " + totalPoints,
            SwingConstants.CENTER);
      progressBar = new JProgressBar(0, 100);
      JPanel panel = new JPanel(new GridBagLayout());
      Bag constraints = new Bag();
      constraints.inset(0,0,0,0);
      int x=0; int y=0;
      panel.add(scanProgressLabel, constraints.cell(x,y).fillx());
      y++;
      panel.add(progressBar, constraints.cell(x,y).fillx());
      return panel;
   }  //createProgressPanel

   /**
    * Lays the monitor and detector count labels out as a 2×2 grid of caption and value, inside a
    * black line border.
    */
   private JPanel createPointPanel()
   {
      monitorCountLabel1 = new JLabel("<html><b>Monitor Count:</b> ");
      monitorCountLabel2 = new JLabel(String.valueOf(monitorCount));
      detectorCountLabel1 = new JLabel("<html><b>Detector Count:</b> ");
      detectorCountLabel2 = new JLabel(String.valueOf(detectorCount));
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setBorder(BorderFactory.createLineBorder(Color.black));
      Bag constraints = new Bag();
      int x=0; int y=0;
      panel.add(monitorCountLabel1, constraints.cell(x,y));
      x++;
      panel.add(monitorCountLabel2, constraints.cell(x,y));
      x--; y++;
      panel.add(detectorCountLabel1, constraints.cell(x,y));
      x++;
      panel.add(detectorCountLabel2, constraints.cell(x,y));
      return panel;
   }  //createPointPanel

   /**
    * Adds the given LoadPanelReqListener to the list of
    * listeners that will be notified when a request comes
    * to load a panel.
    */
   public void addLoadPanelReqListener(
         LoadPanelReqListener lprl)
   {
      // Duplicates are allowed, and removeLoadPanelReqListener removes only the first match.
      panelRequestListeners.add(lprl);
   }  //addLoadPanelReqListener

   /**
    * Removes the given LoadPanelReqListener from the list.
    */
   public void removeLoadPanelReqListener(
         LoadPanelReqListener lprl)
   {
      panelRequestListeners.remove(lprl);
   }  //removeLoadPanelReqListener

   /**
    * Adds listener to the list of listeners for the input text field.
    */
   public void listenToInputText(ActionListener listener)
   {
      // Needs inputTextField to exist, so it works only once buildGUI has created the field.
      inputTextField.addActionListener(listener);
   }  //listenToInputText

   /**
    *  Clear inputText, the JTextField that holds input.
    */
   public void clearTextField()
   {
      inputTextField.setText("");
   }  //clearTextField

   /**
    * Implements the interface method from ActionListener for the
    * input text field: the entered command is added to the command
    * history and the field is cleared.
    *
    * @param ae The action that will be executed
    */
   public void actionPerformed(ActionEvent ae)
   {
      // The field was named "consoleInputText" in buildGUI; comparing names picks out its events.
      String componentName =
         ((JComponent)ae.getSource()).getName();
      if (componentName.equalsIgnoreCase("consoleInputText"))
      {
         JTextField inputTextField = (JTextField) ae.getSource();
         String cmd = inputTextField.getText();
         // Every entry is recorded, including blank and repeated commands.
         addToHistory(cmd);
         clearTextField();
      }
   } //actionPerformed

   /**
    * Adds a command that has been sent to the server to the command
    * history.
    */
   public void addToHistory(String newCmd)
   {
      // delete the cmd in index (arraysize - 1) if the array is full
      int size = cmdHistory.size();
      // Example: at 15 entries the oldest (index 14) is dropped and the new command goes in at
      // index 1, so the size stays at 15 and index 0 stays blank.
      if (size >= ARRAYSIZE) {
         cmdHistory.remove(ARRAYSIZE - 1);
      }
      cmdHistory.add(1, newCmd);
      // The next Up press starts from the newest command.
      historyPosition = 0;  // reset the history position
   }  //addToHistory

   /**
    * Implements method in interface ClientMessageListener.
    * This method is a callback that will be called when a
    * client Message event comes through from the server
    */
   public void actionPerformed(ClientMessageEvent ce)
   {
      String data = ce.getData();

      // Routing looks only at the text before the first colon. "Error: limit hit" goes to the
      // error tab, "Dry run scan: ..." to the dry-run tab, and anything else, including text made
      // only of colons, to the log tab. The full text is kept, prefix and all.
      StringTokenizer tokenizer = new StringTokenizer(data, ":");
      if (!tokenizer.hasMoreTokens()) {
         // Each edit is posted with invokeLater, so the editor panes and tab titles are changed
         // only on the event-dispatch thread.
         SwingUtilities.invokeLater(new UpdateLogRunnable(logEditorPane,
                  data, userLogger));
      } else {
         String firstToken = tokenizer.nextToken();
         if (firstToken.equalsIgnoreCase("Dry run scan")) {
            SwingUtilities.invokeLater(new UpdateLogRunnable(dryRunEditorPane,
                     data, dryRunLogger));
         } else if (firstToken.equalsIgnoreCase("Error")) {
            SwingUtilities.invokeLater(new UpdateLogRunnable(errorEditorPane,
                     data, errorLogger));
         } else {
            SwingUtilities.invokeLater(new UpdateLogRunnable(logEditorPane,
                     data, userLogger));
         }
      }
   }  //actionPerformed

   /**
    * Implements the InstrumentValueChange listner. Fires when the
    * instrument changes a property value.
    */
   public synchronized void
      actionPerformed(InstrumentValueChangedEvent pce)
   {
      // Copies only the changed property from the instrument into its field. Names not listed here
      // still cause a redraw.
      Instrument instrument = (Instrument)pce.getSource();
      String propertyName = pce.getPropertyName();

      if (propertyName.equals("state"))
         instrumentStatus = instrument.getState().toString();
      else if (propertyName.equals("name"))
         instrumentName = instrument.getName();
      else if (propertyName.equals("time"))
         instrumentTime = instrument.getTime();
      else if (propertyName.equals("currScanPnt"))
         currPoint = instrument.getCurrScanPnt();
      else if (propertyName.equals("totalScanPnts"))
         totalPoints = instrument.getTotalScanPnts();
      // updateInfoPanel redraws the experiment, status, operation and time labels from the cached
      // fields.
      updateInfoPanel();
   }  //actionPerformed(InstrumentValueChangedEvent)

   /**
    * Gets called when an observed property changes. Updates the
    * experiment info if the source is an Experiment.
    */
   public synchronized void propertyChange(PropertyChangeEvent pce)
   {
      // Other sources only log a debug line, but the labels are still redrawn.
      if (pce.getSource() instanceof Experiment)
      {
         Experiment experiment = (Experiment)pce.getSource();
         if (experiment.getID() == null)
            experimentNumber = unknownString;
         else
            experimentNumber = experiment.getID();
         if (experiment.getName() == null)
            experimentName = unknownString;
         else
            experimentName = experiment.getName();
      }
      else
         logger.debug("no match");

      updateInfoPanel();
   }  //propertyChange

   /**
    * Gets called when the queue changes.
    */
   public void actionPerformed(QueueChangedEvent event)
   {
      // A null owner or a null current command is shown as "Unknown"; otherwise the command's
      // string is shown.
      Queue theQueue = (Queue)event.getSource();

      if (theQueue.getCurrOwner() == null)
         operationOwner = unknownString;
      else
         operationOwner = theQueue.getCurrOwner();
      if (theQueue.getCurrCommand() == null)
         currOperation = unknownString;
      else
         currOperation = theQueue.getCurrCommand().getCommandString();

      updateInfoPanel();
   }  //actionPerformed(QueueChangedEvent)

   /**
    * Implements method in interface ChangeListener.
    * Handles experiment changes, updating the status panel, and
    * tab selection changes, resetting the selected tab's title color.
    *
    * @param ce the ChangeEvent received
    */
   public void stateChanged(ChangeEvent ce)
   {
      // One handler serves two sources: experiment changes registered in init and tab changes
      // registered in buildGUI.
      Object source = ce.getSource();

      if (source instanceof Experiment)
      {
         Experiment experiment = (Experiment)ce.getSource();
         if (experiment.getID() == null)
            experimentNumber = unknownString;
         else
            experimentNumber = experiment.getID();
         if (experiment.getName() == null)
            experimentName = unknownString;
         else
            experimentName = experiment.getName();
         updateInfoPanel();
      }
      else if (source == tabbedPane)
      {
         // Clears the red unread marker. For example, "<html><font color=\"#ff0000\">Error..."
         // becomes "#000000" once that tab is selected.
         int selectedIndex = tabbedPane.getSelectedIndex();
         String title = tabbedPane.getTitleAt(selectedIndex);
         Matcher fontMatcher = 
            fontPattern.matcher(title);
         String newTitle = fontMatcher.replaceFirst(
               "color=\"#000000\"");
         tabbedPane.setTitleAt(selectedIndex, newTitle);
      }
      else logger.debug("no match");
   }  //stateChanged

   /**
    * Updates the experiment info panel with this class's
    * fields.
    */
   private void updateInfoPanel()
   {

      // The labels are read when the runnable runs, not when it is queued, so several quick
      // updates may all show the latest values.
      Runnable update = new Runnable()
      {
         public void run()
         {
            currExperimentLabel.setText(
                  "<html><b>Current Experiment:</b> " + experimentNumber
                  + " - " + experimentName + "</html>");
            currStatusLabel.setText("<html><b>Instrument Status:</b> "
                  + instrumentName + " is " +
                  instrumentStatus + "</html>");
            currOperationLabel.setText("<html><b>Current Operation:</b> "
                  + currOperation + " (run by " + operationOwner + ")</html>");
            String time = instDateFormat.format(instrumentTime);
            instrumentTimeLabel.setText("<html><b>Instrument Time:</b> " +
                  time + "</html>");
         } //run
      };  // runnable update

      SwingUtilities.invokeLater(update);
   }  //updateInfoPanel

   /*
    * Implements method in interface BroadcastMessageListener.
    * This method is a callback that will be called when a
    * broadcast event comes through from the server.
    */
   public void actionPerformed(BroadcastMessageEvent me)
   {
      String message = me.getData();
      try
      {
         // Wraps the broadcast text in a ClientMessageEvent so it goes through the same
         // colon-prefix routing; any exception is logged, not rethrown.
         actionPerformed(new ClientMessageEvent(this, message));
      }
      catch (Exception e)
      {
         logger.error("ConsolePanel.newMessage " + e);
      }
   }  //actionPerformed

   /**
    * An editor pane that keeps only the most recent 1000 lines in a ring buffer and replaces its
    * whole document text on every addLine.
    */
   private class JiceEditorPane extends JEditorPane
   {
      private int numEntries;
      private String[] buffer;
      private final int BUFFERSIZE = 1000;
      public JiceEditorPane()
      {
         super();
         numEntries = 0;
         buffer = new String[BUFFERSIZE];
      }
      public void addLine(String text)
      {
         // put the next entry in cyclic fashion into the array
         int newEntry = numEntries++ % BUFFERSIZE;
         buffer[newEntry] = text;
         StringBuffer sb = new StringBuffer();
         int place = 0;
         // if we've wrapped around...
         if (numEntries > BUFFERSIZE)
         {
            // get our place in the array
            place = newEntry + 1;
         }
         // Before wrapping, only the filled slots 0..numEntries-1 are printed.
         int lastEntry = (numEntries < BUFFERSIZE)? 
               numEntries : BUFFERSIZE;
         for (int i = 0; i < lastEntry; i++)
         {
            if (place == BUFFERSIZE)
            {
               place = 0;
            }
            sb.append(buffer[place++] + '\n');
         }
         // Each call rebuilds the text from the buffer, so lines that fell out of the ring vanish
         // from the view.
         super.setText(sb.toString());
      }
   }

   /**
    * Formats one line, appends it to the target pane and marks that pane's tab as unread if it is
    * not selected. Meant to run on the event-dispatch thread.
    */
   private class UpdateLogRunnable implements Runnable
   {
      private JiceEditorPane editorPane;
      private String data;
      private Logger logger;

      /**
       * This constructor leaves logger null, so lines added this way are not sent to log4j.
       */
      public UpdateLogRunnable(JiceEditorPane editorPane,
            String data)
      {
         this.editorPane = editorPane;
         this.data = data;
      }

      public UpdateLogRunnable(JiceEditorPane editorPane,
            String data, Logger logger)
      {
         this.editorPane = editorPane;
         this.data = data;
         this.logger = logger;
      }

      public void run()
      {
         // The prefix is the last instrument time in the short format, then "> ", then the message
         // text.
         String line = lineDateFormat.format(instrumentTime) + "> " +
            data;
         if (editorPane != null)
         {
            if (line != null)
            {
               editorPane.addLine(line);
               // Moving the caret to the end keeps the newest line in view.
               editorPane.setCaretPosition(
                     editorPane.getDocument().getLength());
               if (logger != null) logger.info(line);
               // if the editor pane is not visible,
               // change the color of the tab to red
               int componentCount = tabbedPane.getComponentCount();
               // Searches the tabs for the scroll pane whose view is this editor pane. The cast
               // holds because buildGUI adds only scroll panes as tabs.
               for (int i = 0; i < componentCount; i++)
               {
                  JScrollPane scrollPane = 
                     (JScrollPane)tabbedPane.getComponentAt(i);
                  Component comp = scrollPane.getViewport().getView();
                  if (comp == editorPane)
                  {
                     if (i != tabbedPane.getSelectedIndex())
                     {
                        String title = tabbedPane.getTitleAt(i);
                        Matcher fontMatcher = 
                           fontPattern.matcher(title);
                        // A red title marks unread output until stateChanged turns it back to
                        // black on selection.
                        String newTitle = fontMatcher.replaceFirst(
                              "color=\"#ff0000\"");
                        tabbedPane.setTitleAt(i, newTitle);
                     }
                  }
               }  // for i
            }  // line is not null
         }
         else
         {
            logger.info("Editor pane null in UpdateLogRunnable");
         }
      }  // run
   }  //UpdateLog

   /**
    * Disables the input field and progress bar and greys the status labels when locked; restores
    * them and black text otherwise.
    */
   private class LockToggleRunnable implements Runnable
   {
      private boolean locked;
      LockToggleRunnable(boolean locked)
      {
         this.locked = locked;
      }
      public void run()
      {
         if (locked)
         {
            inputTextField.setEnabled(false);
            progressBar.setEnabled(false);
            currExperimentLabel.setForeground(Color.GRAY);
            instrumentTimeLabel.setForeground(Color.GRAY);
            currStatusLabel.setForeground(Color.GRAY);
            currOperationLabel.setForeground(Color.GRAY);
            monitorCountLabel1.setForeground(Color.GRAY);
            monitorCountLabel2.setForeground(Color.GRAY);
            detectorCountLabel1.setForeground(Color.GRAY);
            detectorCountLabel2.setForeground(Color.GRAY);
         }
         else
         {
            inputTextField.setEnabled(true);
            progressBar.setEnabled(true);
            currExperimentLabel.setForeground(Color.BLACK);
            instrumentTimeLabel.setForeground(Color.BLACK);
            currStatusLabel.setForeground(Color.BLACK);
            currOperationLabel.setForeground(Color.BLACK);
            monitorCountLabel1.setForeground(Color.BLACK);
            monitorCountLabel2.setForeground(Color.BLACK);
            detectorCountLabel1.setForeground(Color.BLACK);
            detectorCountLabel2.setForeground(Color.BLACK);
         }
      }
   }

   protected void updateLockState()
   {
      // The inherited locked flag is read now and copied into the runnable, so a later change does
      // not alter this update.
      SwingUtilities.invokeLater(new LockToggleRunnable(locked));
   }  //updateLockState

   public void actionPerformed(SendEvent se)
   {
      // Echoes each outgoing message into the log tab.
      SwingUtilities.invokeLater(
            new UpdateLogRunnable(logEditorPane, se.getMessage(),
               userLogger));
   }  //actionPerformed

   public void actionPerformed(ErrorMessageEvent ee)
   {
      // Goes to the error tab but is logged through userLogger, not errorLogger.
      SwingUtilities.invokeLater(
            new UpdateLogRunnable(errorEditorPane, ee.getMessage(),
               userLogger));
   }  //actionPerformed(ErrorMessageEvent)

   public synchronized void statusChanged(StatusChangeEvent sce)
   {
      // Any of the three values may be null; missing progress counts as zero.
      Float scanProgress = sce.getScanProgress();
      Integer currentScanPoint = sce.getScanPoint();
      Integer totalScanPoints = sce.getTotalScanPoints();

      // missing progress counts as zero
      float value = 0.0f;
      if (scanProgress != null) value = scanProgress.floatValue();
      String message = "Scan Progress: ";
      // A missing point count or a current point of -1 both show "No scan running."; equals
      // compares by value. Example: point 5, total 20 gives "Scan Progress: 5 of 20".
      if (currentScanPoint == null || totalScanPoints == null)
         message += "No scan running.";
      else if (!currentScanPoint.equals(new Integer(-1)))
      {
         message += currentScanPoint + " of " + totalScanPoints;
      }
      else
         message += "No scan running.";
      updateProgressBar(value, message);
   }  //statusChanged

   /**
    * Update the progress bar in the console panel, scaling the
    * given fraction to the progress bar's maximum.
    * <p>
    * @param percentage the scan-complete fraction.
    * @param message the message to indicate the progress of the scan.
    */
   private synchronized void updateProgressBar(float percentage,
         String message)
   {
      // If progressBar is null, value stays 0.
      int value = 0;
      int progressBarMax = Integer.MAX_VALUE;
      final String text = message;

      if (progressBar != null)
      {
         float theValue = 0.0f;
         progressBarMax = progressBar.getMaximum();
         // Scales the fraction by the bar maximum (100); intValue truncates, so 0.25 gives 25 and
         // 0.999 gives 99.
         theValue = percentage * progressBarMax;
         value = (Float.valueOf(theValue)).intValue();
      }

      // Final copies let the runnable use the text and value computed here when it runs later on
      // the event-dispatch thread.
      final int endValue = value;

      SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public synchronized void run()
            {
               scanProgressLabel.setText(text);
               progressBar.setValue(endValue);
            }
         });
   }  //updateProgressBar

  @Override
  public boolean requestFocusInIceWindow()
  {
     // The focus request is queued on the event-dispatch thread. The method returns true whether
     // or not the field actually gets focus.
     SwingUtilities.invokeLater(new Runnable()
        {
           public void run()
           {
              inputTextField.requestFocusInWindow();
           }
        });
     return true;
  }
}
