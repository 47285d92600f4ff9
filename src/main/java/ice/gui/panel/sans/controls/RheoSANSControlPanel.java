/*
 * A row that shows the control name and a "Fixed" checkbox for a device that has no editable
 * value. Clicking the box is handled by FixDeviceActionListener, which is given this panel.
 * setFixed stores the state through the superclass and mirrors it in the checkbox. The
 * current-value and target-value getters return null and their setters are empty.
 */
package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.communication.FixDeviceActionListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/*
 * Rheo SANS control panel
 */
public class RheoSANSControlPanel extends SansDeviceControlPanel
{
	private JCheckBox fixedBox;
	private JLabel controlLabel;
	
	public RheoSANSControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	@Override
	protected void init() 
	{
		super.init();
		controlLabel = new JLabel();

		// A JSansCheckBox is used so that focusing the box shows its hint in the enclosing
		// SansIcePanel.
		fixedBox = new JSansCheckBox();
	}
	
	@Override
	protected void buildGUI() 
	{
		setLayout(new GridBagLayout());

		controlLabel.setText(controlName);
		controlLabel.setPreferredSize(new Dimension(140,20));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(controlLabel, gridBagConstraints);		

		fixedBox.setText("Fixed");
		fixedBox.addActionListener(new FixDeviceActionListener(this));
		
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		add(fixedBox, gridBagConstraints);
	}

	@Override
	public String getCurrentValue() {
		return null;
	}

	@Override
	public String getTargetValue() {
		return null;
	}
	
	@Override
	public void setCurrentValue(String newValue) {
		;	
	}

	@Override
	public void setTargetValue(String newValue) {
		;	
	}
	public void setFixed(boolean isFixed)
	{
		super.setFixed(isFixed);
		// setSelected does not fire an ActionEvent, so mirroring the state here does not trigger
		// FixDeviceActionListener again.
		fixedBox.setSelected(isFixed);
	}
}
