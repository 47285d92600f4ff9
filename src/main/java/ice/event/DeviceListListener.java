package ice.event;

/**
 * Interface for DeviceList change event handlers.
 */

public interface DeviceListListener
{
    /**
     * Receives the full installed-device list together with the devices that were added and
     * removed.
     */
    void deviceListUpdated(DeviceListEvent dl);
}
