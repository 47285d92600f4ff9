/*
 * Builds the attenuator panel: a combo-box control for the attenuator device, a button row and
 * help text. During init it asks the server synchronously for the attenuator's positions to fill
 * the combo box, and it maps position strings to fraction labels. It keeps the control registered
 * as a value-change listener on the attenuator entry of the device list, moving that registration
 * whenever the list is replaced, and shows the device's current value and fixed flag. Selecting a
 * non-blank target enables the move button.
 */
package ice.gui.panel.sans.subpanels;

import ice.ClientAPI;
import ice.Controller;
import ice.commands.DevicePositionsCommand;
import ice.data.InstalledDevice;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.SansDeviceComboBoxWithFnScaleDoubleControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.buttons.AttenuationButtonControlPanel;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

public class AttenuationPanel extends SansIcePanel implements DeviceListListener, ActionListener {
		
	public final static String attenuator = "Attenuator";
	public final static String attenuatorTranslation = "AttenuatorTranslation";
	public final static String title = "Attenuation Factor";
	
	private static Logger logger = Logger.getLogger("ErrorLogger.Attenuation");
	
	private SansDeviceComboBoxWithFnScaleDoubleControlPanel attenuatorControl;

	private ArrayList<InstalledDevice> allDevices;

	private Controller controller;

	private AttenuationButtonControlPanel buttonPanel;

	private HashMap<String, String> lookupTable;

	public AttenuationPanel() throws IcePanelException {
		super(attenuator, title);
	}
	
	/**
	 * Lays out five rows from top to bottom: title, error panel, attenuator control, buttons and
	 * help. It adds components created in init, so init must have run first. It ends by wiring the
	 * control to the current device, then writing and reading back the help keys for this panel
	 * and its buttons.
	 */
	@Override
	protected void buildGUI() {
    	setLayout (new GridBagLayout());
        setBorder (new LineBorder ( new Color(153, 153, 255), 1, true));

        GridBagConstraints mainBagConstraints = new GridBagConstraints ();

        int y = 0;
        
        mainBagConstraints.anchor = GridBagConstraints.CENTER;
        mainBagConstraints.insets = new Insets ( 10 , 0, 10 , 0);
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add ( titleLbl, mainBagConstraints );
        
	    mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.anchor = GridBagConstraints.WEST;
    	mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add( errorPanel, mainBagConstraints );

        mainBagConstraints.fill = GridBagConstraints.NONE;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add ( attenuatorControl, mainBagConstraints );

        mainBagConstraints.fill = GridBagConstraints.NONE;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add ( buttonPanel, mainBagConstraints );

        mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add ( helpPanel, mainBagConstraints );
	    
	    updateDeviceControls();	        
        writeKeysToHelpPreferenceFile();
        buttonPanel.writeKeysToHelpPreferenceFile(this);
        readControlKeysFromHelpPreferenceFile(this);
	}

	@Override
	protected void init() {
		initSansIcePanel();
		attenuatorControl  = new SansDeviceComboBoxWithFnScaleDoubleControlPanel("Attenuation", attenuator, attenuatorTranslation, "in");        
        DevicePositionsCommand iCommand = null;
		// The position query blocks until it is answered. Any failure is logged and leaves
		// iCommand null, so the combo box stays without items and panel setup does not abort; a
		// null parsed response has the same effect.
		try {
            ClientAPI messageSender = ClientAPI.getInstance();
 			iCommand = new DevicePositionsCommand(attenuator, messageSender);
 			iCommand.runSynchronous();
  		} catch (Exception e) {
 			logger.error("Error while sending a command...", e);
 			iCommand = null;
 		}        
		String[] values = iCommand != null ? iCommand.getParsedResponse() : null;
		if (values != null) {
	        attenuatorControl.addItems(values);
	        attenuatorControl.populateKeys(values);
		}
        attenuatorControl.listenToTargetComboBoxActions(this);
        
		buttonPanel = new AttenuationButtonControlPanel(this);
		helpPanel = new HelpPanel();
		controller = Controller.getReference();
		ArrayList<InstalledDevice> devices = controller.getDeviceList();

		// Keeps its own copy of the device list, so listeners are later removed from the same
		// entries they were added to, whatever happens to the controller's list.
		allDevices = new ArrayList<InstalledDevice>(devices);
		// Registering here is what makes deviceListUpdated run and move the value listener when
		// the controller's list is replaced.
		controller.getDeviceListeners().add(this);
		
		lookupTable = new HashMap<String, String>();
		
		// Keys use the one-decimal form "N.0" for positions 0.0 through 10.0, eleven entries in
		// all; each maps to the label for that position, for example "4.0" to "1/4".
		lookupTable.put("0.0","NONE");
		lookupTable.put("1.0","1/16");
		lookupTable.put("2.0","1/8");
		lookupTable.put("3.0","3/16");
		lookupTable.put("4.0","1/4");
		lookupTable.put("5.0","5/16");
		lookupTable.put("6.0","3/8");
		lookupTable.put("7.0","1/2");
		lookupTable.put("8.0","5/8");
		lookupTable.put("9.0","3/4");
		lookupTable.put("10.0","7/8");
		
		attenuatorControl.populateValues(lookupTable);
 	} 	

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source instanceof JComboBox){
			
			String selectedItem = (String) ((JComboBox)source).getSelectedItem();		
			
			// A null, empty or whitespace-only selection such as "  " disables the move button;
			// anything else enables it.
			boolean buttonOn = selectedItem != null && !selectedItem.trim().equals("");				
			buttonPanel.enableMoveAttenuatorBtn(buttonOn);
		}
	}


	
	@Override
	public void deviceListUpdated(DeviceListEvent dle) {
		
		// Unhooks the control from every attenuator entry in the old list before the lists are
		// swapped, so value changes from stale device objects no longer reach it; the name match
		// ignores case.
		for (InstalledDevice device : allDevices) {
			if (device.getName() != null && device.getName().equalsIgnoreCase(attenuator)) {
				device.removeValueChangeListener(attenuatorControl);				
				}
			}
		allDevices = dle.getNewList();
		updateDeviceControls();
	}
	
	@Override
	public void updateDeviceControls() {
		
		// Hooks the control to each device named Attenuator in any case, then copies that device's
		// current value, as text, and its fixed flag into the control. A listener-list failure is
		// logged, and the value and flag for that device are skipped.
		for (InstalledDevice device : allDevices) {
			if (device.getName() != null && device.getName().equalsIgnoreCase(attenuator)) {
				try {
					device.addValueChangeListener(attenuatorControl);				
					
					String currentValue = device.getCurrValue().toString();
					attenuatorControl.setCurrentValue(currentValue);
					attenuatorControl.setFixed(device.isFixed());
					
				} catch (ICEListenerListExceptionBase e) {
					Logger.getLogger("ErrorLogger").error("AttenuationPanel.updateDeviceControls "+e);
				}
			}
		}
	}
	
	public SansDeviceControlPanel getAttenuatorControl() {
		return attenuatorControl;
	}
}
