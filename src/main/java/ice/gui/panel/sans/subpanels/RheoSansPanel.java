/*
 * Keeps a single pulse control attached to every installed device whose name matches deviceName,
 * ignoring case, as the controller's device list changes. init creates the control and button
 * subpanels, copies the current device list and registers the panel as a device list listener.
 * buildGUI stacks the components in one column and then attaches the control to the matching
 * devices. On a list update, the control is removed from matching devices of the stored list
 * before that list is replaced and the control is attached to the new matches.
 */
package ice.gui.panel.sans.subpanels;

import ice.Controller;
import ice.data.InstalledDevice;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.RheoSANSControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.buttons.RheoPulsesButtonControlPanel;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 * This panel handles the activation of the RheoSANS Pulses
 */
public class RheoSansPanel extends SansIcePanel implements DeviceListListener {

	public static final String scanName = "SANSRHEOPULSES";

	/**
	 * Matched without regard to case against each device name when attaching and detaching the
	 * control; also passed to the superclass and to the control panel.
	 */
	public static final String deviceName = "RheoPulses";
	public static final String name = "Pulses for RheoSANS";
	private static final String title = "Activate/Deactivate RheoSans";
	private static final String previousMenuString = "F20: Previous Menu";
	private static final String previousMenuToolTipString = "<html>F20: Go to previous panel.</html>";

	private RheoSANSControlPanel rheoControl;
	private RheoPulsesButtonControlPanel buttonsPanel;

	/**
	 * The list the control was last attached through; deviceListUpdated walks it to detach the
	 * control before replacing it.
	 */
	private ArrayList<InstalledDevice> allDevices;

	public RheoSansPanel() throws IcePanelException {
		super(deviceName, title);
	}

	@Override
	protected void init() {
		initSansIcePanel();
		rheoControl = new RheoSANSControlPanel(name, deviceName);

		buttonsPanel = new RheoPulsesButtonControlPanel(this);

		Controller controller = Controller.getReference();
		ArrayList<InstalledDevice> devices = controller.getDeviceList();
		// A copy, so later changes to the controller's own list do not change which devices are
		// later detached.
		this.allDevices=new ArrayList<InstalledDevice>(devices);

		// Set yourself as a listener for any device changes
		controller.getDeviceListeners().add(this);

		writeKeysToHelpPreferenceFile();
	}

	@Override
	protected void buildGUI() {

		setLayout(new GridBagLayout());
		setBorder(new LineBorder(new Color(153, 153, 255), 1, true));

		GridBagConstraints mainBagConstraints = new GridBagConstraints();
		// Incremented once per component so each one gets its own row: title 0, error 1, control
		// 2, buttons 3, help 4.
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

		mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(rheoControl,mainBagConstraints);
 
		// The same constraints object is reused, so settings carry over; the help row below keeps
		// this CENTER anchor.
		mainBagConstraints.anchor = GridBagConstraints.CENTER;
		mainBagConstraints.fill = GridBagConstraints.NONE;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(buttonsPanel, mainBagConstraints);

		mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(helpPanel, mainBagConstraints);
		// Relies on rheoControl having been created in init.
		updateDeviceControls();

		writeKeysToHelpPreferenceFile();
		buttonsPanel.writeKeysToHelpPreferenceFile(this);
		this.readControlKeysFromHelpPreferenceFile(this);
	}

	public SansDeviceControlPanel getRheoSansControl() {
		return rheoControl;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void deviceListUpdated(DeviceListEvent dle) {
		// detach from the devices of the old list
		for (InstalledDevice device : allDevices) {
			// The null check skips unnamed devices, which would otherwise throw on
			// equalsIgnoreCase.
			if (device.getName()!=null && device.getName().equalsIgnoreCase(deviceName)) {
				device.removeValueChangeListener(rheoControl);
			}
		}

		// The event's list is stored directly, not copied as in init.
		this.allDevices=dle.getNewList();
		updateDeviceControls();
	}

	/**
	 * If several devices match, each one gets the listener, and the fixed state of the last match
	 * is the one left on the control.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void updateDeviceControls() {
		for (InstalledDevice device : allDevices) {
			if (device.getName()!=null && device.getName().equalsIgnoreCase(deviceName)) {
				try{
				device.addValueChangeListener(rheoControl);
			} catch (ICEListenerListExceptionBase e) {
				Logger.getLogger("ErrorLogger.RheoSansPanel").error("RheoSansPanel.updateDeviceControls " + e, e);
			}
				// Outside the try, so the fixed state is still applied when adding the listener
				// fails.
				rheoControl.setFixed(device.isFixed());
			}
		}
		
	}

}
