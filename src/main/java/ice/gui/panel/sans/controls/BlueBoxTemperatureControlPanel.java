/*
 * Control panel row that shows the live reading of the blue box temperature device next to an
 * add/remove button. It listens for temperature devices being added or removed. When the device
 * whose real name matches BLUE_BOX_DEVICE_NAME is added, the panel subscribes to that device's
 * value changes, enables its label and value field, shows the current value and relabels the
 * button for removal. Removal reverses each of these steps. From then on, value-change events flow
 * through actionPerformed into setValues, and the button's own action comes from listeners added
 * through addActionListener.
 */
package ice.gui.panel.sans.controls;

import ice.data.InstalledTempDevice;
import ice.event.communication.DeviceValueChangedEvent;
import ice.gui.panel.sans.communication.TempDeviceChangedListener;
import ice.gui.panel.sans.events.SansInputControlFocusListener;
import ice.gui.panel.sans.subpanels.SansIcePanel;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class BlueBoxTemperatureControlPanel extends SansDeviceControlPanel implements TempDeviceChangedListener {

    private static final long serialVersionUID = 1L;

    private JButton addRemoveBlueBoxButton;
    private JLabel  blueBoxLabel;
    private JTextField blueBoxValueLabel;
    
    /**
     * Holds the installed blue box, or null when there is none; setEnabled reads it to decide
     * whether the labels may be re-enabled.
     */
    protected InstalledTempDevice theBlueBox ;
    
    public final static String ADD_ACTION = "Add Blue Box";
    public final static String REMOVE_ACTION = "Remove Blue Box"; 
    public final static String BLUE_BOX_DEVICE_NAME = "BlueBoxTemperature" ;
    
    
    public BlueBoxTemperatureControlPanel() {
    	super("Blue Box temperature", "bluebox");
    }

    
	@Override
	protected void init() {
		super.init();
		blueBoxLabel = new JLabel();
        blueBoxValueLabel = new SANSDecimalFormattedTextField(3);
        // The value field is read-only because this panel only displays a reading and takes no
        // target.
        blueBoxValueLabel.setEditable(false);
        addRemoveBlueBoxButton = new JButton();
        
        // The panel starts with no device, so its labels stay disabled until an ADDED event
        // arrives.
        theBlueBox = null;
        
        blueBoxValueLabel.addFocusListener(new SansInputControlFocusListener());
    }
	
	@Override
    protected void buildGUI() {
        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        blueBoxLabel.setText(this.controlName);
        add(blueBoxLabel, gridBagConstraints);
        blueBoxLabel.setEnabled(false);
        
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        blueBoxValueLabel.setText("");
        blueBoxValueLabel.setPreferredSize(new Dimension(60, 20));
        add(blueBoxValueLabel, gridBagConstraints);
        blueBoxValueLabel.setEnabled(false);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        addRemoveBlueBoxButton.setText(ADD_ACTION);
        add(addRemoveBlueBoxButton, gridBagConstraints);
        
		// The labels start disabled until the blue box is reported as added.
		enableLabels(false);
    }
        
	@Override
    public String getCurrentValue() {
        return blueBoxValueLabel.getText();
    }

	@Override
    public String getTargetValue() {
        // The panel has no target value, so callers asking for one get null, and setTargetValue
        // below ignores its argument.
        return null;
    }

	@Override
    public void setCurrentValue(String value) {
    	blueBoxValueLabel.setText(value);
    }

	@Override
    public void setTargetValue(String value) {
    }
    
    public void addActionListener(ActionListener listener) {
    	if (listener != null) {
        	addRemoveBlueBoxButton.addActionListener(listener);
    	}
    }
    
    /**
     * Shows the device's current value, or an empty string when the device is null, as happens on
     * removal.
     */
    protected void setValues(InstalledTempDevice tempDevice) {
        String value = "";
        if (tempDevice != null) {
        	value = tempDevice.getCurrValue();
        }
        setCurrentValue(value);
    }
    
    @Override    
    public void actionPerformed(DeviceValueChangedEvent evt) {
    	// The base handling runs first. Only events whose source is an installed temperature
    	// device then update the shown value.
    	super.actionPerformed(evt);

        if (!(evt.getSource() instanceof InstalledTempDevice)) {
            return;
        }

        InstalledTempDevice changedDevice = (InstalledTempDevice) evt.getSource();
        setValues(changedDevice);
    }        
    
    @Override
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
    	
    	// Enabling the panel re-enables the labels only while a blue box is installed. Disabling
    	// it leaves the labels to the base class call above.
    	if (enabled && theBlueBox == null) {
    		enableLabels(false);
    	} else if (enabled && theBlueBox != null) {
    		enableLabels(true);
    	}
    }
    
    protected void enableLabels(boolean enabled) {
		blueBoxLabel.setEnabled(enabled);
		blueBoxValueLabel.setEnabled(enabled);
    }

	@Override
	public void tempDeviceChanged(TempDeviceChangedEvent event) {
		EventType eventType = EventType.UNDEFINED;
		InstalledTempDevice theDevice = null;
		ActionListener 	actionListeners[] = null;
		String	name = null;
		
		eventType = event.getEventType();
		theDevice = event.getTheDevice();
		
		if(theDevice != null) {
			name = theDevice.getRealName();

			// Events for other temperature devices are ignored, and the name match ignores case.
			if(name.equalsIgnoreCase(BLUE_BOX_DEVICE_NAME)) {
				switch(eventType) {
				case ADDED:
					try {
						// Subscribing sends the device's later value changes to actionPerformed.
						// If the listener list fails, the failure is only logged and the panel
						// still switches to its installed state.
						theDevice.addValueChangeListener(this);
					} catch (ICEListenerListExceptionBase e) {
						Logger.getLogger("ErrorLogger").error("BuleBoxTemperatureControl " + e);
					}
					enableLabels(true);
					theBlueBox = theDevice;
					setValues(theDevice);
					addRemoveBlueBoxButton.setText(REMOVE_ACTION);
					break;
				case REMOVED:
					// Unsubscribes so the removed device's later changes no longer reach this
					// panel, then blanks the reading and resets the button to its add label.
					theDevice.removeValueChangeListener(this);
					theBlueBox = null;
					enableLabels(false);
					setValues(null);
					addRemoveBlueBoxButton.setText(ADD_ACTION);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * On focus, this control's hint is pushed to the parent when the parent is a SANS panel, so
	 * the help text follows the focused control.
	 */
	public void focusGained(FocusEvent e) {
		// update the help text for this control
		Object panel = (Object) getParent();
		if (panel instanceof SansIcePanel) {
			SansIcePanel sansPanel = (SansIcePanel) panel;
			sansPanel.setHelpText(hint);
		}
	}


	public void focusLost(FocusEvent e) {
		// intentionally blank
	}
}
