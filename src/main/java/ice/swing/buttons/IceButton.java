/*
 * Abstract JButton base in which every constructor runs the JButton constructor, then the init
 * hook, then the buildGUI hook, so a subclass sets up state before building its look.
 */
package ice.swing.buttons;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public abstract class IceButton extends JButton {

  private static final long serialVersionUID = -2977801527039180102L;

  public IceButton(Icon icon) {
    super(icon);
    init();
    buildGUI();
  }

  public IceButton(Action a) {
    super(a);
    init();
    buildGUI();
  }

  public IceButton(String text, Icon icon) {
    super(text, icon);
    init();
    buildGUI();
  }

  public IceButton(String text) {
    super(text);
    init();
    buildGUI();
  }

  public IceButton() {
    super();
    init();
    buildGUI();
  }

  /**
   * Runs before the subclass's declared field initializers.
   */
  protected abstract void init();

  protected abstract void buildGUI();

}
