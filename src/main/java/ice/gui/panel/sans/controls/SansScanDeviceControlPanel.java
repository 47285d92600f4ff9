/*
 * Base panel for one scan parameter, shown as a name label, a single value text field and a units
 * label in a single row. The text field holds the scan value, so the current and the target value
 * are both read from it, and setTargetValue does nothing. Device events for the named device can
 * lock the field: when the device is fixed, its live value is shown, and when it is no longer
 * fixed, scanValue is put back. The editable flag and the background are controlled by three
 * calls, setFixed, setDisabled and setNeverEdit, and neverEdit keeps the other two from making the
 * field editable again. Subclasses change the field type through instantiateDeviceValueTextField.
 */
package ice.gui.panel.sans.controls;

import ice.data.InstalledDevice;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.events.SansInputControlFocusListener;
import ice.gui.panel.sans.swing.SansDeviceNameLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class SansScanDeviceControlPanel extends SansDeviceControlPanel implements DeviceValueChangedListener {

	protected SansDeviceNameLabel deviceNameLabel;
	protected JTextField deviceValueTextField;
	protected JLabel unitsLabel;
	protected InstalledDevice.Type deviceType;

	/**
	 * Name under which this control's value is stored in a scan; init sets it to the device name
	 * unless setScanName changes it.
	 */
	protected String scanName;

	protected final Color defaultColorDisabled=Color.LIGHT_GRAY;
	protected final Color defaultColorFixed=new Color(246, 168, 182);

	/**
	 * Starts true in init; read and written through isSaveToScan and setSaveToScan.
	 */
	protected boolean saveToScan;


	/**
	 * When true, setDisabled and setFixed no longer change whether the field is editable or
	 * focusable, though they still change its background.
	 */
	protected boolean neverEdit;
	
	public SansScanDeviceControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	public SansScanDeviceControlPanel(String name, String deviceName,
			String units) {
		super(name, deviceName, units);
	}

	public SansScanDeviceControlPanel(String name, String deviceName, SansScan.DeviceType type) {
		super(name, deviceName, type);
	}

	public SansScanDeviceControlPanel(String labelName, String deviceName,
			String propertyName, String units) {
		super(labelName, deviceName, propertyName, units);
	}

	@Override
	protected void init() {
		super.init();
		deviceNameLabel = new SansDeviceNameLabel();
		// A hook called during init, so subclasses can supply a formatted field before the focus
		// listener below is attached to it.
		deviceValueTextField = instantiateDeviceValueTextField();
		unitsLabel = new JLabel();

		saveToScan = true;
		neverEdit = false;
		
		setScanName(deviceName);
		deviceValueTextField.addFocusListener(new SansInputControlFocusListener());
		// The device type starts as motor for every instance.
		deviceType=InstalledDevice.Type.motor;
	}

	protected JTextField instantiateDeviceValueTextField() {
		return new JTextField();
	}

	@Override
	protected void buildGUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints=new GridBagConstraints();
		
		deviceNameLabel.setText(controlName);
		// The label fills its cell horizontally and has no weight. The text field gets weight 1,
		// so it takes all extra horizontal space, and the units stay at their preferred size.
		gridBagConstraints.anchor=GridBagConstraints.EAST;
		gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx=0;
		gridBagConstraints.insets= new Insets(5, 5, 5, 5);
		
		add(deviceNameLabel, gridBagConstraints);
		deviceValueTextField.setText("");
		gridBagConstraints.fill=GridBagConstraints.NONE;
		gridBagConstraints.anchor=GridBagConstraints.WEST;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx=1;
		add(deviceValueTextField, gridBagConstraints);

		unitsLabel.setText(units);
		gridBagConstraints.anchor=GridBagConstraints.EAST;
		gridBagConstraints.fill=GridBagConstraints.NONE;
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx=0;
		add(unitsLabel, gridBagConstraints);
		// All three child components are registered once layout is complete, so the registration
		// covers every component the panel shows.
		addToDoNotEnableDisableOnIdleOrBusy(this.getComponents());
	}

	@Override
	public void setCurrentValue(String value) {
		deviceValueTextField.setText(value);
	}
	@Override
	public void setTargetValue(String value) {
		//don't do anything
	}
	/**
	 * Same as getCurrentValue, because the one field holds the scan value for both.
	 */
	@Override
	public String getTargetValue() {
		String currentValue=deviceValueTextField.getText();
		return currentValue;
	}

	@Override
	public String getCurrentValue() {
		String currentValue=deviceValueTextField.getText();
		return currentValue;
	}
	/**
	 * Only events from the device with this panel's name are handled, compared without regard to
	 * case; other devices are ignored.
	 */
	@Override
	public void actionPerformed(DeviceValueChangedEvent evt) {
		InstalledDevice changedDevice = (InstalledDevice) evt.getSource();
		if (changedDevice.getName().equalsIgnoreCase(deviceName)) {
			// A live value replaces the field text only while the control is fixed, so values the
			// user has typed for an unfixed device are not overwritten.
			if (evt.getPropertyName().equalsIgnoreCase("currValue") && isFixed()) {
				String currentValue=changedDevice.getCurrValue();
				setCurrentValue(currentValue);
			}
			if (evt.getPropertyName().equalsIgnoreCase("fixed") ) {
				if(changedDevice.isFixed()){
					String currentValue=changedDevice.getCurrValue();
					setCurrentValue(currentValue);
					setFixed(true);
				}else{
					// When the device is no longer fixed, the field goes back to the scan value
					// stored on the panel and becomes editable again.
					setCurrentValue(scanValue);
					setFixed(false);
				}
			}
		}
	}

	/**
	 * Both this method and setFixed write the editable flag, so the later call decides it. For
	 * example, setFixed(true) followed by setDisabled(false) leaves the field editable.
	 */
	@Override
	public void setDisabled(boolean disabled){
		this.disabled=disabled;
		if(!neverEdit){
			deviceValueTextField.setEditable(!disabled);
			deviceValueTextField.setFocusable(!disabled);

			deviceNameLabel.setEnabled(!disabled);
		}
		if(disabled){
			deviceValueTextField.setBackground(defaultColorDisabled);
		}else{
			deviceValueTextField.setBackground(Color.WHITE);
		}
	}
	/**
	 * Unlike the other two setters, this one always writes editable and focusable, so it should be
	 * called after them to have the final say.
	 */
	public void setNeverEdit(boolean never){
		neverEdit=never;
		deviceValueTextField.setEditable(!never);
		deviceValueTextField.setFocusable(!never);
		if(never){
			deviceValueTextField.setBackground(defaultColorDisabled);
		}else{
			deviceValueTextField.setBackground(Color.WHITE);
		}
	}
	@Override
	public void setFixed(boolean fixed){
		this.fixed=fixed;
		if(!neverEdit){
			deviceValueTextField.setEditable(!fixed);		
			deviceValueTextField.setFocusable(!fixed);
		}
		if(fixed){
			deviceValueTextField.setBackground(defaultColorDisabled);
		}else{
			deviceValueTextField.setBackground(Color.WHITE);
		}
	}
	public void setLabelPrefferedSize(int width,int height){
		deviceNameLabel.setPreferredSize(new Dimension(width, height));
	}
	public void setTextPrefferedSize(int width,int height){
		deviceValueTextField.setPreferredSize(new Dimension(width,height));
	}
	
	/**
	 * Listeners go to the text field rather than the panel, because focus changes happen on the
	 * field.
	 */
	@Override
	public void addFocusListener(FocusListener focus){
		deviceValueTextField.addFocusListener(focus);
	}

	public boolean isSaveToScan() {
		return saveToScan;
	}

	public void setSaveToScan(boolean saveToScan) {
		this.saveToScan = saveToScan;
	}

	public void setScanName(String scanName) {
		this.scanName = scanName;
	}

	public String getScanName() {
		return scanName;
	}

	public JTextField getTextControl() {
		return deviceValueTextField;
	}

	public boolean isEditable() {
		return deviceValueTextField.isEditable();
	}

	public void setControlBackground(Color color) {
		deviceValueTextField.setBackground(color);
	}
	@Override
	public void setControlName(String name) {
		super.setControlName(name);
		deviceNameLabel.setText(name);
	}

	public void setDevice(InstalledDevice device) {
		deviceNameLabel.setDevice(device);
	}

	public SansDeviceNameLabel getDeviceLabel() {
		return deviceNameLabel;
	}


}
