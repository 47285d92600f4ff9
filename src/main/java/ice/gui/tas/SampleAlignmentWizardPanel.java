package ice.gui.tas;

import ice.Global;
import ice.IconManager;
import ice.exceptions.IcePanelException;
import ice.gui.tas.bt7.sampleAlignment.nonUbMatrix.SampleAlignmentPanel;
import ice.swing.Bag;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Wizard style panel for aligning a sample at up to four reflections.
 */
public class SampleAlignmentWizardPanel extends TASBaseSampleAlignmentPanel {

   /** Keys for indicating the currently selected panel */
   private static final String STEP1_PANEL = "step1";
   private static final String STEP2_PANEL = "step2";
   private static final String STEP3_PANEL = "step3";
   private static final String STEP4_PANEL = "step4";
   private static final String STEP5_PANEL = "step5";

   /** Indicates the currently select panel */
   private String currPanel;

   /** Labels for the navigation panel in this wizard GUI */
   private JLabel step1NavLabel;
   private JLabel step2NavLabel;
   private JLabel step3NavLabel;
   private JLabel step4NavLabel;
   private JLabel step5NavLabel;

   /**
    * Icon for indicating that a label on the navigation panel is active.
    */
   private ImageIcon arrowIcon;

   /**
    * A blank icon used to make the arrow icon disappear.
    */
   private ImageIcon blankIcon;

   /**
    * Labels for the arrows that appear in front of active steps.
    */
   private JLabel step1ArrowLabel;
   private JLabel step2ArrowLabel;
   private JLabel step3ArrowLabel;
   private JLabel step4ArrowLabel;
   private JLabel step5ArrowLabel;

   /** Listener for jumping around in the navigator panel */
   private NavListener navListener;

   /** Switches the GUI back to the standard sample alignment mode */
   private JLabel stdModeLink;

   /** Saved h,k,l indices */
   private String h2;
   private String k2;
   private String l2;
   private String h3;
   private String k3;
   private String l3;
   private String h4;
   private String k4;
   private String l4;

   /** Saved A3 and A4 calculations for each step */
   private String a3Calc2;
   private String a4Calc2;
   private String a3Calc3;
   private String a4Calc3;
   private String a3Calc4;
   private String a4Calc4;

   /**
    * Buttons for moving through the GUI.
    */
   private JButton backBtn;
   private JButton nextBtn;
   private JButton closeBtn;

   /** Changes the content of this panel so it matches the current step */
   private JPanel contentPanel;

   /** Used to switch between panels in the content */
   private CardLayout cardLayout;

   /** Instructions shown at each alignment step */
   private String instructions2;
   private String instructions3;
   private String instructions4;

   /** Label showing the instructions for the current step */
   private JLabel instructionsLabel;

   /** Panel that has to be changed depending on the step */
   private JPanel alignPanel;

   /** Used to change the border's title */
   private String title2;
   private String title3;
   private String title4;

   /**
    * Creates a SampleAlignmentWizardPanel
    */
   public SampleAlignmentWizardPanel() throws IcePanelException {
      super();
   }

   /**
    * Specific initialization code extending classes need to use.
    */
   protected void init() {
      super.initBT7BaseSampleAlignmentPanel();

      step1NavLabel = new JLabel("Set Up Sample Parameters");
      step2NavLabel = new JLabel("First Reflection");
      step3NavLabel = new JLabel("Second Reflection");
      step4NavLabel = new JLabel("Third Reflection (optional)");
      step5NavLabel = new JLabel("Done");

      step1NavLabel.setOpaque(true);
      step2NavLabel.setOpaque(true);
      step3NavLabel.setOpaque(true);
      step4NavLabel.setOpaque(true);
      step5NavLabel.setOpaque(true);

      step1NavLabel.setBackground(Color.WHITE);
      step2NavLabel.setBackground(Color.WHITE);
      step3NavLabel.setBackground(Color.WHITE);
      step4NavLabel.setBackground(Color.WHITE);
      step5NavLabel.setBackground(Color.WHITE);

      arrowIcon = IconManager.getIcon("arrow.right");
      blankIcon = IconManager.getIcon("blank16x16");

      // Only step one starts with the arrow, which matches the highlighting set in initState.
      step1ArrowLabel = new JLabel(arrowIcon);
      step2ArrowLabel = new JLabel(blankIcon);
      step3ArrowLabel = new JLabel(blankIcon);
      step4ArrowLabel = new JLabel(blankIcon);
      step5ArrowLabel = new JLabel(blankIcon);

      step1ArrowLabel.setOpaque(true);
      step2ArrowLabel.setOpaque(true);
      step3ArrowLabel.setOpaque(true);
      step4ArrowLabel.setOpaque(true);
      step5ArrowLabel.setOpaque(true);

      step1ArrowLabel.setBackground(Color.WHITE);
      step2ArrowLabel.setBackground(Color.WHITE);
      step3ArrowLabel.setBackground(Color.WHITE);
      step4ArrowLabel.setBackground(Color.WHITE);
      step5ArrowLabel.setBackground(Color.WHITE);

      navListener = new NavListener();

      stdModeLink = new JLabel(" Return to Standard Mode ");
      stdModeLink.setForeground(Color.BLUE);
      stdModeLink.setCursor(new Cursor(Cursor.HAND_CURSOR));

      //Initialize the a3, a4 calculations
      a3Calc2 = new String("");
      // These start empty rather than null because resetFields calls equals on them; an empty
      // calculation is shown as N/A on a step's first visit.
      a3Calc3 = new String("");
      a3Calc4 = new String("");
      a4Calc2 = new String("");
      a4Calc3 = new String("");
      a4Calc4 = new String("");

      backBtn = new JButton(new BackAction());
      nextBtn = new JButton(new NextAction());
      closeBtn = new JButton(new CloseAction());

      contentPanel = new JPanel(new CardLayout());
      cardLayout = (CardLayout) contentPanel.getLayout();

      instructions2 =
         "<html>Input the indices corresponding to a lattice reflection for the sample.<br>  Click on \u201cDrive A4\u201d to drive to that position.  Optimize the position of the <br> angular positions (such as " +
         (new Character('\u04E8') + " or 2" + (new Character('\u04E8'))) +
         ") by running a Peak Scan for the <br>corresponding motor " +
         "devices.</html>";

      instructions3 =
         "<html>Input the indices and click on \u201cDrive A4\u201d to drive to that position. Optimize <br>the position of the angular positions (such as " +
         (new Character('\u04E8') + " or 2" + (new Character('\u04E8'))) +
         ") by running a <br>Peak Scan for the corresponding motor " +
         "devices.</html>";

      instructions4 =
         "<html>Input the indices corresponding to any reflection for the sample.<br>  Click on \u201cDrive A4\u201d to drive to that position.  Optimize the position of the <br>angular positions (such as " +
         (new Character('\u04E8') + " or 2" + (new Character('\u04E8'))) +
         ") " +
         "by running a Peak <br>Scan for the corresponding motor devices. ";

      // Starts with step two's text because the align card is first shown at step two.
      instructionsLabel = new JLabel(instructions2);

      title2 = "Step Two: Align Sample at First Reflection";
      title3 = "Step Three: Align Sample at Second Reflection";
      title4 = "Step Four: Align Sample at an Additional Reflection";
   }

   /**
    * Sets the object used to switch the GUI to the standard mode.
    *
    * @param ms Object for mouse actions
    */
   public void setModeSwitcher(SampleAlignmentPanel.ModeSwitcher ms) {
      // Each call adds another listener to the link; the link does nothing until one has been
      // added.
      stdModeLink.addMouseListener(ms);
   }

   /**
    * Creates the subcomponents of this panel and adds them to this panel
    */
   protected void buildGUI() {
      super.buildBT7BaseSampleAlignmentPanel();

      //--- Create the subcomponents
      setLayout(new GridBagLayout());

      Bag constraints = new Bag();

      int x = 0;
      int y = 0;
      int maxCols = 2;
      int maxRows = 2;
      // This must run before contentPanel is added; it also sets currPanel to step one, which the
      // Back, Next and navigator handlers need to be non-null. It uses instructionsLabel, so init
      // must run first.
      buildContentPanel();

      add(createNavigationPanel(), constraints.cell(x, y).filly());

      y++;

      add(createStdLinkPanel(), constraints.cell(x, y));

      // Moves back to row zero in the next column: content on the right at (1,0), buttons below it
      // at (1,1), navigator at (0,0) and link at (0,1).
      y--;
      x++;

      add(contentPanel, constraints.cell(x, y));

      y++;

      add(createBtnPanel(), constraints.cell(x, y));

      initState();
   }

   /**
    * Sets up the GUI so it's in the initial state.
    */
   private void initState() {
      step1NavLabel.setBackground(Global.HIGHLIGHT);
      step1NavLabel.setForeground(Color.WHITE);

      step1ArrowLabel.setBackground(Global.HIGHLIGHT);
      // At the start only step one can be clicked in the navigator; later steps are made clickable
      // as Next reaches them.
      addNavListener(step1ArrowLabel, step1NavLabel);

      // Back is disabled only on step one; Back does nothing there anyway, since it has no branch
      // for step one.
      backBtn.setEnabled(false);
   }

   /**
    * Creates the panel that displays the content that corresponds
    * to the current step (reflection).
    */
   private void buildContentPanel() {
      JPanel step1Panel = createSetupPanel();

      alignPanel = createAlignPanel(instructionsLabel, title2);

      contentPanel.add(step1Panel, STEP1_PANEL);
      // Only three cards are registered (setup, align, done), in this order; Back and Next depend
      // on next()/previous() moving between them in this sequence.
      contentPanel.add(alignPanel, STEP2_PANEL);
      contentPanel.add(createFinishedPanel(), STEP5_PANEL);

      currPanel = STEP1_PANEL;
   }

   /**
    * Creates the navigation panel used to skip to any step in the wizard
    */
   private JPanel createNavigationPanel() {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setBackground(Color.WHITE);
      panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

      //--- Set up constraints
      Bag col1 = new Bag();
      Bag col2 = new Bag();

      col1.inset(0, 0, 0, 0);
      col2.inset(0, 0, 0, 0);

      col1.ipadx = 5;
      col2.ipadx = 5;

      col1.ipady = 5;
      col2.ipady = 5;

      //--- Populate the panel
      int x = 0;
      int y = 0;
      int maxCols = 2;
      int maxRows = 6;

      panel.add(step1ArrowLabel, col1.cell(x, y));

      y++;

      panel.add(step2ArrowLabel, col1.cell(x, y));

      y++;

      panel.add(step3ArrowLabel, col1.cell(x, y));

      y++;

      panel.add(step4ArrowLabel, col1.cell(x, y));

      y++;

      panel.add(step5ArrowLabel, col1.cell(x, y));

      y -= 4;

      x++;

      panel.add(step1NavLabel, col2.cell(x, y).fillboth(1, 0));

      y++;

      panel.add(step2NavLabel, col2.cell(x, y).fillboth(1, 0));

      y++;

      panel.add(step3NavLabel, col2.cell(x, y).fillboth(1, 0));

      y++;

      panel.add(step4NavLabel, col2.cell(x, y).fillboth(1, 0));

      y++;

      panel.add(step5NavLabel, col2.cell(x, y).fillboth(1, 0));

      //Add the filler
      x = maxCols - 1;
      y = maxRows - 1;
      panel.add(new JLabel(""), col1.cell(x, y).filly());

      return panel;
   }

   /**
    * Creates the panel containing a link to the standard sample alignment mode
    */
   private JPanel createStdLinkPanel() {
      JPanel panel = new JPanel(new GridBagLayout());

      Bag constraints = new Bag();

      int x = 0;
      int y = 0;
      int maxCols = 3;
      int maxRows = 1;

      // Blank fillers on both sides share the spare width, which centres the link.
      panel.add(new JLabel(""), constraints.cell(x, y).fillx());

      x++;

      panel.add(stdModeLink, constraints.cell(x, y));

      x++;

      panel.add(new JLabel(""), constraints.cell(x, y).fillx());

      return panel;
   }

   /**
    * Creates a panel containing the buttons used to navigate through the
    * wizard.
    */
   private JPanel createBtnPanel() {
      JPanel panel = new JPanel(new GridBagLayout());
      Bag constraints = new Bag();

      int x = 0;
      int y = 0;
      int maxCols = 5;
      int maxRows = 1;

      // The leading filler takes the spare width, which pushes the buttons to the right.
      panel.add(new JLabel(""), constraints.cell(x, y).fillx());

      x++;

      panel.add(backBtn, constraints.cell(x, y));

      x++;

      panel.add(nextBtn, constraints.cell(x, y));

      x++;

      panel.add(closeBtn, constraints.cell(x, y));

      return panel;
   }

   /**
    * Creates the panel that tells the user they've finished
    * aligning the sample.
    */
   private JPanel createFinishedPanel() {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setBorder(new TitledBorder("Done"));

      Bag constraints = new Bag();

      int x = 0;
      int y = 0;
      int maxCols = 1;
      int maxRows = 2;

      panel.add(new JLabel("<html>" +
                           "You have completed the sample alignment process.  If you're happy with <br>" +
                           "your results, close this window.  Otherwise, go back to a previous step." +
                           "</html>"), constraints.cell(x,y));

      y++;

      // The filler row takes the spare height so the message stays at the top.
      panel.add(new JLabel(""), constraints.cell(x, y).filly());

      return panel;
   }

   /**
    * Action for going to the previous state
    */
   private class BackAction extends AbstractAction {

      public BackAction() {
         putValue(NAME, "< Back");
      }

      public void actionPerformed(ActionEvent ae) {
         if (currPanel.equals(STEP2_PANEL)) {
            // From the align card, previous() returns to the setup card.
            cardLayout.previous(contentPanel);

            currPanel = STEP1_PANEL;

            //Save the current indices
            h2 = targetHField.getText();
            k2 = targetKField.getText();
            l2 = targetLField.getText();

            //Save the current calculations
            a3Calc2 = calculatedA3Label.getText();
            a4Calc2 = calculatedA4Label.getText();

            backBtn.setEnabled(false);

            resetNav(step1ArrowLabel, step1NavLabel, step2ArrowLabel, step2NavLabel);
         } else if (currPanel.equals(STEP3_PANEL)) {
            // Going back within steps two to four changes no card; only the instructions, title
            // and field values are swapped.
            instructionsLabel.setText(instructions2);
            alignPanel.setBorder(new TitledBorder(title2));

            currPanel = STEP2_PANEL;

            //During one step, you show the drive Q button, but going back one
            //step puts you on a step where you show the drive A4 button,so
            //you have to make the change.
            driveA4Btn.setAction(driveA4Action);

            //Save the current indices
            h3 = targetHField.getText();
            k3 = targetKField.getText();
            l3 = targetLField.getText();

            //Save the current calculations
            a3Calc3 = calculatedA3Label.getText();
            a4Calc3 = calculatedA4Label.getText();

            // Restores what step two held when Next last left it.
            resetFields(h2, k2, l2, a3Calc2, a4Calc2);

            resetNav(step2ArrowLabel, step2NavLabel, step3ArrowLabel, step3NavLabel);
         } else if (currPanel.equals(STEP4_PANEL)) {
            instructionsLabel.setText(instructions3);
            alignPanel.setBorder(new TitledBorder(title3));

            currPanel = STEP3_PANEL;

            //Save the current indices
            h4 = targetHField.getText();
            k4 = targetKField.getText();
            l4 = targetLField.getText();

            //Save the current calculations
            a3Calc4 = calculatedA3Label.getText();
            a4Calc4 = calculatedA4Label.getText();

            resetFields(h3, k3, l3, a3Calc3, a4Calc3);

            resetNav(step3ArrowLabel, step3NavLabel, step4ArrowLabel, step4NavLabel);
         } else if (currPanel.equals(STEP5_PANEL)) {
            // The card before the finished card is the shared alignPanel, so step four's title,
            // instructions, drive action and values are restored on it here.
            cardLayout.previous(contentPanel);

            currPanel = STEP4_PANEL;

            instructionsLabel.setText(instructions4);
            alignPanel.setBorder(new TitledBorder(title4));
            driveA4Btn.setAction(driveQAction);
            resetFields(h4, k4, l4, a3Calc4, a4Calc4);

            nextBtn.setEnabled(true);

            resetNav(step4ArrowLabel, step4NavLabel, step5ArrowLabel, step5NavLabel);
            // This keeps the step five labels clickable after leaving that step.
            addNavListener(step5ArrowLabel, step5NavLabel);
         }
      }
   }

   /**
    * Action for going to the next state
    */
   private class NextAction extends AbstractAction {

      public NextAction() {
         putValue(NAME, "Next >");
      }

      public void actionPerformed(ActionEvent ae) {
         if (currPanel.equals(STEP1_PANEL)) {
            // From the setup card, next() shows the align card, which step two uses.
            cardLayout.next(contentPanel);

            currPanel = STEP2_PANEL;

            instructionsLabel.setText(instructions2);
            alignPanel.setBorder(new TitledBorder(title2));
            driveA4Btn.setAction(driveA4Action);
            resetFields(h2, k2, l2, a3Calc2, a4Calc2);

            backBtn.setEnabled(true);

            resetNav(step2ArrowLabel, step2NavLabel, step1ArrowLabel, step1NavLabel);
            addNavListener(step2ArrowLabel, step2NavLabel);
         } else if (currPanel.equals(STEP2_PANEL)) {
            instructionsLabel.setText(instructions3);
            alignPanel.setBorder(new TitledBorder(title3));

            currPanel = STEP3_PANEL;
            // Steps three and four use the drive Q action; it stays set when moving between them
            // and is switched back to drive A4 only when returning to step two.
            driveA4Btn.setAction(driveQAction);

            //Save the current indices
            h2 = targetHField.getText();
            k2 = targetKField.getText();
            l2 = targetLField.getText();

            //Save the current calculations
            a3Calc2 = calculatedA3Label.getText();
            a4Calc2 = calculatedA4Label.getText();

            // Restores step three's values from an earlier visit; on a first visit its
            // calculations are still empty and show as N/A.
            resetFields(h3, k3, l3, a3Calc3, a4Calc3);

            resetNav(step3ArrowLabel, step3NavLabel, step2ArrowLabel, step2NavLabel);
            // A step's nav labels become clickable only once it has been reached, either here or
            // in initState for step one.
            addNavListener(step3ArrowLabel, step3NavLabel);
         } else if (currPanel.equals(STEP3_PANEL)) {
            instructionsLabel.setText(instructions4);
            alignPanel.setBorder(new TitledBorder(title4));

            currPanel = STEP4_PANEL;

            //Save the current indices
            h3 = targetHField.getText();
            k3 = targetKField.getText();
            l3 = targetLField.getText();

            //Save the current calculations
            a3Calc3 = calculatedA3Label.getText();
            a4Calc3 = calculatedA4Label.getText();

            // Restores step four's values from an earlier visit, or N/A calculations on a first
            // visit.
            resetFields(h4, k4, l4, a3Calc4, a4Calc4);

            resetNav(step4ArrowLabel, step4NavLabel, step3ArrowLabel, step3NavLabel);
            addNavListener(step4ArrowLabel, step4NavLabel);
         } else if (currPanel.equals(STEP4_PANEL)) {
            cardLayout.next(contentPanel);

            currPanel = STEP5_PANEL;

            //Save the current indices
            h4 = targetHField.getText();
            k4 = targetKField.getText();
            l4 = targetLField.getText();

            //Save the current calculations
            a3Calc4 = calculatedA3Label.getText();
            a4Calc4 = calculatedA4Label.getText();

            // Next stays enabled on every step except the last.
            nextBtn.setEnabled(false);

            resetNav(step5ArrowLabel, step5NavLabel, step4ArrowLabel, step4NavLabel);
            addNavListener(step5ArrowLabel, step5NavLabel);
         }
      }
    }

   /**
    * Action for jumping to a new state
    */
   private class NavListener extends MouseAdapter {

      public void mouseClicked(MouseEvent me) {
         logger.debug("mouse clicked");

         //The mouse events may be generated from different sources
         //so you have to watch out for class cast exceptions as
         //your casting the source into a JLabel.  Such events are
         //logged and ignored.
         try {
            JLabel pastArrowLabel = null;
            JLabel pastNavLabel = null;
            // Listeners are added only to JLabels here; any other source fails this cast and the
            // event is logged and ignored below.
            JLabel label = (JLabel) me.getSource();

            // Fields and calculation labels are shared by steps two to four, so the outgoing
            // step's values must be saved before the target step's values are loaded. currPanel
            // always holds one of the five keys, so the past labels are set before resetNav uses
            // them.
            if (currPanel.equals(STEP1_PANEL)) {
               pastArrowLabel = step1ArrowLabel;
               pastNavLabel = step1NavLabel;
            } else if (currPanel.equals(STEP2_PANEL)) {
               pastArrowLabel = step2ArrowLabel;
               pastNavLabel = step2NavLabel;

               //Save the current data
               h2 = targetHField.getText();
               k2 = targetKField.getText();
               l2 = targetLField.getText();

               //Save the current calculations
               a3Calc2 = calculatedA3Label.getText();
               a4Calc2 = calculatedA4Label.getText();
            } else if (currPanel.equals(STEP3_PANEL)) {
               pastArrowLabel = step3ArrowLabel;
               pastNavLabel = step3NavLabel;

               //Save the current data
               h3 = targetHField.getText();
               k3 = targetKField.getText();
               l3 = targetLField.getText();

               //Save the current calculations
               a3Calc3 = calculatedA3Label.getText();
               a4Calc3 = calculatedA4Label.getText();
            } else if (currPanel.equals(STEP4_PANEL)) {
               pastArrowLabel = step4ArrowLabel;
               pastNavLabel = step4NavLabel;

               //Save the current data
               h4 = targetHField.getText();
               k4 = targetKField.getText();
               l4 = targetLField.getText();

               //Save the current calculations
               a3Calc4 = calculatedA3Label.getText();
               a4Calc4 = calculatedA4Label.getText();
            } else if (currPanel.equals(STEP5_PANEL)) {
               pastArrowLabel = step5ArrowLabel;
               pastNavLabel = step5NavLabel;
            }

            // Clicking the step that is already active makes the past and current labels the same;
            // resetNav clears before it highlights, so that step stays highlighted.
            if ( (label == step1ArrowLabel) || (label == step1NavLabel)) {
               currPanel = STEP1_PANEL;
               cardLayout.show(contentPanel, STEP1_PANEL);

               resetNav(step1ArrowLabel, step1NavLabel, pastArrowLabel,
                        pastNavLabel);

               // A navigator jump sets both buttons directly, because the step it leaves can be
               // any of the five.
               backBtn.setEnabled(false);
               nextBtn.setEnabled(true);
            } else if ( (label == step2ArrowLabel) ||
                       (label == step2NavLabel)) {
               currPanel = STEP2_PANEL;
               alignPanel.setBorder(new TitledBorder(title2));
               instructionsLabel.setText(instructions2);
               driveA4Btn.setAction(driveA4Action);

               resetFields(h2, k2, l2, a3Calc2, a4Calc2);
               cardLayout.show(contentPanel, STEP2_PANEL);

               resetNav(step2ArrowLabel, step2NavLabel, pastArrowLabel,
                        pastNavLabel);

               backBtn.setEnabled(true);
               nextBtn.setEnabled(true);
            } else if ( (label == step3ArrowLabel) ||
                       (label == step3NavLabel)) {
               currPanel = STEP3_PANEL;
               alignPanel.setBorder(new TitledBorder(title3));
               instructionsLabel.setText(instructions3);
               driveA4Btn.setAction(driveQAction);

               resetFields(h3, k3, l3, a3Calc3, a4Calc3);
               // Step three has no card of its own; it reuses the step-two card with its own title
               // and saved values.
               cardLayout.show(contentPanel, STEP2_PANEL);

               resetNav(step3ArrowLabel, step3NavLabel, pastArrowLabel,
                        pastNavLabel);

               backBtn.setEnabled(true);
               nextBtn.setEnabled(true);
            } else if ( (label == step4ArrowLabel) ||
                       (label == step4NavLabel)) {
               currPanel = STEP4_PANEL;
               alignPanel.setBorder(new TitledBorder(title4));
               instructionsLabel.setText(instructions4);
               driveA4Btn.setAction(driveQAction);

               resetFields(h4, k4, l4, a3Calc4, a4Calc4);
               // Step four also reuses the step-two card; only the border title and restored
               // values tell it apart.
               cardLayout.show(contentPanel, STEP2_PANEL);

               resetNav(step4ArrowLabel, step4NavLabel, pastArrowLabel,
                        pastNavLabel);

               backBtn.setEnabled(true);
               nextBtn.setEnabled(true);
            } else if ( (label == step5ArrowLabel) ||
                       (label == step5NavLabel)) {
               currPanel = STEP5_PANEL;
               cardLayout.show(contentPanel, STEP5_PANEL);

               resetNav(step5ArrowLabel, step5NavLabel, pastArrowLabel,
                        pastNavLabel);

               backBtn.setEnabled(true);
               nextBtn.setEnabled(false);
            }
         } catch (ClassCastException cce) {
            logger.error("Invalid source for mouse event.  Ignoring event.",
                         cce);
         }
      }
   }

   /**
    * Creates alignment panel in the sample alignment GUI.
    */
   protected JPanel createAlignPanel(JLabel instructionsLabel, String title) {
      JLabel hLabel = new JLabel("h:");
      JLabel kLabel = new JLabel("k:");
      JLabel lLabel = new JLabel("l:");

      JPanel panel = new JPanel(new GridBagLayout());
      panel.setBorder(BorderFactory.createTitledBorder(title));

      //--- Set up constraints
      Bag constraints = new Bag();
      int x = 0;
      int y = 0;

      int maxCols = 11;
      int maxRows = 11;

      //--- Create the insets
      Insets insets = constraints.insets;

      // The label gets no right inset so it sits against its field; the field gets a doubled right
      // inset to separate one h/k/l group from the next.
      Insets labelInsets = new Insets(insets.top, insets.left,
                                      insets.bottom, 0);
      Insets fieldInsets = new Insets(insets.top, insets.left, insets.bottom,
                                      insets.right * 2);

      //--- Populate the panel
      panel.add(instructionsLabel, constraints.cell(x, y).colspan(maxCols));

      y++;

      // This blank cell in column zero indents the index row under the instructions.
      panel.add(new JLabel("   "), constraints.cell(x, y));

      x++;

      panel.add(hLabel, constraints.cell(x, y).inset(labelInsets));

      x++;

      panel.add(targetHField, constraints.cell(x, y).inset(fieldInsets));

      x++;

      panel.add(kLabel, constraints.cell(x, y).inset(labelInsets));

      x++;

      panel.add(targetKField, constraints.cell(x, y).inset(fieldInsets));

      x++;

      panel.add(lLabel, constraints.cell(x, y).inset(labelInsets));

      x++;

      panel.add(targetLField, constraints.cell(x, y).inset(fieldInsets));

      x++;

      panel.add(new JLabel(""), constraints.cell(x, y).fillx(1));

      x++;

      panel.add(driveA4Btn, constraints.cell(x, y).inset(fieldInsets));

      x ++;

      panel.add(new JLabel(""), constraints.cell(x, y).fillx(.5));

      x = 0;
      y++;

      panel.add(createCalcPanelRow(), constraints.cell(x, y).colspan(maxCols));

      y++;

      panel.add(createLinkPanel(), constraints.cell(x, y).colspan(maxCols));

      // The filler sits in the last row, and with filly it takes the spare height so the rows
      // above stay at the top.
      y = maxRows - 1;

      //Add a glue filler componet so it moves all the stuff at the top
      panel.add(new JLabel(""), constraints.cell(x, y).filly());

      return panel;
   }

   /**
    * Changes the navigation panel so the previous step is no longer
    * highlighted and the current step is.
    *
    * @param currArrowLabel Corresponds to the current state
    * @param currNavLabel Corresponds to the current state
    * @param pastArrowLabel Corresponds to the previous state
    * @param pastNavLabel Corresponds to the previous state
    */
   private void resetNav(JLabel currArrowLabel, JLabel currNavLabel,
                         JLabel pastArrowLabel, JLabel pastNavLabel) {
      //Clear out the formatting on the previous step
      pastArrowLabel.setBackground(Color.WHITE);
      pastArrowLabel.setIcon(blankIcon);

      pastNavLabel.setBackground(Color.WHITE);
      pastNavLabel.setForeground(Color.BLACK);

      //Add formatting to the current step
      currArrowLabel.setBackground(Global.HIGHLIGHT);
      currArrowLabel.setIcon(arrowIcon);

      currNavLabel.setBackground(Global.HIGHLIGHT);
      currNavLabel.setForeground(Color.WHITE);
   }

   /**
    * Adds a mouse listener that jumps to the accompying nav label.
    *
    * @param arrowLabel Part of the active label in the nav panel
    * @param navLabel Part of the active label in the nav panel
    */
   private void addNavListener(JLabel arrowLabel, JLabel navLabel) {
      //Change the cursor
      arrowLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
      navLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));

      //Add a listener
      arrowLabel.removeMouseListener(navListener);
      navLabel.removeMouseListener(navListener);
      arrowLabel.addMouseListener(navListener);
      navLabel.addMouseListener(navListener);
   }

   /**
    * Restores the saved indices and calculations of a step into the
    * fields and calculation labels.
    *
    * @param h h value
    * @param k k value
    * @param l l value
    * @param a3 A3 value; an empty value is shown as "N/A"
    * @param a4 A4 value; an empty value is shown as "N/A"
    */
   private void resetFields(String h, String k, String l, String a3,
                            String a4) {
      //A calculation that didn't exist before is displayed as "N/A"
      logger.debug("a3: " + a3);
      logger.debug("a4: " + a4);

      // a3 and a4 must not be null here, since equals is called on them.
      if (a3.equals("")) {
         a3 = "N/A";
      }

      if (a4.equals("")) {
         a4 = "N/A";
      }

      calculatedA3Label.setText(a3);
      calculatedA4Label.setText(a4);

      //Set the values for h, k, l after deactivating the document listeners so
      //you don't accidentally reset the calculations.
      removeTargetListeners();

      targetHField.setText(h);
      targetKField.setText(k);
      targetLField.setText(l);

      addTargetListeners();
   }

   /**
    * Removes the document listener that handles making all the
    * calculations for target field changes.
    */
   private void removeTargetListeners() {
      targetHField.getDocument().removeDocumentListener(ac);
      targetKField.getDocument().removeDocumentListener(ac);
      targetLField.getDocument().removeDocumentListener(ac);
   }

   /**
    * Adds the document listener that handles making all the
    * calculations for target field changes.
    */
   private void addTargetListeners() {
      targetHField.getDocument().addDocumentListener(ac);
      targetKField.getDocument().addDocumentListener(ac);
      targetLField.getDocument().addDocumentListener(ac);
   }

   /**
    * Action for the close button; currently only prints a message.
    */
   private class CloseAction extends AbstractAction {

      public CloseAction() {
         putValue(NAME, "Close");
      }

      public void actionPerformed(ActionEvent ae) {
         System.out.println("need to close this panel");
      }
    }
}
