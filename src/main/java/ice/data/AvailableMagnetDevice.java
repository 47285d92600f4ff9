/*
 * Builds magnet device descriptions from an XML list node, one per element child, each with tilt
 * limits and a persistence flag. parseXmlList walks each device's element children and fills
 * nullable holders by tag name. It constructs a device only when all three required values were
 * found. Each setter keeps the old value, stores the new one, then calls
 * notifyValueChangeListeners with the matching field-name constant so listeners see both values.
 */
package ice.data;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A representation of a magnet device element parsed from xml.
 */
public class AvailableMagnetDevice extends AvailableEnvDevice {
	/**
	 * Names reported to value-change listeners. They differ from the XML tags that parseXmlList
	 * reads: upperTiltLimit, lowerTiltLimit and persistenceFlag.
	 */
	public static final String maxUpperTiltFieldName = "maxUpperTilt";
	public static final String maxLowerTiltFieldName = "maxLowerTilt";
	public static final String persistenceModeFieldName = "persistenceMode";
	
	private static Logger logger =
	Logger.getLogger("ice.ServerModel.AvailableMagnetDevice");
	
	
	protected double maxUpperTilt;
	protected double maxLowerTilt;
	protected boolean persistenceMode;
	/**
	 * Non-element children, such as whitespace text, are skipped at both levels. Unknown property
	 * tags are ignored, and a repeated tag overwrites the earlier value.
	 */
	public static List<AvailableMagnetDevice> parseXmlList(Node listNode) {


		ArrayList<AvailableMagnetDevice> deviceList = new ArrayList<AvailableMagnetDevice>();
		NodeList deviceNodes = listNode.getChildNodes();
		for (int i = 0; i < deviceNodes.getLength(); i++) {
			Node deviceNode = deviceNodes.item(i);
			if (Node.ELEMENT_NODE != deviceNode.getNodeType()) continue;
			String units = null;
			Double maxUpperTilt = null;
			Double maxLowerTilt = null;
			Boolean persistenceMode = null;
			String deviceName = deviceNode.getNodeName();
			NodeList deviceProperties = deviceNode.getChildNodes();
			for (int j = 0; j < deviceProperties.getLength(); j++) {
			    Node devicePropertyNode = deviceProperties.item(j);
			    if (Node.ELEMENT_NODE != devicePropertyNode.getNodeType()) continue;
			    String devicePropertyName = devicePropertyNode.getNodeName();
			    if ("units".equals(devicePropertyName)) {
				logger.debug("units");
				// A recognised property element must contain text. When it is empty, getFirstChild
				// returns null and the resulting exception propagates out of parseXmlList.
				units = devicePropertyNode.getFirstChild().getNodeValue().trim();
			    } else if ("lowerTiltLimit".equals(devicePropertyName)) {
				logger.debug("lower tilt");
				try {
					maxLowerTilt = Double.valueOf(devicePropertyNode.getFirstChild().getNodeValue().trim());
				} catch (NumberFormatException nfe) {
					// The holder stays null, so the check below skips this device.
					logger.error("Invalid max lower tilt.  This shouldn't happen.  Ignoring.", nfe);
				}
			    } else if ("upperTiltLimit".equals(devicePropertyName)) {
				logger.debug("upper tilt");
				try {
					maxUpperTilt = Double.valueOf(devicePropertyNode.getFirstChild().getNodeValue().trim());
				} catch (NumberFormatException nfe) {
					logger.error("Invalid max upper tilt.  This shouldn't happen.  Ignoring.", nfe);
				}				
			    } else if ("persistenceFlag".equals(devicePropertyName)) {
			    	String value = devicePropertyNode.getFirstChild().getNodeValue().trim();
			    	// Only "0" and "1" are accepted. Any other text, such as "true", leaves
			    	// persistenceMode null, and the device is skipped.
			    	if ("0".equals(value)) {
			    		persistenceMode = false;
			    	} else if ("1".equals(value)) {
			    		persistenceMode = true;
			    	}
			    }
			}
			// The constructor takes primitives, so lowerTiltLimit, upperTiltLimit and a valid
			// persistenceFlag are all required. A device missing any of them is logged and skipped.
			if (maxUpperTilt == null || maxLowerTilt == null || persistenceMode == null) {
				logger.error("Device " + deviceName + " is missing a tilt limit or persistence flag.  Skipping.");
				continue;
			}
			// units may still be null here. The tilt and flag holders are unboxed into the
			// primitive parameters.
			AvailableMagnetDevice device = 
				new AvailableMagnetDevice(deviceName, units, maxUpperTilt, maxLowerTilt, persistenceMode);
			deviceList.add(device);
		}

		return deviceList;
				
			
	}
	
	public AvailableMagnetDevice(String name, String units, double maxUpperTilt, double maxLowerTilt, boolean persistenceMode) {
		super(name, units);
		this.maxUpperTilt = maxUpperTilt;
		this.maxLowerTilt = maxLowerTilt;
		this.persistenceMode = persistenceMode;
	}


	/**
	 * @return the maxLowerTilt
	 */
	public double getMaxLowerTilt() {
		return maxLowerTilt;
	}

	/**
	 * @param newMaxLowerTilt the maxLowerTilt to set
	 */
	public void setMaxLowerTilt(double newMaxLowerTilt) {
		// The old value is read before assignment so listeners receive both, e.g. changing 5.0 to
		// 7.5 reports old 5.0 and new 7.5 under maxLowerTilt. The notification is sent even when
		// the value does not change.
		double oldMaxLowerTilt = maxLowerTilt;
		this.maxLowerTilt = newMaxLowerTilt;
		notifyValueChangeListeners(maxLowerTiltFieldName, oldMaxLowerTilt, this.maxLowerTilt);
	}

	/**
	 * @return the maxUpperTilt
	 */
	public double getMaxUpperTilt() {
		return maxUpperTilt;
	}

	/**
	 * @param newMaxUpperTilt the maxUpperTilt to set
	 */
	public void setMaxUpperTilt(double newMaxUpperTilt) {
		double oldMaxUpperTilt = maxUpperTilt;
		this.maxUpperTilt = newMaxUpperTilt;
		notifyValueChangeListeners(maxUpperTiltFieldName, oldMaxUpperTilt, this.maxUpperTilt);
	}

	/**
	 * @return the persistenceMode
	 */
	public boolean isPersistenceMode() {
		return persistenceMode;
	}

	/**
	 * @param newPersistenceMode the persistenceMode to set
	 */
	public void setPersistenceMode(boolean newPersistenceMode) {
		boolean oldPersistenceMode = persistenceMode;
		this.persistenceMode = newPersistenceMode;
		this.notifyValueChangeListeners(persistenceModeFieldName, oldPersistenceMode, persistenceMode);
	}
}
