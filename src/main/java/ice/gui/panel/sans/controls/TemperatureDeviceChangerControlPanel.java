/*
 * Shows the current temperature device and offers a combo box of available temperature devices as
 * the target, with a Set button whose clicks go to listeners added through addActionListener. The
 * inner combo box subscribes to the Controller's communication manager and device listeners, then
 * queues a request for temperature device defaults. It rebuilds its items when a TEMP
 * available-device list arrives or the device list updates. Values are translated at the panel
 * edge: "N/A" in the UI becomes "DUMMYTEMP" outward, and "DUMMYTEMP" coming in is shown as "N/A".
 * tempDeviceChanged keeps the current field in step with added and removed devices.
 */
package ice.gui.panel.sans.controls;

import ice.Controller;
import ice.communication.SendQueueManager;
import ice.data.AvailableMagnetDevice;
import ice.data.AvailableMiscDevice;
import ice.data.AvailablePressureDevice;
import ice.data.AvailableTempDevice;
import ice.data.InstalledTempDevice;
import ice.event.AvailableDeviceEvent;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.communication.AvailableDeviceListListener;
import ice.gui.panel.sans.communication.ChangeTempControllerMenuItemsChangedListener;
import ice.gui.panel.sans.communication.TempDeviceChangedListener;
import ice.gui.panel.sans.events.SansInputControlFocusListener;
import ice.swing.FillFromComboBox;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;

import org.apache.log4j.Logger;

/**
 * This subclass of SansDeviceControlComboBoxPanel is used for setting the
 * Temperature Controller.
 */
public class TemperatureDeviceChangerControlPanel extends
		SansDeviceControlComboBoxPanel implements ActionListener,
		ChangeTempControllerMenuItemsChangedListener, TempDeviceChangedListener {

	private static final long serialVersionUID = 1L;

//	Local Constants
	public static final String SET_ACTION = "Set";

//	Logger
	private static Logger logger = Logger.getLogger("ErrorLogger");

	/**
	 * Created in buildGUI, so addActionListener and removeActionListener must only be called after
	 * buildGUI has run.
	 */
	protected JButton setButton;

	public TemperatureDeviceChangerControlPanel() {
		super("Temperature Device", "Temp",false);
	}

	/**
	 * The combo box is assigned after super.init so this panel's own combo type is the one laid
	 * out and queried, and this panel becomes its first menu-items listener.
	 */
	protected void init() {
		super.init();
		targetComboBox = new TemperatureDeviceSelectionComboBox();
		((TemperatureDeviceSelectionComboBox)targetComboBox).addChangeTempControllerMenuItemsChangedListener(this);

		targetComboBox.addFocusListener(new SansInputControlFocusListener());
	}


	/**
	 * Both value widgets get the same 180x20 preferred size, and the Set button goes in column 3,
	 * row 2, anchored southwest with 10-pixel insets.
	 */
	protected void buildGUI() {
		GridBagConstraints gridBagConstraints = null;
		super.buildGUI();

		currentField.setPreferredSize(new Dimension(180, 20));
		targetComboBox.setPreferredSize(new Dimension(180, 20));

		gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridwidth = 1;

		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints.insets = new Insets(10,10,10,10);
		setButton = new JButton(SET_ACTION);
		add(setButton,gridBagConstraints);

		return;
	} // end buildGUI


	public String getTargetTempController() {
		String returnValue = null;
		returnValue = getTargetValue();
		return returnValue;

	}

	/**
	 * A null current value passes through unchanged; "n/a" in any case is reported as "DUMMYTEMP".
	 */
	public String getCurrentValue() {
		String returnValue = null;
		returnValue = super.getCurrentValue();
		if ((returnValue != null) && (returnValue.equalsIgnoreCase(TemperatureDeviceSelectionComboBox.N_A_MENU_LABEL))) {
			returnValue = TemperatureDeviceSelectionComboBox.DUMMY_TEMP_MENU_LABEL_UPPER_CASE;
		}
		return returnValue;
	}

	/**
	 * Reverses the UI label, so choosing "N/A" yields "DUMMYTEMP" for the caller.
	 */
	public String getTargetValue() {
		String returnValue = null;
		returnValue = (String) targetComboBox.getSelectedItem();
		if (returnValue.equalsIgnoreCase(TemperatureDeviceSelectionComboBox.N_A_MENU_LABEL)) {
			returnValue = TemperatureDeviceSelectionComboBox.DUMMY_TEMP_MENU_LABEL_UPPER_CASE;
		}

		return returnValue;
	}

	/**
	 * Inverse of getCurrentValue: "dummytemp" in any case is shown as "N/A".
	 */
	public void setCurrentValue(String value) {
		if (value.equalsIgnoreCase(TemperatureDeviceSelectionComboBox.DUMMY_TEMP_MENU_LABEL_UPPER_CASE)) {
			value = TemperatureDeviceSelectionComboBox.N_A_MENU_LABEL;
		}
		super.setCurrentValue(value);
	}

	/**
	 * Listeners added here receive only the Set button's action events.
	 */
	public void addActionListener(ActionListener listener) {
		setButton.addActionListener(listener);
	}

	public void removeActionListener(ActionListener listener) {
		setButton.removeActionListener(listener);
		((TemperatureDeviceSelectionComboBox)targetComboBox).removeActionListener(listener);
	}

	public void addChangeTempControllerMenuItemsChangedListener(ChangeTempControllerMenuItemsChangedListener listener) {
		((TemperatureDeviceSelectionComboBox)targetComboBox).addChangeTempControllerMenuItemsChangedListener(listener);
	}

	public void removeChangeTempControllerMenuItemsChangedListener(ChangeTempControllerMenuItemsChangedListener listener) {
		((TemperatureDeviceSelectionComboBox)targetComboBox).removeChangeTempControllerMenuItemsChangedListener(listener);
	}
	// Event Listeners

	// ChangeTempControllerMenuItemsChanged
	public void tempControllerMenuItemsChanged(TemperatureDeviceSelectionComboBox temperatureDeviceSelectionComboBox) {
	}

	// actionPerformed
	public void actionPerformed(ActionEvent e) {

	}

	/**
	 * Example: ADDED with real name "OVEN" shows "OVEN"; ADDED with "DummyTemp" shows "N/A"
	 * through setCurrentValue; REMOVED always shows "N/A"; UNDEFINED leaves the field unchanged.
	 */
	public void tempDeviceChanged(TempDeviceChangedEvent aEvent) {
		EventType eventType = EventType.UNDEFINED;
		InstalledTempDevice theDevice = null;
		ActionListener[] actionListeners = null;
		String name = null;

		eventType = aEvent.getEventType();
		theDevice = aEvent.getTheDevice();

        if (theDevice == null) {
            return;
            }

		// The blue box device is matched case-insensitively and never changes the current field.
		name = theDevice.getRealName();
		if (name.equalsIgnoreCase(TemperatureDeviceSelectionComboBox.BLUE_BOX_TEMPERATURE_LABEL_UPPER_CASE)) {
            return;
            }

		switch (eventType) {
			case ADDED:
				setCurrentValue(name);
				break;
			case REMOVED:
				setCurrentValue(TemperatureDeviceSelectionComboBox.N_A_MENU_LABEL);
				break;
			case UNDEFINED:
		}
	}

	/**
	 * Combo box whose items come from the last received list of available temperature devices,
	 * with a leading "N/A" entry and some device names hidden.
	 */
	public class TemperatureDeviceSelectionComboBox extends
		FillFromComboBox
		implements DeviceListListener, AvailableDeviceListListener {

		public static final String N_A_MENU_LABEL = "N/A";
		public static final String DUMMY_TEMP_MENU_LABEL_UPPER_CASE = "DUMMYTEMP";
		public static final String BLUE_BOX_TEMPERATURE_LABEL_UPPER_CASE = "BLUEBOXTEMPERATURE";
		/**
		 * The selection re-applied after every rebuild; it starts as "N/A" and may name an item
		 * that is no longer listed.
		 */
		protected String rememberCurrentSelection;
		protected List<AvailableTempDevice> availableDeviceList;
		protected ArrayList<ChangeTempControllerMenuItemsChangedListener> tempControllerMenuItemsChanged;
		/**
		 * Upper-case device names that are kept out of the menu; only the keys are used.
		 */
		protected Hashtable<String, String> dontDisplayLabels;

		/**
		 * If registering with the communication manager fails, the error is logged and init
		 * continues. The device list itself arrives later through actionPerformed.
		 */
		protected void init() {
			Controller controller = null;
			SendQueueManager sendManager = null;

			rememberCurrentSelection = N_A_MENU_LABEL;
			tempControllerMenuItemsChanged = new ArrayList<ChangeTempControllerMenuItemsChangedListener>();
			dontDisplayLabels = new Hashtable<String, String>();
			dontDisplayLabels.put(DUMMY_TEMP_MENU_LABEL_UPPER_CASE, "");
			dontDisplayLabels.put(BLUE_BOX_TEMPERATURE_LABEL_UPPER_CASE, "");
			controller = Controller.getReference();
			try {
				controller.getCommMgr().addAvailableDeviceListListener(this);
			} catch (ICEListenerListExceptionBase e) {
				logger.error("TemperatureDeviceChangerControl.init " + e);
			}
			sendManager = controller.getSendManager();

			controller.getDeviceListeners().add(this);

			// request the available temperature devices
			sendManager.addMessage("ask GETAVAILABLEDEVICEDEFAULTS getdevicedefaults temperature", false);
		    // super.init runs last, after the fields used by FillFrom and the notifier exist.
		    super.init();
		    }

		public void addChangeTempControllerMenuItemsChangedListener(ChangeTempControllerMenuItemsChangedListener listener) {
			tempControllerMenuItemsChanged.add(listener);
		}

		public void removeChangeTempControllerMenuItemsChangedListener(ChangeTempControllerMenuItemsChangedListener listener) {
			tempControllerMenuItemsChanged.remove(listener);
		}

		protected void notifyChangeTempControllerMenuItemsChangedListener() {
			// Uses the same lock as FillFrom, which calls this while already holding it; Java
			// locks are reentrant, so this does not block.
			synchronized (this) {
				if (tempControllerMenuItemsChanged != null) {

					for (ChangeTempControllerMenuItemsChangedListener listener : tempControllerMenuItemsChanged) {
						listener.tempControllerMenuItemsChanged(this);
					} // for (ChangeTempControllerMenuItemsChangedListener listener : tempControllerMenuItemsChanged)
				} // if (tempControllerMenuItemsChanged != null)
			} // synchronized (this)
		}

		/**
		 * Every item is cast to String, so a non-String item throws ClassCastException. The
		 * remembered selection is updated even if the item is not in the list.
		 */
		public void setSelectedItem(Object item) {
			if (((String) item).equalsIgnoreCase("DummyTemp")) {
				item = N_A_MENU_LABEL;
			}
			rememberCurrentSelection = (String) item;
			super.setSelectedItem(item);
		}

		public Object getSelectedItem() {
			Object returnValue = null;
			returnValue = super.getSelectedItem();
			return returnValue;
		}

		/**
		 * Returns the detached listeners so addActionListeners can restore them afterwards.
		 */
		protected ActionListener[] removeAllActionListeners() {
			ActionListener[] actionListeners = null;
			actionListeners = this.getActionListeners();

			for (ActionListener listener : actionListeners) {
				this.removeActionListener(listener);
			}

			return actionListeners;
		}

		protected void addActionListeners(ActionListener[] listeners) {
			for (ActionListener listener : listeners) {
				this.addActionListener(listener);
			}
		}

		/**
		 * Listeners are detached first so removeAllItems, addItem and the first reselection do not
		 * reach them. Example: devices "Oven" and "DummyTemp" produce the items "N/A" and "Oven".
		 * Hidden names are checked against toString in upper case, but getName is what gets added.
		 */
		@Override
		public void FillFrom() {
			ActionListener[] actionListeners = null;

			synchronized (this) {
				actionListeners = this.removeAllActionListeners();
				this.removeAllItems();

				// An empty or missing list leaves the box empty and disabled.
				if ((availableDeviceList == null) || (availableDeviceList.size() <= 0)) {
					this.setEnabled(false);
				} else {
					addItem(N_A_MENU_LABEL);
					for (AvailableTempDevice tempDevice : availableDeviceList) {
						boolean hasKey = false;
						String name = null;
						name = tempDevice.toString().toUpperCase();
						hasKey = dontDisplayLabels.containsKey(name);
						if (!hasKey) {
							addItem(tempDevice.getName());
						}
					}
					this.setEnabled(true);
					this.setSelectedItem(rememberCurrentSelection);
				}

				notifyChangeTempControllerMenuItemsChangedListener();

				this.addActionListeners(actionListeners);

				// This second reselection runs with the listeners attached again, unlike the one
				// inside the else branch.
				if(this.getItemCount() > 0){
					setSelectedItem(rememberCurrentSelection);
				}

			} // synchronized (this)
		}

		/**
		 * Rebuilds from the stored list without requesting a new one.
		 */
		@Override
		public void deviceListUpdated(DeviceListEvent dle) {
			FillFrom();
			return;
		}

		/**
		 * Only TEMP lists are kept; the other types go to handlers that do nothing.
		 */
		@Override
		public void actionPerformed(AvailableDeviceEvent availableDeviceEvent) {
			AvailableDeviceEvent.Type theType;
			List theList;

			theType = availableDeviceEvent.getTheType();
			theList = availableDeviceEvent.getDeviceList();

			switch (theType) {
				case MAGNET:
					receiveAvailableMagnetDevices(theList);
					break;
				case OTHER:
					receiveAvailableOtherDevices(theList);
					break;
				case PRESSURE:
					receiveAvailablePressureDevices(theList);
					break;
				case TEMP:
					receiveAvailableTempDevices(theList);
					break;
			}
		}

		public void receiveAvailableTempDevices(List<AvailableTempDevice> devices) {
			// The list reference is stored and used by every later FillFrom call.
			availableDeviceList = devices;
			FillFrom();
		}

		// dummy begin
		public void receiveAvailableMagnetDevices(List<AvailableMagnetDevice> devices) {
		}

		public void receiveAvailableOtherDevices(List<AvailableMiscDevice> devices) {
		}

		public void receiveAvailablePressureDevices(List<AvailablePressureDevice> devices) {
		}
		// dummy end

		public void setSelectedIndex(int anIndex) {
			super.setSelectedIndex(anIndex);
			// Remembers the selection made by index as well, so a rebuild restores it.
			rememberCurrentSelection = (String) getSelectedItem();
		}
	} // End class TemperatureDeviceSelectionComboBox

}
