/*
 * Builds the function-key button strip for the sample changer screen: a button that switches to
 * the sample table screen, one move button for target position, one for target rotation angle, and
 * a previous-menu button. init must run before buildGUI. init creates every button and casts the
 * parent to SampleChangerPanel, and buildGUI reads those fields and asks that panel for its
 * position and rotation device panels. Each device panel is then wired to its own
 * MoveDeviceAction. Both move buttons start disabled and are turned on only through their enable
 * methods.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.MoveDeviceAction;
import ice.gui.panel.sans.actions.ShowHuberTableAction;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.subpanels.SampleChangerPanel;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.SwingConstants;

/****************************************************************
 * Creates a button control panel for the
 * SampleChangerPanel for the Sans Gui.
 */
public class SampleChangerButtonControlPanel extends SansButtonPanelControl
    {
    /**
     * Serves as the button text, as the action name handed to ShowHuberTableAction, and again as
     * the text set during layout.
     */
    private final static String CHANGE_SAMPLE_TABLE_BUTTON_NAME = "F13: Change to Sample Table Screen";
    private final static String CHANGE_SAMPLE_TABLE_BUTTON_HINT = "Change to Sample Table Screen";

    private final static String MOVE_TO_TARGET_POSITION_BUTTON_NAME = "F17: Move to Target Position";
    private final static String MOVE_TO_TARGET_ROTATION_BUTTON_NAME = "F18: Move to Target Rotation Angle";

    private F20PreviousMenuButton backBtn;
    private KeyResponseButton changeSampleTableBtn;
    private KeyResponseButton moveToTargetRotAngleBtn;

    private KeyResponseButton moveToTargetPosBtn;

    /**
     * Holds the parent cast to SampleChangerPanel; buildGUI fetches both device panels from it, so
     * it must be set before layout.
     */
    private SampleChangerPanel  samplePanel;

  /***********************************************************
   * Creates the SampleChangerButtonControlPanel for the
   * SampleChangerPanel and associates it with a main panel.
   * @see #buildGUI
   * @see SampleChangerPanel
  *
   * @param parentPanel  parent Panel of this control panel.
   */
    public SampleChangerButtonControlPanel(GenericIcePanel parentPanel)
      {
      super(parentPanel);
      }

   /*************************************************************
    * Called by super constructor before calling buildGUI.
    * Initializes all the buttons on this panel and keeps
    * the <code>SampleChangerPanel</code> passed to this method.
    * <p>
    * 
    * @param panel the GenericIcePanel.
    */
    @Override
    protected void init(GenericIcePanel panel)
      {
      super.init(panel);
      // The cast throws ClassCastException if this control is built with any parent other than a
      // SampleChangerPanel.
      samplePanel = (SampleChangerPanel)panel;

      String buttonName = CHANGE_SAMPLE_TABLE_BUTTON_NAME;
      String hint = CHANGE_SAMPLE_TABLE_BUTTON_HINT;
      // The table button gets its action at construction, while the move buttons get their
      // listeners later in buildGUI.
      ShowHuberTableAction swapAction = new ShowHuberTableAction(buttonName, hint);
      changeSampleTableBtn = new KeyResponseButton(swapAction,
                                                   buttonName, KeyEvent.VK_F5);

      moveToTargetRotAngleBtn = new KeyResponseButton(MOVE_TO_TARGET_ROTATION_BUTTON_NAME,
                                             MOVE_TO_TARGET_ROTATION_BUTTON_NAME, KeyEvent.VK_F10);
      addToClearsErrors(moveToTargetRotAngleBtn);
      // Starts disabled; enableMoveToTargetRotAngleBtn is the only shown way to turn it on.
      moveToTargetRotAngleBtn.setEnabled(false);
      moveToTargetPosBtn =      new KeyResponseButton(MOVE_TO_TARGET_POSITION_BUTTON_NAME,
                                             MOVE_TO_TARGET_POSITION_BUTTON_NAME, KeyEvent.VK_F9);
      moveToTargetPosBtn.setEnabled(false);
      addToClearsErrors(moveToTargetPosBtn);

      backBtn = new F20PreviousMenuButton();
      }

    /**
     * Affects only the rotation move button; the position button has its own method below.
     */
    public void enableMoveToTargetRotAngleBtn(boolean b)
      {
      moveToTargetRotAngleBtn.setEnabled(b);
      }

    public void enableMoveToTargetPosBtn(boolean b)
      {
      moveToTargetPosBtn.setEnabled(b);
      }

   /*************************************************************
    * Called by super constructor after calling init. Creates a
    * gridbaglayout with 2 rows. Associates actions with
    * each buttons. The first row has several function key buttons
    * associated with <code>SampleChangerPanel</code>
    * <p>
    * 
    */
   @Override
   protected void buildGUI()
      {
      // Two columns by two rows: row 0 holds rotation at column 0 and position at column 1, row 1
      // holds the table button at column 0 and back at column 1, each filled horizontally.
      setLayout(new GridBagLayout());
      // One constraints object is reused for all four adds; GridBagLayout copies the values at add
      // time, so each block resets gridx, gridy and fill before adding.
      GridBagConstraints gridBagConstraints = new GridBagConstraints();

      String buttonName = CHANGE_SAMPLE_TABLE_BUTTON_NAME;
      String hint = CHANGE_SAMPLE_TABLE_BUTTON_HINT;
      changeSampleTableBtn.setHorizontalAlignment(SwingConstants.LEFT);
      gridBagConstraints.fill =  GridBagConstraints.HORIZONTAL;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      changeSampleTableBtn.setText(buttonName);
      add(changeSampleTableBtn,gridBagConstraints);

      buttonName = MOVE_TO_TARGET_POSITION_BUTTON_NAME;
      hint = "<html>Move to Target Position<br>\n"
            + "moves the sample changer to the target value</html>";

      // Each move button is tied to its own device panel, so pressing it moves only that device.
      SansDeviceControlPanel control = samplePanel.getSamplePositionPanel();
      MoveDeviceAction moveAction = new MoveDeviceAction(control);
      moveToTargetPosBtn.addActionListener(moveAction);
      moveToTargetPosBtn.setHorizontalAlignment(SwingConstants.LEFT);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill =  GridBagConstraints.HORIZONTAL;
      add(moveToTargetPosBtn, gridBagConstraints);

      buttonName = MOVE_TO_TARGET_ROTATION_BUTTON_NAME;
      hint = "<html>Move to Target Rotation Angle <br>\n"
           + "rotates the sample to the target value.</html>";

      // Rotation gets a separate MoveDeviceAction built on the rotation device panel.
      SansDeviceControlPanel controlRot = samplePanel.getSampleRotaitonPanel();
      MoveDeviceAction moveRotAction = new MoveDeviceAction(controlRot);
      moveToTargetRotAngleBtn.addActionListener(moveRotAction);
      moveToTargetRotAngleBtn.setHorizontalAlignment(SwingConstants.LEFT);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill =  GridBagConstraints.HORIZONTAL;
      add(moveToTargetRotAngleBtn, gridBagConstraints);
      
      backBtn.setHorizontalAlignment(SwingConstants.LEFT);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill =  GridBagConstraints.HORIZONTAL;
      add(backBtn, gridBagConstraints);

      // Called last, after all four buttons have been added.
      readButtonHintsFromPreferenceFile();
      }
    }
