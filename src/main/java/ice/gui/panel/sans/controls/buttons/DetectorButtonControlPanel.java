package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.MoveDeviceAction;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.subpanels.DetectorPanel;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Sets the layout for the detector panel, by adding buttons preprogrammed for the detector panel to 
 * the detector panel
 */
public class DetectorButtonControlPanel extends SansButtonPanelControl {
	  
	  // CONSTANTS
	  private static final String moveDetDist   = "F17: Move to Target Distance";
	  private static final String moveDetOff    = "F18: Move to Target Offset";
	  private static final String back          = "F20: Previous Menu";
	  
	  //COMPONENTS
	  private F20PreviousMenuButton   backBtn;
	  private KeyResponseButton       moveDetDistanceBtn;
	  private KeyResponseButton       moveDetOffsetBtn;
	  private ActionListener[]      oldActions;
	  
	  // INSTANCE VARIABLES
	  // Reference to the detector panel which contains this button panel. 
	  private DetectorPanel detectorPanel;


	  
	  // CONSTRUCTORS
	  public DetectorButtonControlPanel( GenericIcePanel parentPanel ) {
		super(parentPanel);
	  }


	  /**
	   * Constructs the components
	   */
	  protected void init(GenericIcePanel panel) {  
		super.init(panel);

		 // The parent must be a DetectorPanel or this cast throws. buildGUI reads its distance and
		 // offset controls.
		 detectorPanel = (DetectorPanel)panel;
		
		moveDetDistanceBtn = new KeyResponseButton(moveDetDist,
				moveDetDist, 120);
		//make sure a detDistance is selected before enabling this btn
		moveDetDistanceBtn.setEnabled(false);
		moveDetOffsetBtn   = new KeyResponseButton(moveDetOff, moveDetOff, 121);
		// Both move buttons start disabled until a target is selected and the matching enable
		// method is called.
		moveDetOffsetBtn.setEnabled(false);

		backBtn            = new F20PreviousMenuButton();
		
	  }
	  
	  /**
	   * Enables the button depending if or if not
	   * a detector distance has been selected
	   * @param e
	   */
	  public void enableMoveDetDistanceBtn(final boolean e){
		  moveDetDistanceBtn.getActionListeners();
		  
		  // The change is queued on the Swing event thread, so any thread may call this. The
		  // button state changes only after this method returns. e is final because the anonymous
		  // Runnable captures it.
		  SwingUtilities.invokeLater(new Runnable(){
			  
			public void run() {
				moveDetDistanceBtn.setEnabled(e);
			}
			  
		  });
	  }
	  

	  /**
	   * Enables the button depending if or if not
	   * a detector offset has been selected
	   * @param e
	   */
	  public void enableMoveDetOffsetBtn(final boolean e){
		  SwingUtilities.invokeLater(new Runnable(){
			  
			public void run() {
					 
					moveDetOffsetBtn.setEnabled(e);
					
			}
			  
		  });
	  }
	  
	  /**
	   * Sets the layout, by sizing and positing the buttons on the  GUI
	   */
	  protected void buildGUI() {
	    setLayout(new GridBagLayout());
	    GridBagConstraints gridBagConstraints = new GridBagConstraints();   
	    
	    
	    // Get device controls from the Detector panel, for use in the MoveDeviceAction
	    SansDeviceControlPanel detDistanceControl =
	    	detectorPanel.getDetDistanceControl();
	    SansDeviceControlPanel detOffsetControl =
	    	detectorPanel.getDetOffsetControl();

	    // Create listeners and add them to the button
	    // action for moving the Detector distance
	    MoveDeviceAction moveDetDistAction = new MoveDeviceAction(detDistanceControl);
	    moveDetDistanceBtn.addActionListener(moveDetDistAction);
	    // Each move button carries two listeners: its move action and this panel. It is also
	    // registered to clear errors.
	    addToClearsErrors(moveDetDistanceBtn);
	    moveDetDistanceBtn.addActionListener(this);// for clearing errors
	    moveDetDistanceBtn.setHorizontalAlignment(SwingConstants.LEFT);
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    // Distance sits at column 0 row 1, offset at column 0 row 0 and back at column 1 row 1.
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 1;
	    add(moveDetDistanceBtn, gridBagConstraints);
	    // action for moving the Detector offset
	    MoveDeviceAction moveDetOffAction = new MoveDeviceAction(detOffsetControl);
	    moveDetOffsetBtn.addActionListener(moveDetOffAction);
	    addToClearsErrors(moveDetOffsetBtn);
	    moveDetOffsetBtn.addActionListener(this);// for clearing errors
	    moveDetOffsetBtn.setHorizontalAlignment(SwingConstants.LEFT);
	    // No fill is set here. The HORIZONTAL fill set for the distance button still applies
	    // through the shared constraints.
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 0;
	    add(moveDetOffsetBtn, gridBagConstraints);  

	    
	    backBtn.setHorizontalAlignment(SwingConstants.LEFT);
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.gridy = 1;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    add(backBtn,gridBagConstraints);
	    
	    readButtonHintsFromPreferenceFile();
	    
	  }
}
