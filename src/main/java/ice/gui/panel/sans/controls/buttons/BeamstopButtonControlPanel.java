/*
 * Builds the beamstop button bar. init creates the position and size move buttons plus the shared
 * back button. buildGUI binds each move button to a MoveDeviceAction over controls fetched from
 * the BeamStopPanel and places all three buttons in a two-by-two grid. The position button acts on
 * the X and Y controls together, while the size button acts on the size control alone. The two
 * enable methods let callers switch each move button on or off later.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.MoveDeviceAction;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.subpanels.BeamStopPanel;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Button panel for the beamstop panel in the ice sans gui.
 */
public class BeamstopButtonControlPanel extends SansButtonPanelControl{
  
  //CONSTANTS  
  private static final String moveBeamStop  = "F18: Change Beamstop";
  private static final String moveXY        = "F17: Move X and Y";
  private static final String back          = "F20: Previous Menu";  
  
  //COMPONENTS
  private F20PreviousMenuButton   backBtn;
  private KeyResponseButton       moveBeamstopPos;
  private KeyResponseButton       moveBeamstopSize;
  
  // INSTANCE VARIABLES
  // a reference to the beamstop panel containing this button panel
  private BeamStopPanel beamstopPanel;

  /**
   * Build the button panel
   */  
  public BeamstopButtonControlPanel(GenericIcePanel parentPanel) {
    super(parentPanel);
  }

  /**
   * Constructs the components
   */  
  protected void init(GenericIcePanel panel) {
    super.init(panel);
    // Throws ClassCastException unless the parent is a BeamStopPanel. buildGUI reads its controls,
    // so init must run before buildGUI.
    beamstopPanel = (BeamStopPanel)panel;
    moveBeamstopPos = new KeyResponseButton(moveXY, moveXY, 120);  
    // Each move button listens to this panel from here and to its MoveDeviceAction from buildGUI,
    // and it is also registered through addToClearsErrors.
    moveBeamstopPos.addActionListener(this);
    addToClearsErrors(moveBeamstopPos);
    moveBeamstopSize = new KeyResponseButton(moveBeamStop, moveBeamStop, 121);
    moveBeamstopSize.addActionListener(this);
    addToClearsErrors(moveBeamstopSize);
    backBtn            = new F20PreviousMenuButton();    
	// Only the position button starts disabled. The size button stays enabled from construction
	// until enableMoveBeamStopSizeButton(false) is called.
	moveBeamstopPos.setEnabled(false);
  }

  
  /**
   * Enable change pos beamstop  button
   * @param e
   */
  public void enableMoveBeamStopPosButton(boolean e){
	  moveBeamstopPos.setEnabled(e);
  }
  /**
   * Enable change size beamstop button
   * @param e
   */
  public void enableMoveBeamStopSizeButton(boolean e){
	  moveBeamstopSize.setEnabled(e);
  }
  
  
  
  /**
   * Build the panels gui
   */
  protected void buildGUI() {
    setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);


    SansDeviceControlPanel beamstopXControl =
	    	beamstopPanel.getBeamstopXControl();
	    SansDeviceControlPanel beamstopYControl =
	    	beamstopPanel.getBeamstopYControl();
	    SansDeviceControlPanel beamstopSizeControl =
	    	beamstopPanel.getBeamstopSizeControl();
	    

	    // One action is built over both the X and Y controls, so this single button serves both
	    // axes.
	    MoveDeviceAction moveBeamStopPosAction = new MoveDeviceAction(beamstopXControl, beamstopYControl);
	    moveBeamstopPos.addActionListener(moveBeamStopPosAction);
	    moveBeamstopPos.setHorizontalAlignment(SwingConstants.LEFT);
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    // Grid: position at (0,1), size at (1,0), back at (1,1); cell (0,0) stays empty.
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 1;
	    add(moveBeamstopPos, gridBagConstraints);

  
    // create actions for each button
    MoveDeviceAction moveBeamStopAction = new MoveDeviceAction(beamstopSizeControl);
    moveBeamstopSize.addActionListener(moveBeamStopAction);
    moveBeamstopSize.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(moveBeamstopSize,gridBagConstraints);
    
    backBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(backBtn,gridBagConstraints);
    
    readButtonHintsFromPreferenceFile();

  }

}
