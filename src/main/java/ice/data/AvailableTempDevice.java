/*
 * Builds temperature device descriptions from an XML list node, each with sensor channel indices,
 * a channel count and tilt limits. parseXmlList walks each element child's element properties and
 * parses them into nullable holders chosen by tag. It adds a device only when all five numeric
 * values were read. The setters capture the old value, store the new one and pass the field name,
 * old value and new value to notifyValueChangeListeners.
 */
package ice.data;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AvailableTempDevice extends AvailableEnvDevice {
	/**
	 * Names reported to value-change listeners, not the XML tags. parseXmlList reads
	 * sampleSensorIndex, controlSensorIndex, numSensors, upperTiltLimit and lowerTiltLimit.
	 */
	public static final String sampleChannelFieldName = "sampleChannel";
	public static final String controlChannelFieldName = "controlChannel";
	public static final String numChannelsFieldName = "numChannels";
	public static final String maxUpperTiltFieldName = "maxUpperTilt";
	public static final String maxLowerTiltFieldName = "maxLowerTilt";
	
	private static Logger logger =
	Logger.getLogger("ice.ServerModel.AvailableTempDevice");
	
	
	protected int sampleChannel;
	protected int controlChannel;
	protected int numChannels;
	protected double maxUpperTilt;
	protected double maxLowerTilt;
	/**
	 * Example: a child element named stage holding units K, sampleSensorIndex 1,
	 * controlSensorIndex 0, numSensors 2, upperTiltLimit 10 and lowerTiltLimit -10 yields a device
	 * named stage. That device has sample channel 1, control channel 0, two channels, and tilts
	 * 10.0 and -10.0.
	 */
	public static List<AvailableTempDevice> parseXmlList(Node listNode) {

		ArrayList<AvailableTempDevice> deviceList = new ArrayList<AvailableTempDevice>();
		NodeList deviceNodes = listNode.getChildNodes();
		for (int i = 0; i < deviceNodes.getLength(); i++) {
			Node deviceNode = deviceNodes.item(i);
			// Whitespace text and other non-element nodes are skipped here and again among the
			// properties.
			if (Node.ELEMENT_NODE != deviceNode.getNodeType()) continue;
			String units = null;
			Integer sampleChannel = null;
			Integer controlChannel = null;
			Integer numChannels = null;
			Double maxUpperTilt = null;
			Double maxLowerTilt = null;
			String deviceName = deviceNode.getNodeName();
			NodeList deviceProperties = deviceNode.getChildNodes();
			for (int j = 0; j < deviceProperties.getLength(); j++) {
			    Node devicePropertyNode = deviceProperties.item(j);
			    if (Node.ELEMENT_NODE != devicePropertyNode.getNodeType()) continue;
			    // Unrecognised tags are ignored, and a repeated tag overwrites the earlier value.
			    // Each recognised tag must contain text, because an empty element has no first
			    // child and the resulting exception leaves parseXmlList.
			    String devicePropertyName = devicePropertyNode.getNodeName();
			    if ("units".equals(devicePropertyName)) {
				logger.debug("units");
				units = devicePropertyNode.getFirstChild().getNodeValue().trim();
			    } else if ("lowerTiltLimit".equals(devicePropertyName)) {
				logger.debug("lower tilt");
				try {
					// A value that is not a number is logged and left null, and the device is then
					// skipped below.
					maxLowerTilt = Double.valueOf(devicePropertyNode.getFirstChild().getNodeValue().trim());
				} catch (NumberFormatException nfe) {
					logger.error("Invalid max lower tilt.  This shouldn't happen.  Ignoring.", nfe);
				}
			    } else if ("upperTiltLimit".equals(devicePropertyName)) {
				logger.debug("upper tilt");
				try {
					maxUpperTilt = Double.valueOf(devicePropertyNode.getFirstChild().getNodeValue().trim());
				} catch (NumberFormatException nfe) {
					logger.error("Invalid max upper tilt.  This shouldn't happen.  Ignoring.", nfe);
				}
			    } else if ("sampleSensorIndex".equals(devicePropertyName)) {
				logger.debug("sample channel");
				try {
					// The text is trimmed before Integer.valueOf, which does not accept
					// surrounding spaces. A decimal such as 1.5 still fails and leaves the holder
					// null.
					sampleChannel = Integer.valueOf(devicePropertyNode.getFirstChild().getNodeValue().trim());
				} catch (NumberFormatException nfe) {
					logger.error("Invalid sample channel.  This shouldn't happen.  Ignoring.", nfe);
				}				
			    } else if ("controlSensorIndex".equals(devicePropertyName)) {
				logger.debug("control channel");
				try {
					controlChannel = Integer.valueOf( devicePropertyNode.getFirstChild().getNodeValue().trim());
				} catch (NumberFormatException nfe) {
					logger.error("Invalid control channel.  This shouldn't happen.  Ignoring.", nfe);
				}				
			    } else if ("numSensors".equals(devicePropertyName)) {
				    	logger.debug("number of sensores/channels");	
				    	try {
					    	numChannels = Integer.valueOf(devicePropertyNode.getFirstChild().getNodeValue().trim());
				    	} catch (NumberFormatException e) {
				    		// Logs the offending text instead of the exception, e.g. a numSensors
				    		// of two puts "(two)" in the message. numChannels stays null, so the
				    		// device is skipped.
				    		logger.error("Invalid number for number of channels (" + 
				    				devicePropertyNode.getFirstChild().getNodeValue().trim() + 
				    				").  This shouldn't happen.  Ignoring.");
				    	}
				    }
			    
			    
			}
			// The constructor takes primitives, so all five numeric properties must be present and
			// valid. A device with any of them missing or invalid is logged and skipped. Units may
			// be missing.
			if (sampleChannel == null || controlChannel == null || numChannels == null
					|| maxUpperTilt == null || maxLowerTilt == null) {
				logger.error("Device " + deviceName + " is missing a numeric property.  Skipping.");
				continue;
			}
			// units may still be null here. The five holders are unboxed into the constructor's
			// primitives in the order sample, control, count, upper, lower.
			AvailableTempDevice device = 
				new AvailableTempDevice(deviceName, units, sampleChannel, controlChannel, numChannels, maxUpperTilt, maxLowerTilt);
			deviceList.add(device);
		}

		return deviceList;
				
			
	}
	
	public AvailableTempDevice(String name, String units, int sampleChannel, int controlChannel, int numChannels,
			double maxUpperTilt, double maxLowerTilt) {
		super(name, units);
		this.sampleChannel = sampleChannel;
		this.controlChannel = controlChannel;
		this.numChannels = numChannels;
		this.maxUpperTilt = maxUpperTilt;
		this.maxLowerTilt = maxLowerTilt;
	}


	/**
	 * @return the controlChannel
	 */
	public int getControlChannel() {
		return controlChannel;
	}

	/**
	 * @param newControlChannel the controlChannel to set
	 */
	public void setControlChannel(int newControlChannel) {
		// The old channel is stored as a double before the int field changes, e.g. 3 becomes 3.0.
		// The new value is passed as the int field itself.
		double oldControlChannel= controlChannel;
		this.controlChannel = newControlChannel;
		notifyValueChangeListeners(controlChannelFieldName, oldControlChannel, this.controlChannel);
	}

	/**
	 * @return the maxLowerTilt
	 */
	public double getMaxLowerTilt() {
		return maxLowerTilt;
	}

	/**
	 * @param lowerTilt the maxLowerTilt to set
	 */
	public void setMaxLowerTilt(double lowerTilt) {
		double oldMaxLowerTilt = maxLowerTilt;
		this.maxLowerTilt = lowerTilt;
		notifyValueChangeListeners(maxLowerTiltFieldName, oldMaxLowerTilt, this.maxLowerTilt);
	}

	/**
	 * @return the sampleChannel
	 */
	public int getSampleChannel() {
		return sampleChannel;
	}

	/**
	 * @param newSampleChannel the sampleChannel to set
	 */
	public void setSampleChannel(int newSampleChannel) {
		int oldSampleChannel = sampleChannel;
		this.sampleChannel = newSampleChannel;
		notifyValueChangeListeners(sampleChannelFieldName, oldSampleChannel, this.sampleChannel);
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
		// Listeners are notified every time, even when the new tilt equals the old one.
		double oldUpperTilt = maxUpperTilt;
		this.maxUpperTilt = newMaxUpperTilt;
		notifyValueChangeListeners(maxUpperTiltFieldName, oldUpperTilt, this.maxUpperTilt);
	}

	/**
	 * @return the numChannels
	 */
	public int getNumChannels() {
		return numChannels;
	}

	/**
	 * @param numChannels the numChannels to set
	 */
	public void setNumChannels(int numChannels) {
		// As in setControlChannel, the previous count is held as a double, e.g. 4 becomes 4.0.
		double oldNumChannels = this.numChannels;
		this.numChannels = numChannels;
		notifyValueChangeListeners(numChannelsFieldName, oldNumChannels, this.numChannels);
	}
}
