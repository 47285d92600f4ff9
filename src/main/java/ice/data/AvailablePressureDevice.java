/*
 * Pressure device type that carries only a name and units.
 */
package ice.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class AvailablePressureDevice extends AvailableEnvDevice {
	
	/**
	 * Ignores listNode and always returns a new empty list.
	 */
	public static List<AvailablePressureDevice> parseXmlList(Node listNode) {

		List<AvailablePressureDevice> deviceList = 
			new ArrayList<AvailablePressureDevice>();
		
		return deviceList;
		
	}
	
	public AvailablePressureDevice(String name, String units) {
		super(name, units);
	}

}
