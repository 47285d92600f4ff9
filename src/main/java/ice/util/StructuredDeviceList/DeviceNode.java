package ice.util.StructuredDeviceList;

import ice.data.InstalledDevice;

import java.util.ArrayList;

/** class DeviceNode is used to represent a particular item in the tree structure
 *  that is used to display devices
 *
 */
public class DeviceNode  implements Comparable 
{
    /**
     * Never null after construction, and kept in insertion order.
     */
    private ArrayList<DeviceNode>  children = null;
    public String name = null;
    private InstalledDevice    installedDevice = null;
    private boolean isClientSideDeviceContainer = false;
    private boolean readOnlyDevice = false;
    private boolean visible = true;

    public DeviceNode()
    {
        // By default a node is not a client container, is not read only, and is visible.
        init(false, false, true);
    }
 
    public DeviceNode(boolean isClientSideDeviceContainer, boolean readOnlyDevice, boolean visible)
    {
        init(isClientSideDeviceContainer, readOnlyDevice, visible);
    }
    
    private void init(boolean isClientSideDeviceContainer, boolean readOnlyDevice, boolean visible)
    {
        // The name starts empty rather than null, so compareTo and hasChild can compare it without
        // a null check.
        name = "";
        this.isClientSideDeviceContainer = isClientSideDeviceContainer;
        this.readOnlyDevice = readOnlyDevice;
        this.visible = visible;
        children = new ArrayList<DeviceNode>();
    }
    
    /** Add a child to this node
     */
    public void add(DeviceNode newChild)
    {
        // No check for duplicate names; hasChild returns the first child that matches.
        children.add( newChild );
    }
    
    /** Return the name of this node
     */
    public String getName()
    {
        return name;
    }

    /** Set the name of this node
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**  If this node has a child with the given name, return it, else return
     *   null
     */
    public DeviceNode hasChild( String name )
    {
        DeviceNode    returnValue  = null;
        int            numberOfChildren = -1;
        DeviceNode    currentChild = null;
        
        if( children != null )
        {
            numberOfChildren = children.size();
            for( int i = 0; i < numberOfChildren; i++ )
            {
                currentChild = children.get( i );
                // Exact, case-sensitive match; the first child with that name wins.
                if( currentChild.name.compareTo(name) == 0 )
                {
                    returnValue = currentChild;
                    break;
                }
            }
        }
        return returnValue;
    }
    
    /** Return a reference to the list of children
     */
    public ArrayList<DeviceNode>  getChildren()
    {
        // This is the live list, so changes made through it alter the tree.
        return children;
    }
    
    /** Return the InstalledDevice object associated with this node, if
     *  this node represents an installed device.
     *  Return null if this node does not represents an installed device.
     */
    public InstalledDevice   getInstalledDevice()
    {
        return installedDevice;
    }

    /** Set the InstalledDevice associated with this node.
     */
    public void   setInstalledDevice( InstalledDevice installedDevice )
    {
        this.installedDevice = installedDevice;
    }
    
    /** Return true if this node represents a client side
     *  device container. Return false otherwise
     */
    public boolean  isClientSideDeviceContainer()
    {
        return isClientSideDeviceContainer;
    }
    
    /** ToString method for debugging, not to be used
     *  outside of debugging
     */
    @Override
    public String toString()
    {
        String   returnValue = null;

        // Object.toString supplies the class name and hash code, and the node name is appended
        // after them.
        returnValue = super.toString();
        returnValue += " " + name;
        return returnValue;
    }
    
    /** returns true if this device is read only
     *
     * @return
     */
    public boolean isReadOnlyDevice() 
    {
        return readOnlyDevice;
    }
    
    /** Set whether this device is read only
     *
     * @param readOnlyDevice
     */
    public void setReadOnlyDevice(boolean readOnlyDevice) 
    {
        this.readOnlyDevice = readOnlyDevice;
    }
    
    /**
     *  
     * @return true if this device is visible in the panel
     */
    public boolean isVisible()
    {
        return visible;
    }
    
    /** Set whether this device is visible in the panel
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /** compare this DeviceNode to another DeviceNode.
     *  The comparison will be made based on the name
     *  of the two devices.
     *  A device name that is lexically smaller than this
     *  will come before. Devices with the same 
     *  name compare as equal
     */
    @Override
    public int compareTo(Object o)
    {
        // Ordering follows String.compareTo, which is case-sensitive, so "B" sorts before "a". The
        // argument must be a DeviceNode.
        int returnValue = -1;
        
        DeviceNode deviceNode = (DeviceNode) o;
        
        String thisName = this.getName();
        String deviceNodeName = deviceNode.getName();
        
        returnValue = thisName.compareTo( deviceNodeName );

        return returnValue;
    }
}
