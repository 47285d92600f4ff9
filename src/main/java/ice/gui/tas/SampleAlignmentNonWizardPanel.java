package ice.gui.tas;

import ice.Controller;
import ice.exceptions.IcePanelException;
import ice.swing.Bag;
import ice.util.I18N;
import ice.util.PreferencesManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/*******************************************************************************
 * The panel for the UB-Matrix Sample Alignment GUI with the wizard mode disabled.
 ******************************************************************************/
public class SampleAlignmentNonWizardPanel extends TASBaseSampleAlignmentPanel {

  /**
   * This is a plain label styled and wired in init() to act as a clickable link.
   */
  protected JLabel modeLink;
  private JLabel instructionsLabel;
  
  // Reference to the application controller.
  private Controller controller;
  
  /*****************************************************************************
   * The constructor.
   * 
   * @throws IcePanelException 
   ****************************************************************************/
  public SampleAlignmentNonWizardPanel() throws IcePanelException {
  }
  
  /*****************************************************************************
   * Initialization method for this panel.
   ****************************************************************************/
  @Override
  protected void init() {

    // Get the base class components.
    super.initBT7BaseSampleAlignmentPanel();

    // Get the Controller.
    this.controller = Controller.getReference();
    
    // Initialize the mode link.
    this.modeLink = new JLabel(I18N.getString("ubSampleAlignment.enableUBMode.label"));
    // The blue text and hand cursor make the label look clickable. Clicks go to
    // ModeSwitchListener.
    this.modeLink.setForeground(Color.BLUE);
    this.modeLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
    this.modeLink.addMouseListener( new ModeSwitchListener() );
    
    // Other buttons were initialized in base classes.
    
    String instructionsText = "<html>To define the scattering plane, a minimum of two reflections must be found. <br>Drive to the lattice reflection desired and fine tune the location using the steps below. <br>Repeat this for any number of reflections until you are confident the desired <br>plane is defined.<br>"
            + "<br>Elastic scattering assumed: Ef = Ei</html>";
    // The HTML markup lets the label wrap at the explicit breaks instead of showing one long line.
    instructionsLabel = new JLabel(instructionsText);
  }

  /*****************************************************************************
   * Lays out the gui components.
   ****************************************************************************/
  @Override
  protected void buildGUI() {

    // Build the base class components.
    super.buildBT7BaseSampleAlignmentPanel();
    
    // The UB mode link is only shown if this preference is 'true'.
    String allowUBMode = PreferencesManager.getPreferenceString("allowUBMode");
    
    this.setLayout(new GridBagLayout());
    Bag bag = new Bag();

    // Initialize the cell position.
    int x = 0;
    int y = 0;
    
    // Two empty labels fill the top row to the left of the mode link.
    JLabel spacer1 = new JLabel("");
    JLabel spacer2 = new JLabel("");

    
    // Add the panels.
    this.add(spacer1, bag.cell(x, y));

    x++;
    this.add(spacer2, bag.cell(x, y).fillx());

    // Only allow UB mode in to be enabled if the preference says so.
    if (allowUBMode.equalsIgnoreCase("true")) {
      // Add the mode link in the upper right.
      x++;
      this.add(modeLink,
        bag.cell(x, y));
    }

    x = 0;
    y++;
    // Add the panels.
    this.add(this.createSetupPanel(),
      bag.cell(x, y).colspan(3));

    y++;
    this.add(this.createMovePanel(),
      bag.cell(x, y).colspan(3));

    y++;
    this.add(this.createAlignPanel(instructionsLabel, "Align Sample at Lattice Reflection(s)"),
      bag.cell(x, y).colspan(3));
    
    // Request default focus.
    SwingUtilities.invokeLater(usf);
  }
  
  /*****************************************************************************
   * Creates the panel for aligning the sample at lattice reflections.
   ****************************************************************************/
  protected JPanel createAlignPanel(JLabel instructionsLabel, String title) {
           
    // Initialize the labels for the positioning table.
    JLabel hLabel = new JLabel("h:");
    JLabel kLabel = new JLabel("k:");
    JLabel lLabel = new JLabel("l:");

    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createTitledBorder(title));
    
    Bag bag = new Bag();
    int x = 0;
    int y = 0;

    // The reflection row uses 11 columns (x = 0..10): spacer, h label and field, k label and
    // field, l label and field, filler, A4 button, Q button, filler.
    int maxCols = 11;
    // Only rows 0 to 3 hold content. The filly label placed at row 10 absorbs the spare height and
    // keeps the content at the top.
    int maxRows = 11;

    Insets insets = bag.insets;
    // Fields get twice the right inset to separate them from the next label. Labels get none, so
    // each sits against its field.
    Insets fieldInsets = new Insets(insets.top, insets.left, insets.bottom, insets.right * 2);
    Insets labelInsets = new Insets(insets.top, insets.left, insets.bottom, 0);

    // Disable fields if energy is not known
    if (initialEnergy == null) {
      this.targetHField.setEditable(false);
      this.targetKField.setEditable(false);
      this.targetLField.setEditable(false);
      this.driveA4Btn.setEnabled(false);      
      this.driveQBtn.setEnabled(false);
    }
    
    panel.add(instructionsLabel,
      bag.cell(x, y).colspan(maxCols));

    y++;
    panel.add(new JLabel("   "), bag.cell(x, y));
    
    x++;
    panel.add(hLabel, bag.cell(x, y).inset(labelInsets));
    
    x++;
    panel.add(this.targetHField, bag.cell(x, y).inset(fieldInsets));
    
    x++;
    panel.add(kLabel, bag.cell(x, y).inset(labelInsets));
    
    x++;
    panel.add(this.targetKField, bag.cell(x, y).inset(fieldInsets));

    x++;
    panel.add(lLabel, bag.cell(x, y).inset(labelInsets));
    
    x++;
    panel.add(this.targetLField, bag.cell(x, y).inset(fieldInsets));

    x++;
    // The two fillers split spare width 1.0 to 0.5, so two thirds goes before the drive buttons
    // and one third after.
    panel.add(new JLabel(""), bag.cell(x, y).fillx(1.0));

    x++;
    panel.add(this.driveA4Btn, bag.cell(x, y).inset(fieldInsets));

    x++;
    panel.add(this.driveQBtn, bag.cell(x, y).inset(fieldInsets));

    x++;
    panel.add(new JLabel(""), bag.cell(x, y).fillx(0.5));

    x = 0;
    y++;
    panel.add(this.createCalcPanelRow(), bag.cell(x, y).
      colspan(maxCols));

    y++;
    panel.add(this.createLinkPanel(), bag.cell(x, y).colspan(maxCols));
    
    y = maxRows - 1;
    panel.add(new JLabel(""),
      bag.cell(x, y).filly());

    // Tab order.
    this.tabOrder.add(this.targetKField);
    this.tabOrder.add(this.targetLField);
    this.tabOrder.add(this.driveA4Btn);
    this.tabOrder.add(this.driveQBtn);

    // Get a focus traversal policy.
    MyFocusTraversalPolicy focusPolicy =
      new MyFocusTraversalPolicy(this.tabOrder);
    // Set the store instance as the focus traversal policy.
    panel.setFocusTraversalPolicy(focusPolicy);
    // Enabling the panel as a focus traversal cycle root, will force
    // ALL focus traversal operations to stay within panel focus traversal cycles.
    panel.setFocusCycleRoot(true);

    return panel;
  }

  /**************************************************************************
   * This listener sends the command to enable UB mode when the mode link is
   * clicked.
   *************************************************************************/
  protected class ModeSwitchListener extends MouseAdapter {
    @Override
    public void mouseClicked(MouseEvent e) {
      // A click anywhere on the link only queues the command. Nothing in this panel switches mode
      // locally.
      sendManager.addMessage("enableubmode");
    }
  }
}
