package ice.gui.core.reportBugDialog;

import ice.gui.core.reportBugDialog.exceptions.FieldsPanelUnsuportedInputType;
import ice.swing.EmailFormattedTextField;
import ice.swing.RequiredLabel;
import ice.swing.exceptions.EmptyRequiredFieldsException;
import ice.util.I18N;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This panel allows the end-user to enter in information they wish to submit.
 * </p>
 *
 * @see RequiredLabel
 */
public class FieldsPanel extends JPanel {
	
	/*******************************
	 * International Resource Keys
	 *******************************/
	/**
	 * The key of the title of the headline text field.
	 * */
	public static final String HEADLINE_TITLE_KEY
		= "ice.gui.core.reportBugDialog.controlsPanel.headlineLabel.title";
	
	/**
	 * The key of the title of the submitters email text field.
	 * */
	public static final String SUBMITTER_EMAIL_TITLE_KEY
		= "ice.gui.core.reportBugDialog.controlsPanel.submitterEmailLabel.title";
	
	/**
	 * The key of the title of the priority text field.
	 * */
	public static final String PRIORITY_TITLE_KEY
		= "ice.gui.core.reportBugDialog.controlsPanel.priorityLabel.title";

	/**
	 * The key of the title of the instrument text field.
	 * */
	public static final String INSTRUMENT_TITLE_KEY
		= "ice.gui.core.reportBugDialog.controlsPanel.instrumentLabel.title";
	
	/**
	 * The key of the title of the description text field.
	 * */
	public static final String DESCRIPTION_TITLE_KEY
		= "ice.gui.core.reportBugDialog.controlsPanel.descriptionLabel.title";

	/*******************
	 * Private Variables
	 ******************/
		
	/**
	 * The object's version ID number. Used for serialization 
	 * */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The headline substituent for the problem summary
	 * */
	private JTextField headlineInput = null;
	
	/** 
	 * The submitters email field.
	 **/
	private EmailFormattedTextField submitterEmail = null;
	
	/** 
	 * The drop list for selecting SPECTOR's priority for the bug.
	 **/
	private PriorityComboBox priorityInput = null;
	
	/**
	 * The drop list for selecting the instrument that SPECTOR was running
	 * when the bug occurred.
	 **/
	private InstrumentComboBox instrumentInput = null;
	
	/**
	 * The users general description of the bug.
	 */
	private JTextArea description = null;
	
	/**
	 * The layout manager governing the placement of the dialogs controls.
	 * */
	private GridBagLayout gridBagLayout = null;
	
	/**
	 * Holds the names of the fields that are required to have non empty
	 * content. The getter functions throw when such a field is empty, while
	 * other fields return an empty string instead of null.
	 * */
	private Hashtable<String, Boolean> requiredFields = null;
	
	/**************
	 Constructors
	**************/
	
	public FieldsPanel() {
		// init creates the required-field table before building the GUI, because add() writes into
		// it while buildGUI runs.
		init();
	}
	
	/*********
	 Methods
	 ********/
	
	/**
	 * Retrieves the string value out of the specified component.
	 * 
	 * @param theField The field to retrieve the text from
	 * 
	 * @throws EmptyRequiredFieldsException Thrown when the field is null or 
	 * empty and it is a required field 
	 * @throws FieldsPanelUnsuportedInputType Thrown when the control in
	 * used for input cannot be used as an input control
	 * */
	protected String getFieldText(
		JComponent theField
	) throws EmptyRequiredFieldsException, FieldsPanelUnsuportedInputType {
		String returnValue = null;
		String theFieldsName = null;
		
		if( theField instanceof JTextField ) {
			// Text is trimmed, so input made only of spaces counts as empty for a required field.
			returnValue = ( (JTextField) theField ).getText().trim();
		} else if ( theField instanceof JTextArea ) {
			returnValue = ( (JTextArea) theField ).getText().trim();
		} else if ( theField instanceof JComboBox ) {
			// The selected item is cast to String, so combo boxes read here must hold String
			// items. It is null when nothing is selected, and it is not trimmed.
			returnValue = (String) ( (JComboBox) theField ).getSelectedItem();
		} else {
			throw new FieldsPanelUnsuportedInputType( theField );
		}
		
		// Required status is keyed by the component name, which add() sets to the translated label
		// text.
		theFieldsName = theField.getName();
		
		// Required fields never return null or "" because they throw instead. Optional fields
		// return "" in place of null, so callers always get a non-null string.
		if( requiredFields.containsKey( theFieldsName ) == true ) {
			if( returnValue == null ) {
				throw new EmptyRequiredFieldsException(theField);
			} else if ( returnValue.compareTo("") == 0 ) {
				throw new EmptyRequiredFieldsException(theField);
			}
		} else {
			if( returnValue == null ) {
				returnValue = "";
			}
		}
		
		return returnValue;
	} // END getFieldText method
	
	/**
	 * Returns the content of the Headline field
	 * 
	 * @return The content of the Headline field
	 * 
	 * @throws EmptyRequiredFieldsException Thrown when the field is null or 
	 * empty and it is a required field 
	 * @throws FieldsPanelUnsuportedInputType Thrown when the control in
	 * used for input cannot be used as an input control
	 * */
	public String getHeadline() throws EmptyRequiredFieldsException,
										FieldsPanelUnsuportedInputType {
		String returnValue = null;
		
		returnValue = getFieldText( headlineInput );
		
		return returnValue;
	} // END getHeadline
	
	/**
	 * Returns the content of the submitters email field
	 * 
	 * @return The content of the submitters email field
	 * 
	 * @throws EmptyRequiredFieldsException Thrown when the field is null or 
	 * empty and it is a required field 
	 * @throws FieldsPanelUnsuportedInputType Thrown when the control in
	 * used for input cannot be used as an input control
	 * */
	public String getSubmitterEmail() throws EmptyRequiredFieldsException,
										FieldsPanelUnsuportedInputType {
		String returnValue = null;
		
		returnValue = getFieldText( submitterEmail );
		
		return returnValue;
	} // END getSubmitterEmail
	
	/**
	 * Returns the content of the priority combo box
	 * 
	 * @return The content of the priority combo box
	 * 
	 * @throws EmptyRequiredFieldsException Thrown when the field is null or 
	 * empty and it is a required field 
	 * @throws FieldsPanelUnsuportedInputType Thrown when the control in
	 * used for input cannot be used as an input control
	 * */
	public String getPriority() throws EmptyRequiredFieldsException,
										FieldsPanelUnsuportedInputType {
		String returnValue = null;
		
		returnValue = getFieldText( priorityInput );
		
		return returnValue;
	} // END getPriority
	
	/**
	 * Returns the content of the instrument combo box
	 * 
	 * @return The content of the instrument combo box
	 * 
	 * @throws EmptyRequiredFieldsException Thrown when the field is null or 
	 * empty and it is a required field 
	 * @throws FieldsPanelUnsuportedInputType Thrown when the control in
	 * used for input cannot be used as an input control
	 * */
	public String getInstrument() throws EmptyRequiredFieldsException,
										FieldsPanelUnsuportedInputType {
		String returnValue = null;
		
		returnValue = getFieldText( instrumentInput );
		
		return returnValue;
	} // END getInstrument
	
	/**
	 * Returns the content of the description text area
	 * 
	 * @throws EmptyRequiredFieldsException Thrown when the field is null or 
	 * empty and it is a required field 
	 * @throws FieldsPanelUnsuportedInputType Thrown when the control in
	 * used for input cannot be used as an input control
	 * @return The content of the description text area
	 * */
	public String getDescription() throws EmptyRequiredFieldsException,
										FieldsPanelUnsuportedInputType {
		String returnValue = null;
		
		returnValue = getFieldText( description );
 
		if( returnValue == null ) {
			returnValue = "";
		}
		
		return returnValue;
	} // END getDescription
	
	
	/**
	 * Adds a field to the dialog.
	 * 
	 * @param labelContent The content of the fields label.
	 * @param theLabelContrats The labels grid bag constraints
	 * @param theControl The control for the field
	 * @param theControlContrats The control's grid bag constraints
	 * @param required True signals that the control must have non empty content
	 *        false indicates the the control may be empty
	 * */
	private void add(
		String            labelContent,
		GridBagConstraints theLabelContrats,
		JComponent 		  theControl,
		GridBagConstraints theControlContrats,
		Boolean    	      required
	) {
		JLabel    label                   = null;
		
		// The translated label text is registered as the name under which getFieldText finds this
		// control. Two fields with the same translated label share one entry.
		if( required ) {
			label = new RequiredLabel( labelContent );
			requiredFields.put( labelContent, true );
		} else {
			label = new JLabel( labelContent );
		} // END fi
		
		//The name goes on the viewed component, which is what the getters read
		if( theControl instanceof JScrollPane ) {
			int       numberOfComponents = 0;
			Component subComponent       = null;
			
			numberOfComponents = theControl.getComponentCount();
			
			assert numberOfComponents > 0;
			
			subComponent = ((JScrollPane) theControl).getViewport().getView();
			subComponent.setName(labelContent);
			
		} else {
			theControl.setName(labelContent);
		} // END fi
		
		add( label,    theLabelContrats  );
		add( theControl, theControlContrats );
	} // END add method
	
	
	/**
	 * Initializes and builds the GUI components
	 * */
	private void buildGUI() {
		GridBagConstraints fieldConstraints = null;
		GridBagConstraints labelConstraints = null;
		Insets             itemInset        = null;
		JScrollPane        scrollPane       = null;
		String             label            = null;
		
		//Initialize the panels grid bag layout
		gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);
		
		itemInset = new Insets(2, 5, 2, 5 );
		
		//Build the Constraints
		fieldConstraints           = new GridBagConstraints();
		// Both constraint objects are reused for every row. GridBagLayout keeps a copy on each
		// add, so later changes affect only controls added afterwards.
		fieldConstraints.fill      = GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor    = GridBagConstraints.NORTHWEST;
		fieldConstraints.insets    = itemInset;
		// Fields take all extra width (weight 1.0), while labels keep their preferred width
		// (weight 0.0).
		fieldConstraints.weightx   = 1.0;
		fieldConstraints.weighty   = 0.0;
								   
		labelConstraints           = new GridBagConstraints();
		labelConstraints.fill      = GridBagConstraints.HORIZONTAL;
		labelConstraints.anchor    = GridBagConstraints.WEST;
		labelConstraints.insets    = itemInset;
		labelConstraints.weightx   = 0.0;
		labelConstraints.weighty   = 0.0;
		
		labelConstraints.gridx     = 0;
		labelConstraints.gridy     = 0;
		headlineInput = new JTextField();
		headlineInput.setColumns(20);
		fieldConstraints.gridx  = 1;
		fieldConstraints.gridy  = 0;
		
		label = I18N.getString( HEADLINE_TITLE_KEY );
		// Headline and email are required, so they get a RequiredLabel and must be non-empty when
		// the form is submitted.
		add( 
			label, labelConstraints, 
			headlineInput, fieldConstraints, true 
		);

		labelConstraints.gridx     = 0;
		labelConstraints.gridy     = 1;
		submitterEmail = new EmailFormattedTextField();
		submitterEmail.setColumns(20);
		fieldConstraints.gridx  = 1;
		fieldConstraints.gridy  = 1;
		
		label = I18N.getString( SUBMITTER_EMAIL_TITLE_KEY );
		add( 
			label,         labelConstraints, 
			submitterEmail, fieldConstraints, true 
		);

		labelConstraints.gridx      = 0;
		labelConstraints.gridy      = 2;
		fieldConstraints.gridx      = 1;
		fieldConstraints.gridy      = 2;
		// NONE keeps the combo boxes at their preferred width. It stays in effect for the
		// instrument row too, since the constraints are not reset in between.
		fieldConstraints.fill       = GridBagConstraints.NONE;
		priorityInput = new PriorityComboBox();
		label = I18N.getString( PRIORITY_TITLE_KEY );
		add( 
			label, labelConstraints, 
			priorityInput, fieldConstraints, false 
		);

		labelConstraints.gridx      = 0;
		labelConstraints.gridy      = 3;
		fieldConstraints.gridx      = 1;
		fieldConstraints.gridy      = 3;
		instrumentInput = new InstrumentComboBox();
		label = I18N.getString( INSTRUMENT_TITLE_KEY );
		add( 
			label,           labelConstraints, 
			instrumentInput, fieldConstraints, false
		);

		labelConstraints.gridx      = 0;
		labelConstraints.gridy      = 4;
		description          = new JTextArea();
		description.setColumns(40);
		description.setRows(10);
		description.setLineWrap( true );
		// The description sits alone on row 5, spanning both columns below its label on row 4. It
		// is the only cell with vertical weight, so it takes any extra height.
		fieldConstraints.gridx      = 0;
		fieldConstraints.gridy      = 5;
		fieldConstraints.fill       = GridBagConstraints.BOTH;
		fieldConstraints.gridwidth  = 2;
		fieldConstraints.weightx    = 1.0;
		fieldConstraints.weighty    = 1.0;
		scrollPane           = new JScrollPane( description );
		// With no horizontal scroll bar, line wrapping keeps long lines within the visible width.
		scrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
		);
		
		label = I18N.getString( DESCRIPTION_TITLE_KEY );
		add( 
			label,       labelConstraints, 
			scrollPane, fieldConstraints, false
		);

	} // END buildGUI method

	/**
	 * Initializes the mail form.
	 * */
	private void init() {

		//Initialize the hash table that is going to keep track of required
		//fields
		requiredFields = new Hashtable<String, Boolean>();
		
		//Build the GUI
		buildGUI();
	} // END init method
}
