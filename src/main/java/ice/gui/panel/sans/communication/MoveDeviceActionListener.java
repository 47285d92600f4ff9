package ice.gui.panel.sans.communication;

import ice.ClientAPI;
import ice.IcePanelManager;
import ice.commands.QueuedCommand;
import ice.event.IceClientErrorEvent;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.SansDeviceWithScaleControlPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.apache.log4j.Logger;

/**
 * Sends a "move" command for one or two device panels when a button is pressed.
 */
public class MoveDeviceActionListener implements ActionListener {

  private static Logger logger = Logger.getLogger("ErrorLogger");
  SansDeviceControlPanel devicePanel1;
  SansDeviceControlPanel devicePanel2;
  IcePanelManager panelManager;

  /**
   * Create a new MoveDeviceActionListener that is set to a panel used either
   * for rotation alone or with rotation and translation.
   * 
   * @param SansDeviceControlPanel panel
   */
  public MoveDeviceActionListener(SansDeviceControlPanel panel) {
    devicePanel1 = panel;
    devicePanel2 = null;

    panelManager = IcePanelManager.getReference();
  }

  /**
   * Create a new MoveDeviceActionListener that is set to a panel used for
   * rotation alone or with rotation and translation while a second SANS device
   * panel (translation) can be operated on at the same time.
   * 
   * @param SansDeviceControlPanel
   *          panel1
   * @param SansDeviceControlPanel
   *          panel2
   */
  public MoveDeviceActionListener(SansDeviceControlPanel panel1, SansDeviceControlPanel panel2) {
    devicePanel1 = panel1;
    devicePanel2 = panel2;

    panelManager = IcePanelManager.getReference();
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();
    if (!(source instanceof JButton)) {
      return;
    }

    // The second panel is moved only after the first. executeCommand catches its own errors, so an
    // empty or invalid first value does not stop the second.
    executeCommand(devicePanel1);

    if (devicePanel2 == null) {
      return;
    }

    executeCommand(devicePanel2);
  }

  /**
   * Builds "move <deviceName> <value>", for example "move <deviceName> 12.5". A blank or
   * whitespace-only entry sends nothing and leaves the fields as they are.
   */
  private void executeCommand(SansDeviceControlPanel devicePanel) {
    try {

      ClientAPI messageSender = ClientAPI.getInstance();

      String value = devicePanel.getTargetValue();

      String trimmedValue = value.trim();
      if (trimmedValue.equals("")) {
        return;
      }

      String deviceName = devicePanel.getDeviceName();

      // once the user presses the GO button, clear out the entered values
      devicePanel.setTargetValue("");
      // Fields are cleared before the numeric check, so a rejected value is also wiped and must be
      // typed again.
      if (devicePanel instanceof SansDeviceWithScaleControlPanel) {
        ((SansDeviceWithScaleControlPanel) devicePanel).setTargetTranslationValue("");
      }

      // Validate that the entered value is a numeric value before issuing
      // it as an Ice Command
      Double.parseDouble(value);

      // The untrimmed value is sent. Double.parseDouble accepts surrounding whitespace, so " 1.5 "
      // passes the check and is sent as typed.
      QueuedCommand command = new QueuedCommand("move " + deviceName + " " + value, messageSender);
      command.runAsynchronous();

    } catch (NumberFormatException ne) {
      IcePanelException ipe = new IcePanelException("Incorrect value format, please insert numeric value");
      IceClientErrorEvent errorEvent = new IceClientErrorEvent(devicePanel, ipe);

      panelManager.notifyIceClientErrorListeners(errorEvent);

    } catch (Exception e) {
      e.printStackTrace();
      logger.error("client api error", e.getCause());
    }
  }
}
