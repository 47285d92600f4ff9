package ice.jython.management;

import com.artenum.jyconsole.python.JInteractiveInterpreter;
import com.artenum.util.PropertyLoader;

import ice.Controller;
import ice.Global;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.commands.FileGetCommand;
import ice.communication.CommunicationManager;
import ice.data.IceFile;
import ice.data.tas.bt7.Instrument;
import ice.event.communication.BroadcastMessageEvent;
import ice.event.communication.BroadcastMessageListener;
import ice.event.communication.PythonResetEvent;
import ice.event.communication.PythonResetListener;
import ice.jython.console.JythonConsole;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PyStringMap;

/**
 * Ice currently only allows a single instance of the python console.
 * This class contains data on it and what it contains.
 */
public class PythonContainer implements BroadcastMessageListener {
	
	/** the reference */
	private static PythonContainer reference = null;

	/** the path to the config directory */
	private static final String path = Global.getConfigPath();

	/** the platform dependent separator character */
	private static final String separator = Global.separator;
	
	/** the default file extension for all jython type files located in the plugin Python directory */
	public static final String PYTHON_FILE_EXTENSION = ".py";
	
	/** the top level plugin python directory, used as a starting point for the auto loading of files */
	private static final String pythonDirectory = path + separator + "Plugins" + separator + "Python";
	
	/** the properties file for the jyconsole */
	static final String PROPERTIES_FILE = path + separator + "jyconsole.properties";
	
	/** STRING CONSTANT TO DENOTE THAT THE SPECIFIED DIRECTORY IS IN THE USERS ICE CONFIG */
	public static final String USER_ICE_CONFIG_TAG = "<UserICEConfig>/";

	/** the acutal console object */
	private JythonConsole jyConsole = null;
	
	/** a list of listeners that get notified when the python interpreter gets reset */
    private ICEListenerList<PythonResetListener, PythonResetEvent> resetListeners = null;

	/**
	 * Default Protected Constructor 
	 */
	protected PythonContainer(){
		// init runs inside the constructor, so an overriding init runs before the subclass's own
		// fields are initialised.
		init();
	}

	/**
	 * Singleton accessor.
	 * Creates an instance of the class and returns it if there isn't one else just returns it.
	 * 
	 * @return the singular instance of the PythonContainer
	 */
	public static PythonContainer getReference() {
		// Construction registers a broadcast listener and runs every plugin script, so the first
		// call is costly.
		if (reference == null) {
			reference = new PythonContainer();
		}

		return reference;
	}
	
	/**
	 * Overriddable method to initialize class update variables
	 */
	protected void init() {
		Controller controller;
		controller = Controller.getReference();
		
		CommunicationManager commManager;
		commManager = controller.getCommMgr();
		try {
			// A failed registration is only logged, and the container then never sees "Kill
			// received:" broadcasts.
			commManager.addMessageListener(this);
		}
		catch (ICEListenerListExceptionBase e) {
			Logger.getLogger("ErrorLogger").error("Could not add listener " + e);
		}
		
		// This must exist before getReference returns, because PythonPanelManager registers on it
		// right after.
		resetListeners = new ICEListenerList<PythonResetListener, PythonResetEvent>();
		
		//Starts up and creates the interpreter
		createInterpreter();
	}

	@Override
	public void actionPerformed(BroadcastMessageEvent me) {
		String data = me.getData();
		
		// Any broadcast whose data starts with this prefix stops the running interpreter and keeps
		// the console.
		if (data.startsWith("Kill received:")) {
			stop();
		}
	}
	
	/**
	 * Properties are loaded before the console is built. Plugin scripts run only once jyConsole is
	 * set, because execute and executeFile go through it.
	 */
	protected void createInterpreter() {
		//Initializes JYConsole properties
		loadJythonProperties();
				
		//Creates a JYConsole instance
		jyConsole = JythonConsole.newInstance();

		//Execute all python plugins
		loadAndExecutePythonFilesInPythonDir();
	}
	
	/**
	 * Resets the python interpreter
	 */
	public void reset() {
		PythonResetEvent pythonResetEvent;
		pythonResetEvent = new PythonResetEvent(this);
		// The old console is torn down, a new one is built and the plugins run again, and only
		// then are listeners notified. This lets PythonPanelManager rescan the new interpreter's
		// locals.
		jyConsole.killJyConsoleDead();
		createInterpreter();
		resetListeners.notifyListeners(pythonResetEvent);
	}

    /**
     * stops the interpreter but keeps other important properties the same
     */
    public void stop() {
        jyConsole.stopInterpreter();
    }

	/**
	 * @param l - the pythonResetListener to add to the resetListeners
	 * @throws ice.util.ICEListenerList.exception.ICEListenerListExceptionBase
	 */
	public void addPythonResetListener(PythonResetListener l) throws ICEListenerListExceptionBase {
		resetListeners.addListener(l);
	}

	/**
	 * @param l - the pythonResetListener to remove from the resetListeners
	 */
	public void removePythonResetListener(PythonResetListener l) {
		resetListeners.removeListener(l);
	}
		
	/**
	 * Replaces the content of the specified system property
	 * with the result of a substring of that content.
	 * The property must be in the format of the USER ICE CONFIG TAG
	 * 
	 * @param property - a String containing a system property
	 */
	protected void replaceUserConfigTagWithUsersConfigDir(String property) {
		String aProperty;
		aProperty = System.getProperty(property);
		
		// Unset properties and values without the tag are left unchanged.
		if (aProperty != null && aProperty.startsWith(USER_ICE_CONFIG_TAG)) {
			String userConfigPath;
			userConfigPath = Global.getConfigPath();
			
			// No separator is inserted between the two parts. For example, config path C:\ice\ and
			// value <UserICEConfig>/py/a.py give C:\ice\py\a.py.
			aProperty = userConfigPath + aProperty.replaceFirst(USER_ICE_CONFIG_TAG, "");

			// Only the first character of Global.separator is used, and every '/' in the whole
			// value is replaced, including any that came from the config path.
			aProperty = aProperty.replace('/', Global.separator.charAt(0));
			System.setProperty(property, aProperty);
		}				
	}
		
	/**
	 * Loads jython properties from JYConsole's properties file, and then
	 * replaces the content as specified by property.
	 */
	protected void loadJythonProperties() {
		try {
			// The replacements below read their values back through System.getProperty. If loading
			// throws, none of the four is rewritten.
			PropertyLoader.loadProperties(PROPERTIES_FILE);

			replaceUserConfigTagWithUsersConfigDir("jyconsole.pref.loading.script");
			
			replaceUserConfigTagWithUsersConfigDir("jyconsole.pref.script.dir");
			
			replaceUserConfigTagWithUsersConfigDir("python.cachedir");
			
			replaceUserConfigTagWithUsersConfigDir("python.path");
		}
		catch (IOException e) {
			Logger.getLogger("ErrorLogger").error(e);
		}
	}

	/**
	 * Loads a remote Python File into the Ice python interpreter,
	 * via executing the remote code.
	 * 
	 * @param pythonFile
	 *            an IceFile representing a remote Python file
	 */
	public boolean loadRemotePythonFile(IceFile pythonFile) {
		boolean returnValue = false;
		
		IceFile parent = null;
		String pythonCode = null;


		FileGetCommand fileGetCommand = null;

		String parentName = null;
		String fileName = null;

		parent = pythonFile.getParent();
		// A file with no parent is fetched from "EXPT".
		if (parent == null) {
			parentName = "EXPT";
		}
		else {
			parentName = parent.getName();
		}

		fileName = pythonFile.getName();

		try {
			fileGetCommand = new FileGetCommand(parentName, fileName);
			fileGetCommand.run();

			pythonCode = fileGetCommand.getResult();
			
			// Code runs only when the fetch reports success. A Python error during execute is
			// written to the console and the method still returns true.
			returnValue = fileGetCommand.isSuccess();
			if (returnValue) {
				execute(pythonCode);
			}

		}
		catch (NoClientAPIInstanceException e) {
			// Client API and listener failures return false without logging.
			returnValue = false;
		}
		catch (ICEListenerListExceptionBase e) {
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * returns the pythonConsole for use by the rest of the program
	 */
	public JythonConsole getPythonConsole() {
		return jyConsole;
	}

	/**
	 * executes a python file inside the python interpreter
	 * @param file - File the python file that we wish to open and execute in the interpreter
	 * @throws FileNotFoundException - throws this exception if the python file is not found.
	 */
	public void executeFile(File file) throws FileNotFoundException {
		try {
			JInteractiveInterpreter pythonInterpreter;

			FileInputStream fileInputStream = null;

			pythonInterpreter = jyConsole.getPythonInterpreter();

			fileInputStream = new FileInputStream(file);
			try {
				pythonInterpreter.execfile(fileInputStream);
			}
			finally {
				fileInputStream.close();
			}

		} catch (Exception e) {
			jyConsole.writeToConsole(e.toString());
		}
	}

	/**
	 * runs python source code in the jython code
	 * @param pythonCode - String of python code to execute in the interpreter
	 */
	public void execute(String pythonCode) {
		try {
			JInteractiveInterpreter pythonInterpreter;
			
			pythonInterpreter = jyConsole.getPythonInterpreter();
					
			pythonInterpreter.exec(pythonCode);
		} catch (PyException e) {
		    jyConsole.writeToConsole(e.toString());
        }
	}

	/**
	 * runs python source code in the jython code
	 * @param pythonCode - String of python code to execute in the interpreter
	 */
	public boolean runsource(String pythonCode) {
		boolean returnValue = false;
		
		JInteractiveInterpreter pythonInterpreter;
		pythonInterpreter = jyConsole.getPythonInterpreter();
		returnValue = pythonInterpreter.runsource(pythonCode);
		
		return returnValue;
	}

	/**
	 * evaluates python source code in the jython interpreter
	 * @param pythonCode - String of python code to evaluate in the interpreter
	 */
	public PyObject eval(String pythonCode) {
		PyObject returnValue = null;
		
		JInteractiveInterpreter pythonInterpreter;
		pythonInterpreter = jyConsole.getPythonInterpreter();
		returnValue = pythonInterpreter.eval(pythonCode);
		
		return returnValue;
	}

	/**
	 * returns the list of locals for use by the rest of the program
	 */
	public PyStringMap getLocals() {
		PyStringMap listOfLocals = null;
		JInteractiveInterpreter pythonInterpreter;
		pythonInterpreter = jyConsole.getPythonInterpreter();
		// This assumes the interpreter's locals are a PyStringMap; any other type throws
		// ClassCastException.
		listOfLocals = (PyStringMap)pythonInterpreter.getLocals();
		return listOfLocals;
	}

	/**
	 * Loads and executes python files from the Python path
	 * recursively checking for directories and loading
	 * those as well.
	 *
	 * @param aDirectory - The directory to look for python files
	 */
	protected void loadAndExecutePythonFilesInPythonDir(File aDirectory) {
		boolean fileExists = false;
		fileExists = aDirectory.exists();
		
		if (fileExists) {
			boolean isADirectory = false;
			isADirectory = aDirectory.isDirectory();
			
			if (isADirectory) {
				File[] fileList = (File[])null;
				PythonFileFilter pythonFileFilter = null;
				
				pythonFileFilter = new PythonFileFilter();
				
				// Directories are recursed into, and .py files are executed in listFiles order,
				// which is not guaranteed to be sorted.
				fileList = aDirectory.listFiles(pythonFileFilter);
				
				for (File aFile : fileList) {
					try {
						isADirectory = aFile.isDirectory();
						if (isADirectory) {
							loadAndExecutePythonFilesInPythonDir(aFile);
						}
						else {
							executeFile(aFile);
						}
					}
					catch (FileNotFoundException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Accepts an instrument path in the format of 
	 * INSTTYPE.FACILITY.INSTRUMENTNAME and loads python
	 * files down that specific path, creating the directories
	 * that do not exist yet.
	 * 
	 * @param filePath
	 *            The instrument path in the format of
	 *            INSTTYPE.FACILITY.INSTRUMENTNAME
	 */
	protected void loadAndExecutePythonFileDownASpecificPath(String filePath) {
		String[] pathParts = (String[])null;
		String pythonDirectory = null;
		PythonFileFilterNoDirectories fileFilter = null;
		pythonDirectory = PythonContainer.pythonDirectory;
		File file = null;
		boolean dirExists = false;
		File[] filesToLoad = (File[])null;
		
		fileFilter = new PythonFileFilterNoDirectories();
		// For example, "tas.ncnr.bt7" visits Python/tas, then tas/ncnr, then tas/ncnr/bt7. Each
		// level's .py files run, outer levels before inner ones.
		pathParts = filePath.split("\\.");
		for (String dir : pathParts) {
			pythonDirectory += separator + dir;
			file = new File(pythonDirectory);
			// mkdirs creates any missing levels. Its result is not used, and it returns false for
			// a directory that already exists.
			dirExists = file.mkdirs();
			filesToLoad = file.listFiles(fileFilter);
			if (filesToLoad == null) {
				continue;
			}
			for (File aFile : filesToLoad) {
				try {
					executeFile(aFile);
				}
				catch (FileNotFoundException e) {
				}
			}
		}
	}

	/**
	 * Loads and executes the python files down the
	 * current instrument's plugin path, then imports
	 * the modules used by the console.
	 */
	protected void loadAndExecutePythonFilesInPythonDir() {
		Controller controller = null;
		Instrument instrument = null;
		String instrumentPath = null;
		
		controller = Controller.getReference();
		instrument = controller.getInstrument();
		
		instrumentPath = instrument.getPath();
		// The path is lower-cased, so plugin directories on case-sensitive file systems must have
		// lower-case names.
		instrumentPath = instrumentPath.toLowerCase();

		loadAndExecutePythonFileDownASpecificPath(instrumentPath);

		//Loads the console modules
		execute("from ice import Controller");
		execute("from ice import Global");
		execute("from ice.ClientAPI import *");
		execute("from ice import IceGuiManager");
		execute("from ice.commands import *");
		execute("from ice.data import *");
		execute("from ice.communication import *");
		execute("from ice.event import *");
		execute("from ice.primitive import *");	//all object primitives inside the interpreter
		execute("from ice.util import *");
		execute("from java.awt import *");		//awt classes in python
		execute("from javax.swing import *");	//swing classes in python
		execute("from ice.gui.core import GenericIcePanel");
		execute("from ice.gui.core import IceViewPanel");
		execute("from ice.gui.core import IceDialog");
		execute("from ice.gui.core import IceEditPanel");
		execute("from ice.gui.core import IceWindow");
		execute("from ice.swing import *");		//ice swing classes in python
	}

	
	/**
	 * The python file filter class, accepting only python files
	 */
	protected class PythonFileFilterNoDirectories implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			boolean acceptFile = false;
			String fileName = null;
			boolean isDirectory = false;
			
			fileName = pathname.getName();
			isDirectory = pathname.isDirectory();
			
			// Only the name is checked, so a directory whose name ends in .py also passes, and
			// executeFile reports it as an error.
			if (fileName.endsWith(PYTHON_FILE_EXTENSION)) {
				acceptFile = true;
			}
			
			return acceptFile;
		}
	}
	
	/**
	 * The python file filter class, accepting python files and directories
	 */
	protected class PythonFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			boolean acceptFile = false;
			String fileName = null;
			boolean isDirectory = false;
			
			fileName = pathname.getName();
			isDirectory = pathname.isDirectory();
			
			// Directories are accepted so that the caller can recurse into them.
			if (isDirectory || fileName.endsWith(PYTHON_FILE_EXTENSION)) {
				acceptFile = true;
			}
			
			return acceptFile;
		}
	}
}
