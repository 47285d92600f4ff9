package ice.swing;

import ice.gui.core.IceDialog;
import ice.util.EmailPatternFormatter;
import ice.util.I18N;

import java.text.Format;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * A text field whose formatter factory always supplies an EmailPatternFormatter. A failed commit
 * shows a localized error dialog.
 */
public class EmailFormattedTextField extends JFormattedTextField {

	//*************************************************************************************
	// Static variables
	//*************************************************************************************	
	/** The Key used in retrieving the title text for the error message dialog. */	
	protected static final String ERROR_TITLE_KEY = "ice.swing.EmailFormattedTextField.errorDialog.title";
	
	/** The Key uset to retrieve the string which is used if there is a parse error. */
	protected static final String PARSE_ERROR_KEY = "ice.swing.EmailFormattedTextField.errorMessasge.parseError";
	
	/** Used by the Java serializing system 
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;
	
	//*************************************************************************************
	// Constructors and initializers
	//*************************************************************************************
	public EmailFormattedTextField() {
		super();
		init();
	}

	/**
	 * init runs after super, so any formatter or factory passed to these constructors is replaced
	 * by the email factory.
	 */
	private EmailFormattedTextField(AbstractFormatter formatter) {
		super(formatter);
		init();
	}

	private EmailFormattedTextField(AbstractFormatterFactory formatterFactory,
			Object currentValue) {
		super(formatterFactory, currentValue);
		init();
	}

	private EmailFormattedTextField(AbstractFormatterFactory formatterFactory) {
		super(formatterFactory);
		init();
	}

	private EmailFormattedTextField(Format format) {
		super(format);
		init();
	}

	private EmailFormattedTextField(Object value) {
		super(value);
		init();
	}

	/**
	 * Initializes the formatter factory and inserts the factory for Email address formatting
	 * into this JFormattedTextField 
	 */
	protected void init() {
		EmailFormatterFactory emailFormatterFactory = null;
			emailFormatterFactory = new EmailFormatterFactory();
			this.setFormatterFactory(emailFormatterFactory);

	}
	

	/**
	 * Shows the error dialog and then rethrows, so callers still see the failure and the value is
	 * not committed.
	 */
	@Override
	public void commitEdit() throws ParseException {
		try {
			super.commitEdit();
		} catch (ParseException e) {

			// Display a dialog if there was a parse error
			IceDialog iceDialog = null;
			iceDialog = new IceDialog();
			String message = null;
			String title = null;
			message = I18N.getString(PARSE_ERROR_KEY);
			title = I18N.getString(ERROR_TITLE_KEY);
			iceDialog.throwErrorDialog(title, message);

			// Rethrow the exception
			throw e;
		}
	}
	
	protected class EmailFormatterFactory extends AbstractFormatterFactory {

		@Override
		public AbstractFormatter getFormatter(JFormattedTextField field) {
			// Each call returns a new formatter, so no formatter state is shared between fields.
			return new EmailPatternFormatter();
		}
		
	}
}
