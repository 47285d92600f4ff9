/*
 * Button base that listens to action events and splits them into two abstract hooks: events whose
 * source is the button itself, and events from any other source. Each constructor calls the
 * matching KeyResponseButton constructor and then init, which adds the button as its own listener
 * and calls the subclass initialize hook. Focus events record the component on the other side of
 * the focus change, so that a click hands focus back there before respondToSelf runs.
 */
package ice.swing.buttons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class ActionListeningButton extends KeyResponseButton
  implements ActionListener {

  /**
   * Opposite component from the latest focus event; null when there was none or it was not a
   * JComponent.
   */
  protected JComponent gotFocusFrom;

  public ActionListeningButton(Action a, String actionCommand, int key) {
    super(a, actionCommand, key);
    init();
  }

  public ActionListeningButton(Icon icon, Action a, String actionCommand,
    int key) {
    super(icon, a, actionCommand, key);
    init();
  }

  public ActionListeningButton(Icon icon, String actionCommand, int key) {
    super(icon, actionCommand, key);
    init();
  }

  public ActionListeningButton(String text, Action a, String actionCommand,
    int key) {
    super(text, a, actionCommand, key);
    init();
  }

  public ActionListeningButton(String text, Icon icon, Action a,
    String actionCommand, int key) {
    super(text, icon, a, actionCommand, key);
    init();
  }

  public ActionListeningButton(String text, Icon icon, String actionCommand,
    int key) {
    super(text, icon, actionCommand, key);
    init();
  }

  public ActionListeningButton(String actionCommand, int key) {
    super(actionCommand, key);
    init();
  }

  public ActionListeningButton(String text, String actionCommand, int key) {
    super(text, actionCommand, key);
    init();
  }

  public ActionListeningButton() {
    super();
    init();
  }

  public ActionListeningButton(Action a) {
    super(a);
    init();
  }

  public ActionListeningButton(Icon icon) {
    super(icon);
    init();
  }

  public ActionListeningButton(String text, Icon icon) {
    super(text, icon);
    init();
  }

  public ActionListeningButton(String text) {
    super(text);
    init();
  }

  /**
   * This runs inside the superclass constructor chain, so when initialize is called the subclass's
   * declared field initializers have not yet run.
   */
  private final void init() {
    addActionListener(this);
    initialize();
  }

  public final void actionPerformed(ActionEvent e) {

    Object theSource = null;

    theSource = e.getSource();
    if (theSource == this) {
      // Returning focus to the earlier component before responding keeps a click from leaving
      // keyboard focus on this button.
      if (gotFocusFrom != null) {
        gotFocusFrom.grabFocus();
      }
      respondToSelf(e);
    } else {
      respondToExternalSource(e);
    }
  }

  /**
   * Records the other side of every focus gain or loss. That component may be null, and a
   * non-JComponent is recorded as null.
   */
  protected void processFocusEvent(FocusEvent e) {
    gotFocusFrom = e.getOppositeComponent() instanceof JComponent
      ? (JComponent) e.getOppositeComponent() : null;
    super.processFocusEvent(e);
  }

  protected abstract void respondToSelf(ActionEvent event);

  protected abstract void respondToExternalSource(ActionEvent event);

  /**
   * Called once from every constructor, after the key binding is set up.
   */
  protected abstract void initialize();
}
