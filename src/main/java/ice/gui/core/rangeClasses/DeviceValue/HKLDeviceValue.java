/*
 * Holds three doubles keyed "h", "k" and "l" under one validity flag. The text form joins them
 * with "~", for example "1.0~0.0~-2.0", and parseString splits that back. Each component has its
 * own PlainDocument; getControl lays out three labelled decimal fields on one GridBagLayout row
 * bound to those documents. An edit in any field reparses all three through
 * updateFromControlDocuments, so the triple is valid only when every field parses and one blank
 * field makes the whole value invalid.
 */
package ice.gui.core.rangeClasses.DeviceValue;

import ice.swing.textFields.ICEDecimalFormattedTextField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

public class HKLDeviceValue extends DeviceValue {

	/**
	 * All three keys are put in the constructor and never removed, so the getters always find an
	 * entry to unbox; each starts as NaN.
	 */
	private Map<String, Double> value = new HashMap<String, Double>(3);
	/**
	 * One document per component, shared by every panel that getControl builds from this instance.
	 */
	protected PlainDocument hDocument = new PlainDocument();
	protected PlainDocument kDocument = new PlainDocument();
	protected PlainDocument lDocument = new PlainDocument();

	protected static final int defaultWidth = 5;

	/**
	 * Creates a 3 value unspecified (NaN) HKL vector.
	 */
	public HKLDeviceValue() {
		super();
		value.put("h", Double.NaN);
		value.put("k", Double.NaN);
		value.put("l", Double.NaN);
		valid = false;

		// Each document gets its own listener, but every listener reparses all three documents,
		// not only the one that changed.
		hDocument.addDocumentListener(new ControlDocumentsListener());
		kDocument.addDocumentListener(new ControlDocumentsListener());
		lDocument.addDocumentListener(new ControlDocumentsListener());

	}

	/**
	 * Labels sit in grid columns 0, 2 and 4 with a 10-pixel left inset, and fields sit in columns
	 * 1, 3 and 5 with 5 pixels. These static constraints are shared by every panel, which works
	 * because GridBagLayout clones constraints on add.
	 */
	protected static GridBagConstraints hLabelConstraints = new GridBagConstraints(
			0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0);
	protected static GridBagConstraints kLabelConstraints = new GridBagConstraints(
			2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0);
	protected static GridBagConstraints lLabelConstraints = new GridBagConstraints(
			4, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0);

	/**
	 * Only the h field gets ipadx 6, which widens it by 6 pixels compared with k and l.
	 */
	protected static GridBagConstraints hControlConstraints = new GridBagConstraints(
			1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 6, 0);
	protected static GridBagConstraints kControlConstraints = new GridBagConstraints(
			3, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0);
	protected static GridBagConstraints lControlConstraints = new GridBagConstraints(
			5, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0);

	@Override
	public JComponent getControl() {
		// HKLPanel forwards setEnabled to its children, so enabling or disabling the returned
		// panel reaches all three fields and labels.
		HKLPanel hklPanel = new HKLPanel();
		hklPanel.setLayout(new GridBagLayout());

		JLabel hLabel = new JLabel("h");
		JLabel kLabel = new JLabel("k");
		JLabel lLabel = new JLabel("l");

		ICEDecimalFormattedTextField hField = new ICEDecimalFormattedTextField();
		hField.setDocument(hDocument);
		hField.setColumns(defaultWidth);
		hField.setChangedColor(null);

		ICEDecimalFormattedTextField kField = new ICEDecimalFormattedTextField();
		kField.setDocument(kDocument);
		kField.setColumns(defaultWidth);
		kField.setChangedColor(null);

		ICEDecimalFormattedTextField lField = new ICEDecimalFormattedTextField();
		lField.setDocument(lDocument);
		lField.setColumns(defaultWidth);
		lField.setChangedColor(null);

		hklPanel.add(hLabel, hLabelConstraints);
		hklPanel.add(hField, hControlConstraints);
		hklPanel.add(kLabel, kLabelConstraints);
		hklPanel.add(kField, kControlConstraints);
		hklPanel.add(lLabel, lLabelConstraints);
		hklPanel.add(lField, lControlConstraints);

		return hklPanel;
	}

	@Override
	public String getValueString() {

		// An invalid triple prints as the empty string, which parseString rejects because
		// splitting "" gives a single element.
		if (valid == false)
			return "";
		else
			return value.get("h") + "~" + value.get("k") + "~" + value.get("l");
	}

	@Override
	public boolean parseString(String qText) {
		try {
			// split drops trailing empty strings, so "1~2~" gives two parts and is rejected, while
			// "1~~2" gives three parts with an empty middle one that Double.valueOf refuses.
			String[] qComponents = qText.split("~");
			if (qComponents.length != 3)
				return false;

			// Components are stored one at a time, so if k fails to parse, h has already been
			// replaced while valid becomes false.
			value.put("h", Double.valueOf(qComponents[0]));
			value.put("k", Double.valueOf(qComponents[1]));
			value.put("l", Double.valueOf(qComponents[2]));
			valid = true;
			return true;

		} catch (Exception e) {
			valid = false;
			return false;
		}
	}

	@Override
	public String getErrorText() {
		if (validateData())
			return "";
		else
			return "Invalid";
	}

	public void updateFromControlDocuments() {
		// Empty text in any document makes Double.valueOf throw; components read before the
		// failing one keep their new numbers.
		try {
			value
					.put("h", Double.valueOf(hDocument.getText(0, hDocument
							.getLength())));
			value
					.put("k", Double.valueOf(kDocument.getText(0, kDocument
							.getLength())));
			value
					.put("l", Double.valueOf(lDocument.getText(0, lDocument
							.getLength())));
			valid = true;
		} catch (Exception ex) {
			valid = false;
		}

	}

	protected class ControlDocumentsListener implements DocumentListener {

		public void changedUpdate(DocumentEvent arg0) {
			updateFromControlDocuments();

		}

		public void removeUpdate(DocumentEvent arg0) {
			updateFromControlDocuments();

		}

		public void insertUpdate(DocumentEvent arg0) {
			updateFromControlDocuments();

		}

	}

	/**
	 * Marks the value valid, but does not change the text in the documents.
	 */
	public void setValue(double h, double k, double l) {

		value.put("h", h);
		value.put("k", k);
		value.put("l", l);
		valid = true;

	}

	/**
	 * 
	 *This is a separate panel type so that we can override the basic
	 *enabled/disabled behavior for all of its subcomponents 
	 */
	protected class HKLPanel extends JPanel {

		@Override
		public void setEnabled(boolean enabled) {
			// Only the direct children change state; super.setEnabled is not called, so the
			// panel's own enabled flag stays as it was.
			for (Component c : getComponents()) {
				c.setEnabled(enabled);
			}

		}

	}


	public double getH()
	{
		// Unboxes the map entry; it reads NaN until a value is set, parsed or typed.
		return value.get( "h" );
	}
	
	
	
	public double getK()
	{
		return value.get( "k" );
	}
	
	public double getL()
	{
		return value.get( "l" );
	}
		


}
