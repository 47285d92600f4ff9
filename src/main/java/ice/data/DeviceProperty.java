package ice.data;

/**
 * A preset value of one property of one device, as held by a scan.
 */
public class DeviceProperty {

	private String deviceName;
	private String propertyName;
	private String value;

	/**
	 * @param deviceName must not be null; lookups compare it with equalsIgnoreCase
	 * @param propertyName must not be null, as deviceName
	 */
	public DeviceProperty(String deviceName, String propertyName, String value) {
		this.deviceName = deviceName;
		this.propertyName = propertyName;
		this.value = value;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return deviceName + "." + propertyName + "=" + value;
	}
}
