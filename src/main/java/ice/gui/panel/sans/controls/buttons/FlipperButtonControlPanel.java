package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.MoveDeviceAction;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.subpanels.FlipperPanel;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.SwingConstants;

/**
 * Button panel for the flipper panel in the ice sans gui.
 */

public class FlipperButtonControlPanel extends SansButtonPanelControl{

  //CONSTANTS   
  private static final String moveAtten    = "F17: Change To Target Flipper";
  private static final String back         = "F20: Previous Menu";


  //COMPONENTS
  private F20PreviousMenuButton   backBtn;
  private KeyResponseButton       moveAttenuatorBtn;

  //INSTANCE VARIBLES
  // Reference to the flipper panel that contains this buttonpanel 
  private FlipperPanel attenuatorPanel;

  /** 
   * Build the button panel
   */
  public FlipperButtonControlPanel(GenericIcePanel parentPanel) {
    super(parentPanel);
  }

  /**
   * Construct the components in the panel. 
   */
  protected void init(GenericIcePanel panel){
    super.init(panel);          

    // The parent must be a FlipperPanel or this cast throws, despite the field's name. buildGUI
    // reads its horizontal coil control.
    attenuatorPanel = (FlipperPanel)panel;

    moveAttenuatorBtn = new KeyResponseButton(moveAtten, moveAtten, 120);
    //must wait until a flipper setting is selected
    moveAttenuatorBtn.setEnabled(false);  

    backBtn           = new F20PreviousMenuButton();    

  }


  /**
   * Enable or disable the move flipper button
   * @param e
   */
  public void enableMoveAttenuatorBtn(boolean e){
    // Sets the state directly on the calling thread, unlike the detector panel's enable methods.
    moveAttenuatorBtn.setEnabled(e);
  }

  /**
   * Build the gui
   */
  protected void buildGUI() {
    setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    // This button moves only the horizontal coil control.
    SansDeviceControlPanel attenuatorControl = attenuatorPanel.getHorizontalCoilControl();    
    MoveDeviceAction moveAttenAction = new MoveDeviceAction(attenuatorControl);
    moveAttenuatorBtn.addActionListener(moveAttenAction);
    moveAttenuatorBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    add(moveAttenuatorBtn, gridBagConstraints);  


    backBtn.setHorizontalAlignment(SwingConstants.LEFT);
    // The shared constraints are reused, and the layout keeps a copy per add. Back sits to the
    // right of the move button on row 0.
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(backBtn,gridBagConstraints);

    readButtonHintsFromPreferenceFile();
  }

}
