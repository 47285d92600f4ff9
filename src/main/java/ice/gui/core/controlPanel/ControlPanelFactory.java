package ice.gui.core.controlPanel;

import ice.data.tas.bt7.Instrument;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Static helpers that read control panel settings from the "ice.panel" resource bundle.
 */
public class ControlPanelFactory
{
	private final static String BUNDLE_NAME = "ice.panel"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes. A missing bundle makes the class fail to initialize.
	 */
	private static final ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_NAME);
	private static final Logger logger = org.apache.log4j.Logger.getLogger("StaticLogger");

    
	/**
	 * Load the specified properties and values
	 * @param instrument the instrument
	 * @return the properties, empty if none can be loaded.
	 */
	public static TreeMap<String, String> getPropertyMap(Instrument instrument)
	{
		// Use a TreeMap to automatically sort keys
		TreeMap<String, String> propertyMap = new TreeMap<String, String>();

		int i = 0;
		String property = null;
		String key = null;
		// Keys are read from item0 upward, using the lowercased instrument name, and the first
		// missing index ends the scan. With item0, item1 and item3 defined, item3 is never read.
		// The ending lookup always logs an error. Duplicate property names collapse, and order
		// follows the name, not the index.
		do {
			key = instrument.getName().toLowerCase() + ".control.panel.item"
					+ (i++);
			property = getProperty(key);

			// Properties set in .properties file are of the form:
			// <instrument_name>.control.panel.item<n>=<propery_name>
			// Instruments that have no items will return
			// null on assignment of property
			if (property != null) {
				// Set a default value of "N/A" for the property:value combo
				propertyMap.put(property, "N/A");
			}
		} while (property != null);
		
		return propertyMap;
	}
    
	/**
	 * Retrieves the value of the Property associated with the supplied key.
	 * @param key the key associated with the desired Property.
	 * @return The Property String retrieved by the key supplied.
	 * If any error occurs it will be logged and the return value will be null.
	 */
	public static String getProperty(String key) {
		String property = null;
		
		try
		{
			// A missing key or a null key is logged and yields null.
			property = rb.getString(key);
		}
		catch (MissingResourceException mre)
		{
			logger.error("Unable to find resource."+ mre.getMessage());
		}
		catch (java.lang.NullPointerException npe)
		{
			logger.error("The key is null."+ npe.getMessage());
		}
		
		return property;
	}
	
	/**
	 * Determines the type of the value for the specified property key.
	 * @param key The key for which the value returned should be associated.
	 * @return The type of the property, or null if it cannot be found.
	 */
	public static String getPropertyType(String key)
	{
		String propertyType = null;
		try{
			propertyType = rb.getString(key);
		}catch (MissingResourceException mre)
		{
			logger.error("Unable to find resource."+ mre.getMessage());
		}
		catch (java.lang.NullPointerException npe)
		{
			logger.error("The key is null."+ npe.getMessage());
		}
		return propertyType;
	}

    public static boolean isEnabled(Instrument instrument)
    {
		String property = null;
		String key = null;
		// Unlike getPropertyMap, the instrument name is not lowercased here. Only the exact value
		// "false" disables the panel. A missing key or any other value leaves it enabled.
		key = instrument.getName() + ".control.panel" + "." + "isEnabled";
		property = getProperty(key);
		if(property != null && property.equals("false"))
		{
			return false;
		}
		return true;
    	
    }
}
