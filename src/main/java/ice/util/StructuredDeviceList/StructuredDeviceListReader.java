/*
 * Reads the instrument's device-order XML file from the config directory and turns it into a
 * device tree. For each Device element under the root, it builds a ':'-separated path from that
 * element's name and the names of its ancestors. The path goes to StructuredDeviceList.add
 * together with the element's clientContainer, readOnlyDevice and visible flags.
 * StructuredDeviceList.init calls read before it attaches installed devices, so this structure is
 * in place first. If the file is absent, nothing is added.
 */
package ice.util.StructuredDeviceList;

import ice.Global;
import ice.data.tas.bt7.Instrument;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** StructuredDeviceListReader is used to read in the
 *  device order xml file and then from this data structure
 *  tell the StructuredDeviceList object what structure
 *  to build the StructuredDeviceList based on what was
 *  read in.
 *
 *
 */
public class StructuredDeviceListReader 
{
    /**
     * The file path is the config path, then the instrument name, then this suffix. With a null
     * instrument name the file is just this suffix inside the config directory.
     */
    private static final String deviceOrderFileNameSuffix = "-DeviceOrder.xml";
    
    /**
     * getElementsByTagName returns every descendant Device in document order, so a nested Device
     * is added with its own full path. Its enclosing Device has already been added by then, so
     * that parent node was created with the parent's own flags.
     */
    private static void addDeviceToStructuredList( Element deviceNode, StructuredDeviceList structuredDeviceList )
    {
        Element                parentElement  = null;
        String                 parentName = null;
        String                 parentTag  = null;
        String                 childName  = null;
        Element                childElement = null;
        NodeList               elementList  = null;
        int                    elementListLength = -1;
        String                 path  = null;
        boolean                clientContainer = false;
        boolean                readOnlyDevice = false;
        boolean                visible = false;
        Attr                   attribute = null;
        String                 value = null;
        
        elementList = deviceNode.getElementsByTagName( "Device" );
        // A null list means the loop is skipped and nothing is added.
        if(structuredDeviceList != null)
        {
            elementListLength = elementList.getLength();
            for(int i = 0; i < elementListLength; i++ )
            {
                childElement = (Element) elementList.item( i );

                // attribute defaults for each device
                clientContainer = false;
                readOnlyDevice = false;
                visible = true;

                // Only the literal "true" in any case sets the flag. For example, "TRUE" gives
                // true and "yes" gives false.
                if( childElement.hasAttribute("clientContainer") )
                {
                    attribute = childElement.getAttributeNode( "clientContainer" );
                    value = attribute.getValue();
                    if( value.compareToIgnoreCase( "true" ) == 0 )
                    {
                        clientContainer = true;
                    }
                    else
                    {
                       clientContainer = false;
                    }
                }
                                
                if( childElement.hasAttribute("readOnlyDevice") )
                {
                    attribute = childElement.getAttributeNode( "readOnlyDevice" );
                    value = attribute.getValue();
                    if( value.compareToIgnoreCase( "true" ) == 0 )
                    {
                        readOnlyDevice = true;
                    }
                    else
                    {
                       readOnlyDevice = false;
                    }
                }

                if( childElement.hasAttribute("visible") )
                {
                    attribute = childElement.getAttributeNode( "visible" );
                    value = attribute.getValue();
                    // This test is inverted from the other two: only "false" in any case hides the
                    // device. Any other value, such as "no", leaves it visible.
                    if( value.compareToIgnoreCase( "false" ) == 0 )
                    {
                        visible = false;
                    }
                    else
                    {
                       visible = true;
                    }
                }

                parentElement = childElement;
                
                childName = childElement.getAttribute( "name" );
                path = childName;
            
                // build the ':' separated path up to the DeviceList element
                while( true )
                {
                    // Walks upward and puts each ancestor's name in front of the path. For
                    // example, DeviceList > Group name="A" > Device name="B" gives "A:B". The walk
                    // stops at the nearest DeviceList ancestor, matched case-sensitively, and that
                    // element's own name is never added.
                    parentElement = (Element) parentElement.getParentNode();
                    parentTag = parentElement.getNodeName();
                
                    if(parentTag.compareTo("DeviceList") == 0 )
                    {
                        break;
                    }
                    parentName  = parentElement.getAttribute( "name" );
                    path = parentName + ":" + path;
                }
            
                // The flags apply only to nodes newly created for this path. A node that already
                // exists keeps the flags it was created with.
                structuredDeviceList.add( path, clientContainer, readOnlyDevice, visible );
            }
        }
    }
    
    public static void read(StructuredDeviceList structuredDeviceList)
    {
        DocumentBuilderFactory factory = null;
        DocumentBuilder        builder = null;
        Document               document = null;
        File                   deviceOrderXmlFile = null;
        boolean                deviceOrderXmlFileExists = false;
        String                 configPath = null;
        Element                topElement = null;
        Instrument             instrument = null;
        String                 instrumentName = null;
        String                 filePath = null;
            
        instrument = Instrument.getInstance();
        instrumentName = instrument.getName();
        // Replacing null with an empty string keeps the literal text "null" out of the file name
        // that Java string concatenation would otherwise produce.
        if( instrumentName == null )
        {
            instrumentName = "";
        }
        
        configPath = Global.getConfigPath();
        filePath = configPath + instrumentName + deviceOrderFileNameSuffix;
        deviceOrderXmlFile = new File( filePath );
        deviceOrderXmlFileExists = deviceOrderXmlFile.exists();
        
        // If there is no file, the tree stays empty, and fillInInstalledDevices later puts every
        // installed device in the unspecified list.
        if(deviceOrderXmlFileExists )
        {
            // Any exception, including an unsupported parser feature, is logged and otherwise
            // discarded; devices added before it stay in the structure.
            try
            {
                // Create a builder factory
                factory = DocumentBuilderFactory.newInstance(  );
                // These settings turn off external entities and external DTD loading, so the parse
                // reads only the file itself.
                factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
                factory.setExpandEntityReferences( false );
                builder = factory.newDocumentBuilder();
                document = builder.parse( deviceOrderXmlFile);
                topElement = document.getDocumentElement();
                
                addDeviceToStructuredList( topElement, structuredDeviceList );
            }
            catch( Exception e)
            {
                Logger.getLogger( "ErrorLogger" ).error( "Unable to read device order file " + filePath, e );
            }
        }
    }
}
