/*
 * Callback interface through which a temperature-device selection combo box is passed when its
 * menu items have changed.
 */
package ice.gui.panel.sans.communication;

import ice.gui.panel.sans.controls.TemperatureDeviceChangerControlPanel;

public interface ChangeTempControllerMenuItemsChangedListener {
  void tempControllerMenuItemsChanged(TemperatureDeviceChangerControlPanel.TemperatureDeviceSelectionComboBox selector);
}
