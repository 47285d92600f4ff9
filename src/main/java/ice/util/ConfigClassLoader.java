/*
 * Resolves resources by looking first under /config/ on the classpath, then in a config directory
 * relative to the working directory.
 */
package ice.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

// Class loader that will check config directory first.
public class ConfigClassLoader extends ClassLoader {

	private static final Logger logger = Logger.getLogger("RootLogger");

	public ConfigClassLoader() {
		super();
	}

	@Override
	public URL getResource(String name) {
		URL url = getClass().getResource("/config/" + name);
		// The file URL is built without checking that the file exists, so a missing resource still
		// yields a URL here rather than null.
		if (url == null) {
			File file = new File("config/" + name);
			try {
				url = file.toURI().toURL();
			} catch (MalformedURLException mue) {
				logger.error("Unable to convert file to URL.  Returning null.", mue);
			}
		}
		return url;
	}
}
