/*
 * Holds a string that counts as valid in every case, shown in a plain text field. Each field from
 * getControl is built on the instance's own PlainDocument. A listener copies the whole document
 * text into the value on every edit, so typing replaces the stored string.
 */
package ice.gui.core.rangeClasses.DeviceValue;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

public class StringDeviceValue extends DeviceValue {

	private static Logger logger = Logger
			.getLogger("ScanOperation.DoubleDeviceValue");

	private String value;
	public static final int DEFAULTWIDTH = 22;

	protected PlainDocument controlDocument = new PlainDocument();

	/**
	 * Creates a valid value holding the string supplied.
	 * 
	 * @param value
	 */

	public StringDeviceValue(String value) {
		super();
		this.value = value;
		valid = true;
		controlDocument.addDocumentListener(new ControlDocumentListener());
	}

	public StringDeviceValue() {
		super();
		value = "";
		// The empty string still counts as valid, and no method in this class clears valid.
		valid = true;
		controlDocument.addDocumentListener(new ControlDocumentListener());
	}
	
	

	public boolean parseString(String value) {

		this.value = value;
		valid = true;

		return true;
	}

	public void setValue(String newValue) {
		// Changes only the stored string; the document and any field showing it keep their old
		// text.
		this.value = newValue;
	}

	public String getValueString() {
		return value;
	}

	public JComponent getControl() {

		// With non-null text, this JTextField constructor replaces the document's contents with
		// value, which fires the listener and copies the same text back; null leaves the document
		// as it is.
		return new JTextField(controlDocument, value, DEFAULTWIDTH);
	}

	@Override
	public String getErrorText() {
		if (validateData())
			return "";
		else
			return "Invalid";
	}

	protected void updateFromControlDocument() {
		try {
			value = controlDocument.getText(0, controlDocument.getLength());
		} catch (Exception ex) {
			// Falls back to the empty string instead of keeping the previous text.
			value = "";
		}

	}

	protected class ControlDocumentListener implements DocumentListener {

		public void changedUpdate(DocumentEvent arg0) {
			updateFromControlDocument();

		}

		public void removeUpdate(DocumentEvent arg0) {
			updateFromControlDocument();

		}

		public void insertUpdate(DocumentEvent arg0) {
			updateFromControlDocument();

		}

	}

}
