package ice.event;

import ice.data.InstalledDevice;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * This event carries device list to panels in response to device list
 * request, which is issued when panels are added/removed...
 */

public class DeviceListEvent
    extends EventObject
{
    /**
     * All three lists are stored by reference, so later changes by the sender show through the
     * getters. Any of them may be null, since nothing is checked.
     */
    private ArrayList<InstalledDevice> newList;
    private ArrayList<InstalledDevice> devicesAdded;
    private ArrayList<InstalledDevice> devicesRemoved;

    /**
     *
     * @param newList newDeviceList
     */
    public DeviceListEvent(Object source, ArrayList<InstalledDevice> newList,
            ArrayList<InstalledDevice> devicesAdded, ArrayList<InstalledDevice> devicesRemoved)
    {
        super(source);

        this.newList = newList;
        this.devicesAdded = devicesAdded;
        this.devicesRemoved = devicesRemoved;
    }


    // ================================ Methods ================================

    // get the currently installed devices list
    public ArrayList<InstalledDevice> getNewList()
    {
        return newList;
    }

    /**
     * This method is used to get a list of all devices that were added to the system
     * @return the list of added devices
     */

    public ArrayList<InstalledDevice> getDevicesAdded()
    {
        return devicesAdded;
    }
    /**
     * This method is used to get a list of all devices removed from the system.
     * @return the list of removed devices
     */

    public List<InstalledDevice> getDevicesRemoved()
    {
        return devicesRemoved;
    }


}
