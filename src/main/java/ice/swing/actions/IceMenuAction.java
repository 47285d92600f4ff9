package ice.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 *
 * Top level class for menu actions. Actions start out disabled and do
 * nothing when performed.
 *
 */

public class IceMenuAction extends AbstractAction {

  /**
   * Disabled at construction, so a menu item stays inactive until something calls
   * setEnabled(true).
   */
  public IceMenuAction(final String actionName) {
    super(actionName);
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent ae) {
  }

}
