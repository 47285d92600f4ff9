/*
 * Checkbox listener that fixes or frees the device shown by one control panel. Selecting the box
 * queues a "device fix" command for the panel's device name, and clearing it runs a free command
 * for that name. Both commands go through the shared client API instance and run asynchronously,
 * so the handler does not wait for the server.
 */
package ice.gui.panel.sans.communication;

import ice.ClientAPI;
import ice.IcePanelManager;
import ice.commands.DeviceFreeCommand;
import ice.commands.QueuedCommand;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import org.apache.log4j.Logger;

public class FixDeviceActionListener implements ActionListener {

  private static Logger logger = Logger.getLogger("ErrorLogger");
  SansDeviceControlPanel devicePanel;
  IcePanelManager panelManager;

  /**
   * Create a new FixDeviceActionListener to listen to a checkbox associated
   * with a device control panel. Used to set whether or not the device should
   * be fixed or not.
   * 
   * @param panel
   */
  public FixDeviceActionListener(SansDeviceControlPanel panel) {
    devicePanel = panel;
    panelManager = IcePanelManager.getReference();
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();
    // Only a checkbox carries the selected state that decides between fix and free, so events from
    // any other source are ignored.
    if (!(source instanceof JCheckBox)) {
      return;
    }

    JCheckBox fixedCheckBox = (JCheckBox) source;

    try {
      ClientAPI messageSender = ClientAPI.getInstance();
      String deviceName = devicePanel.getDeviceName();

      if (fixedCheckBox.isSelected()) {
        QueuedCommand command = new QueuedCommand("device fix " + deviceName, messageSender);
        command.runAsynchronous();
      } else {
        DeviceFreeCommand freeCommand = new DeviceFreeCommand(deviceName, messageSender);
        freeCommand.runAsynchronous();
      }

    } catch (Exception e) {
      // Any failure while building or sending the command is logged and then swallowed, so nothing
      // is rethrown into the event thread.
      logger.error("Sample Panel Error", e.getCause());
      e.printStackTrace();
    }

  }
}
