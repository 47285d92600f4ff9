/*
 * A scan-device control row for a free-text sample label. It uses a text field limited to
 * MAX_CHARS characters, laid out as the name label, the stretching text field and the units label.
 * Every component in the row is registered so that it is not enabled or disabled when the
 * instrument goes idle or busy.
 */
package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.swing.SANSCharLimitTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public class SampleLabelSansScanDeviceControlPanel extends SansScanDeviceControlPanel 
{

	/**
	 * The sample label field accepts at most 60 characters.
	 */
	protected static final int MAX_CHARS = 60;
	
	public SampleLabelSansScanDeviceControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	public SampleLabelSansScanDeviceControlPanel(String name, String deviceName, SansScan.DeviceType type) {
		super(name, deviceName, type);
	}

	public SampleLabelSansScanDeviceControlPanel(String labelName, String deviceName, String propertyName, String units) {
		super(labelName, deviceName, propertyName, units);
	}

	public SampleLabelSansScanDeviceControlPanel(String name, String deviceName, String units) {
		super(name, deviceName, units);
	}
	
	protected JTextField instantiateDeviceValueTextField()
	{
		// Returns a SANSCharLimitTextField capped at MAX_CHARS instead of a plain JTextField.
		return new SANSCharLimitTextField(MAX_CHARS);
	}
	
	protected void buildGUI() 
	{
		setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();		
		// ------------------- Panel Label ------------------------------//
		deviceNameLabel.setText(controlName);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.insets = new Insets(5,5,5,5);		
		add(deviceNameLabel, gridBagConstraints);

		// ------------------- Sample Label Text Field ------------------------------//
		deviceValueTextField.setText("");
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		// Only the text field has weight, so it takes all the extra horizontal space. The labels
		// keep their preferred widths.
		gridBagConstraints.weightx = 1;
		add(deviceValueTextField, gridBagConstraints);

		// ------------------- Units ------------------------------//
		unitsLabel.setText(units);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 0;
		add(unitsLabel, gridBagConstraints);		
		// The components are collected after all three are added, so the label, field and units
		// are all included.
		addToDoNotEnableDisableOnIdleOrBusy(this.getComponents());
	}

}
