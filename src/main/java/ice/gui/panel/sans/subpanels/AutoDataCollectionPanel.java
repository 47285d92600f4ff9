/*
 * Builds the automatic data collection panel around a run list table, with a label for estimated
 * counting time, rows of run-editing and start buttons, and help text. The time label is
 * recomputed from the server queue on the Swing event thread at startup and after every queue
 * change. The digit, left, right and Enter keys are bound window-wide and routed to the table.
 * Instrument state changes decide whether server errors reach the panel's error panel:
 * registration starts when the instrument turns busy and ends when it turns idle. Locking disables
 * the table and clears its selection.
 */
package ice.gui.panel.sans.subpanels;

import ice.Controller;
import ice.communication.CommunicationManager;
import ice.data.Queue;
import ice.data.tas.bt7.Instrument;
import ice.event.QueueChangedEvent;
import ice.event.QueueChangedListener;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.actions.scans.KeyStrokeAction;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.buttons.AutoCollectionButtonControlPanel;
import ice.gui.panel.sans.controls.buttons.StartAutoCollectionButtonControlPanel;
import ice.gui.panel.sans.subpanels.autodata.RunListTable;
import ice.util.ConversionUtilities;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class AutoDataCollectionPanel extends SansIcePanel implements ChangeListener, QueueChangedListener, InstrumentValueChangedListener {

	private static final long serialVersionUID = -5002924492362398838L;

	private static Logger logger = Logger.getLogger("ErrorLogger");

	public final static String title = "Automatic Data Collection";
	
	private StartAutoCollectionButtonControlPanel startButtonControl;
	private AutoCollectionButtonControlPanel editRunsButtonControl;
	
	protected RunListTable runListTable;
	private Queue serverQueue;
	private JLabel estimatedTimeLabel;

	private Controller controller;

	private boolean isListening;
	
	public AutoDataCollectionPanel() throws IcePanelException {
		super(title, title);

	}
		
	
	/**
	 * Stacks title, error panel, table, time label, editing buttons, start buttons and help in one
	 * column. Only the table row gets weight 1.0 in both directions, so it alone takes extra space
	 * when the panel is resized.
	 */
	@Override
	protected void buildGUI() {
		this.setLayout(new GridBagLayout());
		GridBagConstraints mainBagConstraints = new GridBagConstraints();
        int y = 0;
               
        mainBagConstraints.anchor = GridBagConstraints.CENTER;
        mainBagConstraints.insets = new Insets ( 10 , 0, 10 , 0);
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add ( titleLbl , mainBagConstraints );
        
	    mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.anchor = GridBagConstraints.WEST;
    	mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add( errorPanel, mainBagConstraints );
		
        mainBagConstraints.fill = GridBagConstraints.BOTH;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        mainBagConstraints.weightx = 1.0;
        mainBagConstraints.weighty = 1.0;
        add ( runListTable, mainBagConstraints );

     
        mainBagConstraints.fill = GridBagConstraints.NONE;
        mainBagConstraints.anchor = GridBagConstraints.CENTER;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        mainBagConstraints.weightx = 0.0;
        mainBagConstraints.weighty = 0.0;
        add ( estimatedTimeLabel, mainBagConstraints );
        
        mainBagConstraints.weightx = 0.0;
        mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add ( editRunsButtonControl, mainBagConstraints );
        
        mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add ( startButtonControl, mainBagConstraints );

        mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add ( helpPanel, mainBagConstraints );
        
        readControlKeysFromHelpPreferenceFile(this);

	}

	@Override
	protected void init() {
		initSansIcePanel();
		
		helpPanel = new HelpPanel();
		runListTable = new RunListTable(this);

		controller = Controller.getReference();
        startButtonControl = new StartAutoCollectionButtonControlPanel(this);
        editRunsButtonControl = new AutoCollectionButtonControlPanel(this);
        
		// Queued, not run now: the update reads serverQueue and estimatedTimeLabel, which are
		// assigned further down this method, so a direct call here would hit null fields.
		SwingUtilities.invokeLater(new UpdateCountTime());
		serverQueue = controller.getServerQueue();
		try {
            // A failure to register either listener here is logged and setup continues, leaving
            // the panel without those notifications.
            controller.getInstrument().addPropertyChangeListener(this);
        } catch (ICEListenerListExceptionBase e1) {
            e1.printStackTrace();
            logger.error("Error adding listener for autocollection panel", e1);
        }
		try {
			
			serverQueue.addChangeListener(this);
		} catch (ICEListenerListExceptionBase e) {
			logger.error("AutoDataCollectionPanel.init can't add listener to serveQueue "+e);
		}
		
		estimatedTimeLabel = new JLabel();	
			
		// Bound keys are the digits 0 to 9, left, right and Enter, thirteen in all;
		// performKeyAction decides what each one does.
		ArrayList<Integer> keyList = new ArrayList<Integer>();
		keyList.add(KeyEvent.VK_0);
		keyList.add(KeyEvent.VK_1);
		keyList.add(KeyEvent.VK_2);
		keyList.add(KeyEvent.VK_3);
		keyList.add(KeyEvent.VK_4);
		keyList.add(KeyEvent.VK_5);
		keyList.add(KeyEvent.VK_6);
		keyList.add(KeyEvent.VK_7);
		keyList.add(KeyEvent.VK_8);
		keyList.add(KeyEvent.VK_9);

		keyList.add(KeyEvent.VK_LEFT);
		keyList.add(KeyEvent.VK_RIGHT);
		keyList.add(KeyEvent.VK_ENTER);
		
		bindKeys(keyList);

	}
	
	public JTable getRunListTable(){
		return runListTable.getRunListTable();
	}
   
	/**
	 * Reacts only to events from an Instrument for the defaultSampleChanger property, and then
	 * only prints the property name.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		if (pce.getSource() instanceof Instrument)
		{
			String propertyName = pce.getPropertyName( );
            if ("defaultSampleChanger".equals(propertyName))
            {

            	System.out.println(propertyName);
            	
            }
		}
	}

	public JTable getRunListTableControl() {
		
		return runListTable.getRunListTable();
	}
	
	public RunListTable getTableManager() {
		return runListTable;
	}

	/**
	 * Reads the queue's estimated completion time in seconds. An infinite estimate skips
	 * conversion and is shown as Double.toString gives it, so the label reads "Total counting time
	 * is: Infinity".
	 */
	private class UpdateCountTime implements Runnable{
		
	    @Override
        public void run() {
			String time;
			Double estimatedTime = serverQueue.getEstimatedCompletionTime();
			
			if(estimatedTime.isInfinite()){
				estimatedTimeLabel.setText("Total counting time is: " + estimatedTime.toString());
				return;
			}
			
			// Convert the time format from seconds to days/hours/minutes/seconds
			time = ConversionUtilities.convertSecondsToDays(estimatedTime);

			estimatedTimeLabel.setText("Total counting time is: " + time);
	    }
		
	}
	/**
	 * Each queue change queues a fresh label update on the event thread, so the label is only
	 * touched there.
	 */
	public void actionPerformed(QueueChangedEvent event) {

		SwingUtilities.invokeLater(new UpdateCountTime());
	}


	@Override
	public void stateChanged(ChangeEvent e) {
	}

	@Override
	public void performKeyAction(int keyCode) {

		// Enter is replayed as a synthetic ActionEvent, with id -1 and the table as source,
		// through a new EnterKeyAction of the run list table; digit and arrow keys go to
		// setRowSelectionFromKeyStroke unchanged.
		if(keyCode == KeyEvent.VK_ENTER ){
			
			//Simulate pressing enter key
			JTable runListJTable = runListTable.getRunListTable();
			ActionEvent event = new ActionEvent(runListJTable,-1,"EnterPressed");
			
			runListTable.new EnterKeyAction().actionPerformed(event);
			
		}else{		
			runListTable.setRowSelectionFromKeyStroke(keyCode);
		}
	}

	@Override
	public void updateDeviceControls() {
	}
	private void bindKeys(ArrayList<Integer> keyList){
		
		// WHEN_IN_FOCUSED_WINDOW makes these keys fire whenever the window holding this panel has
		// focus, not only when the panel itself does.
		InputMap inputMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		
			for(Integer key : keyList){
				// The key code's decimal text links each input-map entry to its action; for
				// example, VK_ENTER gives "10". Modifiers of 0 mean only the bare key is bound.
				String name = key.toString();
				inputMap.put(KeyStroke.getKeyStroke(key, 0), name);
				this.getActionMap().put(name, new KeyStrokeAction(name, key, this));
			
		}
		
	}
	/**
	 * Returns true at once, although the table only requests focus later on the event thread, so
	 * the result does not confirm that focus was obtained.
	 */
	@Override
	public boolean requestFocusInIceWindow() {
		// Send focus to data table to receive key events

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				runListTable.getRunListTable().requestFocusInWindow();
			}
		});
		return true;
	}
	
	public boolean isListeningForServerErrors() {
		return isListening;
	}

	/**
	 * Clears the flag first so it ends up true only if adding the error panel to the communication
	 * manager succeeds; a failure is logged and leaves it false.
	 */
	public void startListeningForServerErrors() {
	    isListening = false;
		CommunicationManager comManager = controller.getCommMgr();
		try {
			comManager.addErrorListener(errorPanel);
            isListening = true;
		} catch (ICEListenerListExceptionBase e) {
			logger.error("Could not add AutoDataCollection Panel to ErrorMessageListner", e);
		}
	}

	public void stopListeningForServerErrors() {

		CommunicationManager comManager = controller.getCommMgr();
		comManager.removeErrorListener(errorPanel);
		isListening =false;
	}


    @Override
    public synchronized void actionPerformed(final InstrumentValueChangedEvent event) {

        String propertyName = event.getPropertyName();        
        Instrument instrument = (Instrument )event.getSource();        

		// Only the state property matters here. Busy starts error listening, idle stops it if it
		// is active, and any other state leaves registration as it is. The method is synchronized,
		// so overlapping state events are handled one at a time.
		if("state".equals(propertyName))
		{			
			Instrument.State state = instrument.getState();						

			if (state == Instrument.State.busy) {
				startListeningForServerErrors();					
			} else if (state == Instrument.State.idle) {
				if (isListeningForServerErrors())
					stopListeningForServerErrors();
			}
		}
			

    }

    @Override
    protected void updateLockState() {
        // After the superclass updates the lock, the table is disabled while the panel is locked,
        // and its selection is cleared on every call, whether locked or not.
        super.updateLockState();

        JTable runListTable = this.runListTable.getRunListTable();
        runListTable.setEnabled(!isLocked());
        runListTable.getSelectionModel().clearSelection();
    }

}
