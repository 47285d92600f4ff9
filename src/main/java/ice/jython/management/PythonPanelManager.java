package ice.jython.management;

import ice.event.communication.PythonResetEvent;
import ice.event.communication.PythonResetListener;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceViewPanel;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.python.core.PyJavaType;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PyStringMap;
import org.python.core.PyType;

/**
 * Keeps track of the python panels defined in the python interpreter
 * and rebuilds the list whenever the interpreter is reset.
 */
public class PythonPanelManager implements PythonResetListener{
	
	/** The reference */
	private static PythonPanelManager reference = null;

	/** All the listeners that are listening for the python reset */
    protected ICEListenerList<PythonResetListener, PythonResetEvent> pythonResetListeners;

	/** The internal HashMap holding the list of panels and their corresponding classes */
	private HashMap<String, Class<?>> pythonPanelList = null;

	/**
	 * Default Protected Constructor 
	 */
	protected PythonPanelManager(){
		// Through PythonContainer.getReference, this can create the container and run all plugin
		// scripts.
		init();
	}
	
	/**
	 * Overriddable method to initialize class update variables
	 */
	protected void init() {
		PythonContainer pythonContainer;
		pythonContainer = PythonContainer.getReference();
		
		try {
			pythonContainer.addPythonResetListener(this);
		}
		catch (ICEListenerListExceptionBase e) {
			Logger.getLogger("ErrorLogger").error("Could not add listener" + e);
		}

        pythonResetListeners = new ICEListenerList<PythonResetListener, PythonResetEvent>();		
        
        //Starts up and creates the pythonPanelList
		buildPythonPanelList();
	}

	/**
	 * @param l - the pythonResetListener to add to the resetListeners
	 * @throws ice.util.ICEListenerList.exception.ICEListenerListExceptionBase
	 */
	public void addPythonResetListener(PythonResetListener l) throws ICEListenerListExceptionBase {
		pythonResetListeners.addListener(l);
	}

	/**
	 * @param l - the pythonResetListener to remove from the resetListeners
	 */
	public void removePythonResetListener(PythonResetListener l) {
		pythonResetListeners.removeListener(l);
	}
	
	/**
	 * Builds the internal hash-map of all the python panels
	 */
	private void buildPythonPanelList() {
		// Each rebuild makes a fresh map. Maps and key sets handed out earlier keep their old
		// entries.
		pythonPanelList = new HashMap<String,Class<?>>();
		findPythonWindows();
	}
	
	@Override
	public void actionPerformed(PythonResetEvent event) {
		// The list is rebuilt before this manager's own listeners are notified, so they see the
		// new panels.
		buildPythonPanelList();
		pythonResetListeners.notifyListeners(event);
	}

	/**
	 * Singleton Access to the class
	 * @return the reference to the panel
	 */
	public static PythonPanelManager getReference() {
		if (reference == null) {
			reference = new PythonPanelManager();
		}
		
		return reference;
	}
	
	/**
	 * Returns the names of the python panels
	 * @return the list of the python panels
	 */
	public Set<String> getListOfPanels() {
		Set<String> windowList = null;
		
		// This is a live view of the current map, not a copy.
		windowList = pythonPanelList.keySet();
		
		return windowList;
	}
	
	/** returns the pythonPanelList HashMap for use by other classes */
	public HashMap<String, Class<?>> getLoadedPythonPanelClasses() {
		return pythonPanelList;
	}
	
	/**
	 * Takes the passed in panelName and returns the associated panel
	 * object by instantiating the panel and returning a reference to it
	 * 
	 * @param panelName - a String representing the panel name for us to find and create
	 * @return - the panel if one corresponds to the name passed in
	 */
	public GenericIcePanel openPanel(String panelName) {
		GenericIcePanel theWindow = null;
		PythonContainer pythonContainer = null;
		
		pythonContainer = PythonContainer.getReference();
		
		if ((pythonContainer != null) && (panelName != null)) {
			boolean windowClassExists = false;
			windowClassExists = pythonPanelList.containsKey(panelName);
			if (windowClassExists) {
				PyObject pyObject = null;
				String lineOfCode = "";
				// Evaluates the Python expression Name() with no arguments. The result is null for
				// a null name, an unlisted name, or a null eval result.
				lineOfCode = panelName + "()";

				pyObject = pythonContainer.eval(lineOfCode);

				if (pyObject != null) {
					theWindow = (GenericIcePanel) pyObject.__tojava__(GenericIcePanel.class);
				}
			}
		}
		
		return theWindow;
	}
	
	/** 
	 * Parse the className and break apart into individual words.
	 * @param className - the name we wish to parse
	 * @return the parsed class name
	 */
	public String getParsedClassName(String className) {
		String tempName;
		
		tempName = className;
		
		
		// Each run of capitals gets a leading space, then the ends are trimmed. For example,
		// "MotorView" becomes "Motor View" and "BT7Panel" becomes "BT7 Panel".
		Pattern pattern = Pattern.compile("([A-Z]+)");
		Matcher matcher = pattern.matcher(tempName);

		String newName;
		newName = tempName;
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			String upperCaseLetters = matcher.group(1);
			matcher.appendReplacement(buffer, " " + upperCaseLetters);
		}
		matcher.appendTail(buffer);
		newName = buffer.toString();
		newName = newName.trim();
		
		return newName;
	}
		
	
	/**
	 * Finds the Python Windows by scanning through the python locals.
	 * A local counts as a panel when the base of its base type is IceViewPanel.
	 */
	protected void findPythonWindows() {
		try {
			PythonContainer pythonContainer = null;
			PyStringMap listOfLocals = null;
			
			pythonContainer = PythonContainer.getReference();
			listOfLocals = pythonContainer.getLocals();
			PyList lkeys = listOfLocals.keys();
			for (int i = 0; i < lkeys.size(); i++) {
				String key = (String) lkeys.get(i);
				
				try{
					PyString pyString = null;
					pyString = new PyString(key);
					
					PyObject pyObject = null;
					pyObject = listOfLocals.get(pyString);
					
					try {
						// A local is listed only when its type's base's base proxies IceViewPanel
						// itself. Any other local throws or compares unequal and is skipped.
						PyType aType = (PyType)pyObject.__tojava__(PyType.class);
						
						PyObject pLevel1 = aType.getBase();
						
						PyJavaType pLevel2 = (PyJavaType)((PyType)pLevel1).getBase();
						
						Class aClass = null;
						aClass = pLevel2.getProxyType();
						
						if (aClass == IceViewPanel.class) {
							// Every entry stores PyObject.class, not the panel's own class;
							// openPanel uses only the key.
							pythonPanelList.put(pyString.toString(), PyObject.class);
						}
					}
					catch (Exception ex) {
						// not a python panel
					}
				}
				catch(Exception ex) {
					System.out.println(ex);
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
