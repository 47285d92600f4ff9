/*
 * Back button labelled with TEXT that registers its own NavigationActionListener when built, so
 * each panel only has to place it.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.gui.panel.sans.communication.NavigationActionListener;
import ice.swing.buttons.KeyResponseButton;

import java.awt.event.KeyEvent;

public class F20PreviousMenuButton extends KeyResponseButton{
  protected static final String TEXT = "F20: Previous Menu";  
  
  public F20PreviousMenuButton() {
    super(TEXT,"back", KeyEvent.VK_F12);
    addActionListener(new NavigationActionListener());

  }
}
