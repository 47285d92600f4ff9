package ice.gui.core.controlPanel;

import ice.IconManager;
import ice.communication.SendQueueManager;
import ice.data.InstalledDevice;
import ice.data.tas.bt7.Instrument;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.swing.buttons.PausePlayButton;
import ice.swing.buttons.StopButton;
import ice.swing.threadedUpdaters.UpdateLabel;
import ice.swing.threadedUpdaters.UpdateTitleBorderTitle;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

/**
 * This will display the general state and information of the instrument, along with the
 * current values of the devices configured for its control panel.
 */
public class ControlPanel extends JWindow implements InstrumentValueChangedListener, DeviceListListener
{
	/**
	 * Icon key, read only by createStatePanel.
	 */
	protected static String ICE_ICON_KEY = "iceIcon.normal";
	private static final Logger logger = org.apache.log4j.Logger.getLogger("WidgetLogger.ControlLogger");
	
	private static final String CONTROL_PANEL_TITLE = "ICE - Control";

	protected StopButton stopBtn = null;
	protected PausePlayButton pauseBtn = null;
	
	private Instrument instrument;
	private SendQueueManager sendManager;
	
	private InstrumentTitleBorder instrumentPanelTitledBorder = null;
	
	private JLabel stateLabel;
	
    private InstrumentStatusPanel instStatPanel;

    private ArrayList<InstalledDevice> allDevices;

    private DevicePropertyListener dpl;
    
    private boolean isEnabled = true;
    
    
    /**
     * Create a control panel for the supplied instrument.
     * @param instrument the instrument this panel will apply too.  may not be null
     * @param sendManager the interface any user action events will be made through.  may not be null
     * @param allDevices the readable devices this panel will display.
     */
	public ControlPanel (Instrument instrument, SendQueueManager sendManager, ArrayList<InstalledDevice> allDevices)
    {
		// These fields must be set before buildGUI, because building the content reads instrument,
		// sendManager and allDevices.
		this.instrument = instrument;
		this.sendManager = sendManager;
		this.allDevices = allDevices;
		
		try
		{
		// If registering fails, it is only logged and the panel is still built, but it will not
		// follow state, name or property changes.
		instrument.addPropertyChangeListener(this);
		} catch (ICEListenerListExceptionBase e)
		{logger.error("ControlPanel " + e);}
		
		// Must exist before buildGUI, since updateDevices attaches this listener to every matching
		// device.
		dpl = new DevicePropertyListener();
		
		// Read before buildGUI, which skips pack when the bundle disables the panel, so a disabled
		// panel is never sized to its content.
		isEnabled = ControlPanelFactory.isEnabled(instrument);
		
		buildGUI();
    }

    /**
     * Create all the necessary components for the panel.
     */
    private void buildGUI() 
    {
		setName("JICE");
		setContentPane(createContentPanel());
		setAlwaysOnTop(true);
		
		if(isEnabled)
		pack();
    }
    
    private JPanel createContentPanel()
    {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		
		//add the instrument status panel.
		instStatPanel = new InstrumentStatusPanel(instrument);
		// Must be added before the two updates below, which find their labels through
		// instStatPanel.
		panel.add(instStatPanel,gridBagConstraints);
		
		//set the instrument status panel with current values
		updateInstrumentStatusPanel();
		//set the devices panel with current values and listen for changes
		updateDevices();

		//add the button panel.
		gridBagConstraints.gridx = 1;
		// Column 1 of row 0 places the buttons to the right of the status panel. This also creates
		// stateLabel, stopBtn and pauseBtn.
		panel.add(createBtnPanel(),gridBagConstraints);
		
		return panel;
    }
    
    /**
     * Create a panel showing the ICE icon.  Currently not used.
     * @return the panel.
     */
    @SuppressWarnings("unused")
    private JPanel createStatePanel()
    {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		
		
		int x =0;
		int y =0;
		
		JLabel icon = new JLabel(IconManager.getIcon(ICE_ICON_KEY));
		panel.add(icon);
		icon.setBackground(Color.LIGHT_GRAY);
		
		return panel;
    }
    
	/**
	 * Create the button panel.
	 * @return the panel.
	 */
	private JPanel createBtnPanel() 
	{
		JPanel btnPanel = null;
		JPanel statusPanel = null;
		GridBagConstraints gridBagConstraints = null;
		
		GridBagLayout statusPanelLayout = null;
		
		//Create button panel.
		btnPanel = new JPanel(new GridBagLayout());
		
		//Create a state label for tracking the current state of the instrument.
		stateLabel = new JLabel(instrument.getState().getName().toUpperCase());

		//Create border for the button panel that will show the name of the instrument.
		instrumentPanelTitledBorder = new InstrumentTitleBorder("");
		btnPanel.setBorder(instrumentPanelTitledBorder);
		
		gridBagConstraints = new GridBagConstraints();
		statusPanelLayout = new GridBagLayout();
		
		//Add a status panel to the instrument button panel.
		statusPanel = new JPanel();
		statusPanel.setLayout(statusPanelLayout);
		statusPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		
		//Add the state label to the status panel.
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		stateLabel.setBackground(Color.BLACK);
		stateLabel.setForeground(Color.GREEN);
		stateLabel.setOpaque(true);
		statusPanel.add(stateLabel,gridBagConstraints);
		
		//Add the status panel to the instrument button panel.
		gridBagConstraints.insets = new Insets(5, 5, 2, 5);
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		btnPanel.add(statusPanel,gridBagConstraints);
		
		//Add the stop button
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		stopBtn = new StopButton(sendManager);
		btnPanel.add(stopBtn,gridBagConstraints);
		
		//Add the Pause/Continue Scan button
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		pauseBtn = new PausePlayButton(instrument, sendManager);
		btnPanel.add(pauseBtn,gridBagConstraints);
		
		// The border starts with an empty title. The instrument name is set on the Swing thread,
		// and InstrumentTitleBorder.setTitle adds the localized prefix to it.
		SwingUtilities.invokeLater(new UpdateTitleBorderTitle(instrumentPanelTitledBorder, instrument.getName()));
		
		//return panel
		return btnPanel;
	}
	
	/*
	 *		actionPerformed
	 *	
	 *		Monitors instrument value change events, and responds appropriately.
	 *	
	 *		Accepts: InstrumentValueChangedEvent pce
	 *		Returns: void
	 *
	 */

	@Override
	public void actionPerformed(InstrumentValueChangedEvent pce)
	{

		String propertyName = pce.getPropertyName();

		// "state" and "name" have their own widgets. Any other property goes through reflection
		// and is ignored unless the status panel has a label for it.
		if ("state".equals(propertyName))
		{
    		// Events may arrive off the Swing thread, so label changes are queued with
    		// invokeLater.
    		SwingUtilities.invokeLater(new UpdateLabel(stateLabel,instrument.getState().getName().toUpperCase()));
		} else if("name".equals(propertyName))
    	{
    		SwingUtilities.invokeLater(new UpdateTitleBorderTitle(instrumentPanelTitledBorder, instrument.getName()));
    	} else {
    		updateInstrumentProperty(propertyName);
    	}
	}
	
	/**
	 * Lock or unlock the gui user inputs.
	 * @param locked true to lock false to unlock.
	 */
	public void setLocked(boolean locked)
	{
		//Swing methods have to be made from the Swing Thread.
		SwingUtilities.invokeLater(new LockToggleRunnable(locked));
	}
    
    /**
     * Turn the lock toggle on the instrument panel on and off. 
     */
    private class LockToggleRunnable implements Runnable
    {
    	private boolean locked;
    	
    	public LockToggleRunnable (boolean locked)
    	{
    		this.locked = locked;
    	}
    	
		@Override
		public void run()
		{
			// Runs on the Swing thread. It relies on createBtnPanel having built both buttons and
			// the state label.
			stopBtn.setEnabled(!locked);
			pauseBtn.setEnabled(!locked);
			
			if(locked)
			{
				stateLabel.setForeground(Color.GRAY);
			} else {
				// Green restores the colour set in createBtnPanel.
				stateLabel.setForeground(Color.GREEN);
			}
		}
    }

	/**
	 * Update the device display panel
	 * @param dle event sent by DeviceCommunication
	 */
	public void deviceListUpdated(DeviceListEvent dle) 
	{
		//Update the list of devices
		allDevices = dle.getNewList();
		
		//Update the values on the deviceStatPanel
		updateDevices();

	}
	
	/**
	 * Will trigger the visual update of the device values.
	 */
    protected class DevicePropertyListener implements DeviceValueChangedListener
    {
		@Override
		public void actionPerformed(DeviceValueChangedEvent evt)
		{
			// Only events raised by an InstalledDevice can be matched to a displayed property.
			if (!(evt.getSource() instanceof InstalledDevice))
			{
				return;
			}
			
			InstalledDevice changedDevice = (InstalledDevice) evt.getSource();
			
			//For each device property in instrument
			TreeMap<String, String> displayMap = ControlPanelFactory.getPropertyMap(instrument);
			
			Set<String> keys = displayMap.keySet();
			
			for (String propertyName : keys)
			{
				//Check whether the changed device is the one with this name
				if (changedDevice.getName().equalsIgnoreCase(propertyName)
						&& evt.getPropertyName().equalsIgnoreCase("currValue"))
				{
		    		SwingUtilities.invokeLater(new UpdateLabel(instStatPanel.getPropertyLabel(propertyName),
		    				changedDevice.getCurrValue()));
				}
				
			}	
		}
    } 

    /**
     * update and listen to the device panel
     */
    private void updateDevices()
    {
		//For each device property in instrument
		TreeMap<String, String> displayMap = ControlPanelFactory.getPropertyMap(instrument);
		
		if(displayMap != null)
		{
		Set<String> keys = displayMap.keySet();

	
		for (String propertyName : keys)
		{

			//Find the deviceObject with this name in allDevices
			for (InstalledDevice device : allDevices)
			{
				// Devices without a name are skipped. If several devices match one property, each
				// queues an update in turn, so the last match's value stays on the label.
				if (device.getName() != null
						&& device.getName().equalsIgnoreCase(propertyName))
				{
					//new device found!
					
					try
					{
					//listen for value changes.
					device.addValueChangeListener(dpl);
					} catch (ICEListenerListExceptionBase e)
					{logger.error("ControlPanel.updateDevice " + e);}
					
					SwingUtilities.invokeLater(new UpdateLabel(instStatPanel.getPropertyLabel(propertyName),
							device.getCurrValue()));
					
				}
			}
		}
		}//end if displayMap != null
    }
    
    /**
     * Method to set the current values of the Instrument properties.  
     */
    private void updateInstrumentStatusPanel()
    {
    	//for each value specified to display 
    	TreeMap<String, String> displayMap = ControlPanelFactory.getPropertyMap(instrument);
    	if(displayMap != null)
    	{
    		Set<String> keys = displayMap.keySet();
    	
    		for (String propertyName : keys)
    		{	
    			updateInstrumentProperty (propertyName);
    		}//for (String propertyName : keys)
    	}//if(displayMap != null)
    }


    /**
     * Method to set the current value of a single instrument property.  
     * @param propertyName the property of the instrument.  If this is invalid the 
     * instrument status panel will not be affected.
     */
    private void updateInstrumentProperty(String propertyName)
    {
    	// Exact name lookup. Properties with no label on the panel return here, so any event
    	// property name may be passed in.
    	JLabel updateLabel = instStatPanel.getPropertyLabel(propertyName);
    	if(updateLabel == null)
    	{
    		return;//not here.
    	}
    	
		//the property value from instrument
		String propertyValue = "none";
 
		//try to get the get property method
		String methodName = "get" + propertyName.substring(0, 1).toUpperCase()
				+ propertyName.substring(1);
		
		//try to retrieve that method from Instrument and execute it
		try
		{
			// Only public no-argument getters are found, inherited ones included. A missing
			// getter, a failing call or a null result is logged, and the label keeps its old text.
			Method method = instrument.getClass().getMethod(methodName,
					null);
			propertyValue = method.invoke(instrument, null).toString();
			SwingUtilities.invokeLater(new UpdateLabel(updateLabel, propertyValue));
			logger.debug(method);	
			
		} catch (Exception e)
		{
			logger.error("Introspection: Unable to find appropriate method",e);
		}
    }
}
