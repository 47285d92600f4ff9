package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.MoveDeviceAction;
import ice.gui.panel.sans.actions.MoveVSTiltAction;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.subpanels.WavelengthPanel;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.SwingConstants;

/*******************************************************************
 * Creates a WavelengthButtonControlPanel for the WavelengthPanel.
 */
public class WavelengthButtonControlPanel extends SansButtonPanelControl
  {
  private F20PreviousMenuButton backBtn;
  private KeyResponseButton moveToTargetTiltBtn;
  private KeyResponseButton moveToTargetWavelengthBtn;
  private WavelengthPanel wavelengthPanel;
  private static final String moveTilt = "F18: Move to Target Tilt Angle";
  private static final String moveWavelength = "F17: Move to Target Wavelength";
  private static final String back = "F20: Previous Menu";


  /*****************************************************************
   * Creates a WavelengthButtonControlPanel. The panel implements
   * <code>ActionListener</code>
   * @see WavelengthPanel
   *
   * @param parentPanel the WavelengthPanel.
   *
   */
  public WavelengthButtonControlPanel(GenericIcePanel parentPanel)
    {
    super(parentPanel);
    }

 /*****************************************************************
  * Constructs the buttons for the panel.
  *
  * @param panel the WavelengthPanel.
  */
 @Override
protected void init(GenericIcePanel panel)
    {
    super.init(panel);
    wavelengthPanel = (WavelengthPanel)panel;
    // The labels read F18 and F17 over key codes VK_F10 and VK_F9, an offset of 8.
    moveToTargetTiltBtn = new KeyResponseButton("F18: Move to Target Tilt Angle", "F18: Move to Target Tilt Angle",
        KeyEvent.VK_F10);
    // Both move buttons start disabled until the enable methods switch them on.
    moveToTargetTiltBtn.setEnabled(false);
    moveToTargetWavelengthBtn = new KeyResponseButton("F17: Move to Target Wavelength", "F17: Move to Target Wavelength",
        KeyEvent.VK_F9);
    moveToTargetWavelengthBtn.setEnabled(false);
    backBtn = new F20PreviousMenuButton();
    }

 /*****************************************************************
  * Sets the enabled state of the <code>MoveToTargetTiltBtn</code>.
  * The goal of this method is so that the button cannot be pushed
  * if there is no value in the target field.
  *
  * @param b the new enabled state.
  *
  */
 public void enableMoveToTargetTiltBtn(boolean b)
    {  
    moveToTargetTiltBtn.setEnabled(b);
    }

 /*****************************************************************
  * Sets the enabled state of the <code>MoveToTargetWavelengthBtn</code>.
  * The goal of this method is so that the button cannot be pushed
  * if there is no value in the target field.  
  *
  * @param b the new enabled state.
  *
  */
 public void enableMoveToTargetWaveLengthBtn(boolean b)
  {  
  moveToTargetWavelengthBtn.setEnabled(b);
  }
  
 /*****************************************************************
  * Lays out the button panel.  A GridBagLayout is used with two rows.
  * there can be up to two buttons in a row.  In some cases only
  * the {@code backbtn} is contained in a row.
  * 
  */
 @Override
protected void buildGUI()
    {
    // Layout: wavelength at (0,0), tilt at (1,0), back at (1,1). Cell (0,1) stays empty.
    setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    //**************************Move wavelength button and action listeners*************************
    
    SansDeviceControlPanel control = wavelengthPanel.getWavelengthControl();
    // The wavelength control must exist when buildGUI runs. The same control object is passed to
    // the tilt action below.
    MoveDeviceAction moveWavelengthAction = new MoveDeviceAction(control);
    moveToTargetWavelengthBtn.addActionListener(moveWavelengthAction);
    addToClearsErrors(moveToTargetWavelengthBtn);
    
    // Each wavelength press reaches both the move action and this panel.
    moveToTargetWavelengthBtn.addActionListener(this);

    moveToTargetWavelengthBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill =  GridBagConstraints.HORIZONTAL;
    add(moveToTargetWavelengthBtn,gridBagConstraints);

    //**************************Move tilt button and action listeners*************************
    SansDeviceControlPanel tiltControl = wavelengthPanel.getTiltControlPanel();
    // The tilt action receives the wavelength control as well as the tilt control.
    MoveVSTiltAction moveTiltAction = new MoveVSTiltAction(tiltControl, control);
    moveToTargetTiltBtn.addActionListener(moveTiltAction);
    addToClearsErrors(moveToTargetTiltBtn);

    // Each tilt press reaches both the tilt action and this panel.
    moveToTargetTiltBtn.addActionListener(this);

    moveToTargetTiltBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill =  GridBagConstraints.HORIZONTAL;
    add(moveToTargetTiltBtn,gridBagConstraints);

    backBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill =  GridBagConstraints.HORIZONTAL;
    add(backBtn, gridBagConstraints);

    // Runs last, after every button has been added.
    readButtonHintsFromPreferenceFile();
    }
  }
