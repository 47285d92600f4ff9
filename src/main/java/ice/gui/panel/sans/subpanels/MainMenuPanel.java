package ice.gui.panel.sans.subpanels;

import ice.Controller;
import ice.data.tas.bt7.Instrument;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.buttons.MainMenuButtonControlPanel;
import ice.swing.threadedUpdaters.UpdateLabel;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;
import ice.util.PreferencesManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This is the main menu for the ICE Application. The main menu is the first SansIcePanel that will be displayed when the system first starts up. 
 * The main menu displays a menu with all the high level options that are avaliable to the users. This can vary depending on the installed options and device. 
 * It shows all the apparatus that can be controlled through ICE SANS. 
 */
public class MainMenuPanel extends SansIcePanel implements InstrumentValueChangedListener {

	private static final long serialVersionUID = -4455132897940578261L;
	
	/** The name and key used to refer to this panel */
	public static final String menu = "MainMenu";
	
	/** The title of this panel. It is displayed at the top of the panel */
	private static final String title = "SANS Data Acquisition";
	
	/** string for referencing the default time zone preference */
	public static final String defaultTimeZoneString = "defaultTimeZone";
	
	/** value to use for the default time zone, when no preference can be retrieved*/
	public static final String defaultTimeZoneValue = "America/New_York";
	
	/** logger for this class */
	private static Logger logger = Logger.getLogger("ErrorLogger.MainMenu");
	
	/** button control panel with the positioning operation options */
	private MainMenuButtonControlPanel mainMenuButtonControl;
	
	/** label to display the server data and time or that it is unavailable */
	private JLabel dateLabel;
	
	/** label to display the instrument name and state */
	private JLabel instrumentLabel;
	
	/** date format to display the date in the date label */
	private DateFormat dateFormat;
	
	/** string used with the instrument label, so it does not have to be concatenated so much*/
	private String instrumentName;
		
    /**
     * build the panel and init with the name and title
     */
    public MainMenuPanel() throws IcePanelException {
		// buildGUI adds dateLabel, instrumentLabel and mainMenuButtonControl, which init creates,
		// so init has to run before buildGUI.
		super(menu, title);
    }

    
    /**
     * Lays out the title, date, instrument and button components
     */
    protected void buildGUI() {
		// This is a single centered column: title in row 0, date in row 1, instrument in row 2 and
		// buttons in row 3.
		this.setLayout(new GridBagLayout());
		
		GridBagConstraints gridBagConstraints =  new GridBagConstraints();
		
		gridBagConstraints.anchor = GridBagConstraints.CENTER;				
		Insets axisInsets = new Insets(10,0,10,0);		
		gridBagConstraints.insets = axisInsets;
		gridBagConstraints.gridx = 0;	gridBagConstraints.gridy = 0;
		this.add(titleLbl, gridBagConstraints);
		
		gridBagConstraints.gridx = 0;	gridBagConstraints.gridy = 1;
		this.add(dateLabel, gridBagConstraints);
		
		gridBagConstraints.gridx = 0;	gridBagConstraints.gridy = 2;
		this.add(instrumentLabel, gridBagConstraints);
		
		gridBagConstraints.gridx = 0;	gridBagConstraints.gridy = 3;		
		// The same constraints object is reused, so the insets are replaced to give the button row
		// a 40 pixel top gap and no bottom gap.
		axisInsets = new Insets(40,0,0,0);		
		gridBagConstraints.insets = axisInsets;
		this.add(mainMenuButtonControl, gridBagConstraints);	
		
		readButtonHintFromHelpPreferenceFile(this);
    }

	/**
	 * Inits the data members
	 */
	protected void init(){
		//allow the sans ice panel class to init first
        initSansIcePanel();
		
		//init the data members
		dateLabel = new JLabel("Server Date is Unavailable");			
		instrumentLabel = new JLabel();
		
    	//create control panel with button options
		mainMenuButtonControl = new MainMenuButtonControlPanel(this);
		
		//get the controller and instrument
		Controller controller =  Controller.getReference();
		// The instrument is used below without a null check, so the controller must already hold
		// one here.
		Instrument instrument = controller.getInstrument();
		
		
		//set up the date and time
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL);
		
		//set the tiem zone
		String timeZone = PreferencesManager.getPreferenceString(defaultTimeZoneString, defaultTimeZoneValue);
		// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a mistyped
		// preference shows GMT times rather than failing.
		dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
								
		//get the initial values			
		String instrumentState = instrument.getState().getName();
		// The prefix is cached so that state events only append ":" and the upper-cased state
		// name, giving "Instrument: <name>:<STATE>".
		this.instrumentName = "Instrument: " + instrument.getName();

		//update Label		
		instrumentLabel.setText(this.instrumentName + ":" + instrumentState.toUpperCase());
		
   		try {
			// The listener is added after the labels are filled. If adding it fails, the date
			// keeps "Server Date is Unavailable" and the state never refreshes.
			instrument.addPropertyChangeListener(this);										
		} catch (ICEListenerListExceptionBase e) {			
			logger.error("error adding listener", e);
		}
	}
				    
    //----------------------------------------------------------------------
    // Interface methods 
    //----------------------------------------------------------------------
	public void actionPerformed(InstrumentValueChangedEvent pce) {
		 // This assumes every event source is an Instrument. Property names other than "time" and
		 // "state" are ignored.
		 Instrument instrument = (Instrument) pce.getSource();
		 String propertyName = pce.getPropertyName();
		
		 if (propertyName.equals("time")){
		 	// Formatting runs on the notifying thread, and only the label update is passed to the
		 	// Swing event thread.
		 	String instrumentTime = dateFormat.format(instrument.getTime());
		 	
		 	//update the label's text, on the Swing Event Thread
		 	SwingUtilities.invokeLater(new UpdateLabel(dateLabel, instrumentTime));
		 	
		 } else if (propertyName.equals("state")){
			 		
			 Instrument.State instrumentState = instrument.getState();
			 String state = instrumentName + ":" + instrumentState.getName().toUpperCase();
			 
			 //update the label's text, on the Swing Event Thread
			 SwingUtilities.invokeLater(new UpdateLabel(instrumentLabel, state)); 
		 }		
	}
	
	/**
     * Implements abstract method from super class. This method is no not needed for this panel. It will do nothng.
	 */
	public void updateDeviceControls (){
				
	}
}
