package ice;

import ice.data.IceFileType;
import ice.data.tas.bt7.Instrument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This class is responsible for loading the java panel classes
 *
 */

public class JavaClassLoader {
	/**
	 * Created on first call and reused afterwards.
	 */
	private static JavaClassLoader reference = null;
	private static Logger logger = Logger.getLogger("ErrorLogger");
	
	// Map containing all the loaded Java classes
	private HashMap<String, Class<?>> loadedClasses;
	
	/**
	 * The config path is read once at class initialisation; later changes in Global are not seen
	 * here.
	 */
	private static final String path = Global.getConfigPath();
	private static final String separator = Global.separator;
	private static final String pluginJavaDir = "Plugins" + separator + "Java";
	private static final String pluginPythonDir = "Plugins" + separator + "Python";
	private static final String panelJavaDir = "ice.gui.panel";
	private static final String dotSeparator = ".";
	private static final String classExtention = ".class";
	private static final String jarExtention = ".jar";
	private static final String fileNameEnding = "Pane";
	private static final String dollarSign = "$";
	private static final String staticFunction = "getSupportedFileTypes";
	
    private ArrayList<String> list;

	private Controller controller = Controller.getReference();
	private JavaClassFilter javaFilter = new JavaClassFilter();
	private char   separatorChar;

    // Map containing java panel and file extensions
    private HashMap<IceFileType, String> IcePanelFileTypeMap;
    
    /**
     * Variable uses to post messages to client
     */
    private IceClientNotifier errorManager = IceClientNotifier.getReference();

	public static JavaClassLoader getReference() {
		if(reference == null) {
			reference = new JavaClassLoader();
		}
		return reference;
	}

	private JavaClassLoader() {
		loadedClasses = new HashMap<String, Class<?>>();
		this.IcePanelFileTypeMap = new HashMap<IceFileType, String>();
		this.separatorChar = separator.charAt(0);
	}
	
	
	/**
	 * This method loads the ICE client and external plugin java classes into a hash map
	 * @return loaded java classes
	 */
	public HashMap<String, Class<?>> loadJavaClasses() {
		//retrieve java panel classes
		this.getIceClientJavaClasses();
		// External plugins load second, so a plugin with the same parsed name as a built-in panel
		// replaces it in the map.
		this.getExternalJavaClasses();	
		
		// Returns the map held by this object, not a copy.
		return this.loadedClasses;
	}
	
	/**
	 * This method gets loaded java classes and returns in hash map
	 * @return loaded java classes
	 */
	public HashMap<String, Class<?>> getLoadedJavaClasses(){
		return this.loadedClasses;
	}

    /**
     * This method gets IcePanelFileTypeMap
     * @return IcePanelFileTypeMap
     */
    public HashMap<IceFileType, String> getSaveableIcePanelFileTypes(){
		return this.IcePanelFileTypeMap;
	}
	
	
	/**
	 * Load the list of java classes from the provided classPath
	 * @param classPath
	 */
	private void loadExternalJavaClasses(String classPath){
		File file;
		boolean dirExists = false;
		
		file = new File(classPath);
		// mkdirs creates an absent directory, so list then gives an empty array. children is null
		// only when the path cannot be listed.
		dirExists = file.mkdirs();
		String[] children = file.list(javaFilter);
		File listFiles[] = file.listFiles();
		
		//load all the classes
		try {
			// Convert File to a URL
			URL url = file.toURI().toURL();
			URL[] urls = new URL[]{url};
			// One loader per directory, rooted there. Classes load by bare file name, so only
			// default-package classes resolve.
			ClassLoader classLoader = new URLClassLoader(urls);

			//Do this for all the children
			if(children == null){
				logger.error("No classes in the directory: " + classPath);
				return;
			}
			
			for (int i = 0; i < children.length; i++) {
				String className = children[i];
				//skip inner and anonymous classes, whose file names contain a dollar sign
				if (className.contains(dollarSign)) {
					continue;
				}
				//remove .class from file
	    		int index = className.indexOf(classExtention);
				// e.g. "MotorPane.class" becomes "MotorPane".
				className = className.substring(0, index);			
				
				//get the parsed class name
				String newName = getParsedClassName(className);
	
				// Load the class
				Class<?> javaClass = classLoader.loadClass(className);
				
				//check if class is already loaded
				Class<?> oldClass = this.loadedClasses.get(newName);
				
				//load the class to the classes hash map
				this.loadedClasses.put(newName, javaClass);
			}

		} catch (Exception e) {
			// Any failure ends the loop, so files after the failing one in this directory are not
			// loaded.
			logger.error("Cannot load external classes", e.getCause());
		} 		

	}//end loadExternalJavaClasses()
	
	
	/**
	 * Load all ICE java classes
	 * @param packageName
	 */
	private void loadLocalJavaClasses(String packageName) {
		String packagePath = packageName.replace('.', '/');
		packagePath = packageName.replaceAll("\\.", "/");
		
		String temp = "";
			
		// A leading slash makes getResource treat the path as absolute instead of relative to
		// package ice.
		if(packagePath.charAt(0) != '/'){
			temp = "/";
			packagePath = temp + packagePath;
		}
		
		// The package in the client's own class directory, as the jar branch reads the client's own
		// jar; the first directory on the class path holding it may be another's (the tests').
		URL url = IceGuiManager.class.getProtectionDomain().getCodeSource().getLocation();
		
        if (url == null) {
        	logger.error("URL is null, can't load classes");
            return;
        }
		try{
			// File(url.toURI()) needs a file: URL, so this scan works only for classes on the file
			// system.
			File directory = new File(new File(url.toURI()), packagePath);
	
			if (directory.exists()) {
				//Do this for all the children
				String[] files = directory.list(javaFilter);
				
				for (int i = 0; i < files.length; i++) {
					String fileName = files[i];
					
					//skip inner and anonymous classes, whose file names contain a dollar sign
					boolean topLevelClass = !fileName.contains(dollarSign);
					
					if (topLevelClass){
						//remove .class from file
			    		int index = fileName.indexOf(classExtention);
						fileName = fileName.substring(0, index);				
	
	    				String newName = getParsedClassName(fileName);
						
	    				try {
	
						//Do reflection of class
						String fullClassName = packageName + "." + fileName;
						Class<?> javaClass = Class.forName(fullClassName);
						// The class is stored before the static method is looked up, so a panel
						// without it is still loaded and only logged.
						this.loadedClasses.put(newName, javaClass);
						
						// Panels list saveable file types through a public static no-argument
						// method. Null and unknown entries are skipped, and a later panel claiming
						// the same type replaces the earlier mapping.
						Method staticMethod = javaClass.getMethod(staticFunction);
					    IceFileType[] types = (IceFileType[])(staticMethod.invoke(null));
					    
					    for (IceFileType type : types){
					        if (type != null && type != IceFileType.unknown){
					            IcePanelFileTypeMap.put(type, newName);
					        }
					    }
						
						
	    				}//end try
	    				
	    				catch (NoSuchMethodException nsme){
						    logger.error(nsme);
						}
	    				catch (Exception e) {
	    					logger.error(e);
	    				}
					}//end if class
				}//end for fileIndex
			}//end if dir exists
		}//end try
		catch (Exception e){
			logger.error("Cannot load local java classes",e.getCause());
		}
	}//end loadLocalJavaClasses()
	
	
	/**
	 * Load all ICE java classes from jar
	 * @param packageName
	 * @param jarFileName
	 */
	private void loadLocalJavaClassesFromJar(String packageName, String jarFileName) {
		String packagePath = packageName.replace('.', '/');
		packagePath = packageName.replaceAll("\\.", "/");
		
		// Remove space characters if any
		jarFileName = jarFileName.replace("%20"," ");

		JarInputStream jarFile = null;
		try {
			jarFile = new JarInputStream(new FileInputStream(
			    jarFileName));
			JarEntry jarEntry;
		
			while(true) {
				jarEntry=jarFile.getNextJarEntry ();
				if(jarEntry == null){
					break;
				}
				String fileName = jarEntry.getName();
				// e.g. "ice/gui/panel/MotorPane.class" gives prefix "ice/gui/panel". The prefix
				// must equal the package path, so subpackages are skipped.
				int lastIndex = fileName.lastIndexOf('/');
				String fileNamePrefix = fileName;
				if (lastIndex != -1) {
					fileNamePrefix = fileName.substring(0,lastIndex);
				}
								
				if((fileNamePrefix.equals(packagePath)) && (fileName.endsWith(classExtention))){
					//skip inner and anonymous classes, whose file names contain a dollar sign
					boolean topLevelClass = !fileName.contains(dollarSign);
					
					if (topLevelClass){
						//remove .class from file
			    		int index = fileName.indexOf(classExtention);
						fileName = fileName.substring(0, index);				
	
	    				String newName = getParsedClassNameFromJar(fileName);
						// Slashes become dots to form the name Class.forName expects.
						fileName = fileName.replace('/','.');
						
						try {
	
						//Do reflection of class
						Class<?> cls = Class.forName(fileName);
						
						this.loadedClasses.put(newName, cls);
						
						Method staticMethod = cls.getMethod(staticFunction);
					    IceFileType[] types = (IceFileType[])(staticMethod.invoke(null));
					    
					    for (IceFileType type : types){
					        if (type != null && type != IceFileType.unknown){
					            IcePanelFileTypeMap.put(type, newName);
					        }
					    }
	    				}			    

						catch (Exception e) {
							logger.error(e);
							e.printStackTrace();
						}
					}//end if class
				}//end if ends with .class
			}//end while true
		}//end try
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}		
		finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				}
				catch (IOException e) {
					logger.error(e);
				}
			}
		}
	}//end loadLocalJavaClassesFromJar()
	
	
	/**
	 * This method retrieve external plugin java classes
	 */
	private void getExternalJavaClasses(){
		// Walks from Plugins/Java down one directory per lower-cased segment of the instrument
		// path. e.g. "Tas.Bt7" loads Plugins/Java, Plugins/Java/tas, then Plugins/Java/tas/bt7;
		// deeper directories load later and replace same-named classes.
		String filePath = null;
		String jarName = getJarFileName();
		Controller controllerObj = null;
		Instrument inst = null;
		String instrPath = null;
		String []subPathInstr = null;
		int cnt = 0, cntEnd = -1;
		
		// Building file path for external plugins java dir
		filePath = path + pluginJavaDir;
		
		// Get current instrument name
		controllerObj = Controller.getReference();
		inst = controllerObj.getInstrument();
		instrPath = inst.getPath();
		instrPath = instrPath.toLowerCase();
		subPathInstr = instrPath.split("\\.");
		cntEnd = subPathInstr.length - 1;
		
		//load external java classes
		while(true) {
    		loadExternalJavaClasses(filePath);
			if(cnt > cntEnd) {
				break;	
			}
    		filePath += separator + subPathInstr[cnt];
    		cnt++;
		}
	}//end getExternalJavaClasses()
	
	/**
	 * This method retrieve ICE java client classes
	 */
	private void getIceClientJavaClasses(){
		// Same walk over packages, e.g. ice.gui.panel, ice.gui.panel.tas, ice.gui.panel.tas.bt7. A
		// jar is scanned when running from one, otherwise class directories.
		String jarName = getJarFileName();
		String filePath = null;
		Controller controllerObj = null;
		Instrument inst = null;
		String instrPath = null;
		String []subPathInstr = null;
		int cnt = 0, cntEnd = -1;
		
		// Building file path for Ice panels dir
		filePath = panelJavaDir;
		
		//Get current instrument name
		controllerObj = Controller.getReference();
		inst = controllerObj.getInstrument();
		instrPath = inst.getPath();
		instrPath = instrPath.toLowerCase();
		subPathInstr = instrPath.split("\\.");
		cntEnd = subPathInstr.length - 1;
		
		//load ICE java classes from jar or local directory
		if (jarName.endsWith(jarExtention)){
			while(true) {
    		    loadLocalJavaClassesFromJar(filePath,jarName);
				if(cnt > cntEnd) {
					break;	
				}
    			filePath += "." + subPathInstr[cnt];
    			cnt++;
			}
		}
		else{
			while(true) {
	    		loadLocalJavaClasses(filePath);
				if(cnt > cntEnd) {
					break;	
				}
    			filePath += "." + subPathInstr[cnt];
    			cnt++;
			}
		}		
		
	}//end getIceClientJavaClasses()


	/**
	 * get the jar file name
	 * @return jarName
	 */
	private String getJarFileName(){
		// Strips the scheme from the code-source location. "file:/opt/ice/ice.jar" has one colon
		// and yields "/opt/ice/ice.jar"; "file:/C:/ice/ice.jar" has two and yields
		// "C:/ice/ice.jar".
		URL outputURL = IceGuiManager.class.getProtectionDomain().getCodeSource().getLocation();
		String outputString = "";
		String jarFilename = "";

		try{
			outputString = outputURL.toURI().toASCIIString();
			
			//look for ":" again.  The jar url starts w/"file:" and may embed URI in "!/" at end
			int index1 = outputString.indexOf(":");
			int index2 = outputString.lastIndexOf(":");
			String []parseString;
			
			if(index1 != index2){
				parseString = outputString.split("file:/");
			}
			else{
				parseString = outputString.split("file:");
			}
			jarFilename = parseString[1];
		}//try
		catch (URISyntaxException e) {
			logger.error("Error in getting jar name:",e.getCause());
		}
		
		// Empty when the URI cannot be parsed; callers then take the directory scan because it
		// does not end in .jar.
		return jarFilename;
	}

	
	/**
	 * Filter only allows .class files to be added to the list
	 */
	private class JavaClassFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
			if(name.endsWith(classExtention)){
				return true;
			}
			else {
				return false;
			}
	
		}
	}
	

	/**
	 * This method parses class name and returns formated class name
	 * 
	 * @param className
	 * @return newName
	 */
	public String getParsedClassName(String className){
		// Builds a display name from the text before the first "Pane", with a space before each
		// run of capitals. e.g. "MotorControlPane" gives "Motor Control"; names without "Pane"
		// return unchanged.
		String newName;
		
		//remove "Pane" from the class name
		int index = className.indexOf(fileNameEnding);
		
		if (index == -1){
			newName = className;
			return newName;
		}
				
		String tempName = className.substring(0, index);
		
		//put a space in front of each capital letter
		Pattern pattern;
		pattern = Pattern.compile( "([A-Z]+)" );
		Matcher matcher = pattern.matcher( tempName );
		newName = tempName;
		
		newName = matcher.replaceAll( " $1" );
		
		//remove leading space
		newName = newName.trim();				
		
		return(newName);
	}


	/**
	 * This method parses a class name that is loaded from jar and
	 * returns formatted class name
	 * @param className
	 * @return newName
	 */
	public String getParsedClassNameFromJar(String className){
		// Same as getParsedClassName after dropping the directory part; e.g.
		// "ice/gui/panel/MotorControlPane" gives "Motor Control".
		String newName;
		
		//remove the directory full path
		int index = className.lastIndexOf('/');
		
		String tempName = className;
		if (index != -1){
			tempName = className.substring(index+1);
		}
		
		//remove "Pane" from the class name
		index = tempName.indexOf(fileNameEnding);
		
		if (index == -1){
			newName = tempName;
			return newName;
		}
				
		tempName = tempName.substring(0, index);
		
		//put a space in front of each capital letter
		Pattern pattern;
		pattern = Pattern.compile( "([A-Z]+)" );
		Matcher matcher = pattern.matcher( tempName );
		newName = tempName;
		
		newName = matcher.replaceAll( " $1" );
		
		//remove leading space
		newName = newName.trim();				
		
		return(newName);
	}
	
	
}
