/*
 * Base type for a named quantity with units that reports each change of name or units to its
 * registered listeners. Every setter stores the new value first and then fires a
 * DeviceValueChangedEvent that carries the field name and the old and new values. Devices sort by
 * name.
 */
package ice.data;

import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import org.apache.log4j.Logger;

public abstract class Device implements Comparable<Device> {
	/**
	 * Named logger under the "DataLogger" hierarchy.
	 */
	private static final Logger logger = Logger
			.getLogger("DataLogger.DeviceLogger");
	public static String nameFieldName = "name";
	public static String unitsFieldName = "units";
	
	
	protected String name;
	protected String units;

	protected ICEListenerList<DeviceValueChangedListener, DeviceValueChangedEvent> valueChangeListeners;
	

	
	public Device(String newName, String newUnits){
	name = newName;
	  units = newUnits;

	  // The listener list is created with the argument 300.
	  valueChangeListeners = new ICEListenerList<DeviceValueChangedListener,DeviceValueChangedEvent>(300);
	}

	

	public String getName() {
		return name;
	}

	/**
	 * Listeners receive the event after the field has changed, so a listener that reads getName
	 * sees the new name.
	 */
	public void setName(final String name) {
		String oldName = this.name;
		this.name = name;
		notifyValueChangeListeners(Device.nameFieldName, oldName, this.name);
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String newUnits) {
		String oldUnits = units;
		units = newUnits;
		notifyValueChangeListeners(Device.unitsFieldName, oldUnits, this.units
				);
	}

	public String toString() {
		return getName();
	}

	/**
	 * Uses String ordering of the names, so the order is case-sensitive. Comparing with a device
	 * whose name is null throws NullPointerException.
	 */
	public int compareTo(Device dev) {
		Device device = dev;
		return this.getName().compareTo(device.getName());

	}

	public void addValueChangeListener(DeviceValueChangedListener dvcl) throws ICEListenerListExceptionBase {
		valueChangeListeners.addListener(dvcl);
	}

	public void removeValueChangeListener(DeviceValueChangedListener dvcl) {
		valueChangeListeners.removeListener(dvcl);
	}

	/**
	 * Builds the event with this device as its source and hands it to every registered listener.
	 */
	protected void notifyValueChangeListeners(String propertyName,
			Object oldValue, Object newValue) {
		DeviceValueChangedEvent deviceValueChangedEvent = new DeviceValueChangedEvent(
				this, propertyName, oldValue, newValue);
		valueChangeListeners.notifyListeners(deviceValueChangedEvent);
	}

}
