package ice.gui.tas;

import ice.Controller;
import ice.Global;
import ice.data.InstalledDevice;
import ice.event.LoadPeakScanEvent;
import ice.event.LoadPeakScanListener;
import ice.event.SampleAlignmentModeSwitchEvent;
import ice.event.SampleAlignmentModeSwitchListener;
import ice.event.SamplePropertyChangedEvent;
import ice.event.SamplePropertyChangedListener;
import ice.event.communication.AngleCalcEvent;
import ice.event.communication.AngleCalcListener;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.exceptions.IcePanelException;
import ice.gui.tas.bt7.sampleAlignment.PeakScanLinkPanel;
import ice.gui.tas.bt7.sampleAlignment.ubMatrix.OrientationPanel;
import ice.swing.Bag;
import ice.swing.DeviceValueLabel;
import ice.util.I18N;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Subclasses must call initBT7BaseSampleAlignmentPanel, then buildBT7BaseSampleAlignmentPanel, and
 * only then the create*Panel methods. Each step uses fields set by the one before.
 */
public abstract class TASBaseSampleAlignmentPanel extends BaseSampleAlignmentPanel
implements ChangeListener, AngleCalcListener, ActionListener, SamplePropertyChangedListener
{ 
	//
	//Extension of BaseSampleAlignmentPanel 
	//
	
	protected static Logger logger = Logger.getLogger("WidgetLogger.AlignLogger");
	
	/**
	 * Width in columns for the hkl entry fields.
	 */
	protected final static int fieldLength = 5;

	protected InstalledDevice initialEnergy;
	protected InstalledDevice finalEnergy;
	protected InstalledDevice A3, A4;

	protected JTextField energyTargetField, energyJogField;
	protected JTextField a3TargetField, a3JogField;
	
	protected ICEListenerList<SampleAlignmentModeSwitchListener, SampleAlignmentModeSwitchEvent> modeListeners;
	
	private ICEListenerList<LoadPeakScanListener, LoadPeakScanEvent> loadPeakScanListeners;
	
	protected JTextField h1Field;//triple axis geometry
	protected JTextField k1Field;
	protected JTextField l1Field;
	protected JTextField h2Field;
	protected JTextField k2Field;
	protected JTextField l2Field;
	protected JButton hklApplyBtn;
	protected JButton hklResetBtn;

	protected JTextField targetHField, targetKField, targetLField;
	protected AngleCalculator ac;
	protected JButton driveA4Btn, driveQBtn;
	
	protected JLabel calculatedA4Label, calculatedA3Label;
	protected DriveA4Action driveA4Action;
	protected DriveQAction driveQAction;
	
	protected UpdateSampleFields usf;
	protected Vector<Component> tabOrder;

	private Controller controller;

	//
	//Constructor/component builders
	//
	
    /**
     * Creates a new instance of TASBaseSampleAlignmentPanel
     */
    public TASBaseSampleAlignmentPanel() throws IcePanelException
    {
    	super();
    }
    
	/**
	 * Must run after initBT7BaseSampleAlignmentPanel. That method assigns initialEnergy,
	 * finalEnergy, driveA4Action and driveQAction. If this runs first, the drive buttons get null
	 * actions and no DeviceListener is registered on Ei or Ef.
	 */
	protected void buildBT7BaseSampleAlignmentPanel()
    {
    	
        h1Field = new JTextField(fieldLength);
        k1Field = new JTextField(fieldLength);
        l1Field = new JTextField(fieldLength);
        h2Field = new JTextField(fieldLength);
        k2Field = new JTextField(fieldLength);
        l2Field = new JTextField(fieldLength);

  
        hklApplyBtn = new JButton( new PlaneApplyAction());
        hklResetBtn = new JButton( new PlaneResetAction());
        
        targetHField = new JTextField(fieldLength);
        targetKField = new JTextField(fieldLength);
        targetLField = new JTextField(fieldLength);
        
        driveA4Btn = new JButton(driveA4Action);
        driveQBtn = new JButton(driveQAction);
        calculatedA4Label = new JLabel("N/A");
        calculatedA3Label = new JLabel("N/A");
        
        usf = new UpdateSampleFields();
        
        // The create*Panel methods append to this list, so this method must run before any of
        // them. Calling createLatticePanel, createPlanePanel and then createMovePanel builds one
        // continuous chain: aField…h1Field, then k1Field…energyTargetField, then
        // energyGoBtn…targetHField.
        tabOrder = new Vector<Component>();
        
 
        ac = new AngleCalculator();
        targetHField.getDocument().addDocumentListener(ac);
        targetKField.getDocument().addDocumentListener(ac);
        targetLField.getDocument().addDocumentListener(ac);
        
        // Listeners are attached only to devices already resolved. A device that is missing now
        // never triggers recalculation from its value changes.
        DeviceListener dl = new DeviceListener();
        if(initialEnergy != null)
        {
        	try { initialEnergy.addValueChangeListener(dl); }
        	catch(ICEListenerListExceptionBase e) { logger.error("TASBaseSampleAlignment.buildBT7BaseSampleAlignmentPanel " + e); }
        }
        if(finalEnergy != null)
        {
        	try { finalEnergy.addValueChangeListener(dl); }
        	catch(ICEListenerListExceptionBase e) { logger.error("TASBaseSampleAlignment.buildBT7BaseSampleAlignmentPanel " + e); }
        }
    }

    protected void initBT7BaseSampleAlignmentPanel()
    {
    	controller = Controller.getReference();
    	
    	sample = controller.getSample();
    	
    	//Obtain references to the appropriate hardware that has been symbolically linked for key positions
		initialEnergy = controller.getFirstDevice("Ei");
		// Ef is used only for the energy jog commands and for the presence check in
		// recalculateAngles.
		finalEnergy = controller.getFirstDevice("Ef");
    	A3 = controller.getFirstDevice("A3");
    	A4 = controller.getFirstDevice("A4");
    	
        //Fetch the central SendManager
        sendManager = controller.getSendManager();
        
        //Build a few actions
        driveA4Action = new DriveA4Action();
        driveQAction = new DriveQAction();
        
        //Add this as a listener for state changes (fields values changing)
        try{sample.addPropertyChangeListener(this);}
        catch(ICEListenerListExceptionBase e) 
        {
        	logger.error("TASBaseSampleAlignmentPanel.initBT7BaseSampleAlighmentPanel can't add listener " + e );
        }
    	
        //Set up text fields for energy and angles
        if(initialEnergy == null)
    		energyTargetField = new JTextField("N/A");
    	else{//Build the target field with the current device value
    		// The target field starts at the device's current value. Without the device it shows
    		// "N/A" and is made read-only in createMovePanel.
    		energyTargetField = new JTextField(initialEnergy.getCurrValue());
    	}
    	energyJogField = new JTextField("0.1");
    	if(A3 == null)
    		a3TargetField = new JTextField("N/A");
    	else{//Build the target field with the current device value
    		// The A3 target field is seeded the same way, from the current A3 value.
    		a3TargetField = new JTextField(A3.getCurrValue());
    	}
		a3JogField = new JTextField("0.1");
		 
		//Set up listeners for sample mode switch and peak scan load events
		modeListeners = new ICEListenerList<SampleAlignmentModeSwitchListener, SampleAlignmentModeSwitchEvent>();
		loadPeakScanListeners = new ICEListenerList<LoadPeakScanListener, LoadPeakScanEvent>();
    }

    /**
     * Adds a listener <CODE>samsl</CODE> watching for demands to change the current mode.
     * 
     * @param samsl
     * @return <CODE>true</CODE> if the listener was added, <CODE>false</CODE> otherwise.
     */
	public boolean addModeListener(SampleAlignmentModeSwitchListener samsl)
	{
		// Returns false only when the listener list rejects the addition by throwing.
		boolean returnValue = true;
		try{modeListeners.addListener(samsl);}
		catch(ICEListenerListExceptionBase e) { returnValue = false; }
		
		return returnValue;
	}

	/**
     * Removes a listening listener <CODE>samsl</CODE> added earlier with {@see addModeListener}.
	 * @param samsl
	 * @return <CODE>true</CODE> if succeeded, <CODE>false</CODE> if listener was not registered.
	 */
	public boolean removeModeListener(SampleAlignmentModeSwitchListener samsl)
	{
		return modeListeners.removeListener(samsl);
	}
	/**
	 * Applies the displayed lattice parameters to the current sample as an action.
	 */
    protected class LatticeApplyAction extends AbstractAction
    {
    	public LatticeApplyAction()
    	{
    		super();
    		putValue(AbstractAction.NAME, "Apply");
    	}
    	
		public void actionPerformed(ActionEvent ae) 
		{
			try
			{
				// All six values must parse before anything is sent. One bad field aborts the
				// whole command.
				double a = Double.parseDouble(aField.getText());
				double b = Double.parseDouble(bField.getText());
				double c = Double.parseDouble(cField.getText());
				double alpha = Double.parseDouble(alphaField.getText());
				double beta = Double.parseDouble(betaField.getText());
				double gamma = Double.parseDouble(gammaField.getText());
				
				//Build the message and send it
				StringBuilder commandBuilder = new StringBuilder("sample setlattice");
				// Numbers are appended as parsed doubles, so typing 5 is sent as " -a 5.0".
				commandBuilder.append(" -a ").append(a);
				commandBuilder.append(" -b ").append(b);
				commandBuilder.append(" -c ").append(c);
				commandBuilder.append(" -alpha ").append(alpha);
				commandBuilder.append(" -beta ").append(beta);
				commandBuilder.append(" -gamma ").append(gamma);

				sendManager.addMessage(commandBuilder.toString());
			}
			catch(NumberFormatException nfe){ logger.error("Invalid number in text field:", nfe); }
		}
    }
    
    /**
     * Resets the lattice parameters displayed to their current values in the Sample object.
     */
    protected class LatticeResetAction extends AbstractAction
    {
    	public LatticeResetAction()
    	{
    		super();
    		putValue(AbstractAction.NAME, "Reset");
    	}
    	
		public void actionPerformed(ActionEvent ae) 
		{
			aField.setText(String.valueOf(sample.getA()));
			bField.setText(String.valueOf(sample.getB()));
			cField.setText(String.valueOf(sample.getC()));
			alphaField.setText(String.valueOf(sample.getAlpha()));
			betaField.setText(String.valueOf(sample.getBeta()));
			gammaField.setText(String.valueOf(sample.getGamma()));
		}
    }
    
    /**
     * Applies the displayed plane vectors to the current sample as an action.
     */
    protected class PlaneApplyAction extends AbstractAction
    {
    	public PlaneApplyAction()
    	{
    		super();
    		putValue(AbstractAction.NAME, "Apply");
    	}
    	
		public void actionPerformed(ActionEvent ae) 
		{
			try
			{
				// All six components must parse, otherwise no orientation is sent.
				double h1 = Double.parseDouble(h1Field.getText());
				double k1 = Double.parseDouble(k1Field.getText());
				double l1 = Double.parseDouble(l1Field.getText());
				double h2 = Double.parseDouble(h2Field.getText());
				double k2 = Double.parseDouble(k2Field.getText());
				double l2 = Double.parseDouble(l2Field.getText());
				
			    //Builds a message for the new h1/k1/l1/h2/k2/l2, then adds said message to the queue
				String message = 
					"sample setOrient " + h1 + " " + k1 + " " + l1 + " " + h2 + " " + k2 + " " + l2;
				sendManager.addMessage(message);
			}
			catch(NumberFormatException nfe) 
			{
				logger.error("Invalid number in hkl fields:" + nfe); 
			}
		}
    }
    
    /**
     * Reset h1/k1/l1 and h2/k2/l2 to their values in Sample
     */
    protected class PlaneResetAction extends AbstractAction
    {
    	public PlaneResetAction()
    	{
    		super();
    		putValue(AbstractAction.NAME, "Reset");
    	}

		public void actionPerformed(ActionEvent ae)
		{
			h1Field.setText(String.valueOf(sample.getH1()));
			k1Field.setText(String.valueOf(sample.getK1()));
			l1Field.setText(String.valueOf(sample.getL1()));
			h2Field.setText(String.valueOf(sample.getH2()));
			k2Field.setText(String.valueOf(sample.getK2()));
			l2Field.setText(String.valueOf(sample.getL2()));
		}
    }
    
    /**
     * Creates, fills, and returns a panel consisting of an orientation section and
     * a plane 2 vector edit section.
     *
     * @return JPanel displaying orientation panel and plane vector input panel.
     */
    protected JPanel createSetupPanel()
    {
    	JPanel panel = new JPanel( new GridBagLayout() );
        Bag constraints = new Bag();
    	
        //The current start position. Column first, row second.
        int x = 0;
        int y = 0;
    	
        OrientationPanel orientationPanel = new OrientationPanel();
        panel.add(orientationPanel, constraints.cell(x,y).fillx());
		
		//The lattice panel is built (registering tab order) but not added
		createLatticePanel();
		y++;
		panel.add(createPlanePanel(), constraints.cell(x,y).fillx());
    	
    	return panel;
    }
    
    /**
     * Creates the panel for inputting sample lattice parameters a,b,c,alpha,beta,gamma.
     * @return JPanel with lattice parameter entry fields.
     */
    protected JPanel createLatticePanel()
    {
        JLabel instructionsLabel = new JLabel("<html>Input the lattice constants and angles that describe the structure of the <br>crystal lattice for your sample.  Approximate lattice spacings can be <br>entered and later refined after scanning 2" + (new Character((char)0x04e8)) + ".  For reference: " + (new Character((char)0x03b1)) + " is the angle <br>between a and b, " + (new Character((char)0x03b2)) + " is " +
        								"the angle between b and c, and " +
        								(new Character((char)0x03b3)) + " is the angle <br>between c and a.</html>");
		JLabel aLabel = new JLabel("a:");
		JLabel bLabel = new JLabel("b:");
		JLabel cLabel = new JLabel("c:");
		JLabel aUnitLabel = new JLabel(String.valueOf((char)0x00c5));
		JLabel bUnitLabel = new JLabel(String.valueOf((char)0x00c5));
		JLabel cUnitLabel = new JLabel(String.valueOf((char)0x00c5));
		JLabel alphaLabel = new JLabel((new Character((char)0x03b1)) + ":");
		JLabel betaLabel = new JLabel((new Character((char)0x03b2)) + ":");
		JLabel gammaLabel = new JLabel((new Character((char)0x03b3)) + ":");
		JLabel alphaUnitLabel =  new JLabel(Global.degreeSign());
		JLabel betaUnitLabel =  new JLabel(Global.degreeSign());
		JLabel gammaUnitLabel =  new JLabel(Global.degreeSign());
	
		JPanel panel = new JPanel(new GridBagLayout());
		Bag constraints = new Bag();
	
		//The current start position. Column first, row second.
		int x = 0;
		int y = 0;
	
		// The instruction label spans all 11 columns. The field rows use columns 0 through 9.
		int maxCols = 11;
	
		Insets insets = constraints.insets;
		
		// Unit labels have no left gap and a doubled right gap, which visually separates each
		// label-field-unit group.
		Insets unitInsets = new Insets(insets.top, 0, insets.bottom, 2*insets.right);
		
		Insets labelInsets = new Insets(insets.top, insets.left, insets.bottom, 0);
		Insets fieldInsets = new Insets(insets.top, 0, insets.bottom, 0);
		Insets panelInsets = new Insets(insets.top, insets.left, insets.bottom, 2*insets.right);
	
		//Build top row
		panel.add(instructionsLabel, constraints.cell(x,y).colspan(maxCols));
		y++;
		
		panel.add(new JLabel(""), constraints.cell(x,y));
	
		x++;
		panel.add(aLabel, constraints.cell(x,y).inset(labelInsets));
		x++;
		panel.add(aField, constraints.cell(x,y).inset(fieldInsets));
		x++;
		panel.add(aUnitLabel,constraints.cell(x,y).inset(unitInsets));
		x++;
		panel.add(bLabel, constraints.cell(x,y).inset(labelInsets));
		x++;
		panel.add(bField, constraints.cell(x,y).inset(fieldInsets));
		x++;
		panel.add(bUnitLabel, constraints.cell(x,y).inset(unitInsets));
		x++;
		panel.add(cLabel, constraints.cell(x,y).inset(labelInsets));
		x++;
		panel.add(cField, constraints.cell(x,y).inset(fieldInsets));
		x++;
		panel.add(cUnitLabel, constraints.cell(x,y).inset(unitInsets));
		
		//Build middle row
		y++;
		x = 0;
		panel.add(new JLabel(""), constraints.cell(x,y));
		y++;
		x = 1;
		panel.add(alphaLabel, constraints.cell(x,y).inset(labelInsets));
		x++;
		panel.add(alphaField, constraints.cell(x,y).inset(fieldInsets));
		x++;
		panel.add(alphaUnitLabel, constraints.cell(x,y).inset(unitInsets));
		x++;
		panel.add(betaLabel, constraints.cell(x,y).inset(labelInsets));
		x++;
		panel.add(betaField, constraints.cell(x,y).inset(fieldInsets));		
		x++;
		panel.add(betaUnitLabel, constraints.cell(x,y).inset(unitInsets));
		x++;
		panel.add(gammaLabel, constraints.cell(x,y).inset(labelInsets));		
		x++;
		panel.add(gammaField, constraints.cell(x,y).inset(fieldInsets));
		x++;
		panel.add(gammaUnitLabel, constraints.cell(x,y).inset(unitInsets));
		y++;
		panel.add(new JLabel(""), constraints.cell(x,y));
		
		//Build bottom row
		x = maxCols-1;
		// After the alpha row the cursor is at y = 4. Subtracting 3 and then adding 1 puts the
		// filler at row 2, column 9 (maxCols - 2).
		y -= 3;
		
		//Buttons are currently not used - empty space on the right now.
		
		y++;
		x = maxCols-2;
		
		//Now, add a panel filler
		panel.add(new JLabel(""), constraints.cell(x,y).fillx());

		tabOrder.add(aField);
		tabOrder.add(bField);
		tabOrder.add(cField);
		tabOrder.add(alphaField);
		tabOrder.add(betaField);
		tabOrder.add(gammaField);
		tabOrder.add(h1Field);
	
		MyFocusTraversalPolicy focusPolicy = new MyFocusTraversalPolicy(tabOrder);
		panel.setFocusTraversalPolicy(focusPolicy);
		panel.setFocusCycleRoot(true);
	
		return panel;
    }
    
    /**
     * Creates the panel for input of vectors spanning the scattering plane.
     * @return JPanel with reciprocal lattice vector input fields for the scattering plane.
     */
    protected JPanel createPlanePanel()
    {

		JLabel instructionsLabel = new JLabel("<html>Enter two non-colinear reciprocal lattice vectors to define the scattering <br>plane.</html>");
	
		JLabel h1Label = new JLabel("h1:");
		JLabel k1Label = new JLabel("k1:");
		JLabel l1Label = new JLabel("l1:");
	
		JLabel h2Label = new JLabel("h2:");
		JLabel k2Label = new JLabel("k2:");
		JLabel l2Label = new JLabel("l2:");
	
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Scattering Plane Definitions"));
		Bag constraints = new Bag();
	
		//The current start position. Column first, row second.
		int x = 0;
		int y = 0;
	
		int maxCols = 9;
	
		Insets insets = constraints.insets;
		
		Insets labelInsets = new Insets(insets.top, insets.left, insets.bottom, 0);
		Insets btnInsets = new Insets(insets.top, insets.left, insets.bottom, 2*insets.right);
	
		panel.add(instructionsLabel, constraints.cell(x,y).colspan(maxCols));
		y++;
		x++;
		panel.add(h1Label, constraints.cell(x,y).inset(labelInsets));
		x++;
		panel.add(h1Field, constraints.cell(x,y));
		x++;
		panel.add(k1Label, constraints.cell(x,y));
		x++;
		panel.add(k1Field, constraints.cell(x,y));
		x++;
		panel.add(l1Label, constraints.cell(x,y));
		x++;
		panel.add(l1Field, constraints.cell(x,y));
		y++;
		x = 0;
		panel.add(new JLabel(""), constraints.cell(x,y));
	
		y++;
		x = 1;
		panel.add(h2Label, constraints.cell(x,y).inset(labelInsets));
		x++;
		panel.add(h2Field, constraints.cell(x,y));
		x++;
		panel.add(k2Label, constraints.cell(x,y));
		x++;
		panel.add(k2Field, constraints.cell(x,y));
		x++;
		panel.add(l2Label, constraints.cell(x,y));
		x++;
		panel.add(l2Field, constraints.cell(x,y));
		y++;
		x = 0;
		panel.add(new JLabel(""), constraints.cell(x,y));
		x = maxCols-1;
		// After the second vector row y = 4, so it returns to 1. Apply starts beside the first
		// vector row and Reset starts one row lower, both in column 8.
		y -= 3;
		
		panel.add(hklApplyBtn, constraints.cell(x,y).rowspan(2).inset(btnInsets));

		y++;
		panel.add(hklResetBtn, constraints.cell(x,y).rowspan(2));
		
		x = maxCols-2;
		panel.add(new JLabel(""), constraints.cell(x,y).fillx());
	
		tabOrder.add(k1Field);
		tabOrder.add(l1Field);
		tabOrder.add(h2Field);
		tabOrder.add(k2Field);
		tabOrder.add(l2Field);
		tabOrder.add(hklApplyBtn);
		tabOrder.add(hklResetBtn);
		tabOrder.add(energyTargetField);
	
		MyFocusTraversalPolicy focusPolicy = new MyFocusTraversalPolicy(tabOrder);
		panel.setFocusTraversalPolicy(focusPolicy);
		panel.setFocusCycleRoot(true);
	
		return panel;
    }
    
    /**
     * Creates the row displaying the calculated angular alignment position (A4 and A3).
     * @return A JPanel containing two labels for the calculated values.
     */
    protected JPanel createCalcPanelRow()
    {
		 JLabel a4Label = new JLabel((new StringBuilder("2").append(new Character((char)0x04e8)).append("(A4):")).toString());
		 JLabel a3Label = new JLabel((new Character((char)0x04e8)) + "(A3):");
		 
		 JPanel calcPanel = new JPanel(new GridBagLayout());
		 calcPanel.setBorder(BorderFactory.createTitledBorder("Calculated Angular Alignment Position"));
		 
	     calcPanel.setLayout(new BoxLayout(calcPanel, BoxLayout.X_AXIS));
	     calcPanel.add(Box.createRigidArea(new Dimension(20,0)));
	     calcPanel.add(a4Label);
	     calcPanel.add(calculatedA4Label);
	     calcPanel.add(Box.createRigidArea(new Dimension(90,0)));
	     calcPanel.add(a3Label);
	     calcPanel.add(calculatedA3Label);
	     calcPanel.add(Box.createRigidArea(new Dimension(20,0)));
	     
		JPanel panel = new JPanel(new GridBagLayout());
		Bag constraints = new Bag();
		
		//The current start position. Column first, row second.
		int x = 0;
		int y = 0;
	
		//Fill a panel to the left so the target panel is centered.
		panel.add(new JLabel(""), constraints.cell(x,y).fillx());
		x++;
		panel.add(calcPanel, constraints.cell(x,y));
	     
		return panel;
    }
    
    protected PeakScanLinkPanel createLinkPanel()
    {
    	PeakScanLinkPanel pslp = new PeakScanLinkPanel();
    	
    	// This panel reports its mouse events to the link panel.
    	addMouseListener(pslp);
    	
    	return pslp;
    }
    
    /**
     * Creates and prepares a JPanel for use as an energy/angles move panel.
     *
     * @return The JPanel object configured as an energy/angles move control panel.
     */
    protected JPanel createMovePanel()
    {
        //Create controls for energy
        JButton energyGoBtn = new JButton(I18N.getString("goMessage"));
        JButton energyMinusBtn = new JButton(I18N.getString("minus"));
        JButton energyPlusBtn = new JButton(I18N.getString("plus"));  
        JButton a3GoBtn = new JButton(I18N.getString("goMessage"));
        JButton a3MinusBtn = new JButton(I18N.getString("minus"));
        JButton a3PlusBtn = new JButton(I18N.getString("plus"));    

        //Disable energy-related items if Ei is not installed
        if(initialEnergy == null)
    	{
        	energyTargetField.setEditable(false);
        	energyJogField.setEditable(false);
    		energyGoBtn.setEnabled(false);
    		energyMinusBtn.setEnabled(false);
    		energyPlusBtn.setEnabled(false);
    	}
    	
        //Disable A3-related items if A3 is not installed
        if(A3 == null)
    	{
        	a3TargetField.setEditable(false);
        	a3JogField.setEditable(false);
    		a3GoBtn.setEnabled(false);
    		a3MinusBtn.setEnabled(false);
    		a3PlusBtn.setEnabled(false);
    	}

        //Assign same listener to all energy/angle buttons, differentiate by action commands
        energyGoBtn.setActionCommand("energyGo");
        energyMinusBtn.setActionCommand("energyMinus");
        energyPlusBtn.setActionCommand("energyPlus");
        energyGoBtn.addActionListener(this);
        energyMinusBtn.addActionListener(this);
        energyPlusBtn.addActionListener(this);
        a3GoBtn.setActionCommand("a3Go");
        a3MinusBtn.setActionCommand("a3Minus");
        a3PlusBtn.setActionCommand("a3Plus");
        a3GoBtn.addActionListener(this);
        a3MinusBtn.addActionListener(this);
        a3PlusBtn.addActionListener(this);
        
        //Create a panel and embed the energy/angles move panel in it
		JPanel panel = new JPanel( new GridBagLayout() );
		panel.setBorder(new TitledBorder("Move Devices"));
        Bag constraints = new Bag();

        int x = 0;
		int y = 0;

		int maxRows = 3;
		int maxCols = 10;
		
		//Header Row
		panel.add(new JLabel("Device"), constraints.cell(x,y));
		x++;
		panel.add(new JLabel(""), constraints.cell(x,y).fillx());
		x++;
		panel.add(new JLabel("Current\nPosition"), constraints.cell(x,y));
		x++;
		panel.add(new JLabel(""), constraints.cell(x,y).fillx());
		x++;
		panel.add(new JLabel("Target\nPosition"), constraints.cell(x,y));
		x++;
		panel.add(new JLabel(""), constraints.cell(x,y));
		x++;
		panel.add(new JLabel(""), constraints.cell(x,y).fillx());
		x++;
		panel.add(new JLabel(""), constraints.cell(x,y));
		x++;
		panel.add(new JLabel("Jog Step"), constraints.cell(x,y));
		x++;
		panel.add(new JLabel(""), constraints.cell(x,y));
		
		
		//Energy row
		y++;
		x = 0;
		panel.add(new JLabel("Ei"), constraints.cell(x,y));
		x+=2;
		panel.add(new DeviceValueLabel(initialEnergy), constraints.cell(x,y));
		x+=2;
		panel.add(energyTargetField, constraints.cell(x,y));
		x++;
		panel.add(energyGoBtn, constraints.cell(x,y));
		x+=2;
		panel.add(energyMinusBtn, constraints.cell(x,y));
		x++;
		panel.add(energyJogField, constraints.cell(x,y));
		x++;
		panel.add(energyPlusBtn, constraints.cell(x,y));
		
		
		//A3 Row
		y++;
		x = 0;
		panel.add(new JLabel("A3"), constraints.cell(x,y));
		x+=2;
		panel.add(new DeviceValueLabel(A3), constraints.cell(x,y));
		x+=2;
		panel.add(a3TargetField, constraints.cell(x,y));
		x++;
		panel.add(a3GoBtn, constraints.cell(x,y));
		x+=2;
		panel.add(a3MinusBtn, constraints.cell(x,y));
		x++;
		panel.add(a3JogField, constraints.cell(x,y));
		x++;
		panel.add(a3PlusBtn, constraints.cell(x,y));
       
		tabOrder.add(energyGoBtn);
		tabOrder.add(energyMinusBtn);
		tabOrder.add(energyJogField);
		tabOrder.add(energyPlusBtn);
		tabOrder.add(a3TargetField);
		tabOrder.add(a3GoBtn);
		tabOrder.add(a3MinusBtn);
		tabOrder.add(a3JogField);
		tabOrder.add(a3PlusBtn);
		tabOrder.add(targetHField);

		MyFocusTraversalPolicy focusPolicy = new MyFocusTraversalPolicy(tabOrder);
		panel.setFocusTraversalPolicy(focusPolicy);
		panel.setFocusCycleRoot(true);
    	
		return panel;
    }
    //
    //Event handling
    //

    /**
	 * This method updates the calculated A3 and A4 values in the GUI.
	 */
	public void actionPerformed(AngleCalcEvent ace) 
	{
		logger.debug("Updating angles");
		// The event's angle index 2 is read as A3 and index 3 as A4.
		double calculatedA3 = ace.getAngleValueFor(2);
		double calculatedA4 = ace.getAngleValueFor(3);

		// Check values against limits
		boolean A3Error = false, A4Error = false;
		// A device that is not installed is not checked. Limits are inclusive, so a value equal
		// to a limit passes.
		if(A3 != null && (calculatedA3 < A3.getLowerLimit() || calculatedA3 > A3.getUpperLimit()))
		{ A3Error = true; }
		if(A4 != null && (calculatedA4 < A4.getLowerLimit() || calculatedA4 > A4.getUpperLimit()))
		{ A4Error = true; }

		// Update A3 and A4 fields
		final double finalCalculatedA3 = calculatedA3;
		final double finalCalculatedA4 = calculatedA4;
		// The labels are updated even when a value is outside its limits. The drive actions parse
		// these labels, so an out-of-range value can still be sent.
		SwingUtilities.invokeLater(new UpdateAngleCalcFields(finalCalculatedA3, finalCalculatedA4));

		if(!A3Error && !A4Error)
		{
			//Clear any error messages
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// Both A3 and A4 errors are attached to a3TargetField, so a single field
					// carries the error for the pair.
					removeErrorMessage(a3TargetField);
				}
			});
		}
		else
		{
			// Warn user that devices moving outside of their limit ranges
			String messagePrefix = "Calcualated value for ";
			String messageSuffix = " outside of its limit range!";
			String devices = "";
			// A3 only gives "A3 … its limit range!", both give "A3 and A4 … their limit ranges!",
			// and A4 only gives "A4 … its limit range!".
			if(A3Error)
			{
				devices = "A3";
				if(A4Error)
				{
					devices = devices.concat(" and A4");
					messageSuffix = " outside of their limit ranges!";
				}
			}
			else
			{
				devices = "A4";
			}
			
			final String message = messagePrefix.concat(devices).concat(messageSuffix);
			
			//Show the error message
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					System.out.println("appending...");
					appendErrorMessage(a3TargetField, message);
				}
			});
		}
	}
	
	/**
	 * As ActionListener, responsible for processing action events from the send energy/angle buttons.
	 */
	public void actionPerformed(ActionEvent ae) 
	{
		String cmd = "move ";
		// One handler serves all six move buttons and dispatches on the action command set in
		// createMovePanel. The field text is inserted verbatim without parsing.
		String actionCmd = ae.getActionCommand();;
		if(actionCmd.equals("energyGo"))
		{//energyGoBtn
			cmd = cmd.concat(initialEnergy.getName() + " " + energyTargetField.getText());
		}
		else
		if(actionCmd.equals("energyMinus"))
		{//energyMinusBtn
			// An energy jog moves Ei, and Ef when installed, together by the same relative step. For
			// example, with jog "0.1" this gives "move <Ei name> -0.1 <Ef name> -0.1 -relative".
			cmd = cmd.concat(initialEnergy.getName() + " -" + energyJogField.getText() + " " + 
							  (finalEnergy == null ? "" : finalEnergy.getName() + " -" + energyJogField.getText() + " ") + "-relative");
		}
		else
		if(actionCmd.equals("energyPlus"))
		{//energyPlusBtn
			cmd = cmd.concat(initialEnergy.getName() + " " + energyJogField.getText() + " " +
							  (finalEnergy == null ? "" : finalEnergy.getName() + " " + energyJogField.getText() + " ") + "-relative");
		}
		else
		if(actionCmd.equals("a3Go"))
		{//a3GoBtn
			// The device is addressed by the literal name "A3", not by the installed device's
			// getName().
			cmd = cmd.concat("A3 " + a3TargetField.getText());
		}
		else
		if(actionCmd.equals("a3Minus"))
		{//a3MinusBtn
			cmd = cmd.concat("A3 -" + a3JogField.getText() + " -relative");
		}
		else
		if(actionCmd.equals("a3Plus"))
		{//a3PlusBtn
			cmd = cmd.concat("A3 " + a3JogField.getText() + " -relative");
		}
		else
		{
			logger.error("Unknown command (" + actionCmd + ").  Ignoring.");
			return;
		}
		
		sendManager.addMessage(cmd, true);
	}
	
	/**
	 * Action to drive A4 to the displayed calculated value.
	 */
	protected class DriveA4Action extends AbstractAction
	{
		public DriveA4Action()
		{
			super();
			putValue(NAME, "Drive A4");
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			try
			{
				// "N/A" or any other non-numeric label text fails to parse here, so nothing is
				// sent.
				double A4 = Double.parseDouble(calculatedA4Label.getText());
				String message = "move A4 " + A4;
		    	
		    	sendManager.addMessage(message, true);
			}
			catch(NumberFormatException nfe)
			{
				logger.error("Invalid number for A4.  Ignoring operation.", nfe);
			}
		}
	}
	
	/**
	 * Action to drive A3/A4 to the displayed calculated value of Q.
	 */
	protected class DriveQAction extends AbstractAction
	{
		public DriveQAction()
		{
			super();
			putValue(NAME, "Drive Q (A3/A4)");
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			try
			{
				// Both labels must parse, otherwise neither angle is moved.
				double A3 = Double.parseDouble(calculatedA3Label.getText());
				double A4 = Double.parseDouble(calculatedA4Label.getText());
				String message = "move A3 " + A3 + " A4 " + A4;
		    	
		    	sendManager.addMessage(message, true);
			}
			catch(NumberFormatException nfe)
			{
				logger.error("Invalid number for A3/A4.  Ignoring operation.", nfe);
			}
		}
	}
	
	/**
	 * Responsible for updating the sample fields when the sample changes.
	 */
	public synchronized void stateChanged(ChangeEvent ce)
	{
		// Ignores change events from any source other than the current sample. The field updates
		// are deferred to the event dispatch thread.
		if(ce.getSource() != sample)
		{
			return;
		}
			
		SwingUtilities.invokeLater(usf);
	}
	
	/**
	 * Overwrites all twelve lattice and plane fields from the sample, which discards any edits not
	 * yet applied.
	 */
	protected class UpdateSampleFields implements Runnable
	{
		public void run()
		{
			aField.setText(String.valueOf(sample.getA()));
			bField.setText(String.valueOf(sample.getB()));
			cField.setText(String.valueOf(sample.getC()));
			alphaField.setText(String.valueOf(sample.getAlpha()));
			betaField.setText(String.valueOf(sample.getBeta()));
			gammaField.setText(String.valueOf(sample.getGamma()));
			h1Field.setText(String.valueOf(sample.getH1()));
			k1Field.setText(String.valueOf(sample.getK1()));
			l1Field.setText(String.valueOf(sample.getL1()));
			h2Field.setText(String.valueOf(sample.getH2()));
			k2Field.setText(String.valueOf(sample.getK2()));
			l2Field.setText(String.valueOf(sample.getL2()));	
		}
	}
	
	protected class UpdateAngleCalcFields implements Runnable
	{
		private double newA3, newA4;
		
		public UpdateAngleCalcFields(double newA3, double newA4)
		{
			this.newA3 = newA3;
			this.newA4 = newA4;
		}
		
		public void run()
		{
			calculatedA3Label.setText(String.valueOf(newA3));
			calculatedA4Label.setText(String.valueOf(newA4));
		}
	}
	
	//
	//Listener registration
	//
	
	public void addPeakScanListener(LoadPeakScanListener psl) throws ICEListenerListExceptionBase
	{
		loadPeakScanListeners.addListener(psl);
	}
	
	//
	//Listener classes
	//
	
	protected class AngleCalculator implements DocumentListener
	{
		/**
		 * Attribute-only changes do not alter the hkl text, so they do not trigger recalculation.
		 */
		public void changedUpdate(DocumentEvent de){}
		
		public void insertUpdate(DocumentEvent de)
		{
			logger.debug("insert: " + de.getDocument());
			// Recalculates on every keystroke in any target hkl field.
			recalculateAngles();
		}
		
		public void removeUpdate(DocumentEvent de)
		{
			logger.debug("remove: " + de.getDocument());
			recalculateAngles();
		}
	}
	
	protected class DeviceListener implements DeviceValueChangedListener
	{
		public void actionPerformed(DeviceValueChangedEvent evt)
		{
			String propertyName = evt.getPropertyName();
			// Only changes to the current value trigger recalculation. Other device property
			// changes are ignored.
			if(propertyName.equals("currValue"))
			{
				recalculateAngles();
			}
		}
	}
	
	/**
	 * Sends the target hkl and the current Ei for angle calculation. It does nothing if Ei or Ef
	 * is absent.
	 */
	public void recalculateAngles()
	{
		logger.debug("recalc");
		//Check if Ei and Ef present, so we know what value to send along
		if(initialEnergy == null || finalEnergy == null)
		{
			logger.error("Necessary energy value not present (Ei or Ef).  Forced to cancel calculation.");
			return;
		}
		else
		{
			logger.debug("Ei: " + initialEnergy.getCurrValue());
			logger.debug("Ef: set to Ei -> is really " + finalEnergy.getCurrValue());
		}

		try
		{
			// An empty or partial entry such as "-" throws here. The labels then read "N/A", and
			// the drive actions refuse that text.
			double targetH = Double.valueOf(targetHField.getText());
			double targetK = Double.valueOf(targetKField.getText());
			double targetL = Double.valueOf(targetLField.getText());
				
			//Energy transfer is sent as 0, followed by the current Ei and the target hkl
			double energyTransfer = 0;
			// The value is computed asynchronously through an ask. For example, Ei current value
			// 14.7 and target 1,0,0 give "ask calcA3A4fromHKL instrument action angles 0.0 i 14.7
			// 1.0 0.0 0.0". The result returns as an AngleCalcEvent.
			String messageStart = "ask calcA3A4fromHKL instrument action angles " + energyTransfer + " i " + initialEnergy.getCurrValue() + " " + 
				targetH + " " + targetK + " " + targetL;
			//Now, send this to the daemon internally (ask)
			sendManager.addMessage(messageStart, false);
		}
		catch(NumberFormatException nfe)
		{
			logger.error("Invalid input for target HKL or energy value.  Cancelling.");
			calculatedA3Label.setText("N/A");
			calculatedA4Label.setText("N/A");
		}
	}
	
	/**
	 * Processes any update of Sample, particularly important as it affects alignment calculations.
	 */
	public void actionPerformed(SamplePropertyChangedEvent pce) 
	{
		// The superclass handling runs first, then the angles are recomputed for the changed
		// sample.
		super.actionPerformed(pce);
		recalculateAngles();
	}
	
	/**
	 * Cycles focus through a fixed list of components and wraps at both ends.
	 */
	public class MyFocusTraversalPolicy extends FocusTraversalPolicy
	{
		Vector<Component> order;

		public MyFocusTraversalPolicy(Vector<Component> order)
		{
			// Copies the list, so components added to tabOrder later do not reach a policy that
			// already exists. Each panel's policy covers only the components registered up to its
			// creation.
			this.order = new Vector<Component>(order.size());
			this.order.addAll(order);
		}

		public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
		{
			// An unknown component gives indexOf -1, so focus moves to the first element: (-1 + 1)
			// % size = 0. The last element wraps to index 0. The list must not be empty, since %
			// by zero throws ArithmeticException.
			int index = (order.indexOf(aComponent) + 1) % order.size();
			return order.get(index);
		}

		public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
		{
			// An unknown component gives -2 and the first element gives -1; both wrap to the last
			// element.
			int index = order.indexOf(aComponent) - 1;
			if(index < 0) 
			{
				index = order.size() - 1;
			}
			return order.get(index);
		}

		public Component getDefaultComponent(Container focusCycleRoot)
		{
			// Throws NoSuchElementException if the order list is empty.
			return order.firstElement();
		}

		public Component getFirstComponent(Container focusCycleRoot)
		{
			return order.firstElement();
		}

		public Component getLastComponent(Container focusCycleRoot)
		{
			return order.lastElement();
		}
	}

}
