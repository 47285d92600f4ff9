package ice.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Manages an instrument-specific properties file with help preferences.
 * By default that is config/[Instrument]Help.properties
 */
public class HelpPropertiesManager {
	
	/** Static logger for this class **/
	private static Logger logger = Logger.getLogger("StaticLogger");
	
	/** Defined Help Properties Manager attributes **/
	public static final String UNDEFINED = "undefined";
	
	/** Preferences file to read values from **/
	private static Properties properties = new Properties();
	/**
	 * Stays null if getHelpFile threw, and initPreferenceString then returns without writing.
	 */
	private static File preferencesFile;

	//load preference file on class creation
	static {
		// Runs once, on first use of the class. On any failure the properties stay empty and every
		// lookup returns UNDEFINED.
		try {
			preferencesFile = FileManager.getInstance().getHelpFile();
			FileInputStream iStream = new FileInputStream(preferencesFile);
			try {
				properties.load(iStream);
			} finally {
				iStream.close();
			}
		} catch (Exception e) {
			logger.error("Error while reading properties file." , e);
			System.out.println(e);
		}
	}
	
	public static synchronized String getPreferenceString(String key) {
		String value = properties.getProperty(key, UNDEFINED);
		return value;
	}
	
	public static synchronized void initPreferenceString(String key) throws IOException {
		if (preferencesFile == null) {
			System.out.println("help preferencies file does not exist");
			return;
		}
		// Opening the stream truncates the file before store rewrites every loaded property. The
		// key is set to UNDEFINED even if it already had a value.
		FileOutputStream oStream = new FileOutputStream(preferencesFile);
		try {
			properties.setProperty(key, UNDEFINED);
			properties.store(oStream, "Help Preferences file for Ice Client");
		} finally {
			oStream.close();
		}
	}
}
