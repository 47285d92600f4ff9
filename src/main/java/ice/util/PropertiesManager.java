package ice.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Class to manage properties through iceclient.properties
 * 
 */
public class PropertiesManager {
	
	/**
	 * All commands ICE relies on executing on the server
	 */
	public enum Properties {

		//Properties
		ASK_CMD("command.ask"),
		PAUSE_CMD("command.pause"),
		SAMPLE_SET_LATTICE_CMD("command.samplesetlattice"),
		STOPALL_CMD("command.stopall"),
		UB_ADD_PEAKSET_CMD("command.ubaddpeakset"),
		UB_DELETE_PEAKSET_CMD("command.ubdeletepeakset"),
		UB_PRINT_CMD("command.ubprint"),
		UB_SET_REFPLANE_CMD("command.ubsetrefplane");
		
		private String propertyKey = null;
		
		//constructor
		private Properties(String propertyKey) {
			this.propertyKey = propertyKey;
		}
		
		/**
		 * Each constant names a key in iceclient.properties, so PAUSE_CMD is looked up as
		 * "command.pause".
		 */
		public String getPropertyKey() { return propertyKey; }
	}
	
	/** Static logger to use for exception handling **/
	private static final Logger logger = Logger.getLogger("StaticLogger");
	
	/** Static constants and variables **/
	private static final String BUNDLE_NAME = "ice.iceclient";

	/** Static fields **/
	private static final ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Return the string associated with the key specified, which is required.
	 * 
	 * @param propertyKey
	 *            look up the string constant associated with this key
	 * @return the string constant associated with the keyword, or null if missing
	 */
	public static String getProperty(Properties propertyKey) {
		// propertyKey must not be null. Only a missing key is caught, and then null is returned,
		// so callers must check for it.
		String propertyString = null;
		try {
			// The ice.iceclient bundle was loaded once, at class initialization. If it is absent,
			// the class fails to initialize.
			propertyString = rb.getString(propertyKey.getPropertyKey());
		} catch (MissingResourceException mre) {
			logger.error("Unable to find resource.  Aborting.");
		}
		return propertyString;
	}
}
