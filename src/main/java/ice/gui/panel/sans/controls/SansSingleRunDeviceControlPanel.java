/*
 * Wraps a caller-supplied label and text field in a two-column GridBag row, using the label text
 * as both panel name and device name. Current and target values are both read from the text field,
 * but only setCurrentValue writes to it. When the panel gains focus, it sends the inherited hint
 * to an enclosing SansIcePanel.
 */
package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.events.SansInputControlFocusListener;
import ice.gui.panel.sans.subpanels.SansIcePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SansSingleRunDeviceControlPanel extends SansDeviceControlPanel {
	
	protected JLabel label;
	protected JTextField textField;

	/**
	 * The label must be non-null, and its text at this moment becomes the panel and device name
	 * before buildControl stores the components.
	 */
	public SansSingleRunDeviceControlPanel(JLabel label, JFormattedTextField textField) {
		super(label.getText(), label.getText());
		buildControl(label,textField);
	}
	
	public SansSingleRunDeviceControlPanel(JLabel label, JTextField textField) {
		super(label.getText(), label.getText());
		buildControl(label,textField);
	}
	
	protected void init() {
	    super.init();
	}
	
	
	protected void buildControl(JLabel label, JFormattedTextField textField) {
		this.label = label;
		this.textField = textField;
		buildControlGUI();
	}
	
	protected void buildControl(JLabel label, JTextField textField) {
		this.label = label;
		this.textField = textField;
		buildControlGUI();
	}

	/**
	 * One constraints object is reused for both cells, so the label's fill, anchor and row carry
	 * over to the text field. The field's weightx of 2.0 lets it take the spare width, while the
	 * label keeps weight zero and only 48 pixels of extra padding.
	 */
	private void buildControlGUI() {
		this.textField.addFocusListener(new SansInputControlFocusListener());

		this.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();


		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.ipadx = 48;
		gridBagConstraints.insets = new Insets(5, 10, 5, 10);

		this.add(this.label, gridBagConstraints);

		gridBagConstraints.weightx = 2.0;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 78;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 10, 5, 10);

		this.add(this.textField, gridBagConstraints);
	}

	protected void buildGUI() {
		
	}
	
	public void setCurrentValue(String value) {
		this.textField.setText(value);
	}
	
	/**
	 * Writes nothing, so getTargetValue always returns whatever was last put into the text field.
	 */
	public void setTargetValue(String value) {
		
	}
	
	public String getTargetValue () {
		String currentValue = this.textField.getText();
		return currentValue;
	}
	
	public String getCurrentValue () {
		String currentValue = this.textField.getText();
		return currentValue;
	}
	
	public void setLabelPrefferedSize(int width, int height) {
		this.label.setPreferredSize(new Dimension(width, height));
	}
	
	public void setTextPrefferedSize(int width, int height) {
		this.textField.setPreferredSize(new Dimension(width, height));
	}

	public JTextField getTextField () {
		return this.textField;
	}

	/**
	 * The hint goes to the grandparent container, and only when that container is a SansIcePanel.
	 */
	public void focusGained(FocusEvent e) {
		// get the parent but it has to be a sans Panel
		Object panel = this.getParent().getParent();
		if (panel instanceof SansIcePanel) {
			SansIcePanel sansPanel = (SansIcePanel) panel;
			sansPanel.setHelpText(this.hint);
		}
	}

	public void focusLost(FocusEvent e) {
	}

	

}
