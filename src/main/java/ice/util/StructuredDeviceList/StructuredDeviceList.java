package ice.util.StructuredDeviceList;

import ice.Controller;
import ice.data.InstalledDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/** StructuredDeviceList is used to generate a list of devices in a tree like
 *  structure. These devices can represent either server side devices or client side
 *  derived devices. The structure is read from the device order config file and
 *  filled in with the currently installed devices.
 *
 */
public class StructuredDeviceList 
{
    /**
     * A single shared instance, created on the first call to getInstance.
     */
    static StructuredDeviceList     instance = null;
    
    /**
     * Keyed by the bare node name rather than the full path. A name used on two paths maps to one
     * DeviceNode, and that same object is attached under each parent.
     */
    HashMap<String,DeviceNode>    lookupTable = null;
    DeviceNode                    topNode = null;
    
    /** This array list will contain nodes that have a corresponding
     *  installed device, but that devices was not specified in
     *  the config file, and therefore, was not put into the
     *  tree structure because of that fact. All of these
     *  DeviceNodes must be referenced from the lookupTable.
     */
    ArrayList<DeviceNode>    itemsNotSpecifiedInConfig = null;
    
    /** Construct a StructuredList object. It will load in
     *  the structure based on data in the config file.
     */
    protected StructuredDeviceList()
    {
        init();
    }
    
    protected void init()
    {
        Controller    controller = null;
        
        lookupTable = new HashMap<String,DeviceNode>();
        topNode = new DeviceNode();
        itemsNotSpecifiedInConfig = new ArrayList<DeviceNode>();
        // The config structure has to be read before installed devices are filled in. Installed
        // names found in lookupTable get their device attached inside the tree; all other names go
        // to itemsNotSpecifiedInConfig.
        StructuredDeviceListReader.read( this );
        
        controller = Controller.getReference();
        fillInInstalledDevices( controller.getDeviceList() );
    }
    
    /** getInstance will return an instance of this class. If
     *  no instance of this class has been created, it will
     *  create one and return it.
     *
     * @return
     */
    public static StructuredDeviceList getInstance()
    {
        if( instance == null )
        {
            instance = new StructuredDeviceList();
        }
        return instance;
    }
    
    /** add a node to the structure
     *  Path elements are separated by ':'. isClientSideContainer,
     *  readOnlyDevice and visible are applied to every node that
     *  is newly created for the path.
     * 
     *  return void
     */
    private void addToStructure(String path, DeviceNode node, boolean isClientSideContainer,
                                boolean readOnlyDevice, boolean visible)
    {
        int             index        = -1;
        String        pathElement  = null;
        
        if( path != null )
        {
            // The path is split at the first ':', so "A:B:C" gives the element "A" and the
            // remainder "B:C". The recursion ends once the remainder becomes null.
            index = path.indexOf( (int) ':');
            if( index != -1 )
            {
                pathElement = path.substring( 0, index );
                path  = path.substring( index + 1 );
            }
            else
            {
                pathElement = path;
                path = null;
            }
        
            DeviceNode childNode = null;
        
            childNode = node.hasChild( pathElement );
        
            // An existing child is reused as it is; the flags are applied only to nodes created
            // here.
            if( childNode != null )
            {
                addToStructure( path, childNode, isClientSideContainer,
                        readOnlyDevice, visible);
            }
            else
            {
                DeviceNode  newChildNode = null;
            
                // A node with this name that already sits under another parent is reused rather
                // than duplicated.
                newChildNode = lookupTable.get( pathElement );
                
                if( newChildNode == null )
                {
                    newChildNode = new DeviceNode(isClientSideContainer, readOnlyDevice, visible);
                    newChildNode.setName( pathElement );
                    lookupTable.put( pathElement, newChildNode );
                }
                node.add( newChildNode );
                addToStructure(path, newChildNode, isClientSideContainer,
                        readOnlyDevice, visible);
            }
        }
    }

    void add( String path )
    {
        // These defaults match those of the no-argument DeviceNode constructor.
        add( path, false, false, true );
    }
    
    void add( String path, boolean isClientSideContainer, boolean readOnlyDevice, boolean visible )
    {
        addToStructure( path, topNode, isClientSideContainer, readOnlyDevice, visible );
    }
    
    private void clearOutInstalledDevices()
    {
        Collection<DeviceNode>         deviceNodes = null;
        DeviceNode                    deviceNode = null;
        Iterator<DeviceNode>        deviceIterator = null;
        
        /// First remove all the devices in the itemsNotSpecifiedInConfig list from
        /// the hash map
        for( DeviceNode aDevice : itemsNotSpecifiedInConfig )
        {
            // Unconfigured entries are removed first, so only the nodes from the config remain in
            // the table; they then lose their devices below.
            lookupTable.remove( aDevice.getName() );
        }
        
        deviceNodes = lookupTable.values();
        deviceIterator = deviceNodes.iterator();
        while( deviceIterator.hasNext() )
        {
            deviceNode = deviceIterator.next();
            deviceNode.setInstalledDevice(null);
        }
        itemsNotSpecifiedInConfig.clear();
    }
    
    /** Fill in the actual devices in the tree.
     */
    public void fillInInstalledDevices( ArrayList<InstalledDevice> installedDevices )
    {
        int                   numInstalledDevices = -1;
        InstalledDevice     installedDevice = null;
        String                deviceName = null;
        boolean               inLookup = false;
        
        // Clearing first makes each call replace the previous devices instead of accumulating
        // them.
        clearOutInstalledDevices();
        
        numInstalledDevices = installedDevices.size();
        for(int i = 0; i < numInstalledDevices; i++ )
        {
            installedDevice = installedDevices.get( i );
            // This name is the key matched against the names in the config file.
            deviceName = installedDevice.getRealNameButReturnAliasIfCounter();

            inLookup = lookupTable.containsKey( deviceName );
            if( inLookup )
            {
                DeviceNode theDeviceNode = null;
            
                theDeviceNode = lookupTable.get( deviceName );
                theDeviceNode.setInstalledDevice( installedDevice );
            }
            else
            {
                // An unconfigured device becomes a flat node with default flags. A later installed
                // device with the same name finds this node in lookupTable and replaces the device
                // attached to it.
                DeviceNode    newDeviceNode = null;
                
                newDeviceNode = new DeviceNode();
                newDeviceNode.setName( deviceName );
                lookupTable.put( deviceName, newDeviceNode );
                newDeviceNode.setInstalledDevice( installedDevice );
                itemsNotSpecifiedInConfig.add( newDeviceNode );
            }
        }
    }
    
    /** Return a reference to the highest level items based
     *  on the specifications in the config file and the list
     *  of installed devices provided when fillInInstalledDevices()
     *  was called.
     *  @return ArrayList    This list will have the top level nodes of the
     *                       structure followed by the devices not specified
     *                       in the config file
     */
    public ArrayList<DeviceNode>  getStructuredDeviceList()
    {
        ArrayList<DeviceNode>    completeList = null;
        
        // A new list is built on each call, but the nodes in it are the shared tree nodes.
        completeList = new ArrayList<DeviceNode>();
        completeList.addAll( topNode.getChildren() );
        completeList.addAll( itemsNotSpecifiedInConfig );
        
        return completeList;
    }
    
    /** getNodeByName will return the device that has the specified name
     *  or if the device name is not found, return null
     *  @return DeviceNode  the node with the same name specified or null
     *                      if there is no such node with the specified name
     */
    public DeviceNode    getNodeByName(String deviceName)
    {
        DeviceNode deviceNode = null;
        boolean exists = false;
        
        exists = lookupTable.containsKey( deviceName );
        if( exists )
        {
            deviceNode = lookupTable.get( deviceName );
        }
        
        return deviceNode;
    }
}
