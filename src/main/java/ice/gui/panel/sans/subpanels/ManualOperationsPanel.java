package ice.gui.panel.sans.subpanels;

import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.buttons.ManualOpButtonControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * The <code>ManualOperationsPanel</code> is a general class for a
 * collection of options. These options might directly relate to
 * the apparatus or instrument in some way. While others might
 * not at all. The name would suggest these options are performed
 * manually as opposed to a script.
 */
public class ManualOperationsPanel extends SansIcePanel{

	/** The name and key used to refer to this panel */
	public static final String manualOperations = "Manual Operations";
	
	/**
	 * This list holds DeviceOptions display strings, and the selected string is mapped back to its
	 * constant by DeviceOptions.getValue(String).
	 */
	private JList manualList;
	
	/** button panel with options to view motor positions, clear error flags and return to the default pulse length */
	private ManualOpButtonControlPanel buttonPanel;
	
	/** 
	 *  Possible Device operations that can be selected. Maps to the proper <code>String</code> value that is displayed in the <code>JList</code>.
	 */
	public enum DeviceOptions {
		/**
		 * Display strings act as reverse-lookup keys, so they must stay unique. With a duplicate,
		 * the lookup returns the constant declared later.
		 */
		SAMPLE("Change/Initialize Sample POSITION/ANGLE"), BEAMSTOP("Select/Move BEAMSTOP"), DETECTOR("Change/Initialize DETECTOR DISTANCE/OFFSET"), RHEOSANS("Activate/Deactivate RHEOSANS"), WAVELENGTH("Chanage/Initialize WAVELENGTH"),
		ATTENUATION("Change/Initialize ATTENUATION"), COLLIMATION("Change/Initialize COLLIMATION"), TEMPERATURE("Change/Initialize Sample TEMPERATURE"), MAGNETIC_FIELD("Change/Initialize Sample Magnetic FIELD"), 
		COUNT_RATE("Monitor Count Rate/Transmission MEASUREMENT"), TIMESLICE("Change/Initialize Timeslice INTERVAL"), FLIPPER("Change/Initialize FLIPPER Power Supply");
	    
	    // Implement a reverse lookup method 
	    private static final Map<String, DeviceOptions> optionMap;
	    /**
	     * Enum constants are constructed before this static block runs, so every option string
	     * exists when the map is filled.
	     */
	    static
	    {
	    	optionMap = new HashMap<String, DeviceOptions>();
	        for(DeviceOptions op : EnumSet.allOf(DeviceOptions.class))
	        {
	        	optionMap.put(op.getValue(), op);
	        }
	    }
	    
	    private String option ;

	    DeviceOptions(String value){
	    	this.option = value;
	    }

	    public String getValue(){ 
	    	return this.option;
	    }
	    
	    /**
	     * This returns null for any string that is not exactly one of the option texts. It
	     * overloads the instance getValue().
	     */
	    public static DeviceOptions getValue(String option) {
	        return optionMap.get(option);
	    }
	};
	
	/**
	 * Initialize the data members and build the GUI
	 */
    public ManualOperationsPanel() throws IcePanelException {
		super(manualOperations, manualOperations);
    }
	
    /**
     * Builds the GUI
     */
    protected void buildGUI() {
    	// bind the enter key to show the selected option
    	InputMap inMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// WHEN_IN_FOCUSED_WINDOW makes Enter act anywhere in the window, not only when the list
		// has focus.
		inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "show");
		
		ManualOpAction showAction = new ManualOpAction();
		getActionMap().put("show", showAction); 
        
		setLayout(new GridBagLayout());
		
        // manualList is created in init, which must run before this method.
        manualList.setModel(new javax.swing.AbstractListModel() {
			
			// This array sets the display order, which differs from the enum declaration order
			// (RHEOSANS is moved down). Index 0 is SAMPLE, which is preselected below.
			String[] strings = { 
					DeviceOptions.SAMPLE.getValue(), 
					DeviceOptions.BEAMSTOP.getValue(), 
					DeviceOptions.DETECTOR.getValue(), 
					DeviceOptions.WAVELENGTH.getValue(),
					DeviceOptions.ATTENUATION.getValue(),
					DeviceOptions.COLLIMATION.getValue(),
					DeviceOptions.TEMPERATURE.getValue(), 
					DeviceOptions.MAGNETIC_FIELD.getValue(),
					DeviceOptions.COUNT_RATE.getValue(),
					DeviceOptions.RHEOSANS.getValue(),
					DeviceOptions.TIMESLICE.getValue(),
					DeviceOptions.FLIPPER.getValue()
					}; 
			
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
            
        });
        manualList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        manualList.setSelectedIndex(0);
        manualList.setPreferredSize(new Dimension(300, 300));
        manualList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                manualListMouseClicked(evt);
            }
        });

        GridBagConstraints gridBagConstraints;
        	
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.CENTER;				
		Insets axisInsets = new Insets(10,0,10,0);		
		gridBagConstraints.insets = axisInsets;
		gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridx = 0;	gridBagConstraints.gridy = 0;        
		this.add(titleLbl, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(20, 0, 20, 0);
		this.add(manualList, gridBagConstraints);
                
        gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.CENTER;						
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(20, 20, 20, 20);
		this.add(buttonPanel, gridBagConstraints);
       
        gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;		
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(20, 20, 20, 20);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;				
		this.add(helpPanel, gridBagConstraints);
       
		// Keys from this panel and its button panel are written before the control keys are read
		// back.
		this.writeKeysToHelpPreferenceFile();
		buttonPanel.writeKeysToHelpPreferenceFile(this);
		this.readControlKeysFromHelpPreferenceFile(this);
    }

	/**
	 * Inits the data members
	 */
	protected void init(){
		// The list and button panel are created before initSansIcePanel runs.
		this.manualList = new JList();
		this.buttonPanel = new ManualOpButtonControlPanel(this);
		this.initSansIcePanel();
		this.writeKeysToHelpPreferenceFile();
	}    
    
    private void manualListMouseClicked(MouseEvent evt) {  
        // Only a double click opens the panel for the option. A single click just changes the
        // selection.
        if (evt.getClickCount() == 2){
        	performAction();
        }
	                                       
    }                                           
    
    //----------------------------------------------------------------------
    // Interface methods
    //----------------------------------------------------------------------
	/**
	 * Implements abstract method from super class. This method is not needed for this panel.
	 * It will just return. 
	 */
	public void updateDeviceControls (){
		
	}
	
	public boolean requestFocusInIceWindow() {
		return manualList.requestFocusInWindow();
	}
	
	private void performAction() {

		// Get the main panel and swap to panel based on current selection
		SansPanelController swapPanel = SansPanelController.getReference(); 
		// With SINGLE_SELECTION there is at most one selected value, and it is one of the display
		// strings.
		String selection = (String)manualList.getSelectedValue();
		DeviceOptions option = DeviceOptions.getValue(selection);
		if (option == null) {
			return;
		}
		
		switch (option) {
			case SAMPLE: 
				swapPanel.showSampleChangerOrHuberTablePanel();
				break;
			case BEAMSTOP:
				swapPanel.showBeamstopPanel();
				break;
			case DETECTOR:
				swapPanel.showDetectorPanel();
				break;
			case RHEOSANS:
				swapPanel.showRheoSANSPanel();
				break;
			case WAVELENGTH:
				swapPanel.showWavelenthPanel();
				break;
			case ATTENUATION:
				swapPanel.showAttenuationPanel();
				break;
			case COLLIMATION:
				swapPanel.showCollimationPanel();
				break;
			case TEMPERATURE:
				swapPanel.showSampleTemperature();
				break;
			case MAGNETIC_FIELD:
				swapPanel.showSampleMagneticField();
				break;
			case FLIPPER:
				swapPanel.showFlipperField();
				break;
		}
	}
	
	/**
	 * gets the lock state from the super class and then updates the associated items in the panel
	 */
	protected void updateLockState(){
		//always call the super clas first so it can do some common stuff
		super.updateLockState();
		// The super call runs first. The list accepts no selection while the panel is locked.
		this.manualList.setEnabled(!this.isLocked());
	}
	
	/**
	 * This is bound to Enter through the "show" action map key.
	 */
	private class ManualOpAction extends AbstractAction {
		
		public void actionPerformed(ActionEvent event){
			performAction();
		}
	}

}
