package ice.gui.core.reportBugDialog;

import ice.util.I18N;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The controls panel for the ReportBug Dialog
 * </p>
 *
 */
public class ControlsPanel extends JPanel {

	//The resource keys for internationalization
	/**
	 * The submit button title key 
	 * */
	public static final String SUBMIT_BUTTON_KEY
		= "ice.gui.core.reportBugDialog.controlsPanel.submitButton.title";
	/**
	 * The cancel button title key
	 * */
	public static final String CANCEL_BUTTON_KEY
		= "ice.gui.core.reportBugDialog.controlsPanel.cancelButton.title";
	
	/**
	 * The objects version ID number. Used for serialization.
	 * */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The submit button. When this widget is activated the dialogs data is
	 * sent to the developers.
	 * */
	private JButton submitButton = null;
	/**
	 * The cancel button. When this widget is activated the dialog closes
	 * without sending anything to the developers.
	 * */
	private JButton cancelButton = null;
	
	/***************
	 * Constructors
	 * ************/
	
	/**
	 * Creates a controls panel
	 * 
	 * @param reportBugDialog The dialog that contains the panel
	 * */
	public ControlsPanel( ReportBugDialog reportBugDialog ) {
		init( reportBugDialog );
	}
	
	/***********
	 * Methods
	 * ********/
	
	/**
	 * Initializes the panel
	 * 
	 * @param reportBugDialog The dialog that contains the panel
	 * */
	private void init( ReportBugDialog reportBugDialog ) {
		FlowLayout     flowLayout    = new FlowLayout( FlowLayout.RIGHT );
		String         submitLabel   = null;
		String         cancelLabel   = null;
		
		submitLabel   = I18N.getString( SUBMIT_BUTTON_KEY );
		cancelLabel   = I18N.getString( CANCEL_BUTTON_KEY );
		
		setLayout( flowLayout );
		
		submitButton = new JButton( submitLabel );
		// The dialog tells the buttons apart by action command, which defaults to the button text.
		// This label must therefore stay the translated SUBMIT_BUTTON_KEY value that
		// actionPerformed compares against.
		submitButton.addActionListener( reportBugDialog );
		// Submit is added before cancel, so with right alignment it sits to the left of cancel.
		add( submitButton );
		
		cancelButton = new JButton( cancelLabel );
		// The same rule applies here: the cancel label doubles as the action command matched
		// against CANCEL_BUTTON_KEY.
		cancelButton.addActionListener( reportBugDialog );
		add( cancelButton );
	} // END init method
	
}
