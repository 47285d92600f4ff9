/*
 * JButton that can bind a bare keyboard key to a named action through its input and action maps,
 * so the key works while the button's window is focused. The constructors that take a command and
 * a key either build a KeyResponseClickButtonAction, which clicks the button visibly, or bind the
 * given Action, which must be an AbstractAction. The constructors without a key set up no binding.
 * bindKey can also be called later to add further keys.
 */
package ice.swing.buttons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.KeyStroke;

public class KeyResponseButton extends JButton {

  /**
   * Property name under which bindKey stores the bound key code on the action.
   */
  protected static final String KEY_STROKE = "key_stroke";
  /**
   * Milliseconds the button stays visibly pressed when clicked through its key.
   */
  protected static final int BUTTON_PRESSED_DURATION = 500;

  public KeyResponseButton() {
    super();
  }

  public KeyResponseButton(Action a) {
    super(a);
  }

  public KeyResponseButton(Icon icon) {
    super(icon);
  }

  public KeyResponseButton(String text, Icon icon) {
    super(text, icon);
  }

  public KeyResponseButton(String text) {
    super(text);
  }

  public KeyResponseButton(String actionCommand, int key) {
    super();
    KeyResponseClickButtonAction fkeyAction = new 
      KeyResponseClickButtonAction(actionCommand);
    init(actionCommand, fkeyAction, key);
  }

  public KeyResponseButton(Action a, String actionCommand, int key) {
    super(a);
    // The cast throws ClassCastException unless a is an AbstractAction; here a both drives the
    // button through super(a) and answers the key.
    init(actionCommand, (AbstractAction) a, key);
  }

  public KeyResponseButton(Icon icon, String actionCommand, int key) {
    super(icon);
    KeyResponseClickButtonAction fkeyAction = new 
      KeyResponseClickButtonAction(actionCommand);
    init(actionCommand, fkeyAction, key);
  }

  public KeyResponseButton(Icon icon, Action a, String actionCommand, int key) {
    super(icon);
    // Here a answers only the key: the button is built from the icon alone, so a mouse click does
    // not run a.
    init(actionCommand, (AbstractAction) a, key);
  }

  public KeyResponseButton(String text, Icon icon, String actionCommand,
    int key) {
    super(text, icon);
    KeyResponseClickButtonAction fkeyAction = new 
      KeyResponseClickButtonAction(actionCommand);
    init(actionCommand, fkeyAction, key);
  }

  public KeyResponseButton(String text, Icon icon, Action a,
    String actionCommand, int key) {
    super(text, icon);
    init(actionCommand, (AbstractAction) a, key);
  }

  public KeyResponseButton(String text, String actionCommand, int key) {
    super(text);
    KeyResponseClickButtonAction fkeyAction = new 
      KeyResponseClickButtonAction(actionCommand);
    init(actionCommand, fkeyAction, key);
  }

  public KeyResponseButton(String text, Action a, String actionCommand, int key) {
    super(text);
    KeyResponseClickButtonAction fkeyAction = new 
      KeyResponseClickButtonAction(actionCommand);
    init(actionCommand, (AbstractAction) a, key);
  }

  /**
   * Key-bound action that turns a key press into a real button click, so the pressed look and
   * every action listener run as they would for a mouse click.
   */
  public class KeyResponseClickButtonAction extends AbstractAction {

    public KeyResponseClickButtonAction(String name) {
      super(name);
    }

    public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      // When the action is fired from the input map, the event source is the button that owns the
      // binding, so that button is clicked; any other source is ignored.
      if (source instanceof JButton) {
        ((JButton) source).doClick(BUTTON_PRESSED_DURATION);
      }
    }
  }

  public void bindKey(String actionCommand, int key) {
    KeyResponseClickButtonAction fkeyAction = new 
      KeyResponseClickButtonAction(actionCommand);
    bindKey(actionCommand, fkeyAction, key);
  }

  public void bindKey(String actionCommand, AbstractAction action, int key) {
    // define the InputMap and ActionMap values for our binding ...
    Object keyStroke = null;
    keyStroke = action.getValue(KEY_STROKE);
    // The int key code is stored as an Integer.
    action.putValue(KEY_STROKE, key);
    // WHEN_IN_FOCUSED_WINDOW fires while any component in the window has focus; modifiers 0 means
    // the bare key, acted on at press. Mapping a key that is already in the map replaces its
    // command.
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, 0),
        actionCommand);
    // Reusing a command name replaces the action for every key mapped to that name.
    getActionMap().put(actionCommand, action);      
    // Clicks on the button then carry the same command string as the key binding.
    setActionCommand(actionCommand);
  }

  protected void init(String actionCommand, AbstractAction action, int key) {
    bindKey(actionCommand, action, key);
  }

}
