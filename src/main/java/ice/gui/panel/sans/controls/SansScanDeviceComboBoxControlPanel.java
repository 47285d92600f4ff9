/*
 * Lets the user choose a scan value from a fixed list of strings in a combo box, instead of typing
 * it into a text field. init replaces the parent's label objects and adds the combo box and its
 * model, and buildGUI lays out name, combo box and units in one row. The selected item is both
 * read and set as the current value, and the target value is always empty. setFixed and
 * setDisabled grey out the combo box, and outside code can listen for selection changes through
 * addActionListener.
 */
package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.swing.SansDeviceNameLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class SansScanDeviceComboBoxControlPanel extends SansScanDeviceControlPanel {

	private JComboBox deviceComboBox;
	private DefaultComboBoxModel deviceBoxModel;

	public SansScanDeviceComboBoxControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	public SansScanDeviceComboBoxControlPanel(String labelName,
			String deviceName, String units) {
		super(labelName, deviceName, units);
	}
	public SansScanDeviceComboBoxControlPanel(String labelName,
			String deviceName, String propertyName, String units) {
		super(labelName, deviceName, propertyName, units);
	}

	public SansScanDeviceComboBoxControlPanel(String name, String deviceName, SansScan.DeviceType type) {
		super(name, deviceName, type);
	}

	/**
	 * Runs the parent's init first and then replaces its name and units labels, so buildGUI here
	 * adds these new instances.
	 */
	@Override
	protected void init() {
		super.init();
		deviceNameLabel = new SansDeviceNameLabel();	
		deviceComboBox = new JComboBox();	
		unitsLabel = new JLabel();
		deviceBoxModel = new DefaultComboBoxModel();	
       
        deviceComboBox.setModel(deviceBoxModel);
        addToDoNotEnableDisableOnIdleOrBusy(deviceComboBox);
	}

	@Override
	protected void buildGUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints=new GridBagConstraints();
		
		deviceNameLabel.setText(controlName);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets= new Insets(5, 5, 5, 5);
		
		add(deviceNameLabel, gridBagConstraints);

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;

		add(deviceComboBox, gridBagConstraints);

		unitsLabel.setText(units);
		gridBagConstraints.anchor=GridBagConstraints.WEST;
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		add(unitsLabel, gridBagConstraints);
	}

	@Override
	public void setCurrentValue(String value) {
		// For a combo box that cannot be edited, Swing keeps the current selection when the value
		// is not one of the items.
		deviceComboBox.setSelectedItem(value);
	}

	/**
	 * Returns the selected string.
	 */
	@Override
	public String getCurrentValue() {
		// Returns null when nothing is selected, for example while the model is still empty. The
		// cast holds because addItems and addItem only ever add strings.
		String currentValue=(String) (deviceComboBox.getSelectedItem());
		return currentValue;
	}
	/**
	 * will be empty string
	 */
	@Override
	public String getTargetValue() {
		return "";
	}

	@Override
	public void setTargetValue(String value) {
		
	}
	
	/**
	 * Besides the parent's handling, the whole panel is disabled or enabled, and the combo box
	 * background shows the state.
	 */
	@Override
	public void setDisabled(boolean disabled){
		super.setDisabled(disabled);
		setEnabled(!disabled);
		if(disabled){
			deviceComboBox.setBackground(defaultColorDisabled);
		}else{
			deviceComboBox.setBackground(Color.WHITE);
		}
	}

	/**
	 * Appends the items in the order given. When the first element goes into an empty
	 * DefaultComboBoxModel, Swing selects it automatically.
	 */
	public void addItems(String[] items) {
		for(String item : items){
			deviceBoxModel.addElement(item);
		}	
	}
	@Override
	public void setFixed(boolean fixed){
		this.fixed=fixed;
		deviceComboBox.setEnabled(!fixed);
		if(fixed){
			deviceComboBox.setBackground(defaultColorDisabled);
		}else{
			deviceComboBox.setBackground(Color.WHITE);
		}
	}
	
	public void addActionListener(ActionListener listener){
		deviceComboBox.addActionListener(listener);
	}
	@Override
	public void setTextPrefferedSize(int width,int height){
		deviceComboBox.setPreferredSize(new Dimension(width, height));
	}

	/**
	 * Inserts at the front, so addItems({"a","b"}) followed by addItem("c") gives the order c, a,
	 * b. Unlike addElement, this insert does not change the selection.
	 */
	public void addItem(String item) {
		deviceBoxModel.insertElementAt(item, 0);
	}

}
