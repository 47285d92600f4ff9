package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.MoveDeviceAction;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.subpanels.AttenuationPanel;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.SwingConstants;

/**
 * Button panel for the attenuation panel in the ice sans gui.
 */
public  class AttenuationButtonControlPanel extends SansButtonPanelControl{

  //CONSTANTS   
  private static final String moveAtten    = "F17: Change To Target Attenuation";
  private static final String back         = "F20: Previous Menu";
  

  //COMPONENTS
  private F20PreviousMenuButton   backBtn;
  private KeyResponseButton       moveAttenuatorBtn;
  
  //INSTANCE VARIBLES
  // Reference to the attenuation panel that contains this buttonpanel 
  private AttenuationPanel attenuatorPanel;

  /**
   * Build the button panel
   */
  public AttenuationButtonControlPanel(GenericIcePanel parentPanel) {
    // Only hands the parent to the superclass. The buttons are created in init and placed in
    // buildGUI.
    super(parentPanel);
  }
    
  /**
   * Construct the components in the panel. 
   */
  protected void init(GenericIcePanel panel){
    super.init(panel);          
    
    // The parent must be an AttenuationPanel or this cast throws ClassCastException. buildGUI
    // later reads its attenuator control.
    attenuatorPanel = (AttenuationPanel)panel;
	
    moveAttenuatorBtn = new KeyResponseButton(moveAtten, moveAtten, 120);
	//must wait until an attenuation is selected
	moveAttenuatorBtn.setEnabled(false);  
	
    backBtn           = new F20PreviousMenuButton();    
 
  }


  /**
   * Enable or disable the move attenuator button
   * @param e
   */
  public void enableMoveAttenuatorBtn(boolean e){
	  // Sets the state directly on the calling thread, unlike the detector panel's enable methods,
	  // which queue the change.
	  moveAttenuatorBtn.setEnabled(e);
  }

  /**
   * Build the gui
   */
  protected void buildGUI() {
    setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    // Depends on init having run first, because attenuatorPanel and both buttons are only assigned
    // there.
    SansDeviceControlPanel attenuatorControl = attenuatorPanel.getAttenuatorControl();    
    MoveDeviceAction moveAttenAction = new MoveDeviceAction(attenuatorControl);
    moveAttenuatorBtn.addActionListener(moveAttenAction);
    moveAttenuatorBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    add(moveAttenuatorBtn, gridBagConstraints);  

    
    backBtn.setHorizontalAlignment(SwingConstants.LEFT);
    // The same constraints object is reused. GridBagLayout keeps a copy on each add, so changing
    // it here does not move the button already added.
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(backBtn,gridBagConstraints);
    
    readButtonHintsFromPreferenceFile();
  }

}
