/*
 * Builds misc device descriptions from an XML list node: every element child becomes a device
 * named by its tag and carrying only its units text.
 */
package ice.data;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AvailableMiscDevice extends AvailableEnvDevice {
	
	private static Logger logger =
	Logger.getLogger("ice.ServerModel.AvailableMiscDevice");
	
	
	/**
	 * Only a units tag is read and other properties are ignored. A device with no units tag is
	 * still added with null units. An empty units element has no first child, so reading it throws
	 * and ends the parse.
	 */
	public static List<AvailableMiscDevice> parseXmlList(Node listNode) {


		ArrayList<AvailableMiscDevice> deviceList = new ArrayList<AvailableMiscDevice>();
		NodeList deviceNodes = listNode.getChildNodes();
		for (int i = 0; i < deviceNodes.getLength(); i++) {
			Node deviceNode = deviceNodes.item(i);
			if (Node.ELEMENT_NODE != deviceNode.getNodeType()) continue;
			String units = null;
			String deviceName = deviceNode.getNodeName();
			NodeList deviceProperties = deviceNode.getChildNodes();
			for (int j = 0; j < deviceProperties.getLength(); j++) {
			    Node devicePropertyNode = deviceProperties.item(j);
			    if (Node.ELEMENT_NODE != devicePropertyNode.getNodeType()) continue;
			    String devicePropertyName = devicePropertyNode.getNodeName();
			    if ("units".equals(devicePropertyName)) {
				logger.debug("units");
				units = devicePropertyNode.getFirstChild().getNodeValue().trim();
			    }
			}
			AvailableMiscDevice device = 
				new AvailableMiscDevice(deviceName, units);
			deviceList.add(device);
		}

		return deviceList;
			
	}
	
	public AvailableMiscDevice(String name, String units) {
		super(name, units);
	}

}
