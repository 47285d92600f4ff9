/*
 * Resolves resource names to files in the configuration path whose name is the instrument name
 * followed directly by the resource name, returning a file URL, or null when the file is missing
 * or the URL cannot be built.
 */
package ice;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * 
 *	This class loader looks up resources as files in the config path,
 *	with the instrument name as prefix.
 *
 */
public class FileClassLoader extends ClassLoader {
	
	private static final Logger logger = Logger.getLogger("ErrorLogger");
	/**
	 * Read once when the class loads, so later changes to the config path are not seen.
	 */
	private static final String path = Global.getConfigPath();
	private static final String separator = Global.separator;
	
	public FileClassLoader() {
		super();
	}
	
	@Override
	public URL getResource(String name) {
		String prefix = Global.getInstrumentName();
		// No separator between prefix and name: prefix "inst" and name "a.xml" give
		// path/insta.xml.
		File file = new File(path+separator+prefix+name);
		
		if(file.exists()) {
			try {
				logger.error("File ("+file.getAbsolutePath()+")  exists");
				return file.toURI().toURL();
			} catch (MalformedURLException mue) {
				logger.error("Unable to convert file to URL.  Returning" +
						" null.",mue);
				return null;
			}
		}
		else {
			logger.error("File ("+file.getAbsolutePath()+") doesn't exist");
			return null;
		}
	}
}
