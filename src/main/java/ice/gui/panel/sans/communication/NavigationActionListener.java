/*
 * Button listener that switches the SANS panel view using the button's action command. The BACK
 * command returns to the manual operations panel, and any other non-null command is passed on as
 * the name of the panel to show.
 */
package ice.gui.panel.sans.communication;

import ice.gui.panel.sans.subpanels.SansPanelController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class NavigationActionListener implements ActionListener {

  public static final String BACK = "back";
  public static final String SWAP = "swap";

  public NavigationActionListener() {}

  @Override
  public void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();
    if (!(source instanceof JButton)) {
      return;
    }

    String action = ((JButton) source).getActionCommand();
    if (action == null) {
      return;
    }

    SansPanelController sansController = SansPanelController.getReference();

    if (action.equals(BACK)) {
      sansController.showManualOperationsPanel();
    } else {
      sansController.showPanel(action);
    }
  }

}
