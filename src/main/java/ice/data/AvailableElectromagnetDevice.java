/*
 * Builds electromagnet device descriptions from an XML list node and holds their current, voltage,
 * set-point and soft-limit settings as nullable Double values. parseXmlList treats each child of
 * the list node as one device named by its tag. It reads each numeric property through
 * getPropertyDoubleFromDeviceXml, which takes the text from getPropertyFromDeviceXml and parses
 * it. Lookup and parse failures are logged and become null, so a device is still built from
 * whatever properties could be read. The setters shown here replace single fields and notify no
 * listeners.
 */
package ice.data;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AvailableElectromagnetDevice extends AvailableEnvDevice {
	/**
	 * Tag names looked up inside each device element. Matching is case-sensitive, so
	 * PROPERTY_SET_CURRENT matches only a tag spelled exactly setcurrent.
	 */
	public static final String PROPERTY_LAST_MAGNET_CURRENT ="lastMagnetCurrent";
	public static final String PROPERTY_VOLTAGE_CONVERSION ="voltageConversion";
	public static final String PROPERTY_CURRENT_CONVERSION="currentConversion";
	public static final String PROPERTY_SET_POINT ="setPoint";
	public static final String PROPERTY_SET_CURRENT ="setcurrent";
	public static final String PROPERTY_CURRENT_LIMIT ="currentLimit";
	public static final String PROPERTY_SET_VOLTAGE = "setVoltage";
	public static final String PROPERTY_NEG_SOFT_LIMIT = "negSoftLimit";
	public static final String PROPERTY_POS_SOFT_LIMIT = "posSoftLimit";
	public static final String PROPERTY_UNITS = "units";
	public static final String PROPERTY_VOLTAGE_LIMIT ="voltageLimit";
	protected String name;
	/**
	 * Each numeric property stays null when its tag is missing or its text is not a number, so
	 * readers must check for null before unboxing.
	 */
	protected Double lastMagnetCurrent = null;
	protected Double voltageConversion = null;
	protected Double currentConversion = null;
	protected Double setPoint = null;
	protected Double setCurrent = null;
	protected Double currentLimit = null;
	protected Double setVoltage = null;
	protected Double voltageLimit = null;
	protected Double negSoftLimit = null;
	protected Double posSoftLimit = null;
	protected String units = null;
		
	private static Logger logger = Logger.getLogger("ice.ServerModel.AvailableElectromagnetDevice");
	
	/**
	 * Passes name and units to the superclass and copies the ten numeric values as given, nulls
	 * included. The argument order differs from the field order, so callers must match it by
	 * position: parseXmlList passes setPoint third and voltageLimit last.
	 */
	public AvailableElectromagnetDevice(String name, String units, Double setPoint, Double setCurrent,
			Double currentLimit, Double currentConversion, Double lastMagnetCurrent,
			Double negSoftLimit, Double posSoftLimit, Double setVoltage, Double voltageConversion, Double voltageLimit){
		super(name, units);
		this.currentConversion = currentConversion;
		this.currentLimit = currentLimit;
		this.lastMagnetCurrent = lastMagnetCurrent;
		this.negSoftLimit = negSoftLimit;
		this.posSoftLimit = posSoftLimit;
		this.setCurrent = setCurrent;
		this.setPoint = setPoint;
		this.setVoltage = setVoltage;
		this.voltageConversion = voltageConversion;
		this.voltageLimit = voltageLimit;
						
	}	

	/**
	 * Returns one device per child of listNode, in document order, leaving out children that fail.
	 * The result is never null: a failure outside the per-device try, such as a null listNode, is
	 * logged and leaves the list empty.
	 */
	public static List<AvailableElectromagnetDevice> parseXmlList(Node listNode) {

		List<AvailableElectromagnetDevice> electromagList = new ArrayList<AvailableElectromagnetDevice>();
		
			    // Declared once outside the loop, but every value is reassigned for each device
			    // before the constructor call, so nothing carries over from the previous device.
			    String name = null;
				String units = null;
				Double lastMagnetCurrent = null;
				Double voltageConversion = null;
				Double currentConversion = null;
				Double setPoint = null;
				Double setCurrent = null;
				Double currentLimit = null;
				Double setVoltage = null;
				Double voltageLimit = null;
				Double negSoftLimit = null;
				Double posSoftLimit = null;
				Element deviceElement;
				try { 
					NodeList xmlDeviceList = listNode.getChildNodes();  // list of devices.
					
					//get each device from the device list and parse its properties.  
					for (int nodeNum = 0; nodeNum < xmlDeviceList.getLength(); nodeNum++) {
						try {
							// The device name is the child's tag, so a child element named quadA
							// yields a device named quadA.
							name = xmlDeviceList.item(nodeNum).getNodeName();
                            // A child that is not an Element, such as whitespace text between
                            // device tags, fails this cast. The inner catch logs it and moves on
                            // to the next child.
                            deviceElement = (Element) xmlDeviceList.item(nodeNum);

				
							//Set all properties from the device xml. 
                            units = getPropertyFromDeviceXml(deviceElement, PROPERTY_UNITS);
                            // Each lookup logs and yields null on a missing tag or a bad number,
                            // so a device with no numeric tags at all is still added with every
                            // value null.
                            lastMagnetCurrent = getPropertyDoubleFromDeviceXml(deviceElement,
									AvailableElectromagnetDevice.PROPERTY_LAST_MAGNET_CURRENT);
                            voltageConversion = getPropertyDoubleFromDeviceXml(deviceElement,
									AvailableElectromagnetDevice.PROPERTY_VOLTAGE_CONVERSION);
                            currentConversion = getPropertyDoubleFromDeviceXml(deviceElement,
									AvailableElectromagnetDevice.PROPERTY_CURRENT_CONVERSION);
                            setPoint = getPropertyDoubleFromDeviceXml(deviceElement,
									AvailableElectromagnetDevice.PROPERTY_SET_POINT);
                            setCurrent = getPropertyDoubleFromDeviceXml(deviceElement,
                                    AvailableElectromagnetDevice.PROPERTY_SET_CURRENT);
                            currentLimit = getPropertyDoubleFromDeviceXml(deviceElement,
                                    AvailableElectromagnetDevice.PROPERTY_CURRENT_LIMIT);
                            setVoltage = getPropertyDoubleFromDeviceXml(deviceElement,
                                    AvailableElectromagnetDevice.PROPERTY_SET_VOLTAGE);
                            voltageLimit = getPropertyDoubleFromDeviceXml(deviceElement,
                                    AvailableElectromagnetDevice.PROPERTY_VOLTAGE_LIMIT);
                            posSoftLimit = getPropertyDoubleFromDeviceXml(deviceElement,
                                    AvailableElectromagnetDevice.PROPERTY_POS_SOFT_LIMIT);
                            negSoftLimit = getPropertyDoubleFromDeviceXml(deviceElement,
                                    AvailableElectromagnetDevice.PROPERTY_NEG_SOFT_LIMIT);
						  electromagList.add(new AvailableElectromagnetDevice(
									name, units, setPoint, setCurrent,
									currentLimit, currentConversion, lastMagnetCurrent,
									negSoftLimit, posSoftLimit, setVoltage, voltageConversion, voltageLimit)  );

						  
						}
						catch (Exception e) {
							// Catches the failure for this child only, so one bad device does not
							// stop the rest of the list.
							logger.error("Error creating AvailableElectromagnetDevice from xml.", e);
						}
					}		
						}
					
				catch (Exception e) {
					logger.error("Error parsing available electromagnet devices.", e);
				}

				return electromagList;
	}
	
	/**
	 * Returns the text of the first element named propertyName anywhere below deviceElement,
	 * nested elements included, or null after logging an error. When no such tag exists, item(0)
	 * is null, so getTextContent throws and the general catch below handles it.
	 */
	protected static String getPropertyFromDeviceXml(Element deviceElement, String propertyName) {
		String property = null;
		try {
			property = deviceElement.getElementsByTagName(propertyName).item(0).getTextContent();

		}
		catch (DOMException e1){ 
			if (propertyName == null) propertyName = "";
		logger.error("Error parsing AvailableElectromagnet " + propertyName, e1);
		}
		catch (Exception e) {
			if (propertyName == null) propertyName = "";
			logger.error("Error parsing AvailableElectromagnet " + propertyName, e);
		}
		return property;
	}
	
	/**
	 * Get a double property with the given name from the given device xml element.  If there
	 * is no such property or the value can't be parsed, null will be returned.
	 */
	protected static Double getPropertyDoubleFromDeviceXml(Element deviceElement, String propertyName) {
		String val = getPropertyFromDeviceXml(deviceElement, propertyName);
		if (val == null)
			return null;
		try {
		// parseDouble ignores surrounding whitespace, so the text " 2.5 " gives 2.5. Text such as
		// "abc" throws and ends in null below.
		return Double.parseDouble(val);
		} catch (NumberFormatException e) {
		if (propertyName == null) propertyName = "";
			logger.error("Error parsing property " + propertyName + ".  " + val + " is not a valid double.",
			e.getCause());
			
			return null;
		}		
	}	
	
	
	/**
	 * Overrides the inherited setter without calling it and stores the value only in the units
	 * field declared in this class.
	 */
	@Override
	public void setUnits(String units){
		this.units = units;
	}	

	/**
	 * Replaces the value without notifying listeners. null is accepted, just as parseXmlList can
	 * produce it.
	 */
	public void setLastMagnetCurrent(Double lastMagnetCurrent) {
		this.lastMagnetCurrent = lastMagnetCurrent;
	}

	public void setVoltageConversion(Double voltageConversion) {
		this.voltageConversion = voltageConversion;
	}

	public void setCurrentConversion(Double currentConversion) {
		this.currentConversion = currentConversion;
	}

	public void setSetPoint(Double setPoint) {
		this.setPoint = setPoint;
	}

	public void setSetCurrent(Double setCurrent) {
		this.setCurrent = setCurrent;
	}

	public void setCurrentLimit(Double currentLimit) {
		this.currentLimit = currentLimit;
	}

	public void setSetVoltage(Double setVoltage) {
		this.setVoltage = setVoltage;
	}

	public void setNegSoftLimit(Double negSoftLimit) {
		this.negSoftLimit = negSoftLimit;
	}

	public void setPosSoftLimit(Double posSoftLimit) {
		this.posSoftLimit = posSoftLimit;
	}

	/**
	 * voltageLimit is set only through the constructor. It is null when the XML held no usable
	 * voltageLimit tag.
	 */
	public Double getVoltageLimit() {
		return voltageLimit;
	}
}
