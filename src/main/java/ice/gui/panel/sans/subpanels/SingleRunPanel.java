/*
 * Builds the Swing panel for setting up and starting a single SANS run. A parameters form reports
 * whether its text boxes are filled, and that state turns the start, save and stop buttons on or
 * off. Starting a run puts three scan messages on the controller's send queue, built from the form
 * by buildScanCommandFromParams. Saving a configuration sends the form values as client commands
 * and then a SaveConfig to a file picked in a server dialog. Instrument "state" events swap the
 * start and stop buttons in the same grid cell and track whether a run is in progress.
 */
package ice.gui.panel.sans.subpanels;

import ice.ClientAPI;
import ice.Controller;
import ice.IcePanelManager;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.commands.QueuedCommand;
import ice.communication.SendQueueManager;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.data.tas.bt7.Instrument;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.exceptions.IcePanelException;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceWindow;
import ice.gui.core.controls.serverFileView.ServerFileSaveDialog;
import ice.gui.core.controls.serverFileView.ServerFolderView;
import ice.gui.panel.sans.DataAcquisitionPanel;
import ice.gui.panel.sans.actions.ShowSansPanelAction;
import ice.gui.panel.sans.actions.SingleRunSaveParamsAction;
import ice.gui.panel.sans.actions.StopInstrumentAction;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.controls.SingleRunParametersPanel;
import ice.gui.panel.sans.controls.buttons.PauseButton;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 * Owns the parameters form and the button row, and listens to the form so the buttons follow
 * whether its fields are complete.
 */
public class SingleRunPanel extends SansIcePanel 
					implements SingleRunParametersPanel.TextBoxStateChangedListener{

	/**
	 * Used by the save-config action to log a missing client API instance or a failed command.
	 */
	private static Logger logger = Logger.getLogger("ErrorLogger.SingleRun");

	private static final String title = "Single Run";

	private static final String manualOperationsString = "F14: Manual Operations";
	private static final String previousMenuString = "F20: Previous Menu";
	private static final String saveCurrentConfigString = "F9: Save Current Config";
	private static final String startDataCollectionString = "F12:Start Data Collection";
	private static final String stopDataCollectionString = "F10: Stop Data Collection";
	private static final String saveParametersString = "Save Parameters";

	/**
	 * The two beam-center names are passed to listenForDeviceErrors in init, so device errors for
	 * these keys reach this panel.
	 */
	public static final String beamCenterX = "BeamCenterX";
	public static final String beamCenterY = "BeamCenterY";
	public static final String sampleThickness = "Thk";
	public static final String sampleTrans = "Trans";
	public static final String countIntTime = "Counts";
	
	private SingleRunParametersPanel parametersPanel;
	private SingleRunButtonControlPanel buttonsPanel;

	/** Separator between the fields of a scan command. */
	protected static final String DELIMITER = ":";

	/**
	 * Button row for the panel, with the scan start, stop, pause, save-config and save-parameters
	 * buttons.
	 */
	protected class SingleRunButtonControlPanel extends SansButtonPanelControl {

		protected boolean runNumberNeedsUpdate = false;

		private KeyResponseButton manualOperationsButton;
		private KeyResponseButton previousMenuButton;
		private KeyResponseButton saveCurrentConfigButton;
		private KeyResponseButton startDataCollectionButton;
		private KeyResponseButton stopDataCollectionButton;
		private PauseButton pauseButton;
		/**
		 * Set true on the first busy or scan state and false on the next idle state, so each
		 * transition changes the buttons only once; enableNecessaryButtons also reads it to keep
		 * stop enabled during a run.
		 */
		protected boolean singleRunStarted;

		protected SingleRunStartDataCollectionAction startAction;

		protected StopInstrumentAction stopAction;

		private JButton saveParamsButton;

		public SingleRunButtonControlPanel(GenericIcePanel parentPanel){
			super(parentPanel);
		}

		/**
		 * Enables the buttons that need a complete parameter form when enable is true. The stop
		 * button takes the opposite state, but stays enabled while a run is going.
		 */
		public synchronized void enableNecessaryButtons(boolean enable) {
			// Example: with no run going, enable=false disables save and start and enables stop;
			// with a run going, enable=true still leaves stop enabled because singleRunStarted is
			// true.
			saveCurrentConfigButton.setEnabled(enable);
			startDataCollectionButton.setEnabled(enable);
			//This button is separate from the others -- enable when the others are disabled, and
			//disable when the others are active
			stopDataCollectionButton.setEnabled(!enable || singleRunStarted);
			saveParamsButton.setEnabled(enable);
		}

		@Override
		protected void buildGUI() {
			// The buttons are created in init; if they were still null here, the setText calls
			// below would throw NullPointerException.
			super.buildGUI();

			manualOperationsButton.setText(manualOperationsString);
			previousMenuButton.setText(previousMenuString);
			saveCurrentConfigButton.setText(saveCurrentConfigString);
			startDataCollectionButton.setText(startDataCollectionString);
			stopDataCollectionButton.setText(stopDataCollectionString);
			//starts out hidden
			stopDataCollectionButton.setVisible(false);

			setLayout ( new GridBagLayout() );
			GridBagConstraints gridBagConstraints = new GridBagConstraints();

			/* add the buttons */
			gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new java.awt.Insets(0,0,4,13);

			// The first add uses the default relative position, which puts this button in the
			// top-left cell; later buttons set gridx and gridy explicitly.
			add ( saveCurrentConfigButton, gridBagConstraints );

			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			add ( manualOperationsButton, gridBagConstraints );

			// Previous Menu switches to the panel registered as "MainMenu".
			ShowSansPanelAction prevAction = new ShowSansPanelAction("MainMenu");
			previousMenuButton.addActionListener(prevAction);

			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 0;
			add ( previousMenuButton, gridBagConstraints );
			
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			// Start and stop share cell (0,1); actionPerformed keeps only one of them visible.
			add ( startDataCollectionButton, gridBagConstraints );

			//place stopDataCollectionButton on top of startDataCollection button
			//only one of them can be visible at a time
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			add ( stopDataCollectionButton, gridBagConstraints );

			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 1;
			add ( pauseButton, gridBagConstraints );

			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 1;
			add(saveParamsButton, gridBagConstraints);
			
			readButtonHintsFromPreferenceFile();
		}

		@Override
		protected void init(GenericIcePanel panel) {
			super.init(panel);

			saveCurrentConfigButton = new KeyResponseButton(saveCurrentConfigString, saveCurrentConfigString, 112);

			startDataCollectionButton = new KeyResponseButton(startDataCollectionString, startDataCollectionString, 115);
			// After construction, only this class changes whether the start and stop buttons are
			// enabled, through actionPerformed and enableNecessaryButtons.
			addToDoNotEnableDisableOnIdleOrBusy(startDataCollectionButton);

			stopDataCollectionButton = new KeyResponseButton(stopDataCollectionString, stopDataCollectionString, 113);
			addToDoNotEnableDisableOnIdleOrBusy(stopDataCollectionButton);


			getInputMap(WHEN_IN_FOCUSED_WINDOW);
			SingleRunSaveCurrentConfigAction saveAction = new SingleRunSaveCurrentConfigAction();

			// The save-config action builds and sends its commands from the current parameters
			// form.
			saveCurrentConfigButton.addActionListener(saveAction);
			addToClearsErrors(saveCurrentConfigButton);

			saveCurrentConfigButton.addActionListener(this);

			startAction = new SingleRunStartDataCollectionAction();
			stopAction = new StopInstrumentAction();
			// Start queues the scan messages; stop is handled by StopInstrumentAction.
			startDataCollectionButton.addActionListener(startAction);
			stopDataCollectionButton.addActionListener(stopAction);

			addToClearsErrors(startDataCollectionButton);
			addToClearsErrors(stopDataCollectionButton);

			startDataCollectionButton.addActionListener(this);
			stopDataCollectionButton.addActionListener(this);


			previousMenuButton = new KeyResponseButton(previousMenuString, previousMenuString, 123);
			manualOperationsButton = new KeyResponseButton(manualOperationsString, manualOperationsString, 117);

			ShowSansPanelAction backAction = new ShowSansPanelAction("Manual Operations");
			manualOperationsButton.addActionListener(backAction);

			pauseButton = new PauseButton("F11: Pause Auto Collection", "F11: Pause Auto Collection", 114);
			// Enabled in actionPerformed once the instrument reports busy or scan, and disabled
			// again on idle.
			pauseButton.setEnabled(false); // enable when scan starts

			saveParamsButton = new JButton(saveParametersString);
			// Gets the outer panel so the action can reach the parameters form.
			SingleRunSaveParamsAction saveParamsAction = new SingleRunSaveParamsAction(SingleRunPanel.this);
			saveParamsButton.addActionListener(saveParamsAction);

			addToClearsErrors(saveParamsButton);

			saveParamsButton.addActionListener(this);

		}

		/**
		 * Responds to instrument state changes by swapping the start and stop
		 * buttons and enabling or disabling the pause button.
		 * @param event
		 */
		@Override
		public synchronized void actionPerformed (InstrumentValueChangedEvent event) {
			// The superclass handler runs first; only the "state" property is handled below, and
			// other properties leave the buttons as they are.
			super.actionPerformed(event);
			Instrument instrument = (Instrument)event.getSource();	//get the instrument that generated the event

			String propertyName = event.getPropertyName();
			if("state".equals(propertyName)) {
				//Case 1:  Instrument is idle, So,
				//1.  Show F12, hide F10
				//2.  Disable pause/resume button
				if(instrument.getState() == Instrument.State.idle) {
					// Repeated idle events, or idle with no run started, change nothing because of
					// this guard.
					if(singleRunStarted){
						singleRunStarted = false;
						String hint = "Start";
						startDataCollectionButton.setVisible(true);
						startDataCollectionButton.setEnabled(true);
						stopDataCollectionButton.setEnabled(false);
						stopDataCollectionButton.setVisible(false);
						pauseButton.setEnabled(false);


						//hard core hack to make the button re-set its size
						this.invalidate();
						this.updateUI();

					}
				}
				// Case 2: Instrument is busy or scanning
				// 1. Hide F12, show F10
				// 2. enable pause/resume
				else if(instrument.getState() == Instrument.State.busy
						|| instrument.getState() == Instrument.State.scan){
					// A switch between busy and scan during a run does nothing, because both count
					// as running.
					if(!singleRunStarted){			//new run 
						singleRunStarted = true;
						startDataCollectionButton.setVisible(false);
						startDataCollectionButton.setEnabled(false);
						stopDataCollectionButton.setEnabled(true);
						stopDataCollectionButton.setVisible(true);
						pauseButton.setEnabled(true);


						//hard core hack to make the button re-set its size
						this.invalidate();
						this.updateUI();



					}
				}
			}
		}



	}

	/**
	 * Passes the title as both of the superclass's string arguments.
	 */
	public SingleRunPanel() throws IcePanelException {

		super(title, "Single Run");
	}

	@Override
	protected void init() {
		// The button row is made before the parameters form, and this panel listens to the form so
		// text box changes reach enableNecessaryButtons.
		initSansIcePanel();

		buttonsPanel = new SingleRunButtonControlPanel(this);

		parametersPanel = new SingleRunParametersPanel();
		parametersPanel.addTextBoxStateChangedListener(this);

		listenForDeviceErrors(beamCenterX);
		listenForDeviceErrors(beamCenterY);

	}

	@Override
	protected void buildGUI() {
		buildButtonsPanel();

		setLayout ( new GridBagLayout() );

		setBorder(new LineBorder(new java.awt.Color(153, 153, 255), 1, true));

		GridBagConstraints mainBagConstraints = new java.awt.GridBagConstraints();
		// y counts up one row per component, giving rows 0 to 4: title, error panel, parameters,
		// buttons, help.
		int y = 0;
		mainBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;

		mainBagConstraints.insets = new java.awt.Insets(10,0,10,0);
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(titleLbl, mainBagConstraints);

		mainBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		mainBagConstraints.anchor = java.awt.GridBagConstraints.WEST;

		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(errorPanel, mainBagConstraints);	//Add this error panel.  See GenericIcePanel

		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(parametersPanel, mainBagConstraints);

		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(buttonsPanel,mainBagConstraints);

		mainBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(helpPanel, mainBagConstraints);

		// Help keys are written for the form and the button row before the form's control keys are
		// read back.
		writeKeysToHelpPreferenceFile(parametersPanel);
		//write the button panel keys to the help file
		buttonsPanel.writeKeysToHelpPreferenceFile(this);
		//read the parameters panel keys from the help file
		readControlKeysFromHelpPreferenceFile(parametersPanel);

		//set parent so can be accessed for file browsing
		setIcePanelAsParent(parametersPanel);
		// Initial focus goes to the parameters form, as requestFocusInIceWindow also does later.
		parametersPanel.requestFocusInIceWindow();
	}

	private void buildButtonsPanel() {

	}

	@Override
	public void textBoxStateChange(SingleRunParametersPanel.TextBoxStateEvent event) {
		SingleRunParametersPanel.TextBoxState theState = SingleRunParametersPanel.TextBoxState.ALL_OFF;
		theState = event.getTheState();
		// ALL_ON enables the buttons that need a complete form; ALL_OFF and ATLEAST_ONE_OFF
		// disable them; any other state leaves them unchanged.
		switch (theState){
		case ALL_ON:	buttonsPanel.enableNecessaryButtons(true);
		break;
		case ALL_OFF:	
		case ATLEAST_ONE_OFF:
			buttonsPanel.enableNecessaryButtons(false);	
			break;
		default: break;
		}

	}

	@Override
	public void updateDeviceControls() {

	}

	@Override
	public boolean requestFocusInIceWindow() {
		return parametersPanel.requestFocusInIceWindow();
	}

	/**
	 * Builds client commands from the form, asks for a config file name on the server, then sends
	 * the commands.
	 */
	private class SingleRunSaveCurrentConfigAction implements ActionListener{

		public SingleRunSaveCurrentConfigAction(){}

		public void actionPerformed(ActionEvent event) {
			//build the command--have to preface with "Scan SetVar " in correct order.
			//need to break up into multiple commands
			//need to turn double quotes into \", as required by command.
			StringBuffer buffer = null;
			String bufferString = null;
			ClientAPI messageSender = null;
			String parentName = "";
			IceFile parentDir = null;
			try {
				// With no client API instance the action logs and returns before building or
				// sending anything.
				messageSender = ClientAPI.getInstance();
			} catch (NoClientAPIInstanceException e1) {
				logger.error("client api error", e1);
				return;
			}
			buffer= new StringBuffer("");
			buffer.append("Scan SetVar ");
			String comment = parametersPanel.getSampleField();
			// Each double quote becomes a backslash-quote, e.g. ab"c becomes ab\"c.
			comment = comment.replaceAll("\"", "\\\\\"");
			// A comment with a newline, space or colon is wrapped in quotes unless it already
			// starts and ends with one, e.g. my sample becomes "my sample", since colons separate
			// the fields.
			if((comment.indexOf("\n") >= 0 || comment.indexOf(" ")>= 0 || comment.indexOf(":")>= 0) &&
					!((comment.startsWith("\"") && comment.endsWith("\"")))){
				comment = "\"" + comment + "\"";	//must have double quotes
			}
			// The result has the form Scan SetVar
			// Comment=...:Filename=...:Filenumber=...:Counts=...:Prefac=..., with no colon after
			// the last field.
			buffer.append( "Comment=" + comment + ":");	
			buffer.append("Filename=" + parametersPanel.getFileNameField() + ":");
			buffer.append("Filenumber=" + parametersPanel.getRunNumberField() + ":");
			buffer.append("Counts="+ parametersPanel.getCountingIntervals() + ":");
			buffer.append("Prefac=" + parametersPanel.getNumIntervalsRunField() );
			bufferString = buffer.toString();
			// create the commands
			QueuedCommand scanSetVars = new QueuedCommand(bufferString, messageSender);
			buffer.setLength(0);
			buffer.append("Sample SetThk " +  parametersPanel.getSampleThicknessField());
			bufferString = buffer.toString();
			QueuedCommand setThickness = new QueuedCommand(bufferString, messageSender);
			buffer.setLength(0);
			buffer.append("Sample SetTrans " + parametersPanel.getSampleTransmissionField());
			bufferString = buffer.toString();
			QueuedCommand setTrans = new QueuedCommand(bufferString, messageSender);
			buffer.setLength(0);
			buffer.append("Move BeamCenterX " + parametersPanel.getBeamCenterXField() + " ");
			buffer.append("BeamCenterY " + parametersPanel.getBeamCenterYField());
			bufferString = buffer.toString();
			QueuedCommand move = new QueuedCommand(bufferString, messageSender);
			
            IcePanelManager panelManager = IcePanelManager.getReference();
            // The save dialog is parented on the window that holds the open DataAcquisitionPanel.
            GenericIcePanel panel = panelManager.findOpenPanelByName(DataAcquisitionPanel.title);
            IceWindow window = panelManager.getIceWindow(panel);
			ServerFileSaveDialog.FileNameAndParent fileNameAndParent =
					ServerFileSaveDialog.saveIceFileToServer(window, 
							IceFileType.sansConfig, ServerFolderView.ValidServerFolders.USER, true);
			// A cancelled dialog returns null, and then none of the commands is sent.
			if (fileNameAndParent == null)
				return;
			String configFileName = fileNameAndParent.getFileName();
			// make sure the extension is correct.
			if(!(configFileName.endsWith(".cfg") || configFileName.contains("."))) {
				configFileName += ".cfg";
			}

			// prefix the file name with the parent directory
			parentDir = fileNameAndParent.getParent();
			// The parent folder's name and a colon go before the file name only when that folder
			// is a magic word; otherwise the bare file name is sent.
			if(parentDir != null && parentDir.isMagicWord()) {
				parentName += parentDir.getName() + ":";
			}
			try {
				String message = "Scan SaveConfig " + parentName + configFileName;
				QueuedCommand saveConfig = new QueuedCommand(message, messageSender);
				
				// scan setvars
				scanSetVars.runAsynchronous();
				setThickness.runAsynchronous();
				setTrans.runAsynchronous();
				move.runAsynchronous();
				saveConfig.runAsynchronous();
			} catch (Exception e) {
				// Only the exception's cause is logged, not the exception itself.
				logger.error("client api error", e.getCause());
			}
		}	
	}



	/**
	 * Full description: the basic fields plus thickness, beam center Y and the two mode flags.
	 */
	protected String buildScanCommandFromParams(){

		return buildScanCommandFromParams(false);
	}

	/**
	 * Basic description: comment, file name, run number, counts, transmission, beam center X and
	 * prefactor.
	 */
	protected String buildBasicScanCommandFromParams(){
		return buildScanCommandFromParams(true);
	}

	/**
	 * Result starts with "Scan:" and ends with a trailing colon, e.g. basic form
	 * Scan:Comment=x:Filename=f:Filenumber=5:Counts=c:Sample=Trans=t:Angle=BeamCenterX=b:Prefac=p:
	 * .
	 */
	protected String buildScanCommandFromParams(boolean basicDescription){
		String returnValue = "";
		StringBuffer buffer = null;
		String fileName = "";
		buffer= new StringBuffer("");
		buffer.append("Scan");
		buffer.append(":");
		String comment = parametersPanel.getSampleField();
		// Uses the same quote escaping and wrapping as the save-config action, so colons inside
		// the comment do not split the fields.
		comment = comment.replaceAll("\"", "\\\\\"");
		if((comment.indexOf("\n") >= 0 || comment.indexOf(" ")>= 0 || comment.indexOf(":")>= 0) &&
				!((comment.startsWith("\"") && comment.endsWith("\"")))){
			comment = "\"" + comment + "\"";	//must have double quotes
		}
		buffer.append( "Comment=" + comment);	
		buffer.append(":");

		//add file name
		fileName = parametersPanel.getFileNameField();
		buffer.append("Filename=" + fileName);
		buffer.append(":");

		//add the run number
		String runNumber = parametersPanel.getRunNumberField();
		buffer.append("Filenumber=" + runNumber);
		buffer.append(":");

		//add the counting time or monitor settings
		String counts = "";
		counts = parametersPanel.getCountingIntervals();
		buffer.append("Counts="+ counts);
		buffer.append(":");

		//add the sample transmission setting
		String sampleTrans = null;
		sampleTrans = parametersPanel.getSampleTransmissionField();
		buffer.append("Sample=Trans=" + sampleTrans);
		buffer.append(":");

		//add the beamcentersetting
		String beamCenterX = null;
		beamCenterX = parametersPanel.getBeamCenterXField();
		buffer.append("Angle=BeamCenterX=" + beamCenterX);
		buffer.append(":");

		//add the number of runs prefactor
		String prefactor = null;
		prefactor = parametersPanel.getNumIntervalsRunField();
		buffer.append("Prefac=" + prefactor );
		buffer.append(":");

		// Only the full description gets these four fields, each followed by a colon.
		if(!basicDescription){
			//this is the full set of info missing from the basic description
			//add the sample thickness
			String sampleThickness = null;
			sampleThickness = parametersPanel.getSampleThicknessField();
			buffer.append("Sample=Thk=" + sampleThickness);
			buffer.append(":");


			//add the beamcentersetting
			String beamCenterY = null;
			beamCenterY = parametersPanel.getBeamCenterYField();
			buffer.append("Angle=BeamCenterY=" + beamCenterY);
			buffer.append(":");

			//add the pause flag
			buffer.append("sansstop=0");
			buffer.append(":");

			//add the manual mode flag
			buffer.append("SANSManual=1");
			buffer.append(":");
		}



		returnValue = buffer.toString();


		return returnValue;
	}

	/**
	 * Queues the scan messages and then moves the form to the next run number.
	 */
	private class SingleRunStartDataCollectionAction  implements ActionListener
	{
		public SingleRunStartDataCollectionAction(){}

		public void actionPerformed(ActionEvent ae)
		{
			String scanDescr = null;
			Controller controller = null;
			SendQueueManager sendQueueManager = null;
			String msg = null;
			controller = Controller.getReference();

			sendQueueManager = controller.getSendManager();

			// The queued message becomes "Scan SetVar Scan:Comment=...", since the description
			// already starts with "Scan:".
			scanDescr  = buildBasicScanCommandFromParams();

			// queue the scan variables, the full scan description and the run command
			msg = "Scan SetVar " + scanDescr;
			sendQueueManager.addMessage(msg);

			scanDescr = buildScanCommandFromParams();  
			msg = "Scan Set " + scanDescr;
			sendQueueManager.addMessage(msg);

			msg = "Scan Run";
			// The three messages are added to the send queue in order: SetVar with the basic
			// description, Set with the full one, then Run.
			sendQueueManager.addMessage(msg);

			// have to increment run number in the control panel.
			parametersPanel.updateRunNumber();
		}
	}

	/**
	 * Returns the form the scan and save commands read their values from.
	 */
	public SingleRunParametersPanel getParametersPanel() {
		return parametersPanel;
	}

	/**
	 * Replaces only the reference; registering this panel as the form's listener and adding the
	 * form to the layout happen only in init and buildGUI.
	 */
	public void setParametersPanel(SingleRunParametersPanel parametersPanel) {
		this.parametersPanel = parametersPanel;
	}
}
