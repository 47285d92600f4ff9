/*
 * Builds a sample changer panel with controls for sample position, translation and rotation, a
 * zero-position control, a rotation-initialising button and move buttons. init creates the
 * subpanels and registers this panel for three kinds of event: empty-state events from target
 * fields, device list changes and instrument property changes. buildGUI lays the subpanels out in
 * one column and attaches them to their devices. One position panel serves two devices:
 * samplePosition supplies its current value, fixed state and target limits, and sampleTranslation
 * supplies its translation value and limits. documentChanged turns the move buttons on or off
 * according to whether the matching target text is present and in range.
 */
package ice.gui.panel.sans.subpanels;

import ice.Controller;
import ice.data.InstalledDevice;
import ice.data.tas.bt7.Instrument;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.NumberOutOfRangeListener;
import ice.event.communication.EmptyDocumentListener;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.NewSamplePositionControlPanel;
import ice.gui.panel.sans.controls.SampleChangerControlPanel;
import ice.gui.panel.sans.controls.SansDeviceButtonControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlDoubleNoScalePanel;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.SansDeviceWithScaleDoubleControlPanel;
import ice.gui.panel.sans.controls.buttons.SampleChangerButtonControlPanel;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class SampleChangerPanel extends SansIcePanel implements DeviceListListener,InstrumentValueChangedListener {

    /**
     * Both panel names serve as constructor labels and as the keys documentChanged uses to decide
     * which button to toggle, so renaming one changes that routing.
     */
    protected static final String HUBER_TRANSLATION_PANEL_NAME = "Sample Position";
    protected static final String HUMBER_ROTATION_PANEL_NAME = "Sample Rotation Angle";
 
    private static Logger logger = Logger.getLogger("ErrorLogger");

    /**
     * Device names compared without regard to case when attaching and detaching panels;
     * samplePosition also names this panel to the superclass.
     */
    public static final String sampleTranslation = "SampleTranslation";
    public static final String sampleRotation = "SampleRotation";
    public static final String samplePosition = "SamplePosition";

    
    private static final String zeroSamplePositon = "ZeroSamplePosition";
    private static final String title = "Sample Changer Position/Rotation";
    
    private SansDeviceWithScaleDoubleControlPanel samplePositionPanel;
    private SansDeviceControlDoubleNoScalePanel sampleRotationPanel;
    private SampleChangerControlPanel sampleHolderPanel;
    private NewSamplePositionControlPanel zeroSamplePanel;
    private SansDeviceButtonControlPanel initSampleRotBtn;

    private SampleChangerButtonControlPanel buttonPanel;

    protected Hashtable<JTextField, Boolean> targetsEmpty;
    
    /**
     * The list panels were last attached through; deviceListUpdated detaches through it before
     * replacing it.
     */
    private ArrayList<InstalledDevice> allDevices;
    private Controller controller;
    
    public SampleChangerPanel() throws IcePanelException {
	super(samplePosition, title);
    }

    @Override
    protected void buildGUI() {
	setLayout(new GridBagLayout());
	GridBagConstraints mainBagConstraints = new GridBagConstraints();
	// Incremented per component, giving one row each: title 0, error 1, holder 2, position 3, zero
	// 4, rotation 5, init button 6, buttons 7, help 8.
	int y = 0;

	mainBagConstraints.anchor = GridBagConstraints.CENTER;
	mainBagConstraints.insets = new Insets(10, 0, 10, 0);
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(titleLbl, mainBagConstraints);

	mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	mainBagConstraints.anchor = GridBagConstraints.WEST;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(errorPanel, mainBagConstraints);
	
	// Rows from the holder through the init button keep their preferred width; the WEST anchor set
	// for the error row carries over to them.
	mainBagConstraints.fill=GridBagConstraints.NONE;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(sampleHolderPanel, mainBagConstraints);

	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(samplePositionPanel, mainBagConstraints);
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(zeroSamplePanel, mainBagConstraints);
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(sampleRotationPanel, mainBagConstraints);
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(initSampleRotBtn, mainBagConstraints);
	// The button and help rows stretch across the column.
	mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(buttonPanel, mainBagConstraints);
	


	mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	mainBagConstraints.gridx = 0;
	mainBagConstraints.gridy = y++;
	add(helpPanel, mainBagConstraints);
	
	// Attaching happens only after every panel exists and has been added, which needs init to have
	// run first.
	updateDeviceControls();
	writeKeysToHelpPreferenceFile();
	buttonPanel.writeKeysToHelpPreferenceFile(this);
	this.readControlKeysFromHelpPreferenceFile(this);
    }

    @Override
    protected void init() {
    	this.initSansIcePanel();
    	
    	targetsEmpty = new Hashtable<JTextField, Boolean>();
    	
	// Both control panels report empty-state changes on their target fields back to this panel,
	// where documentChanged handles them.
	samplePositionPanel = new SansDeviceWithScaleDoubleControlPanel(HUBER_TRANSLATION_PANEL_NAME,samplePosition, sampleTranslation, "cm");
	samplePositionPanel.listenToTargetsEmptyDocumentEvents(this);
	sampleRotationPanel = new SansDeviceControlDoubleNoScalePanel(HUMBER_ROTATION_PANEL_NAME, sampleRotation, "deg");
	sampleRotationPanel.listenToTargetEmptyDocumentEvent(this);
	zeroSamplePanel = new NewSamplePositionControlPanel();
	zeroSamplePanel.setKeyStroke(KeyEvent.VK_F1);
	buttonPanel = new SampleChangerButtonControlPanel(this);
	helpPanel = new HelpPanel();
	sampleHolderPanel = new SampleChangerControlPanel("Sample Changer","sampleChangerBlock");
	
	controller = Controller.getReference();
	ArrayList<InstalledDevice> devices = controller.getDeviceList();
	// A copy, so later changes to the controller's list do not alter which devices are detached.
	this.allDevices=new ArrayList<InstalledDevice>(devices);

	// Set yourself as a listener for any device changes
	controller.getDeviceListeners().add(this);
	
    	Instrument instrument = controller.getInstrument();
    	try {
			// A failed registration is only logged; the panel is still built, but without
			// instrument property events.
			instrument.addPropertyChangeListener(this);
		} catch (ICEListenerListExceptionBase e) {
			logger.error("SampleChangerPanel" + e);
		}

	// The command and sampleRotation are handed to the button panel created below.
	String command = "device set samplerotation 0";
	String buttonName = "F12: Initialize Sample Rotaion Angle";
	initSampleRotBtn = new SansDeviceButtonControlPanel(buttonName, sampleRotation, command);
	initSampleRotBtn.setKeyStroke(KeyEvent.VK_F4);
    }
    
    @SuppressWarnings("unchecked")
	@Override
	public void documentChanged(EmptyDocumentListener.EmptyDocumentEvent e){
    	super.documentChanged(e);
    	// The casts assume the event comes from a SANSDecimalFormattedTextField inside a
    	// SansDeviceControlPanel; any other source throws ClassCastException.
    	SANSDecimalFormattedTextField textField = (SANSDecimalFormattedTextField)e.getSource();
    	SansDeviceControlPanel parent = (SansDeviceControlPanel)textField.getParent();
    	String name = parent.getControlName();
    	EmptyDocumentListener.EmptyDocumentState state = e.getState();
    	NumberOutOfRangeListener.NumberRange inRange = textField.inRange();
    	// Events raised while formatting leave both buttons as they are.
    	if(state == EmptyDocumentListener.EmptyDocumentState.FORMATTING){
    		return;
    	}
    	
    	// On only when the field has text and the value is in range, so text outside the limits
    	// disables the button.
    	boolean buttonOn = state == EmptyDocumentListener.EmptyDocumentState.HAS_TEXT && inRange == NumberOutOfRangeListener.NumberRange.IN_RANGE;
    	textField.getText();
    	if(name != null && name.equals(HUBER_TRANSLATION_PANEL_NAME)){
    		String textFieldName =textField.getName();
    		// The translation panel has several fields, and only the one named TARGET controls its
    		// move button.
    		if(textFieldName.equals("TARGET"))
    			buttonPanel.enableMoveToTargetPosBtn(buttonOn);
    	}else if(name != null && name.equals(HUMBER_ROTATION_PANEL_NAME)){
    		// For the rotation panel, every reporting field toggles the rotation button.
    		buttonPanel.enableMoveToTargetRotAngleBtn(buttonOn);
    	}
    	    	    	
    }
    
	@SuppressWarnings("unchecked")
	@Override
	public void deviceListUpdated(DeviceListEvent dle) {
		//clean up time 
		
		for (InstalledDevice device : allDevices) {
			// Unnamed devices are skipped, since every comparison below would throw on null.
			if(device.getName()==null){
				continue;				
			}else if (device.getName().equalsIgnoreCase(samplePosition)) {
					device.removeValueChangeListener(samplePositionPanel);
			} else if(device.getName().equalsIgnoreCase(sampleRotation)){
					device.removeValueChangeListener(sampleRotationPanel);
			}else if(device.getName().equalsIgnoreCase(sampleTranslation)){
				// The position panel listens to two devices, so it has to be removed from both.
				device.removeValueChangeListener(samplePositionPanel);
			}
		}
		
		//now add the devices back.
		this.allDevices=dle.getNewList();
		// Reattaches the panels using the new list just stored.
		updateDeviceControls();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateDeviceControls() {
	
	
		for (InstalledDevice device : allDevices) {
			try {
				if ( device.getName() != null) {
					// Limits are read for every named device, even those no panel uses.
					Double max = device.getUpperLimit();
					Double min = device.getLowerLimit();
					if(device.getName().equalsIgnoreCase(samplePosition)){
						device.addValueChangeListener(samplePositionPanel);
						String currentValue = device.getCurrValue().toString();
						samplePositionPanel.setCurrentValue(currentValue);
						samplePositionPanel.setFixed(device.isFixed());	
						// The target field of the position panel is bounded by the samplePosition
						// device's limits.
						samplePositionPanel.setTargetMinMax(min, max);
					}else if(device.getName().equalsIgnoreCase(sampleRotation)){
						device.addValueChangeListener(sampleRotationPanel);
						String currentValue = device.getCurrValue().toString();
						sampleRotationPanel.setCurrentValue(currentValue);
						sampleRotationPanel.setFixed(device.isFixed());	
						sampleRotationPanel.setTargetMinMax(min, max);
					}else if(device.getName().equalsIgnoreCase(sampleTranslation)){
						device.addValueChangeListener(samplePositionPanel);
						String currentValue = device.getCurrValue().toString();
						samplePositionPanel.setCurrentTranslationValue(currentValue);
						samplePositionPanel.setTargetTranMinMax(min, max);
					}
				}
				
			} catch (ICEListenerListExceptionBase e) {
				logger.error("SampleChangerPanel.updateDeviceControls " + e);
			}

		}
		
	}



    public SansDeviceControlPanel getSamplePositionPanel() {
	return this.samplePositionPanel;
    }

    public SansDeviceControlPanel getSampleRotaitonPanel() {
	return this.sampleRotationPanel;
    }

	@Override
	public void actionPerformed(InstrumentValueChangedEvent pce) {
		String propertyName = pce.getPropertyName();
		
		"defaultSampleChanger".equals(propertyName);
	}

	@Override
	protected void restoreDefaults() {
		sampleHolderPanel.setCurrentSampleHolder();
		samplePositionPanel.clearTargetValue();
		sampleRotationPanel.clearTargetValue();
	}
	
	
}
