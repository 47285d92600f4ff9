package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.communication.FixDeviceActionListener;
import ice.gui.panel.sans.events.SansInputControlFocusListener;
import ice.util.HelpPropertiesManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A generic combo box panel. It is supposed to work with Device whose selection
 * is made of a set of known key words.
 * <p>
 * This class supports the following additional behaviours:
 * <p>
 * <ul>
 * <li>provide facility to clear out target value.
 * </ul>
 */

public class SansDeviceComboBoxControlPanel extends SansDeviceControlPanel {

	// panel components
	private JLabel currentLabel;
	protected JTextField currentField;
	private JLabel targetLabel;
	protected JComboBox targetComboBox;
	private DefaultComboBoxModel targetBoxModel;
	protected JCheckBox fixedBox;
	private JLabel deviceLabel;
	private JLabel unitCurrentLabel;
	private JLabel unitTargetLabel;

	/**
	 * Create a <code>JDeviceControlPanel</code>.
	 * 
	 * @param name
	 *            The panel name.
	 * @param deviceName
	 *            The device name.
	 */
	public SansDeviceComboBoxControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	/**
	 * Create a <code>JDeviceControlPanel</code> with a fix device option.
	 * 
	 * @param name
	 *            The panel name.
	 * @param deviceName
	 *            The device name.
	 * @param showFixed
	 *            Display the fix device option.
	 */
	public SansDeviceComboBoxControlPanel(String name, String deviceName,
			boolean showFixed) {
		super(name, deviceName, showFixed);
	}

	/**
	 * Create a <code>JDeviceControlPanel</code> with units.
	 * 
	 * @param name
	 *            The panel name.
	 * @param deviceName
	 *            The device name.
	 * @param units
	 *            The units shown next to the values.
	 */
	public SansDeviceComboBoxControlPanel(String name, String deviceName,
			String units) {
		super(name, deviceName, units);
	}

	/**
	 * Create a <code>JDeviceControlPanel</code> with units and a fix device
	 * option.
	 * 
	 * @param name
	 *            The panel name.
	 * @param deviceName
	 *            The device name.
	 * @param units
	 *            The units shown next to the values.
	 * @param showFixed
	 *            Display the fix device option.
	 */
	public SansDeviceComboBoxControlPanel(String name, String deviceName,
			String units, boolean showFixed) {
		super(name, deviceName, units, showFixed);
	}

	/**
	 * Add a selection to the target value combo box.
	 * 
	 * @param item
	 *            The target selection to add.
	 */
	public void addTargetItem(String item) {
		targetComboBox.addItem(item);
	}

	/**
	 * Remove a selection from the target value combo box.
	 * 
	 * @param item
	 *            The item to remove.
	 */
	public void removeTargetItem(String item) {
		targetComboBox.removeItem(item);
	}

	// ///////////////////////////////////////////////////////////
	// Overriden methods
	// ///////////////////////////////////////////////////////////

	/**
	 * Initialise control variables and buttons.
	 */
	protected void init() {
		super.init();

		currentLabel = new JLabel();
		currentField = new JTextField();

		targetLabel = new JLabel();
		targetComboBox = new JComboBox();
		// readHintsFromPreferenceFile casts fixedBox to JSansCheckBox, so it must stay that type.
		fixedBox = new JSansCheckBox();
		deviceLabel = new JLabel();
		unitCurrentLabel = new JLabel();
		unitTargetLabel = new JLabel();
		fixedBox.addActionListener(new FixDeviceActionListener(this));
		targetBoxModel = new DefaultComboBoxModel();
		targetComboBox.setModel(targetBoxModel);
		targetComboBox.addFocusListener(new SansInputControlFocusListener());

	}

	/**
	 * Build visual layout.
	 */
	protected void buildGUI() {
		GridBagConstraints gbc;

		// base layout panel
		this.setLayout(new GridBagLayout());

		// device name label
		deviceLabel.setText(controlName);
		// A fixed preferred width keeps the name label at the same size in every panel.
		deviceLabel.setPreferredSize(new Dimension(140, 20));
		// The same constraints object is reused for every component, so each add inherits any
		// field that is not reset before it.
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(10, 0, 0, 0);
		// The layout has three rows: row 0 holds the name (spanning two columns) and the optional
		// Fixed box in column 2. Row 1 holds Current, its field and units. Row 2 holds Target, the
		// combo box and units.
		gbc.gridwidth = 2;
		this.add(deviceLabel, gbc);

		// ////////////// Current label ///////////////////////////
		// current value label
		currentLabel.setText("Current");
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 10, 10, 10);
		this.add(currentLabel, gbc);

		// current value in text field
		currentField.setEditable(false);
		currentField.setText("");
		currentField.setPreferredSize(new Dimension(60, 20));

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 0, 0, 10);
		this.add(currentField, gbc);
		// Reset fill so that the Fixed box and the Target label do not stretch horizontally.
		gbc.fill = GridBagConstraints.NONE;
		if (showFixed) {
			fixedBox.setText("Fixed");
			gbc.anchor = GridBagConstraints.EAST;
			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.insets = new Insets(10, 0, 0, 0);
			this.add(fixedBox, gbc);
		}

		// ////////// Target label //////////////////////////////
		// target value label
		gbc.anchor = GridBagConstraints.WEST;
		targetLabel.setText("Target");
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(10, 10, 10, 10);
		this.add(targetLabel, gbc);

		// target value in a combo box
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 0, 0, 10);
		this.add(targetComboBox, gbc);

		// ////////////// Current and target units ///////////////////////
		unitCurrentLabel.setText(units);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10, 0, 0, 0);
		this.add(unitCurrentLabel, gbc);

		// unit target label
		unitTargetLabel.setText(units);
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.insets = new Insets(10, 0, 0, 0);
		this.add(unitTargetLabel, gbc);

	}

	// //////////////////////////////////////////////////////////////
	// J properties to be accessed by access or set methods
	// /////////////////////////////////////////////////////////////

	public String getCurrentValue() {
		return currentField.getText();
	}

	public void setCurrentValue(String value) {
		currentField.setText(value);
	}
	
	public JLabel getDeviceLabel() {
		return deviceLabel;
	}

	/**
	 * Return the target value selected in the corresponding box.
	 * 
	 * @return The target value as a string.
	 */
	public String getTargetValue() {
		String targetValue = null;
		// Returns null when nothing is selected.
		targetValue = (String) targetComboBox.getSelectedItem();
		return targetValue;
	}

	/**
	 * Set the target value of the device.
	 * 
	 * @param value
	 *            The target value to set to the device
	 */
	public void setTargetValue(String value) {
		// DefaultComboBoxModel accepts a value that is not among the items, so any string can be
		// shown as the target.
		targetBoxModel.setSelectedItem(value);
	}

	/**
	 * Add an item to the known selections.
	 * 
	 * @param item
	 *            The new selection.
	 */
	public void addItem(String item) {
		targetBoxModel.addElement(item);
	}

	public int getTargetItemCount() {
		return targetComboBox.getItemCount();
	}

	public void setTargetSelectedItem(String value) {
		// Unlike setTargetValue, this goes through JComboBox, which keeps the old selection on a
		// non-editable box when the value is not an item.
		targetComboBox.setSelectedItem(value);
	}

	public void removeAllItems() {
		targetComboBox.removeAllItems();

	}

	/**
	 * Add an array of items to the known selections.
	 * 
	 * @param items
	 *            The new selections.
	 */
	public void addItems(String[] items) {
		// A null array throws here. Only the List overload accepts null.
		for (String item : items) {
			// defaultcombo model does not check duplicates
			targetBoxModel.addElement(item);
		}
	}

	/**
	 * Add an list of items to the known selections.
	 * 
	 * @param items
	 *            The new selections.
	 */
	public void addItems(List<String> items) {
		if (items == null) {
			return;
		}
		for (String item : items) {
			// defaultcombo model does not check duplicates
			targetBoxModel.addElement(item);
		}
	}

	public void setFixed(boolean fixed) {

		super.setFixed(fixed);

		// setSelected fires no ActionEvent, so FixDeviceActionListener does not run when the state
		// is set from code.
		fixedBox.setSelected(fixed);
	}

	public void clearTargetValue() {
		// "" need not be an item, because the model selects it anyway and the box shows an empty
		// target.
		targetBoxModel.setSelectedItem("");
	}

	public void addActionListener(ActionListener action) {
		targetComboBox.addActionListener(action);
	}

	/**
	 * For the devices read the help hints. For the combo box read the hint and
	 * set it to the check box.
	 */
	public void readHintsFromPreferenceFile() {
		super.readHintsFromPreferenceFile();
		String name = fixedBox.getClass().getSimpleName();
		name = name.replace(" ", "");

		// The panel must already be added to a container, because getParent() is dereferenced.
		// controlName is used unstripped, for example "<parent
		// class>.SansDeviceComboBoxControlPanel.<controlName>.JSansCheckBox.hint".
		String key = this.getParent().getClass().getName() + "."
				+ this.getClass().getSimpleName() + "." + controlName + "."
				+ name + ".hint";
		String controlHint = HelpPropertiesManager.getPreferenceString(key);
		// "undefined" marks a missing hint, and the check box keeps its current hint.
		if (!controlHint.equals("undefined")) {
			((JSansCheckBox) fixedBox).setHint(controlHint);
		}

	}

}
