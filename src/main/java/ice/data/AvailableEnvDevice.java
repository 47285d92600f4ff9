/*
 * Abstract base that passes a device's name and units on to Device.
 */
package ice.data;

public abstract class AvailableEnvDevice extends Device {

	public AvailableEnvDevice(String newName, String newUnits) {
		super(newName, newUnits);
	}
}
