package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.subpanels.SampleTemperature;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.SwingConstants;

 /**
  * Creates a button control panel for the SampleTemperature panel.
  */
public class SampleTemperatureButtonControlPanel extends SansButtonPanelControl
  {
  private F20PreviousMenuButton backBtn;
  private KeyResponseButton moveToTarget;
  private KeyResponseButton controlFromExtProbe;
  private SampleTemperature sampleTemperature;
  public final static String MOVE_ACTION = "MOVETOTARGET";
  public final static String BACK_ACTION = "BACK_ACTION";
  public final static String CONTROL_FROM_EXT_PROBE_ACTION = "CONTROL_FROM_EXT_PROBE_ACTION";
  /**
   * Set true in init. enableF17Move in this class changes only the button, not this flag.
   */
  protected boolean targetBlank;

 /**
  * Creates a button control panel for the SampleTemperature panel.
  * @param parentPanel A GenericIcePanel
  * @see #buildGUI
  * @see #init
  * @see GenericIcePanel
  */
  public SampleTemperatureButtonControlPanel(GenericIcePanel parentPanel)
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
    // The panel must be a SampleTemperature or this cast throws ClassCastException.
    sampleTemperature = (SampleTemperature)panel;
    // The button label F17 sits over key code VK_F9.
    moveToTarget = new KeyResponseButton(MOVE_ACTION, KeyEvent.VK_F9);
    addToClearsErrors(moveToTarget);
    // This panel receives move presses itself, in addition to any listener added later through
    // addActionListener.
    moveToTarget.addActionListener(this);
    controlFromExtProbe = new KeyResponseButton(CONTROL_FROM_EXT_PROBE_ACTION,KeyEvent.VK_F11);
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
    moveToTarget.setText("F17: Move To Target Temperature");
    moveToTarget.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // Layout: move at (0,1), external probe at (1,0), back at (1,1). Cell (0,0) stays empty.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    add(moveToTarget, gridBagConstraints);
    //******disable the move button until a value has been entered on the target
    moveToTarget.setEnabled(false);
  
    //**********Control from external probe button*****************************
    controlFromExtProbe.setText("F18: To Control From EXT. Probe");
    controlFromExtProbe.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(controlFromExtProbe, gridBagConstraints);
    
    // The external probe button starts disabled. No method in this class enables it again.
    controlFromExtProbe.setEnabled(false);

    //******Previous menu Button********************************
    backBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(backBtn, gridBagConstraints);

    readButtonHintsFromPreferenceFile();
    }

  /**
   * Sets whether the move button can be pressed. Pass false while the target field is empty.
   */
  public void enableF17Move(boolean b)
    {
    moveToTarget.setEnabled(b);
    }

  /**
   * One listener receives presses from all three buttons and must tell them apart. The move button
   * then notifies both this panel and the listener.
   */
  public void addActionListener(ActionListener listener)
    {
    moveToTarget.addActionListener(listener);
    controlFromExtProbe.addActionListener(listener);
    backBtn.addActionListener(listener);
    }
  }
