/*
 * Combo-box scan device panel that passes both names straight to its superclass.
 */
package ice.gui.panel.sans.controls;

public class SansScanDeviceEmptyComboBoxControlPanel extends SansScanDeviceComboBoxControlPanel {

	public SansScanDeviceEmptyComboBoxControlPanel(String name, String deviceName) {
		super(name,deviceName);
	}

}
