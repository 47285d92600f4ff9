package ice.gui.panel.sans.controls;

import ice.Controller;
import ice.data.tas.bt7.Instrument;
import ice.gui.core.IceDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Dialog that takes in the user input for the new Experiment ID choice made from a
 * combo box.
 */
public class ChangeExperimentIDDialog extends IceDialog implements PropertyChangeListener {

  /**
   * Generated serialversionUID
   */
  private static final long serialVersionUID = 3373417983269660876L;

  private String input = null;
  private JComboBox inputComboBox;
  private JOptionPane optionPane;

  private final static String btnEnterString = "Enter";
  private final static String btnCancelString = "Cancel";
  private final static String messageString = "Please select new Experiment ID from the drop down box below";
  private final static String titleString = "Change Experiment";
  private final static String sansString = "SANS";

  public ChangeExperimentIDDialog() {
    setModal(true);
    setTitle(titleString);

    // Create a Combo Box for user to input one of allowed values for the new
    // Experiment ID
    inputComboBox = new JComboBox();
    Controller controller = Controller.getReference();
    Instrument instrument = controller.getInstrument();
    // fill the combo box with the experiment IDs the user can choose from
    final String expName = instrument.getName().toUpperCase() + sansString;
    // The loop runs from 0 to 50 inclusive, giving 51 choices. An instrument named "abc" yields
    // "ABCSANS0" through "ABCSANS50".
    for (int cnt = 0; cnt <= 50; cnt++) {
      inputComboBox.addItem(expName + cnt);
    }

    // Message and combo box shown in the option pane
    final Object[] array = { messageString, inputComboBox };

    final Object[] options = { btnEnterString, btnCancelString };
    optionPane = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options,
            options[0]);

    setContentPane(optionPane);
    // Closing the window does not hide it directly. windowClosing sets CLOSED_OPTION, which
    // propertyChange treats like Cancel.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
      }
    });

    optionPane.addPropertyChangeListener(this);
  }

  // This method reacts to state changes in the option pane.
  @Override
  public void propertyChange(PropertyChangeEvent e) {
    String prop = e.getPropertyName();

    // input is cleared on every property event, so a selection survives only if the last handled
    // event was Enter.
    input = null;

    if (isVisible() && (e.getSource() == optionPane)
            && (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
      Object value = optionPane.getValue();

      if (value == JOptionPane.UNINITIALIZED_VALUE) {
        // ignore reset
        return;
      }

      // Reset the JOptionPane's value.
      // If you don't do this, then if the user
      // presses the same button next time, no
      // property change event will be fired.
      optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

      if (btnEnterString.equals(value)) {
        input = (String) inputComboBox.getSelectedItem();
        setVisible(false);
      } else { // user closed dialog or clicked cancel
        setVisible(false);
      }
    }
  }

  @Override
  public String getUserSelection() {
    if (input == null) {
      return null;
    } else {
      return (input.toString());
    }

  }
}
