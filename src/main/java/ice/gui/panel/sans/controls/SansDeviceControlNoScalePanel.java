/*
 * Builds a Swing panel for one device that shows a read-only current value and an editable target
 * value, each with a units label, plus a "Fixed" checkbox when showFixed is set. The base-class
 * constructors call init() and then buildGUI(), so init here creates the widgets before buildGUI
 * lays them out on a GridBagLayout. The layout puts the control name on row 0, current on row 1
 * and target on row 2, with units and the checkbox in column 2. The key-listener helpers let
 * callers save, strip and restore listeners on the target field, and readHintsFromPreferenceFile
 * adds a hint lookup for the checkbox.
 */
package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.communication.FixDeviceActionListener;
import ice.gui.panel.sans.events.SansInputControlFocusListener;
import ice.util.HelpPropertiesManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SansDeviceControlNoScalePanel extends SansDeviceControlPanel {
  private JLabel currentLabel;
  /**
   * buildGUI makes this a non-editable text field, so it only shows what setCurrentValue writes;
   * it is protected so subclasses can reach it.
   */
  protected JTextField currentValueLabel;
  private JCheckBox fixedBox;
  private JLabel samplePosLabel;
  protected JLabel targetLabel;
  protected JTextField targetValueTextField;
  private JLabel unitCLabel;
  private JLabel unitTLabel;


  /**
   * Constructor
   *
   * @param name - A name to give the new constructed object.
   */
  public SansDeviceControlNoScalePanel(String name, String deviceName) {
    // The base constructor runs init and buildGUI, so every widget exists and is laid out before
    // this returns.
    super(name, deviceName);
  }

  /**
   * Constructor
   *
   * @param name       - A name to give the new constructed object.
   * @param deviceName The name of the device that we are hanging on the hull of
   */
  public SansDeviceControlNoScalePanel(String name, String deviceName, boolean showFixed) {
    // With showFixed false the checkbox is still created in init but never added to the panel.
    super(name, deviceName, showFixed);
  }

  /**
   * Constructor
   *
   * @param name       - A name to give the new constructed object.
   * @param deviceName The name of the device that we are hanging on the hull of
   */
  public SansDeviceControlNoScalePanel(String name, String deviceName, String units) {
    super(name, deviceName, units);
  }


  public void addKeyListenerToTarget(KeyListener l) {
    targetValueTextField.addKeyListener(l);
  }

  public void removeKeyListenerFromTarget(KeyListener l) {
    targetValueTextField.removeKeyListener(l);
  }

  /**
   * getTargetsKeyListeners and addTargetsKeyListeners form a save/restore pair, for example around
   * removeTargetKeyListeners.
   */
  public KeyListener[] getTargetsKeyListeners() {
    KeyListener[] keyListeners = (KeyListener[]) null;
    keyListeners = targetValueTextField.getKeyListeners();
    return keyListeners;
  }


  public void addTargetsKeyListeners(KeyListener[] keyListeners) {

    for (KeyListener l : keyListeners) {
      targetValueTextField.addKeyListener(l);
    }
  }

  public void removeTargetKeyListeners() {
    // getKeyListeners returns an array snapshot, so removing listeners inside the loop does not
    // disturb the iteration.
    KeyListener[] kl = targetValueTextField.getKeyListeners();
    if (kl != null) {

      for (KeyListener l : kl) {
        targetValueTextField.removeKeyListener(l);
      }

    }
  }


  /**
   * Subclasses can override this factory to supply their own field type; init calls it before
   * buildGUI, which dereferences the result, so it must not return null.
   */
  protected JTextField instantiateTargetField() {
    return new JTextField();
  }

  protected JTextField instantiateCurrentField() {
    return new JTextField();
  }


  protected void init() {
    super.init();

    samplePosLabel = new JLabel();
    currentLabel = new JLabel();
    targetLabel = new JLabel();
    // Both fields must be created here, because buildGUI runs next and calls methods on them.
    targetValueTextField = instantiateTargetField();
    currentValueLabel = instantiateCurrentField();

    // A JSansCheckBox is needed because readHintsFromPreferenceFile casts fixedBox to that type.
    fixedBox = new JSansCheckBox();
    unitCLabel = new JLabel();
    unitTLabel = new JLabel();
    // Only the target field gets this listener, since it is the panel's only editable input.
    targetValueTextField.addFocusListener(new SansInputControlFocusListener());
  }


  protected void buildGUI() {

    GridBagConstraints gridBagConstraints;                         // Used to build the GUI
    setLayout(new GridBagLayout());                                                         // GridBag Layout

    // The text is taken once from controlName, so a later setControlName does not relabel the
    // panel.
    samplePosLabel.setText(controlName);                                              // Sample PosLabel
    samplePosLabel.setPreferredSize(new Dimension(140, 20));
    // This one constraints object is reused for every add; GridBagLayout copies it on each add,
    // but every field not reset carries over to the next component.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(10, 0, 0, 0);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    // Spanning 2 columns stretches the name across the label and value columns; gridx and gridy
    // keep their RELATIVE defaults here.
    gridBagConstraints.gridwidth = 2;
    add(samplePosLabel, gridBagConstraints);


    currentLabel.setText("Current");                                                        // CURRENT PosLabel
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // Reset to 1 because the reused constraints still hold gridwidth 2 from the name label.
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    add(currentLabel, gridBagConstraints);


    currentValueLabel.setEditable(false);
    currentValueLabel.setText("");                                                          // CURRENT POS
    currentValueLabel.setPreferredSize(new Dimension(60, 20));
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(10, 0, 0, 10);
    add(currentValueLabel, gridBagConstraints);

    if (showFixed) {

      fixedBox.setText("Fixed");                                                          // FIXED. Checkbox
      fixedBox.addActionListener(new FixDeviceActionListener(this));
      // The EAST anchor at column 2, row 0 puts the checkbox at the right end of the name row; the
      // anchor is reset to WEST afterwards so later cells are unaffected.
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(10, 0, 0, 0);
      add(fixedBox, gridBagConstraints);
    }

    gridBagConstraints.anchor = GridBagConstraints.WEST;

    targetLabel.setText("Target");                                                          // TARGET PosLabel
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    add(targetLabel, gridBagConstraints);

    targetValueTextField.setText("");                                                       // TARGET POS
    targetValueTextField.setPreferredSize(new Dimension(60, 20));
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(10, 0, 0, 10);
    add(targetValueTextField, gridBagConstraints);

    // Both unit labels start from the same units string; setCurrentUnits and setTargetUnits can
    // later set them apart.
    unitCLabel.setText(units);                                                              // UnitC PosLabel
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.insets = new Insets(10, 0, 0, 0);
    add(unitCLabel, gridBagConstraints);

    unitTLabel.setText(units);                                                              // Unit TargetPosLabel  target position unit label.
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(10, 0, 0, 0);
    add(unitTLabel, gridBagConstraints);
  }


  public void setCurrentValue(String value) {
    currentValueLabel.setText(value);
  }

  public void setCurrentUnits(String units) {
    unitCLabel.setText(units);
  }

  public void setTargetUnits(String units) {
    unitTLabel.setText(units);
  }


  public void setTargetValue(String value) {
    targetValueTextField.setText(value);
  }

  public String getTargetValue() {
    String targetValue = targetValueTextField.getText();
    return targetValue;
  }

  public String getCurrentValue() {
    String currentValue = currentValueLabel.getText();
    return currentValue;
  }


  /**
   * doClick fires the checkbox's action listeners, including the FixDeviceActionListener, whereas
   * setFixed only changes the selection and the base flag.
   */
  public void clickFixed() {
    fixedBox.doClick();
  }

  public void setFixed(boolean isFixed) {
    super.setFixed(isFixed);
    fixedBox.setSelected(isFixed);
  }

  public void clearTargetValue() {
    targetValueTextField.setText("");
  }


  public void readHintsFromPreferenceFile() {
    super.readHintsFromPreferenceFile();

    // The key is the parent class name, this class's simple name, controlName (spaces kept) and
    // the checkbox class's simple name, e.g.
    // "…SansDeviceControlNoScalePanel.Sample.JSansCheckBox.hint"; getParent must be non-null, so
    // the panel must already be added.
    String name = fixedBox.getClass().getSimpleName();
    name = name.replace(" ", "");
    String key = getParent().getClass().getName() + "." + getClass().getSimpleName() + "." + controlName + "." + name + ".hint";
    String controlHint = HelpPropertiesManager.getPreferenceString(key);
    // The "undefined" value means no hint was found, and the checkbox keeps its current hint.
    if (!controlHint.equals("undefined")) {
      ((JSansCheckBox) fixedBox).setHint(controlHint);
    }


  }
}
