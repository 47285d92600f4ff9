package ice.gui.panel;

import ice.Controller;
import ice.Global;
import ice.communication.CommunicationManager;
import ice.data.BaseScan;
import ice.data.IceFileType;
import ice.data.Resource;
import ice.data.tas.bt7.Instrument;
import ice.event.communication.BraggCalcEvent;
import ice.event.communication.BraggCalcListener;
import ice.exceptions.IcePanelException;
import ice.gui.tas.bt7.scan.BaseScanPanel;
import ice.swing.Bag;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class MotorScanPanel extends BaseScanPanel implements BraggCalcListener {
    
    

    private ArrayList<JCheckBox> checkboxes;



    protected JPanel braggPanel;


    // Variables
    private boolean waitingForServer;
    /**
     * Row order of the motor section. It is also the order in which Bragg calculation results are
     * written back, so value 0 goes to A1, value 1 to A2, and so on.
     */
    ArrayList<String> motorNames;


    public MotorScanPanel(Resource resource) throws IcePanelException {
        super( (BaseScan) resource);
        logger.debug("Editing motor scan");
    }
 
    protected void init(){
	Controller controller = Controller.getReference();
	CommunicationManager comunicationManager = controller.getCommMgr();
	
	
	checkboxes = new ArrayList<JCheckBox>();
	eTransferField = new JTextField(6);
	eTransferField.getDocument().addDocumentListener(this);
	
	eFixedField = new JTextField(6);
	eFixedField.getDocument().addDocumentListener(this);
	
	String fixedE[] = {"Fixed Ef", "Fixed Ei"};
	eFixedCB = new JComboBox(fixedE);
	eFixedCB.addItemListener(this);
  
	
	
	// Create buffer fields
	hField = new JTextField(6);
	hField.getDocument().addDocumentListener(this);
    
	kField = new JTextField(6);
	kField.getDocument().addDocumentListener(this);
    
	lField = new JTextField(6);
	lField.getDocument().addDocumentListener(this);
	
	waitingForServer = false;
	
	
	// Decide which motors to create GUI for
	motorNames = new ArrayList<String>();
	motorNames.add("A1");
	motorNames.add("A2");
	motorNames.add("A3");
	motorNames.add("A4");
	motorNames.add("A5");

	// Check with the instrument if we need to create any more
	Instrument instrument = controller.getInstrument();
	String instrumentName = instrument.getName();
	// The instrument name is compared case-insensitively. Only bt7 gets the sixth motor row.
	if (instrumentName.equalsIgnoreCase("bt7") ) {
	    motorNames.add("A6");
	}
	
	
	// Listen for Bragg calculation responses
	comunicationManager.addBraggCalcListener(this);	    
	  
	
	// Create all the fields, using check boxes for the motors
	createDeviceFields();
	

	// Create all the panels on the GUI
	createPanels();
	
    }

    /**
     * Loads all the data from a motor scan
     */
    public void loadResource()
    {
  
	if( resource != null && resource instanceof BaseScan )
	    {
		BaseScan input = (BaseScan) resource;  
		loadPanels(input);
	    } // end of if (resource != null)
	
   
    }// end of loadResource

    /**
     * Method to create all the panels for the GUI
     *
     */
    protected void createPanels() {
	super.createPanels();
	braggPanel = createBraggBuffer();
    }

    /** 
     * Method to add all the panels to the GUI Frame
     *
     */ 
    public void buildGUI()
    {
   
	setLayout(new GridBagLayout());
	Bag constraints = new Bag();

	int x = 0;
	int y = 0;

	add(instrumentPanel, constraints.cell(x,y));

	y++;
	add(envPanel, constraints.cell(x,y));

	y++;
	add(braggPanel, constraints.cell(x,y));

	// descrPanel is the only row given vertical weight, so it takes up any extra height of the
	// panel.
	constraints.fill = Bag.BOTH;
	constraints.weightx = 0.0;
	constraints.weighty = 1.0;
	y++;
	add(descrPanel, constraints.cellWithoutReset(x,y));

	y++;
	add(btnPanel, constraints.cell(x,y));
		  
    }// end of buildGUI

    public static IceFileType[] getSupportedFileTypes()
    {
	IceFileType fileTypes[] = {IceFileType.motorScan};
	return fileTypes;
    }


    
    // Method to create the devices
    /**
     * Constructs a checkbox and a scan entry for each motor name.
     */
    protected void createDeviceFields() {
	int size = motorNames.size();
	
	for(int i=0; i< size; i++){
	    
	    // Create and setup checkboxes
	    JCheckBox checkbox = new JCheckBox(new ToggleFields(motorNames.get(i)));
	    checkbox.setVerticalAlignment(SwingConstants.TOP);
	    checkboxes.add(checkbox);
	    checkbox.addItemListener(this);
	    
			
	   
	    // Create and add ScanEntry objects to a list
	    // Set degree sign for motors
	    addSingleDeviceEnabled(motorNames.get(i), Global.degreeSign(), false);
	}//end of for
	 
   
    } //end of createDeviceFields 


    //    Method to create instrument panel
    /**
     * Constructs the Instrument Panel.
     *
     */
    protected JPanel createInstrumentPanel()
    {
	int size = motorNames.size();


	JLabel leftSpacer = new JLabel("");
	JLabel rightSpacer = new JLabel("");

	int x = 0;
	int y = 0;

	JPanel instrumentPanel = new JPanel( new GridBagLayout() );
	
	instrumentPanel.setBorder( BorderFactory.createTitledBorder( "Instrument" ) );
	Bag instrumentConstraints = new Bag();

	// Grid plan: spacers sit in columns 0 and 9, content uses columns 1 to 8, and the parameter
	// panel spans all 10 columns from column 0.
	int max_cols = 8;
	
	// First row
	instrumentPanel.add(leftSpacer, instrumentConstraints.cell(x,y).fillx(1));
	x++;
	
	instrumentPanel.add( modePanel, instrumentConstraints.cell(x,y).colspan(max_cols) );
	x+=max_cols;
	
	
	instrumentPanel.add(rightSpacer, instrumentConstraints.cell(x,y).fillx(1) );

	x=1;
	y++;
	
	// Second row
	JLabel spacer = new JLabel("");
	Dimension d = spacer.getPreferredSize();
	double height = d.getHeight();
	// A 135 pixel spacer keeps the device column at least that wide, whether it holds checkboxes
	// or combo boxes.
	d.setSize(135,height);
	spacer.setPreferredSize(d);
	instrumentPanel.add(spacer, instrumentConstraints.cell(x,y) );
	
	// Create the labels for each column
	x++;
	instrumentPanel.add( column1Label, instrumentConstraints.cell(x,y) );
	
	x++;
	instrumentPanel.add( column2Label, instrumentConstraints.cell(x,y) );
	
	x++;
	instrumentPanel.add( column3Label, instrumentConstraints.cell(x,y) );
	
	x++;
	instrumentPanel.add( column4Label, instrumentConstraints.cell(x,y) );
	
	x++;
	instrumentPanel.add( new JLabel("Units  ", SwingConstants.LEFT ), instrumentConstraints.cell(x,y) );

	JLabel spacer2 = new JLabel("");
	d = spacer2.getPreferredSize();
	height = d.getHeight();
	// This 40 pixel column (column 7) reserves room for the delete buttons of the additional
	// device rows.
	d.setSize(40,height);
	spacer2.setPreferredSize(d);
	x++;
	instrumentPanel.add(spacer2, instrumentConstraints.cell(x,y) );
	
	// Now add a line for each devices to scan
	x=1;
	y++;
	
	Insets defaultInsets = new Insets(instrumentConstraints.insets.top,instrumentConstraints.insets.left,
					  instrumentConstraints.insets.bottom,instrumentConstraints.insets.right);
	
	Insets compactInsets = new Insets(defaultInsets.top,0,defaultInsets.bottom,defaultInsets.right);
	   
	// i is 1-based, so every lookup uses i-1. scanEntries must hold at least one entry per motor
	// name.
	for( int i=1;i<=size;i++) {
	    // Device
	    instrumentPanel.add( checkboxes.get(i-1), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;

	    // Range field
	    instrumentPanel.add( scanEntries.get(i-1).getFirstField(), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;

	    // High value
	    instrumentPanel.add( scanEntries.get(i-1).getSecondField(), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;

	    // Lower Limit low
	    instrumentPanel.add( scanEntries.get(i-1).getInfoLabel1(), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;

	    // Lower Limit high
	    instrumentPanel.add( scanEntries.get(i-1).getInfoLabel2(), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;
	    
	    // Units
	    instrumentPanel.add( scanEntries.get(i-1).getUnitLabel(), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;
	   
	    // Move to the next row for the next device
	    y++;
	    x=1;
	   
	} // End of for loop


	logger.debug("Adding additional device list");

	size = scanEntries_add.size();
	
	// Add a separator
	instrumentPanel.add( new JSeparator(), instrumentConstraints.cell(x,y).colspan(max_cols) );

	y++;
	instrumentPanel.add( createLabel("Additional Devices", SwingConstants.LEFT), instrumentConstraints.cell(x,y).colspan(max_cols) );

	// Loop through our list and add all the items to the panel
	Iterator iterator = scanEntries_add.iterator();
	// y is advanced before each row, so the first additional device sits below the label. Unlike
	// the motor rows, these rows fill column 7 with a delete button.
	while (iterator.hasNext()) {
	    y++;
	    
	    ScanEntry entry = (ScanEntry) iterator.next();
	    instrumentPanel.add(entry.getComboBox(),instrumentConstraints.cell(x,y).inset(defaultInsets));
	    x++;

	    // Range field
	    instrumentPanel.add( entry.getFirstField(), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;
	    
	    // High value
	    instrumentPanel.add( entry.getSecondField(), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;
	    
	    // Lower Limit low
	    instrumentPanel.add( entry.getInfoLabel1(), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;
	    
	    // Lower Limit high
	    instrumentPanel.add( entry.getInfoLabel2(), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;
	    
	    // Units
	    instrumentPanel.add( entry.getUnitLabel(), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;
	    
	    // Delete button
	    instrumentPanel.add( entry.getDeleteButton(), instrumentConstraints.cell(x,y).inset(defaultInsets) );
	    x++;
	    
	    // Reset for next row
	    x=1;
	    
	}// end of while loop
	

	// Button to add another device to the scan
	JPanel subPanel = new JPanel();
	subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.LINE_AXIS));
	subPanel.add( new JButton(new AddDeviceAction()) );
	
	instrumentConstraints.inset(defaultInsets);
	y++;
	instrumentPanel.add(subPanel, instrumentConstraints.cell(x,y).colspan(max_cols) );
     
	// Panel to hold parameter values
        x = 0;
	y++;

	instrumentPanel.add(parameterPanel, instrumentConstraints.cell(x,y).colspan(max_cols+2));

	return instrumentPanel;
	
    } // end of createInstrumentPanel
    
    
    
    /**
     * For each device in the loaded scan, this fills the matching motor row, copies H, K, L or E
     * into the Bragg buffer, and then also tries the name as an additional device. As a result, a
     * motor name that the combo box also lists ends up in both places.
     */
    protected void loadInstrumentPanel(BaseScan input){
	
	// Fill in devices
	HashMap<String,BaseScan.Range> devHash = input.getDeviceRanges();
	
   
	// Loop through all the existing instrument panel choices
	// and match them with loaded scan data
	Set<String> ranges = devHash.keySet();
	Iterator riter = (Iterator) ranges.iterator();
	while (riter.hasNext()) {

	    // Keep track of loaded devices in the scan
	    boolean skipit = false;
	    
	    String dev = (String) riter.next();
	    
	    // Look through existing scan devices
	    for(int i=0;i<checkboxes.size();i++) {
		
		// If device found in scan
		if (dev.compareToIgnoreCase( checkboxes.get(i).getText() ) == 0) {
		    
		    // Select the device in the list	
		    checkboxes.get(i).setSelected(true);
		  
		    // Set the values of the low and high entries
		    scanEntries.get(i).getFirstField().setText( new Double (devHash.get(dev).getFirstValue()).toString() ); 
		
		    scanEntries.get(i).getSecondField().setText( new Double (devHash.get(dev).getSecondValue()).toString() );
		
		    // Flag this value as already taken care of
		    skipit=true;
		   
		    // enable items
		    scanEntries.get(i).getFirstField().setEnabled(true);
		    scanEntries.get(i).getSecondField().setEnabled(true); 
			
		} // end of if

	    } //end of for loop 'i'
		  
		
	    
	    /////////////////////////////////////////
	    // The following updates the QE fields //
	    /////////////////////////////////////////
	    
	    // H
	    if (dev.compareToIgnoreCase("H") == 0) {
		hField.setText( new Double (devHash.get(dev).getFirstValue()).toString() ); 
	    }
	    
	    // K
	    else if (dev.compareToIgnoreCase("K") == 0) {		
		kField.setText( new Double (devHash.get(dev).getFirstValue()).toString() ); 
	    }
	  
	    // L
	    else if (dev.compareToIgnoreCase("L") == 0) {		
		lField.setText( new Double (devHash.get(dev).getFirstValue()).toString() ); 
	    }
	    
	    // E  
	    else if (dev.compareToIgnoreCase("E") == 0) {		
		eTransferField.setText( new Double (devHash.get(dev).getFirstValue()).toString() ); 
	    }
		  
		
	 	
	    /////////////////////////////////////////
		  
	    // Try the device as an additional device and display it
	    createAdditionalDevice();
		
	    // The code below treats the last additional entry as the one just created by
	    // createAdditionalDevice.
	    boolean found = false;
	
	    int size = scanEntries_add.size();
		  
	    // See if we can find the device in the combo box
	    for (int j=0; j< scanEntries_add.get(size-1).getComboBox().getItemCount() ; j++) {
		    
		if (dev.compareToIgnoreCase( scanEntries_add.get(size-1).getComboBox().getItemAt(j).toString() ) == 0) {
			
		    // Set the device we were looking for
		    scanEntries_add.get(size-1).getComboBox().setSelectedIndex(j);

		    found = true;

		}// end of if

	    } //end of for
		 
	    // The name is not in the combo box, so the entry that was just created is removed again.
	    // The action runs directly on the current thread.
	    if (false == found) {
		RemoveAdditionalItem action= new  RemoveAdditionalItem(size-1);
		action.run();
	    } // end of if
		
	    else { // Populate the values
		scanEntries_add.get(size-1).getFirstField().setText( new Double (devHash.get(dev).getFirstValue()).toString() ); 
		scanEntries_add.get(size-1).getSecondField().setText( new Double (devHash.get(dev).getSecondValue()).toString() );
	    } // end of else
	    
	}//end of while loop
	  

	// Set the fixed energy
	BaseScan.FixedEnergy efixed = input.getFixedEnergyDevice();
		
	// Any other fixed-energy value leaves the combo box unchanged.
	if( efixed == BaseScan.FixedEnergy.analyzer )
	    eFixedCB.setSelectedItem("Fixed Ef");
	else if( efixed == BaseScan.FixedEnergy.monochromator )
	    eFixedCB.setSelectedItem("Fixed Ei");
	
	// Set the fixed energy field
	Double fixede = input.getFixedEnergy();
	// When the scan stores no fixed energy, the field keeps its current text.
	if( fixede != null ) {
	    eFixedField.setText( fixede.toString() );
	}

	
	/////////////////////
	// End of instrument
	/////////////////////
	


    } // end of loadInstrumentPanel

    //    Method to create panel for holding bragg buffer
    /**
     * Constructs the Bragg Buffer Panel.
     *
     */
    private JPanel createBraggBuffer() {

	// Labels for a fixed energy area.
	JLabel energyLabel = new JLabel("Et=(Ei-Ef)");
	JLabel units1 = new JLabel("meV");
	JLabel units2 = new JLabel("meV");
	JLabel units3 = new JLabel("meV");
	units3.setForeground( getBackground() );
	
	
       	JLabel hklLabel = new JLabel("h, k, l");
	
	JPanel panel = new JPanel( new GridBagLayout() );
	panel.setBorder( BorderFactory.createTitledBorder( "Bragg Buffer" ) );
	Bag panelConstraints = new Bag();
    
	// First line
	JPanel topPanel = new JPanel( new GridBagLayout() );
	Bag constraints = new Bag();
	int x = 0;
	int y = 0;
	
	// Adjust the insets
	Insets originalInsets = constraints.insets;
	Insets smallerInsets = new Insets(originalInsets.top,0,originalInsets.bottom, originalInsets.right);
	// The extra left inset separates the fixed-energy combo box from the first meV label.
	Insets largerInsets = new Insets(originalInsets.top,15,originalInsets.bottom, originalInsets.right);
	
	topPanel.add( energyLabel, constraints.cell(x,y) );
	
	x++;x++;
	topPanel.add( eTransferField, constraints.cell(x,y) );
	x++;
	constraints.insets = smallerInsets;
	topPanel.add( units1, constraints.cell(x,y) );
	
	// Adjust the insets
	constraints.insets = largerInsets;
	
	// next line
	x++;
	topPanel.add( eFixedCB, constraints.cell(x,y) );
	
	// next line
	constraints.insets = originalInsets;
	x++;

	topPanel.add( eFixedField, constraints.cell(x,y) );
	x++;
	constraints.insets = smallerInsets;
	topPanel.add( units2, constraints.cell(x,y) );

	// Last line for energy
	constraints.insets = originalInsets;
	x++;
	topPanel.add( new JLabel(""), constraints.cell(x,y).fillx(1) );
	
	    // next panel
	JPanel bottomPanel = new JPanel( new GridBagLayout() );
	Bag bottom_constraints = new Bag();

	x = 0;
	y = 0;
	bottomPanel.add( hklLabel, bottom_constraints.cell(x,y) );
	x++;
	bottomPanel.add( hField, bottom_constraints.cell(x,y) );
	
	x++;
	bottomPanel.add( kField, bottom_constraints.cell(x,y) );
	x++;
	bottomPanel.add( lField, bottom_constraints.cell(x,y) );
	
	JButton populateBtn = new JButton(new PopulateAction());
	x++;
	bottomPanel.add( populateBtn, bottom_constraints.cell(x,y) );
	
	x++;
	bottomPanel.add( new JLabel(""), bottom_constraints.cell(x,y).fillx(1) );

	JLabel instructionsLabel = new JLabel("<html>To center scan on a point in reciprocal space, enter values below<br>and press Populate Fields button to calculate appropriate angles.<br>If any field is left blank these values will be ignored.</html>");

	// Finally, add it all together
	panel.add(instructionsLabel, panelConstraints.cell(0,0) );
	panel.add(topPanel, panelConstraints.cell(0,1));
	panel.add(bottomPanel, panelConstraints.cell(0,2));

	panel.add(new JLabel(""), panelConstraints.cell(0,3).fillx(1) ); // push it to the top
	
	return panel;
    }

    // Clears all components on the GUI
    protected void clearFields() {

	clearScanDescriptionPanel();
	clearParameterPanel();
	clearEnvironmentPanel();
    
	// bragg buffer items
	eTransferField.setText("");
	eFixedField.setText("");
	
	hField.setText("");
	kField.setText("");
	lField.setText("");

	for(int i=0; i< checkboxes.size(); i++) {
	    checkboxes.get(i).setSelected(false);	
	    scanEntries.get(i).getFirstField().setText("");
	    scanEntries.get(i).getSecondField().setText("");
	    scanEntries.get(i).getInfoLabel1().setText("N/A");
	    scanEntries.get(i).getInfoLabel2().setText("N/A");
	}

	for (int i=0; i<scanEntries_add.size(); i++) {  
	    scanEntries_add.get(i).getFirstField().setText("");
	    scanEntries_add.get(i).getSecondField().setText("");
	    scanEntries_add.get(i).getInfoLabel1().setText("N/A");
	    scanEntries_add.get(i).getInfoLabel2().setText("N/A");
	}
    }// end of clearFields
    

    // Get description string
    protected String getDescr() {
	    
	// An empty string returned from this method means the description could not be built. A dialog
	// is shown for a missing name or a bad number. No dialog is shown here when params is null or
	// envProperties is empty.
	String envProperties = getEnvironmentDescr();

	String scanName = scanNameField.getText().trim();

	if( scanName.length() == 0 )
	    {
		logger.debug("No scan name entered.  Save cancelled.");

		throwErrorDialog( "Incomplete Description", "Please specify a scan name." );

		return "";
	    }

	String comments = commentsTextArea.getText();

	String prefix = prefixField.getText();

	String params = getParamDescr();

	if( params == null ) return "";

	final ArrayList<String> nameList = new ArrayList<String>();
	final ArrayList<Double> firstList = new ArrayList<Double>();
	final ArrayList<Double> secondList = new ArrayList<Double>();
	    
	try {
		       
	    // Only selected motors are parsed, so empty fields of unchecked motors do no harm.
	    for( int i=0; i<checkboxes.size(); i++ )
	    	{
		    if( checkboxes.get(i).isSelected() )
	    		{
			    nameList.add( checkboxes.get(i).getText() );
			    
			    firstList.add( new Double(scanEntries.get(i).getFirstField().getText().trim()) );
			    secondList.add( new Double(scanEntries.get(i).getSecondField().getText().trim()) );
				
	    		}
	    	}

	    // Every additional device is parsed whether filled in or not. An empty range field throws
	    // NumberFormatException, and the save is cancelled.
	    for( int i=0; i<scanEntries_add.size(); i++ )
		{
		    nameList.add( scanEntries_add.get(i).getComboBox().getSelectedItem().toString() );

		    firstList.add( new Double(scanEntries_add.get(i).getFirstField().getText().trim()) );
		    secondList.add( new Double(scanEntries_add.get(i).getSecondField().getText().trim()) );
		   
		}

	}
	catch ( NumberFormatException nfe ){
		logger.debug("Invalid number in device ranges.  Save cancelled: ");
		logger.debug(nfe.getMessage() );
		
		throwErrorDialog( "Input Error", "Please specify valid numbers for device ranges." );
		return "";
	
	} // end of catch

		// retrieve bragg angle info
	final QandEPoint bragg = getBraggInfo();
	
	String scanDescr = "Scan:SubID="+exptID+":JType=MOTOR";

	if( bragg != null && bragg.isValid() )
	    {
		scanDescr += ":Fixed="+bragg.getFixedFlag();
		scanDescr += ":FixedE="+bragg.getFixedE();
	    }
		    
	scanDescr += params;
	
	if( prefix.length() > 0)
		scanDescr += ":Filename="+prefix;
		
	// mode 0 tags each range with " s" and mode 1 with " i". Any other mode adds no tag.
	String tag = "";
	if( mode == 0 ) tag = " s";
	else if( mode == 1 ) tag = " i";
		
	if( bragg != null && bragg.isValid() )
	    {
		// In mode 0 the Bragg point is both values of each range, e.g. ":Range=E=<E> <E> s". In
		// every other mode the second value is zero, e.g. ":Range=Q=h~k~l 0~0~0".
		if( mode == 0 )		
		    {
			scanDescr += ":Range=E="+bragg.getE()+" "+bragg.getE()+tag;
			
			String qstring = ":Range=Q="+bragg.getH()+"~"+bragg.getK()+"~"+bragg.getL()+" "+bragg.getH()+"~"+bragg.getK()+"~"+bragg.getL();
			scanDescr += qstring+tag;
		    }
		else
		    {
			scanDescr += ":Range=Q="+bragg.getH()+"~"+bragg.getK()+"~"+bragg.getL()+" 0~0~0"+tag;
			
			scanDescr += ":Range=E="+bragg.getE()+" 0"+tag;
		    }
	    }

	if( envProperties.equals("") )
	    return "";
	// "noSetPoint" adds no environment part but still lets the save go on.
	if( !envProperties.equals("noSetPoint") )
	    scanDescr += envProperties;
	
	for( int i=0; i<nameList.size(); i++ ) {
	    // One range per device, e.g. A3 from 10 to 20 in mode 0 gives ":Range=A3=10.0 20.0 s".
	    scanDescr += ":Range="+nameList.get(i)+"="+firstList.get(i)+" "+secondList.get(i)+tag;
	    logger.debug(firstList.get(i) + " " + secondList.get(i) + tag);
	}
		  
	if( comments.length() != 0 )
	    scanDescr += ":Comment="+getComments(comments);

	return scanDescr;
    }
    
    public void keyTyped( KeyEvent ke ) {}
    public void keyPressed( KeyEvent arg0 ) {}

    // Internal classes

    ////////////////////////////////
    // Controls check box actions //
    ////////////////////////////////
    private class ToggleFields extends AbstractAction {
		
	public ToggleFields(String name) {
	    putValue(NAME, name);
	}
	
	/**
	 * Ignores events from anything other than one of this panel's motor checkboxes.
	 */
	public void actionPerformed(ActionEvent ae) {
	    
	    Object obj = ae.getSource();
	    
	    if (!(obj instanceof JCheckBox)) {
		
		return;//exit if it was not called by a checkbox
	    }
	    
	    JCheckBox checkbox = (JCheckBox)obj;
	    
	    int pos = -1;
	    
	    for (int i=0 ; i<checkboxes.size(); i++) {
		if (checkbox == checkboxes.get(i)) {
		    pos = i;
		    break;
		    
		}
		
	    } //end of for


	    if (pos == -1) {
		return;
	    }
		    
	    // Enable or disable the high/low fields on the event thread
	    Thread thread1 = new Thread(new SetEnabled(scanEntries.get(pos).getFirstField(), checkbox.isSelected()) );
	    Thread thread2 = new Thread(new SetEnabled(scanEntries.get(pos).getSecondField(), checkbox.isSelected()) );
	    
	    SwingUtilities.invokeLater(thread1);
	    SwingUtilities.invokeLater(thread2);
	    
	}
    }


    
    // Action to populate the low and high values in the Instrument panel


    
    protected class PopulateAction extends AbstractAction {
	public PopulateAction() {
	    putValue(NAME,"Populate Fields");
	}
    
	public void actionPerformed( ActionEvent ae ) {
	 
	    QandEPoint braggInfo = getBraggInfo();
	    // A null or incomplete Bragg point sends nothing and leaves waitingForServer unchanged.
	    if( braggInfo != null ) {
		if( braggInfo.isValid() ) {
		    // Request layout: E, the fixed-energy flag string, the fixed energy, then h, k and l,
		    // all separated by spaces.
		    String mess = "Ask QECALC Instrument Action Angles "+braggInfo.getE();
		    mess += " "+braggInfo.getEfixedString()+" "+braggInfo.getFixedE();
		    mess += " "+braggInfo.getH()+" "+braggInfo.getK()+" "+braggInfo.getL();
		
		    sendManager.addMessage(mess);
		    logger.debug(mess);
	
		    // Arms the BraggCalcEvent handler so that it accepts the next reply.
		    waitingForServer = true;
		}
		else {
		    logger.debug("Incomplete Bragg information");
		    return;
		}
	    }
	}
    }//end of PopulateAction class

    

    public class AddDeviceAction extends AbstractAction {
	public AddDeviceAction() {
	    putValue(NAME,"Include Another Device in Scan");
	}
    
	public void actionPerformed( ActionEvent ae ) {
	    logger.debug("Trying to add a new device");
	    createAdditionalDevice();

	    // The instrument grid is laid out once per build, so adding a row means rebuilding the
	    // whole panel and re-adding every panel.
	    instrumentPanel = createInstrumentPanel();
	    removeAll();
	    buildGUI();

	    validate();

	}
    }//end of AddDeviceAction

    
    
    public void updateAdditionalDevices() {

   	instrumentPanel = createInstrumentPanel();
	removeAll();
	buildGUI();
	invalidate();
	
    }
    
    
    ////////////////////////////////////////////////
    // Actions resulting from bragg calc response //
    ////////////////////////////////////////////////
    public void actionPerformed( BraggCalcEvent be ) {
	logger.debug("Bragg event");
	// Replies that arrive without a pending Populate request are ignored.
	if( waitingForServer ) {
	    if( !be.isValid() )
		{

		    // The error is attached to the energy transfer field and the motor fields keep their
		    // values.
		    appendErrorMessage(eTransferField, "Bragg Calculations Error: Check input parameters. Check sample alignment parameters.");
		    
		}
	    else {
		removeErrorMessage(eTransferField);
                try {
		ArrayList<Double> motorValues = be.getAMotorValues();
		int x = 0;
		// Only the first field of each motor row receives the computed angle, in motorNames order.
		for( x=0; x<motorValues.size(); x++ )
		{
		    JTextField entry = scanEntries.get(x).getFirstField();
		  
		    Double value = motorValues.get(x);
		    entry.setText(value.toString());
		}

		invalidate();
		}//end of try

                catch (Exception nfe) {
                  logger.debug("Bragg Calculations: Invalid response from the server");
                  logger.debug(nfe);
		  throwErrorDialog("Calculation Error", "Bragg Calculations: Invalid response from the server");
                }//end of catch
	    }

	    // Cleared after any reply, valid or not, so each request accepts exactly one response.
	    waitingForServer = false;
	}//end:  if( waitingForServer )
    }
 
  
    

    //end of internal classes
 
}// MotorScanPanel
