package ice.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Manages an instrument-specific properties file with preferences provided in the options menu.
 * By default that is config/[Instrument]preferences.properties
 */
public class PreferencesManager {
	
	/** Static logger for this class **/
	private static Logger logger = Logger.getLogger("StaticLogger");
	
	/** Defined Preferences Manager attributes **/
	public static final String YES = "yes";
	public static final String NO = "no";
	public static final String UNDEFINED = "undefined";
	
	/** Preferences file to read values from **/
	private static Properties properties = new Properties();
	/**
	 * Null if getPreferencesFile threw during class initialization.
	 */
	private static File preferencesFile;

	//load preference file on class creation
	static {
		// Runs once, on first use. When loading fails the properties stay empty, so lookups return
		// UNDEFINED or the given default.
		try {
			preferencesFile = FileManager.getInstance().getPreferencesFile();
			try (FileInputStream iStream = new FileInputStream(preferencesFile)) {
				properties.load(iStream);
			}
		} catch (IOException ioe) {
			logger.error("Error while reading properties file." , ioe);
		}
	}
	
	public static synchronized String getPreferenceString(String key) {
		return properties.getProperty(key, UNDEFINED);
	}
	
	public static synchronized String getPreferenceString(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
	
	public static synchronized void setPreferenceString(String key, String value) throws IOException {
		// The stream is opened, truncating the file, before the value is set, so a failed open
		// leaves the in-memory value unchanged. store then rewrites every property, not just this
		// key.
		try (FileOutputStream oStream = new FileOutputStream(preferencesFile)) {
			properties.setProperty(key, value);
			properties.store(oStream, "Preferences file for JICE options");
		}
	}
}
