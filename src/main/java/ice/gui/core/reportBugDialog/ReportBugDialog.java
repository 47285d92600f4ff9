package ice.gui.core.reportBugDialog;

import ice.gui.core.IceDialog;
import ice.gui.core.reportBugDialog.exceptions.FieldsPanelUnsuportedInputType;
import ice.swing.exceptions.EmptyRequiredFieldsException;
import ice.util.BugEmailer;
import ice.util.I18N;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.mail.MessagingException;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * This dialog creates a ReportBug Dialog which allows the developers
 * to capture bug reports.
 * 
 */
public class ReportBugDialog extends IceDialog implements ActionListener {

	/*******************************
	 * International Resource Keys
	 *******************************/
	/**
	 * The title key.
	 * */
	private static final String TITLE_KEY = 
		"ice.gui.core.reportBugDialog.title";
	
	/** 
	 * The error message title.
	 * */
	protected static final String SUBMISSION_ERROR_TITLE_KEY 
		= "ice.gui.core.reportBugDialog.submisionError.title";
	
	/**
	 * The error message that is displayed.
	 * */
	protected static final String SUBMISSSION_ERROR_MESSAGE
		= "ice.gui.core.reportBugDialog.submisionError.message";
	
	/**
	 * The title of the error message that is displayed when the end-user has
	 * not completed the form.
	 * */
	protected static final String INCOMPLETE_FORM_TITLE
		= "ice.gui.core.reportBugDialog.incompleteFromError.title";	
	

	/***************************
	 * Variables
	 **************************/
	/**
	 * Object version number for serialization.
	 * */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Singleton instance.
	 * */
	private static ReportBugDialog instance = null;
	
	/** The panel containing the dialog's controls.
	 * */
	private ControlsPanel controlPanel = null;
	
	/**
	 * The panel that contains the dialog's input fields.
	 * */
	private FieldsPanel fieldsPanel = null;
	
	/** Who bugs are sent to.*/
	private String sentBugTo = null;
	
	/** Who bugs are from */
	private String bugFrom = null;
	
	/** The subject line to be sent to the mailer */
	private String subject = null;
			
	/*******************************
	 * Constructors
	 *******************************/
	
	/**
	 * Constructs a new non-modal dialog with a shared Frame owner and an 
	 * empty title.
	 * 
	 *
	 * @throws HeadlessException
	 * @see IceDialog
	 */
	private ReportBugDialog()
		throws HeadlessException 
	{
		init();
	} // END default constructor
	
	/**
	 * Constructs a new non-modal dialog with the specified 
	 * Frame as its owner and an empty title. If owner is null, a shared owner 
	 * will be used.
	 * 
	 * @param owner the Frame from which the dialog is displayed
	 *
	 * @typeParam owner {@link Frame}
	 * 
	 * @throws HeadlessException
	 * @see IceDialog
	 */
	private ReportBugDialog(Frame owner)
		throws HeadlessException 
	{
		super(owner);
		init();
	} // END ctor
	
	/**
	 * Constructs a new non-modal dialog with the specified 
	 * Dialog as its owner and an empty title. If owner is null, a shared owner 
	 * will be used.
	 *
	 * @param owner the Dialog from which the dialog is displayed
	 *
	 * @typeParam owner {@link Dialog}
	 * 
	 * @throws HeadlessException 
	 * @see IceDialog
	 */
	private ReportBugDialog(Dialog owner)
		throws HeadlessException 
	{
		super(owner);
		init();
	} // END ctor

	/**
	 * Constructs a new dialog with an empty title.
	 *
	 * @param owner the Frame from which the dialog is displayed
	 * @param modal specifies whether dialog blocks user input to other 
	 *        top-level windows when shown. <code>true</code> makes the dialog
	 *        modal; <code>false</code> makes the dialog non-modal
	 *
	 * @typeParam owner {@link Frame}
	 * 
	 * @throws HeadlessException 
	 * @see IceDialog
	 */
	private ReportBugDialog(Frame owner, boolean modal)
		throws HeadlessException 
	{
		super(owner, modal);
		init();
	} // END ctor
		
	/**
	 * Constructs a non-modal dialog using the given title.
	 * 
	 * @param owner the Frame from which the dialog is displayed
	 * @param title the title to display in the dialog's border
	 * 
	 * @typeParam owner {@link Frame}
	 * @typeParam title {@link String}
	 * 
	 * @throws HeadlessException 
	 * @see IceDialog
	 */
	private ReportBugDialog(Frame owner, String title)
		throws HeadlessException 
	{
		super(owner, title);
		init();
	} // END ctor
		
	/**
	 * Constructs a new dialog with an empty title and the specified 
	 * modality.
	 *
	 * @param owner the Dialog from which the dialog is displayed
	 * @param modal specifies whether dialog blocks user input to other 
	 *        top-level windows when shown. <code>true</code> makes the dialog
	 *        modal; <code>false</code> makes the dialog non-modal
	 *
	 * @typeParam owner {@link Dialog}
	 * @typeParam modal {@link boolean}
	 * 
	 * @throws HeadlessException 
	 * @see IceDialog
	 */
	private ReportBugDialog(Dialog owner, boolean modal)
		throws HeadlessException 
	{
		super(owner, modal);
		init();
	} // END ctor
		
	/**
	 * Constructs a non modal dialog using the given title.
	 * 
	 * @param owner the Dialog from which the dialog is displayed
	 * @param title the title to display in the dialog's border
	 * 
	 * @typeParam owner {@link Dialog}
	 * @typeParam tile {@link String}
	 * 
	 * @throws HeadlessException 
	 * @see IceDialog 
	 */
	private ReportBugDialog(Dialog owner, String title)
		throws HeadlessException 
	{
		super(owner, title);
		init();
	} // END ctor
		
	/**
	 * Constructs a dialog with the specified title and modality.
	 *
	 * @param owner the Frame from which the dialog is displayed
	 * @param title the title to display in the dialog's border
	 * @param modal specifies whether dialog blocks user input to other 
	 *        top-level windows when shown. <code>true</code> makes the dialog
	 *        modal; <code>false</code> makes the dialog non-modal
	 *
	 * @typeParam owner {@link Frame}
	 * @typeParam title {@link String}
	 * @typeParam modal {@link boolean}
	 * 
	 * @throws HeadlessException 
	 * @see IceDialog
	 */
	private ReportBugDialog(Frame owner, String title, boolean modal)
		throws HeadlessException 
	{
		super(owner, title, modal);
	}

	/**
	 * Constructs a dialog with the specified title and modality.
	 * 
	 * @param owner the Dialog from which the dialog is displayed
	 * @param title the title to display in the dialog's border
	 * @param modal
	 * 
	 * @typeParam owner {@link Dialog}
	 * @typeParam title {@link String}
	 * @typeParam modal {@link boolean}
	 * 
	 * @throws HeadlessException 
	 * @see IceDialog
	 */
	private ReportBugDialog(Dialog owner, String title, boolean modal)
		throws HeadlessException 
	{
		super(owner, title, modal);
	}

	/**
	 * Constructs a dialog with the specified title and modality.
	 *
	 * @param owner the Frame from which the dialog is displayed
	 * @param title the title to display in the dialog's border
	 * @param modal specifies whether dialog blocks user input to other 
	 *        top-level windows when shown. <code>true</code> makes the dialog
	 *        modal; <code>false</code> makes the dialog none-modal
	 * @param gc 
	 *
	 * @typeParam owner {@link Frame}
	 * @typeParam title {@link String}
	 * @typeParam modal {@link boolean}
	 * @typeParam gc {@link GraphicsConfiguration}
	 * 
	 * @throws HeadlessException 
	 * @see IceDialog
	 */
	private ReportBugDialog(
		Frame owner, 
		String title, 
		boolean modal,
		GraphicsConfiguration gc
	) 
	{
		super(owner, title, modal, gc);
	}

	/**
	 * Constructs a dialog with the specified title and modality.
	 *
	 * @param owner the Dialog from which the dialog is displayed
	 * @param title the title to display in the dialog's border
	 * @param modal specifies whether dialog blocks user input to other 
	 *        top-level windows when shown. <code>true</code> makes the dialog
	 *        modal; <code>false</code> makes the dialog non-modal
	 * @param gc 
	 *
	 * @typeParam owner {@link Dialog}
	 * @typeParam title {@link String}
	 * @typeParam modal {@link boolean}
	 * @typeParam gc
	 * 
	 * @throws HeadlessException 
	 * @see IceDialog
	 */
	private ReportBugDialog(
		Dialog owner, 
		String title, 
		boolean modal,
		GraphicsConfiguration gc
	) 
		throws HeadlessException 
	{
		super(owner, title, modal, gc);
	}

	/*******************************
	 * Methods
	 *******************************/
	
	/** 
	 * Constructs the dialog by adding the individual user interface
	 * components and setting up the layout of the dialog. In addition, this
	 * method also sets up the dialog's inner operation.
	 *
	 */
	private void init() {		
		GridBagLayout        		gridBagLayout   = new GridBagLayout();
        GridBagConstraints   		gridBagConstrants   = new GridBagConstraints();
		Insets               		insets          = null;
		String               		title           = null;
		
		//Set the dialog's layout manager
		setLayout( gridBagLayout );
		
		//Set the dialog's constraints
		insets         = new Insets( 10, 0, 0, 0 );
		gridBagConstrants = new GridBagConstraints();
		gridBagConstrants.fill    = GridBagConstraints.BOTH;
		gridBagConstrants.anchor  = GridBagConstraints.WEST;
		gridBagConstrants.weightx = 1.0;
		gridBagConstrants.weighty = 1.0;
		// The fields panel gets 10 pixels of padding above it.
		gridBagConstrants.insets  = insets;

		//Set up the main dialog's window
		title = I18N.getString( TITLE_KEY );
		setTitle( title );
		
		//Add the panel containing the fields to the dialog
		fieldsPanel = new FieldsPanel();
		gridBagConstrants.gridx  = 0;
		gridBagConstrants.gridy  = 0;
		gridBagConstrants.anchor = GridBagConstraints.NORTHWEST;
		
		this.add( fieldsPanel, gridBagConstrants );
		
		//Add the panel containing the controls to the dialog
		controlPanel             = new ControlsPanel( this );
		// The padding moves from above to below for the button row. Editing the shared Insets does
		// not change the fields panel, because the layout copied its constraints, insets included,
		// when the panel was added.
		insets.top               = 0;
		insets.bottom            = 10;
		gridBagConstrants.gridx  = 0;
		gridBagConstrants.gridy  = 1;
		gridBagConstrants.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstrants.fill   = GridBagConstraints.HORIZONTAL;
		// Zero vertical weight keeps the button row at its preferred height, so the fields panel
		// takes any extra height.
		gridBagConstrants.weighty    = 0.0;
		
		this.add( controlPanel, gridBagConstrants );
		
		// pack sizes the dialog to its contents, so it must run after both panels are added.
		pack();
		
		//Prevents resizing of the dialog
		setResizable( false );
		
	} // END init method
	
	
	/**
	 * Submits the end-users data to the developer's.
	 * <br><br>
	 * 
	 * 
	 * @throws EmptyRequiredFieldsException Thrown when the needed data has
	 *         not been entered
	 **/
	protected void sendRequest( ) throws EmptyRequiredFieldsException {
		
		String headline = null;
		String submitterEmail = null;
		String priority = null;
		String instrument = null;
		String description = null;
		BugEmailer bugEmailer = null;
		
		try {
			// The getters run in field order, so the first empty required field (headline before
			// email) is the one reported. Nothing is emailed unless all five reads succeed.
			headline = fieldsPanel.getHeadline();
			submitterEmail = fieldsPanel.getSubmitterEmail();
			priority = fieldsPanel.getPriority();
			instrument = fieldsPanel.getInstrument();
			description = fieldsPanel.getDescription();
			
			// EmptyRequiredFieldsException is not caught in this method and passes up to
			// processSubmit.
			bugEmailer = BugEmailer.getReference();
			
			bugEmailer.emailBug( 
				headline, submitterEmail, priority, instrument, description 
			);
			
		} catch (FieldsPanelUnsuportedInputType e) {
			String title   = null;
			String message = null;
			
			title   = I18N.getString( 
				"ice.gui.core.reportBugDialog.exceptions.fieldsPanelUnsuportedInputType.title" 
			);
			message = e.getMessage();
			
			// Both caught failures end normally, so processSubmit still closes the dialog after
			// the error is shown. Only a missing required field keeps the dialog open.
			this.throwErrorDialog( title, message );
		} catch (MessagingException mex) {
			String title   = null;
			String message = null;
			
			title   = I18N.getString(
				SUBMISSION_ERROR_TITLE_KEY
			);
			message = I18N.getString(
				SUBMISSSION_ERROR_MESSAGE
			);
			
			this.throwErrorDialog( title, message );
		} // END try block
		
	} // END sendRequest method
	

	/**
	 * Processes the submittal of the form by the users
	 * */
	protected void processSubmit() {
		
		try{
			
			sendRequest();
			// This is reached only when no required field was empty.
			closeDialog();
		
		} catch ( EmptyRequiredFieldsException eex ) {
			JComponent missingFieldComponent = null;
			String      title                = null;
			
			title = I18N.getString( SUBMISSION_ERROR_TITLE_KEY );
			throwErrorDialog( title, eex.toString() );
			
			// Focus moves to the empty control so the user can fill it in and submit again while
			// the dialog stays open.
			missingFieldComponent = eex.getRequiredComponent();
			missingFieldComponent.grabFocus();
			
		} // END try block
	} // END processSubmit method

	/** Processes the cancellation of the dialog */
	protected void processCancel() {
		closeDialog();
	} // END processCancel method

	/** Disposes all data held by the dialog */
	protected void closeDialog() {
		dispose();
		// Clearing the singleton makes the next getInstance build a new dialog with empty fields
		// instead of reusing this disposed one.
		instance = null;
	} // END closeDialog method

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		String theActionCommand = null;
		
		String submitAction     = null;
		String cancelAction     = null;
		
		// A button's action command defaults to its text, so the same translated labels identify
		// which button fired. They are looked up again on each event.
		submitAction   = I18N.getString( ControlsPanel.SUBMIT_BUTTON_KEY );
		cancelAction   = I18N.getString( ControlsPanel.CANCEL_BUTTON_KEY );
		
		theActionCommand = actionEvent.getActionCommand();
			
		// A null command is ignored, as is any command that matches neither label.
		if( theActionCommand == null ) {
			
		} else if( theActionCommand.compareTo( submitAction ) == 0 ) {
			processSubmit();
		} else if( theActionCommand.compareTo( cancelAction ) == 0 ) {
			processCancel();
		}
	} // END actionPerformed method
	
	/**
	 * Gets the singleton instance of the mail dialog
	 * 
	 * @param parent The parent frame of the dialog.
	 * 		  A null value will cause the instances parent to be set to null.
	 * 
	 * @return The singleton instance of the ReportBugDialog
	 * */
	public static ReportBugDialog getInstance(
		JFrame parent
	) {
		
		// The parent is used only when the dialog is first created. While an instance exists,
		// later calls ignore the parent and only show that instance again.
		if ( instance == null ) {
			// JFrame is a Frame, so this selects the Frame constructor, which runs init.
			instance = new ReportBugDialog( parent );
			instance.setDefaultCloseOperation(
				WindowConstants.DISPOSE_ON_CLOSE
			);	
			instance.addWindowListener( new WindowAdapter() {
				@Override
				public void windowClosing( WindowEvent windowEvent ) {
					instance = null;
				}
			} );
			instance.centerOnParent();
		}
		
		// The dialog is shown on every call, so a repeated request brings up the existing dialog
		// rather than creating another.
		instance.setVisible(true);
		
		return instance;
		
	} // END getInstance method
} // END ReportBugDialog class
