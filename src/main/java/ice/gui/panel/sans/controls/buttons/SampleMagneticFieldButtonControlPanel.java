package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.subpanels.SampleMagneticField;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.SwingConstants;

 /**
  * Creates a button control panel for the SampleMagneticField panel.
  */
public class SampleMagneticFieldButtonControlPanel extends SansButtonPanelControl 
  {
  /**
   * The move button's label F17 sits over key code VK_F9 in init, an offset of 8.
   */
  private F20PreviousMenuButton backBtn;
  private KeyResponseButton moveToTarget;
  private SampleMagneticField sampleMagneticField;
  public final static String MOVE_ACTION = "MOVETOTARGET";
  /**
   * True while the move button is disabled. enableF17Move keeps it the inverse of the enabled
   * state, and it starts true to match the disabled button.
   */
  protected boolean targetBlank;

 /**
  * Creates a button control panel for the SampleMagneticField panel.
  * @param parentPanel A GenericIcePanel
  * @see #buildGUI
  * @see #init
  * @see GenericIcePanel
  */
	 public SampleMagneticFieldButtonControlPanel(GenericIcePanel parentPanel) 
    {
		  super(parentPanel);
		}

  /**
   * Initialize the panel.
   *
  * @param panel the panel that holds the sans controls.
   */
	@Override
  protected void init(GenericIcePanel panel) 
    {
		  super.init(panel);
		  targetBlank = true;
		  // The panel must be a SampleMagneticField or this cast throws ClassCastException.
		  sampleMagneticField = (SampleMagneticField)panel;
		  moveToTarget = new KeyResponseButton(MOVE_ACTION, KeyEvent.VK_F9);
		  backBtn = new F20PreviousMenuButton();
		}
  /**
   * Lays out the button panel.
   */
	@Override
  protected void buildGUI() 
  	{
    setLayout(new GridBagLayout());
  	GridBagConstraints gridBagConstraints = new GridBagConstraints();
  
    //**********Move to target button*************************
    moveToTarget.setText("F17: Move To Target Magnetic Field");
    moveToTarget.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // Layout: move at (0,1) and back at (1,1). Row 0 holds no button.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    add(moveToTarget, gridBagConstraints);
    //******disable the move button until a value has been entered on the target
    moveToTarget.setEnabled(false);
          
    //******Previous menu Button********************************
    backBtn.setText("F20: Previous Menu");
    backBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(backBtn, gridBagConstraints);
    
    readButtonHintsFromPreferenceFile(); 
  	}

  /**
   * Sets whether the move button can be pressed and updates targetBlank to match. Pass false while
   * the target field is empty.
   */
  public void enableF17Move(boolean b)
    {
    targetBlank = !b;
    moveToTarget.setEnabled(b);
    }

  /**
   * One listener receives presses from both the move and back buttons, so it has to tell the two
   * sources apart. Calling this twice registers the listener twice on each button, and it then
   * fires twice.
   */
  public void addActionListener(ActionListener listener)
    {
    moveToTarget.addActionListener(listener);
    backBtn.addActionListener(listener);
    }
  }
