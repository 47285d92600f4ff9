package ice.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/** 
 * Manage the string constant with the default locale and the ConfigClassLoader.
 */
public class I18N {
	
	/**
	 * The bundle below is loaded once, at class initialization. If no stringConstants bundle is
	 * found, getBundle throws and the class fails to initialize.
	 */
	private static Logger logger = Logger.getLogger(I18N.class);
	
	/** Defined I18N attributes **/
	public static final String UNDEFINED = "undefined";
	
	/** 
	 * Holds a list of Strings for internationalization purposes
	 * */
	private static ResourceBundle rb = ResourceBundle.getBundle(
			"stringConstants", Locale.getDefault() , new ConfigClassLoader());

	/** 
	 * Return the string constant associated with the key specified, which is required.
	 * If the lookup fails for any reason (null key, missing resource, resource not
	 * a string), the error is logged and UNDEFINED is returned rather than aborting,
	 * so that callers relying on a string in return can continue running.
	 * 
	 * @param key look up the string constant associated with this key
	 * @return the string constant associated with the key, or UNDEFINED
	 */
	public static String getString(String key) {
		// Starts as UNDEFINED so that each caught failure below falls through to returning it.
		String stringConstant = UNDEFINED;
		try {
			stringConstant = I18N.rb.getString(key);
		} catch(NullPointerException npe) {
			logger.error("Key is null.  Aborting.", npe);
		} catch(MissingResourceException mre) {
			logger.error("No resource exists for key.  Aborting.", mre);
		} catch (ClassCastException cce) {
			logger.error("Resource is not a string.  Aborting.", cce);
		}
		return stringConstant;
	}
}
