/*
 * Keeps one process-wide registry of the client's top-level windows and the panels each one holds.
 * It also acts as the listener that the windows it creates report panel loads, closes, exit, title
 * changes and experiment requests to. Panel classes come from the Java and Python loaders as
 * name-keyed maps. A load request either focuses an already open panel with that name or builds
 * one by reflection, then records it in windowMap and in the per-window menu lists. Start-up must
 * follow showGUI's order, and closing the last registered window saves the session and ends the
 * JVM.
 */
package ice;

import ice.data.BaseScan;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.data.IcePanelInfo;
import ice.data.IceWindowInfo;
import ice.data.Resource;
import ice.data.ScanList;
import ice.event.IceClientErrorEvent;
import ice.event.IceClientErrorListener;
import ice.event.IceClientInfoEvent;
import ice.event.IceClientInfoListener;
import ice.event.IcePanelDragListener;
import ice.event.IceWindowCloseListener;
import ice.event.IceWindowEvent;
import ice.event.LoadIcePanelEvent;
import ice.event.LoadIcePanelListener;
import ice.event.LoadSaveableIcePanelEvent;
import ice.event.LoadSaveableIcePanelListener;
import ice.event.StartUpEvent;
import ice.event.communication.PythonResetEvent;
import ice.event.communication.PythonResetListener;
import ice.event.request.ChangeExpReqListener;
import ice.event.request.ExitReqListener;
import ice.event.request.IcePanelCloseListener;
import ice.event.request.IceWindowRequest;
import ice.event.request.LoadExpConfigReqListener;
import ice.event.request.PanelCloseEvent;
import ice.exceptions.IcePanelException;
import ice.gui.core.ExperimentIDDialogFactory;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceDialog;
import ice.gui.core.IceEditPanel;
import ice.gui.core.IceWindow;
import ice.gui.core.startup.StartUpWindow;
import ice.gui.panel.ConsolePanel;
import ice.gui.tas.bt7.config.ExpConfigWindow;
import ice.jython.management.PythonPanelManager;
import ice.rubberband.RubberBand;
import ice.rubberband.Win32RubberBand;
import ice.rubberband.XlibRubberBand;
import ice.util.I18N;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;
import ice.util.IcePanelXMLPropertyParser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.python.core.PyObject;

public class IcePanelManager implements  LoadIcePanelListener,
										LoadSaveableIcePanelListener,
									   IceWindowCloseListener,
									   LoadExpConfigReqListener,
									   ExitReqListener,
									   IcePanelCloseListener,
									   ChangeExpReqListener,
									   PythonResetListener,
									   PropertyChangeListener
{
		
	/**
	 * Error and debug messages from this class go to the log4j logger named "ErrorLogger".
	 */
	private static Logger logger = Logger.getLogger( "ErrorLogger" );;
	/**
	 * Single instance, created lazily by getReference and kept for the life of the JVM.
	 */
	static private IcePanelManager reference;
	/**
	 * Registry of live windows. A window's key appears once updateWindows stores its first panel
	 * list, and leaves when the window closes or loses its last panel. Its key set drives every
	 * per-window loop below.
	 */
	private HashMap<IceWindow, ArrayList<GenericIcePanel>> windowMap;
	/**
	 * One drag listener, built around rubberBand, shared by the tab strips of all windows created
	 * here.
	 */
	private IcePanelDragListener dragListener;
	/**
	 * Native drag outline. It stays null when the OS name matches none of the checked values or
	 * the native class fails to load.
	 */
	private RubberBand 		 rubberBand;
	private Controller controller;
	/**
	 * Maps a panel class name to whether its menu entry is the saveable kind, meaning its
	 * constructor takes the resource type. New windows build their dynamic menu from this map.
	 */
	private HashMap<String, Boolean> dynamicMenuInfo;
	/**
	 * Window-menu model keyed by a window's title, or by its name where no title was used, listing
	 * the panel names open in that window. Every change is pushed to all windows through
	 * updateIceWindowMenus.
	 */
	private HashMap<String, ArrayList<String>> windowMenuInfo;
	/**
	 * Maps a file type to the class name of the panel that edits it. Only loadJavaClasses fills
	 * it, so doIHaveAnEditorForThisType needs that call first.
	 */
	private HashMap<IceFileType, String> classToLoad;
	private ArrayList<IceClientInfoListener> infoListeners;
	private ArrayList<IceClientErrorListener> errorListeners;
	/**
	 * Same key string that buildDynamicIceMenu passes to I18N to get the resource parameter type
	 * name.
	 */
	private static final String resourceClassLocation = "ice.gui.panel.resourceFile";
	
	
	/**
	 * Returns a reference to the <code>IcePanelManager</code>
	 */
	static public IcePanelManager getReference() {
		// Creates the instance on first use; later calls return the same object.
		if (reference == null) {
			reference = new IcePanelManager();
		}
		return reference;
	}

	private IcePanelManager() {
		this.init();
	}

	/**
	 * Wires the manager into its collaborators. The listener lists are created before the client
	 * notifier is added to them, so the add calls at the end find non-null lists.
	 */
	private void init() {
		this.windowMap     = new HashMap<IceWindow, ArrayList<GenericIcePanel>>();
		this.controller = Controller.getReference();
		
		PythonPanelManager pythonPanelManger = PythonPanelManager.getReference();
		// retreieve the PythonPanelManager object and register this as a PythonReset listener
		try
		{
			// Registering here routes a Python environment reset to actionPerformed below. A
			// failure is only logged, and resets then go unnoticed.
			pythonPanelManger.addPythonResetListener(this);
		}
		catch(ICEListenerListExceptionBase e1)
		{
			logger.error("Could not add listener",e1);
		}
		
		// Chooses a native rubber band by exact, case-insensitive OS name. "Windows XP" and
		// "Windows 2000" use Win32 and "Linux" uses Xlib. Any other value, such as "Mac OS X",
		// leaves rubberBand null.
		String os =System.getProperty("os.name");
		try {
			if (os.equalsIgnoreCase("Windows XP") || os.equalsIgnoreCase("Windows 2000")) {
                rubberBand = new Win32RubberBand();
			} else if (os.equalsIgnoreCase("Linux")) {
                rubberBand = new XlibRubberBand();
			}
		} catch (Throwable e) {
			// Catching Throwable also covers Error subclasses, which loading native code can
			// raise. The client then continues with a null rubberBand.
			logger.error("Could not load rubber band code", e);
		}
		
		// The drag listener is built after the rubber band choice, so it receives that result,
		// possibly null.
		this.dragListener  = new IcePanelDragListener(rubberBand);
		this.errorListeners = new ArrayList<IceClientErrorListener>();
		this.infoListeners  = new ArrayList<IceClientInfoListener>();
		// The client notifier is registered first, so it is the first error and info listener
		// called for every event.
		IceClientNotifier clientNotifier = IceClientNotifier.getReference();
		this.addIceClientErrorListener(clientNotifier);
		this.addIceClientInfoListener(clientNotifier);
		
		this.dynamicMenuInfo = new HashMap<String, Boolean>();
		this.windowMenuInfo = new HashMap<String, ArrayList<String>>();
	}

	/**
	 * Called when the Python environment is reset. Removes the menu entries
	 * of the old Jython panel classes, closes their open panels and adds
	 * menu entries for the currently loaded Python panel classes.
	 * @param ace reference to a <code>PythonResetEvent</code>
	 */
	public void actionPerformed(PythonResetEvent ace){
		// Python panel classes sit in the Java loader's map with PyObject.class as their value.
		// That is how the loop below tells them apart from Java panels.
		JavaClassLoader classReader = JavaClassLoader.getReference();
		PythonPanelManager pythonPanelManager = PythonPanelManager.getReference();
		
		HashMap<String, Class<?>> loadedClasses  = null;
		Class<?> aClass = null;
		HashMap<String, Class<?>> loadedPythonClasses = null;
		Set<String> keys = null;
		
		loadedClasses = classReader.getLoadedJavaClasses();
		
		//remove the old Jython Class names first so we don't duplicate the names in the IcePanelManager
		if(loadedClasses.size() != 0)
		{
			//get the keys
			keys = loadedClasses.keySet();
			//iterate through the keys and see which ones are PythonClasses
			for(String aKey: keys)
			{
				//get the class out of the HashMap
				aClass = loadedClasses.get(aKey);
				
				//if the class is of type PyObject, then that mean it is a Jython Class
				if(aClass == PyObject.class)
				{
					// Drops the old saveable flag. A class with no recorded flag is treated as
					// non-saveable when its menu item is removed.
					Boolean saveable = this.dynamicMenuInfo.remove(aKey);
					//see if it is being used in some Ice Window, and if so then we need to close it
					GenericIcePanel aPanel = this.findOpenPanelByName(aKey);
					if(aPanel != null)
					{
						
						//get the ice window that is associated with this panel
						IceWindow iceWindow = aPanel.getIceWindowParent();
						if(iceWindow != null)
						{
							//close the panel
							iceWindow.closePanel(aPanel);
						}
					}
					
					this.removeDynamicIceMenu(aKey, saveable != null && saveable.booleanValue());
				}
			}
		}
		
		//get an updated list of PythonClasses
		loadedPythonClasses = pythonPanelManager.getLoadedPythonPanelClasses();
		
		//now add all the Python Classes
		loadedClasses.putAll(loadedPythonClasses);
		
		//now go through the new Python Classes and add them all to the IcePanelManager
		//get the keys
		keys = loadedPythonClasses.keySet();
		//add a menu entry for each Python class
		for(String aKey: keys)
		{
			// New Python entries are added with the non-saveable flag, without a dynamicMenuInfo
			// record, and only to windows open now.
			this.addDynamicIceMenu(aKey, false);
		}
		
	}
	
	/**
	 * This method loads the classes
	 */
	public void loadJavaClasses() {
		// Loads the Java panel classes, then refreshes classToLoad from the same loader so editor
		// lookups see the new set.
		JavaClassLoader classReader = JavaClassLoader.getReference();
		classReader.loadJavaClasses();
		this.classToLoad = classReader.getSaveableIcePanelFileTypes();
	}
	
	public void loadPythonClasses(){
		
		PythonClassLoader pythonClassLoader = null;
		pythonClassLoader = PythonClassLoader.getReference();
		// Fills the Python loader that buildDynamicIceMenu later reads; showGUI calls this right
		// after loadJavaClasses.
		pythonClassLoader.loadPythonClasses();
		
	}
	
	
	public void updateWindows(IceWindow parent, GenericIcePanel panel,
							  boolean withscrollbar)
	{
		// Records a panel under its window. The first call for a window creates its list and so
		// registers the window.
		ArrayList<GenericIcePanel> panelList = this.windowMap.get(parent);
		
		if (panelList == null) {
			panelList = new ArrayList<GenericIcePanel>();
			// For a new window, a null panel still registers it with an empty list. For a known
			// window, the panel is appended as given and duplicates are not filtered.
			if (panel != null) {
				panelList.add(panel);
			}
			this.windowMap.put(parent, panelList);
		} else {
			panelList.add(panel);
		}
	}
	
	public IceWindow getFirstIceWindow()
	{
		IceWindow retWindow = null;
		// HashMap key order is unspecified, so the result is any open window, not necessarily the
		// oldest. It is null when none are open.
		Set<IceWindow> windowSet = this.windowMap.keySet();
		Iterator<IceWindow> iterator = windowSet.iterator();
				
		if(iterator.hasNext()) {
			retWindow = iterator.next();
		}
		return retWindow;
	}
	
	public ArrayList<GenericIcePanel> getPanelList(IceWindow window)
	{
		// Returns null for a window that was never registered or has since closed.
		return this.windowMap.get(window);
	}
	
	public void instantiateIcePanel(LoadIcePanelEvent lipe)
	{
		String panelName   = lipe.getPanelName();
		IceWindow parent   = (IceWindow)lipe.getSource();
		// Only the comparison uses the trimmed name; createIcePanel below receives the original,
		// untrimmed string as its lookup key.
		String trimedPanelName = panelName.trim();

		Set<IceWindow> windowSet = this.windowMap.keySet();
		
		for (IceWindow window:windowSet) {					
			ArrayList<GenericIcePanel> panelList = this.windowMap.get(window);

			for(GenericIcePanel aPanel: panelList) {

				String aPanelName = aPanel.getName();
				// Panels without a name can never match and are skipped.
				if (aPanelName == null) {
					continue;
				}
				aPanelName = aPanelName.trim();
				if (aPanelName.equals(trimedPanelName)) {
					// A match in any window wins over opening a second copy. Its window is
					// restored from minimized, the panel's tab is given focus and the window is
					// raised.
					window.setExtendedState(JFrame.NORMAL);
					window.giveFocus(aPanel);
					window.requestFocus();
					window.toFront();
					return;
				}
			}
		}
		
		//if, after going through each window, the
		//panel was not found, create a new one and put it
		//in the originating window.
		this.createIcePanel(parent, panelName);	

	}
	
	private void createIcePanel(IceWindow parent, String panelName) {
		// Builds a panel for a class name taken from the Java loader's map. An empty map sends an
		// info message, and a name not in the map does nothing.
		JavaClassLoader classReader = JavaClassLoader.getReference();
		HashMap<String, Class<?>> loadedClasses = null;
		loadedClasses = classReader.getLoadedJavaClasses();
		
		if (loadedClasses.size() == 0) {
			String message = "There are no available panels to load";
			IceClientInfoEvent event = new IceClientInfoEvent(this, message);
			this.notifyIceClientInfoListeners(event);
			return;
		}
		
		Class<?> javaClass = loadedClasses.get(panelName);
				
		if (javaClass != null) {
			try {
				Constructor<?> constructor;
				GenericIcePanel panel = null;
				// PyObject.class marks a Python panel, which the Python manager creates. Any other
				// class needs a public no-argument constructor and must be a GenericIcePanel, or
				// the exception lands in the catch below.
				if(javaClass == PyObject.class)
				{
					PythonPanelManager pythonContainer   = null;
					pythonContainer   = PythonPanelManager.getReference();
					
					panel = pythonContainer.openPanel(panelName);
				} else {
					constructor = javaClass.getConstructor();
					panel = (GenericIcePanel)constructor.newInstance();
				}
				
				// The panel goes into windowMap before its tab is added, so the registry holds it
				// before the window shows it.
				this.updateWindows(parent, panel, true);
				
				parent.addPanelTab(panel);

				// Menu lists may be keyed by title or by name. A null or empty title falls back to
				// the window's name, and menus change only if a list exists under the chosen key.
				String parentName = parent.getTitle();
				if (parentName == null || parentName.equals("")) {
					parentName = parent.getName();
				}
				ArrayList<String> items = this.windowMenuInfo.get(parentName);
				
				if (items != null) {
					items.add(panel.getName());
					this.windowMenuInfo.put(parentName, items);
					this.updateIceWindowMenus();
				}

				
			} catch (Exception e) {
				// Any failure is sent to every error listener and logged. No panel is registered
				// when construction itself throws.
				IceClientErrorEvent event = new IceClientErrorEvent(this, e);
				this.notifyIceClientErrorListeners(event);
				logger.error( e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public void instantiateSaveableIcePanel(LoadSaveableIcePanelEvent lipe) {
		IceWindow parent = (IceWindow)lipe.getSource();
		Resource savedResource = lipe.getResource();
		String panelName = lipe.getPanelName();
		boolean forceAsText = false;
		forceAsText = lipe.isForceAsText();
		
		this.createSaveableIcePanel(parent, savedResource, panelName, forceAsText);
	}
	
	public boolean doIHaveAnEditorForThisType(IceFileType resourceType) {
		boolean returnValue = false;
		returnValue = classToLoad.containsKey(resourceType);
		
		return returnValue;
	}
	
	private void createSaveableIcePanel(IceWindow parent, Resource savedResource, String panelName) {
		// Same as the four-argument form with forceAsText false, so a type with a known editor
		// opens in that editor.
		this.createSaveableIcePanel(parent, savedResource, panelName, false);
	}

	private void createSaveableIcePanel(IceWindow parent, Resource savedResource, String panelName, boolean forceAsText) {		
		// With a resource, an open panel of the same name is raised instead of opening a second
		// one, and the class name is picked from the file type. Without a resource, the given
		// panelName is used unchanged.
		if (savedResource != null) {
			GenericIcePanel allReadyOpen = null;
			String resourceName          = null;
			resourceName = savedResource.getName();
			allReadyOpen = this.findOpenPanelByName(resourceName);
			
			if (allReadyOpen != null) {
				allReadyOpen.bringPanelToFront();
				return;
			} else {
				IceFileType resourceType = savedResource.getFileType();
				
				// A type found in classToLoad uses its editor unless forceAsText is set; otherwise
				// the caller's name stays. A null name then falls back to "Resource Editor". For
				// example, a known type with forceAsText true and a null name opens "Resource
				// Editor".
				if (this.doIHaveAnEditorForThisType(resourceType) && !forceAsText) {
					panelName = classToLoad.get(resourceType);
				}
				if (panelName == null) {
					panelName = "Resource Editor";
				}
			}
		}

		
		JavaClassLoader classReader = JavaClassLoader.getReference();
		HashMap<String, Class<?>> loadedClasses = null;
		loadedClasses = classReader.getLoadedJavaClasses();
		
		if (loadedClasses.size() == 0) {
			String message = "There are no available panels to load";
			IceClientInfoEvent event = new IceClientInfoEvent(this, message);
			this.notifyIceClientInfoListeners(event);
			return;
		}
		
		// When loadApplicationSettings finds no matching file, it passes a null resource and a
		// null name. HashMap.get(null) then finds nothing unless a null key was stored, so no
		// panel opens.
		Class<?> javaClass = loadedClasses.get(panelName);
				
		if (javaClass != null) {
			
			// The class needs a public constructor taking exactly one Resource and must be an
			// IceEditPanel. Otherwise the catch below reports the failure.
			Class[] argType = {Resource.class};
			Object[] arg    = {savedResource};
			
			try {
				Constructor<?> constructor = javaClass.getConstructor(argType);
				GenericIcePanel panel = (IceEditPanel)constructor.newInstance(arg);
				
				this.updateWindows(parent, panel, true);
				parent.addPanelTab(panel);
				// The menu list is looked up by title first, then by name. If neither is present,
				// no name is added.
				ArrayList<String> items = this.windowMenuInfo.get(parent.getTitle());				
				if (items == null) {
					items = this.windowMenuInfo.get(parent.getName());
				}
				if (items != null) {
					items.add(panel.getName());
				}
			} catch (Exception e) {
				IceClientErrorEvent event = new IceClientErrorEvent(this, e);
				this.notifyIceClientErrorListeners(event);
				logger.error(e);
			}
			// This runs after the try, so menus are refreshed whether or not construction
			// succeeded.
			this.updateIceWindowMenus();
		}
	}
	
	public void rebuildDynamicIceMenu() {

		
	}
	
	public void buildDynamicIceMenu() {
		// Collects Java and Python panel classes into one map and adds menu items for them to
		// every window in windowMap. It must therefore run after the windows exist.
		JavaClassLoader classReader = JavaClassLoader.getReference();
		HashMap<String, Class<?>> loadedClasses = null;
		PythonClassLoader pythonClassLoader = null;
		HashMap<String, Class<?>> loadedPythonClasses = null;
		
		loadedClasses = classReader.getLoadedJavaClasses();
		
		// A null map from the loader is replaced by an empty one so the merge and the size check
		// below still work.
		if (loadedClasses == null) {
			loadedClasses = new HashMap<String, Class<?>>();
		}
		
		pythonClassLoader = PythonClassLoader.getReference();
		loadedPythonClasses = pythonClassLoader.getLoadedClasses();
		
		if (loadedPythonClasses != null) {
			loadedClasses.putAll(loadedPythonClasses);
		}
		
		if (loadedClasses.size() == 0) {
			String message = "Cannot build dynamic menu: Did not load any files";
			IceClientInfoEvent event = new IceClientInfoEvent(this, message);
			this.notifyIceClientInfoListeners(event);
			return;
		}
		
		Set<Map.Entry<String, Class<?>>> classSet = loadedClasses.entrySet();
		
		for(Map.Entry<String, Class<?>> entry: classSet) {
			String className = entry.getKey();
			Class<?> javaClass = entry.getValue();
			
			try {
				// Each declared constructor is checked. A no-argument one adds a plain item, and a
				// parameter whose type name equals the I18N value for the resource key adds a
				// saveable item. A class with both kinds gets two items, and dynamicMenuInfo keeps
				// whichever flag was written last.
				Constructor[] clist = javaClass.getDeclaredConstructors();
				
				for (int i = 0; i < clist.length; i++) {
					Constructor<?> ct = clist[i];
					Class[] pTypes = ct.getParameterTypes();
					
					if (pTypes.length != 0) {
						for (int j = 0; j < pTypes.length; j++) {
							Class<?> paramType = pTypes[j];
							// The type name is looked up again for each parameter; its value comes
							// from I18N.getString, not from resourceClassLocation.
							String resourcePath = I18N.getString("ice.gui.panel.resourceFile");
					
							if (paramType.getName().equals(resourcePath)) {
								this.addDynamicIceMenu(className, true);
								this.dynamicMenuInfo.put(className, true);
								// The break leaves only the parameter loop; later constructors of
								// the same class are still examined.
								break;
							}
						}
					} else {
						this.addDynamicIceMenu(className, false);
						this.dynamicMenuInfo.put(className, false);
					}
				}
			} catch (Exception e) {
				// A failure while inspecting one class is reported, and the loop moves on to the
				// next class.
				logger.error( e);
				IceClientErrorEvent event = new IceClientErrorEvent(this, e);
				this.notifyIceClientErrorListeners(event);
			}
		}
	}
	
	protected void saveApplicationSettings() {
		// Writes one IceWindowInfo per registered window, holding its screen position, size and
		// panel list, after each panel saves its own settings. getLocationOnScreen needs a window
		// that is showing.
		ArrayList<IceWindowInfo> infoList = new ArrayList<IceWindowInfo>();
		Set<IceWindow> windowSet = this.windowMap.keySet();
		
		for (IceWindow window:windowSet) {
			Point location = window.getLocationOnScreen();
			// Negative coordinates are clamped to zero, so a window at (-8, -4) is saved at (0,
			// 0).
			if(location.x < 0)
			{
				location.x = 0;
			}
			
			if(location.y < 0)
			{
				location.y = 0;
			}
			Dimension size = window.getSize();
			ArrayList<GenericIcePanel> panels = this.windowMap.get(window);
			for(GenericIcePanel panel: panels)
			{
				try {
					// A panel that fails to save is logged and skipped; the other panels and the
					// session file are still written.
					panel.saveSettings();
				} catch (IcePanelException e) {
					logger.error("unable to save settings");
				}
			}
			
			IceWindowInfo info = new IceWindowInfo(location, size, panels);
			infoList.add(info);
		}
		IcePanelXMLPropertyParser.writeXmlSessionFile(infoList);
	}
	
	public void windowClosing(IceWindowEvent mwe) {
		IceWindow window = mwe.getIceWindow();
		
		// The session is saved only when this is the last window, and while it is still in
		// windowMap, so the file records the final layout including this window.
		if (windowMap.size() == 1) {
			System.out.println("Saving application settings...");
			this.saveApplicationSettings();
		}
		
		if (this.windowMap.containsKey(window)) {
			
			ArrayList<GenericIcePanel> panels = this.windowMap.get(window);
			// Each panel saves its settings before the window is disposed.
			for(GenericIcePanel panel: panels)
			{
				try {
					panel.saveSettings();
				} catch (IcePanelException e) {
					logger.error("unable to save panel settings");
				}				
			}
			this.windowMap.remove(window);
			this.removeIceWindowFromMenus(window);
			window.dispose();
			
			// Removing the last window ends the session: disconnect closes the server link and
			// exits the JVM.
			if (this.windowMap.size() == 0) {
				this.disconnect();
			}
		} else {
			IceDialog iceDialog = null;
			String message = null;
			String format = null;
			MessageFormat messageFormat = null;
			String[] messageArgs = new String[1];
			String errorTitle = null;
			
			// An unknown window is not closed. Its title becomes the first format argument of the
			// localized message, which is logged and shown in an error dialog.
			messageArgs[0] = window.getTitle();
			format  = I18N.getString("ice.Controller.closingWindowNotInList");
			messageFormat = new MessageFormat(format);
			message = messageFormat.format(messageArgs);
			errorTitle = I18N.getString("ice.Controller.errorDialogTitle");
				
			logger.error(message);
			iceDialog = new IceDialog();
			iceDialog.throwErrorDialog(errorTitle, message);
		}
	}
	
	protected void loadApplicationSettings() {		
		// Rebuilds windows from the XML session file, or opens a single console window when
		// nothing was restored.
		ArrayList<IceWindowInfo> windowInfoList = IcePanelXMLPropertyParser.readXMLSessionFile(); 
		
		if (windowInfoList != null ) {		
			for (IceWindowInfo windowInfo: windowInfoList) {
				// A restored window enters windowMap only when one of its panels is created. A
				// window whose panels all fail to restore is never registered or shown.
				IceWindow window = this.createNewWindow();
				Point location = windowInfo.getPosition();
				window.setIceWindowLocation(location);
				Dimension size = windowInfo.getDimension();
				window.setIceWindowSize(size);
				
				ArrayList<String> newItems = new ArrayList<String>();
				// An empty menu list is keyed by the new window's title before any panels are
				// added, so the create methods can append names to it.
				this.windowMenuInfo.put(window.getTitle(), newItems);			    
			    this.updateIceWindowMenus();

				ArrayList<IcePanelInfo> panelInfoList = windowInfo.getIcePanelInfoList();
			
				Resource resource = null;
				
				for (IcePanelInfo panelInfo: panelInfoList) {
					IceFileType fileType = panelInfo.getFileType();
					String panelName  = panelInfo.getPanelName();
					String parentName = panelInfo.getParentName();
					resource = null;
				
					// Entries of unknown type are plain panels, reopened by class name.
					if (fileType == IceFileType.unknown) {
						this.createIcePanel(window, panelName);
						continue;
					} else {
						boolean isAScanType = false;
						isAScanType = fileType.isAScanType();
						
						if (!isAScanType) {
							IceFile root = null;
							// Non-scan files are searched among the direct children of the folder
							// named by the saved parent tag: "EXPT", "USER" or "COMM". Any other
							// tag uses the experiment folder, and only an exact file name matches.
							if (parentName.compareTo("EXPT") == 0) {
								root = controller.getExpFolder();
							} else if (parentName.compareTo("USER") == 0) {
								root = controller.getUserFolder();
							} else if (parentName.compareTo("COMM") == 0) {
								root = controller.getCommonFolder();
							} else {
								root = controller.getExpFolder();
							}

							ArrayList<IceFile> fileList = root.getChildren();
							for (IceFile file:fileList) {
								String fileName = file.getName();
								
								if (fileName.equals(panelInfo.getFileName())) {
									resource = file;
									break;
								}
							}
						} else {
							// Scans come from the server scan list and must match both name and
							// type.
							ScanList scanList = controller.getServerScanList();
							ArrayList<BaseScan> scans = scanList.getScanList();
							for (BaseScan scan:scans) {
								String scanName = scan.getName();
								IceFileType scanType = scan.getType();
	
								if (scanName.equals(panelInfo.getFileName()) && 
									scanType == panelInfo.getFileType()) {
									resource = scan;
									break;
								}
							}
						}
					}
					// No panel name is passed, so the panel class comes from the resource's file
					// type. When no file or scan matched, resource and name are both null and
					// nothing opens.
					this.createSaveableIcePanel(window, resource, null);
				}
			}
		}

		// Fallback when no window was registered: a console panel in a new window, with its menu
		// list keyed by the window's name rather than its title.
		if (this.windowMap == null || this.windowMap.size() == 0) {		
			try {
				ConsolePanel consolePanel = new ConsolePanel();
				IceWindow defaultWindow = this.createNewWindow();
				// Registers the panel before addPanelTab, matching the order in createIcePanel.
				this.updateWindows(defaultWindow, consolePanel, true);
				ArrayList<String> items = new ArrayList<String>();
				items.add(consolePanel.getName());
				this.windowMenuInfo.put(defaultWindow.getName(), items);
				this.updateIceWindowMenus();
				defaultWindow.addPanelTab(consolePanel);
			} catch (Exception e) {
				IceClientErrorEvent event = new IceClientErrorEvent(this, e);
				this.notifyIceClientErrorListeners(event);
				logger.error( e.getMessage());
				e.printStackTrace();
			}
	
		}
	}
	
	private IceWindow createNewWindow() {
		// Windows built here report panel loads, closes, config, exit, panel-close, experiment and
		// property changes back to this manager, and share the drag listener on their tabs.
		IceWindow defaultWindow = new IceWindow();
		defaultWindow.addLoadIcePanelListener(this);
		defaultWindow.addLoadSaveableIcePanelListener(this);
		defaultWindow.addIceWindowCloseListener(this);
		defaultWindow.addLoadExpConfigReqListener(this);
        defaultWindow.addExitReqListener(this);
        defaultWindow.addPanelCloseListener(this);
		defaultWindow.addTabbedMouseListener(dragListener);
		defaultWindow.addTabbedMouseMotionListener(dragListener);
                defaultWindow.addChangeExpReqListener(this);
		defaultWindow.addPropertyChangeListener(this);
		return defaultWindow;
	}
	
	private IceWindow createNewWindow(Point offset) {
		// Same wiring as the no-argument form, with the new window placed using offset.
		IceWindow defaultWindow = new IceWindow(offset);
		defaultWindow.addLoadIcePanelListener(this);
		defaultWindow.addLoadSaveableIcePanelListener(this);
		defaultWindow.addIceWindowCloseListener(this);
		defaultWindow.addLoadExpConfigReqListener(this);
        defaultWindow.addExitReqListener(this);
        defaultWindow.addPanelCloseListener(this);
		defaultWindow.addTabbedMouseListener(dragListener);
		defaultWindow.addTabbedMouseMotionListener(dragListener);
                defaultWindow.addChangeExpReqListener(this);
		defaultWindow.addPropertyChangeListener(this);
		return defaultWindow;
	}
	
	public void showGUI() {
		// Order matters: classes must be loaded before saved panels can be recreated, and the
		// dynamic menu needs the restored windows to exist.
		this.loadJavaClasses();
		this.loadPythonClasses();
				
		this.loadApplicationSettings();
		this.buildDynamicIceMenu();
		this.createExpConfigWindow();
		Set<IceWindow> windowSet = this.windowMap.keySet();
		
		for (IceWindow window:windowSet) {
			window.showGUI();
		}
		
		// Only after every window is shown are start-up listeners told to close, and the start-up
		// window is then unregistered.
		StartUpEvent stop = new StartUpEvent(this, StartUpEvent.MessageType.KILL);
		this.controller.notifyStartUpListeners(stop);
		
		//now get rid of the StartUpWindow since we know the GUI 
		//has finished loading.
		StartUpWindow startUp = StartUpWindow.getInstance();
		this.controller.removeStartUpListener(startUp);
	}


	public void removeDynamicIceMenu(String className, boolean saveable) {
		// Passes saveable through to each registered window's removeMenuItem.
		Set<IceWindow> windowSet = this.windowMap.keySet();
		
		for (IceWindow window:windowSet) {
			window.removeMenuItem(className, saveable);
		}
	}
	
	public void addDynamicIceMenu(String className, boolean saveable) {
		Set<IceWindow> windowSet = this.windowMap.keySet();
		
		for (IceWindow window:windowSet) {
			// Each window gets a new JMenuItem, since a Swing component can have only one parent.
			// Windows created later do not get this item unless they are built from
			// dynamicMenuInfo.
			JMenuItem item = new JMenuItem(className);
			window.addMenuItem(item, saveable);
		}
	}
	
	//implements LoadExpConfigReqListener
	public void requestLoadExpConfig(IceWindowRequest mwr) {				
		// The request's source component is used to position the window.
		this.showExpConfigWindow((Component)mwr.getSource());
	}
	
	//implements ExitReqListener
	public void requestExit() {
		// The session is saved before disconnect, because disconnect ends the JVM and never
		// returns.
		this.saveApplicationSettings();
		this.disconnect();
	}
	public void disconnect() {
		logger.debug("Disconnecting from the server...");
		this.controller.getCommMgr().disconnect();
        
		logger.debug("Exit Application");
		// Exits with status 0 after the server disconnect; no code after a call to disconnect
		// runs.
		System.exit(0);
	}
	
	/**
	 * @return <code>Set</code> of currently active IceWindow Components
	 */
	public Set<IceWindow> getWindowSet() {
		// Returns the map's live key view. Windows added or closed later show up in it, and
		// removing from it removes the window from windowMap.
		return this.windowMap.keySet();
	}
	
	public void panelClosed(PanelCloseEvent pce) {
		GenericIcePanel panel = pce.getPanel();
		IceWindow window      = pce.getSource();
		
		// A closed panel leaves its window's list and saves its settings. A window left with no
		// panels is removed, dropped from the menus and disposed.
		if (this.windowMap.containsKey(window)) {
			ArrayList<GenericIcePanel> panelList = this.windowMap.get(window);
			panelList.remove(panel);
			
			try {
				panel.saveSettings();
			} catch (IcePanelException e) {
				logger.error("unable to save panel settings");
			}				
			
			if(panelList.size() == 0)
			{	
				this.windowMap.remove(window);
				this.removeIceWindowFromMenus(window);
				window.dispose();
			}
		} 

		// exit once no windows are left
		if (this.windowMap.size() == 0) {
			// windowMap is empty here, so the session that requestExit writes lists no windows
			// before the JVM exits.
			this.requestExit();	
		}
	}
	
	/**
	 * Creates the experiment configuration window and registers its
	 * panels as experiment change and device list listeners.
	 */
	public void createExpConfigWindow() {
		// Connects the singleton configuration window's panels to controller and server updates;
		// showGUI calls this once during start-up.
		ExpConfigWindow configWindow =
			ExpConfigWindow.getReference();
		this.controller.addExpChangeListener(configWindow.getExpDetailsPanel());
		
		try {
			this.controller.getCommMgr().
			 addAvailableDeviceListListener(configWindow.getSampleEnvironmentPanel());
		 }catch (ICEListenerListExceptionBase e) {
			 // A failed registration is logged; the details panel registration above still stands.
			 logger.error("IcePanelManager.createExpConfigWindow  "+e);
		 }
	}
	
	/**
	 * Shows the experiment configuration window relative to the given component.
	 */
	public void showExpConfigWindow(Component parent) {
		logger.debug( "opening exp config window");
		ExpConfigWindow configWindow = ExpConfigWindow.getReference();
		// The same window is reused on every call and centred over parent each time.
		configWindow.setLocationRelativeTo(parent);
		configWindow.setVisible(true);
	}
	
	public HashMap<String, Boolean> getDynamicMenuInfo() {
		// Returns the live map, not a copy, so callers see later updates.
		return this.dynamicMenuInfo;
	}
	
	public void createNewIceWindow(IcePanelDragListener dragListener, 
			                       Component comp, Point offsetPoint,
			                       IceWindow oldParent)
	{
		// Moves a dragged tab into a new window placed at offsetPoint.
		if (oldParent == null) {
			logger.error("Window does not exist");
			return;
		}
		
		// make sure that we do not try to drag the last panel of a window
		if (oldParent.getTabCount() == 1) {
			return;
		}
		
		GenericIcePanel panel = null;
		// The tab component may be a scroll pane wrapping the panel, in which case the panel is
		// its viewport view. Either form must hold a GenericIcePanel, or the cast throws.
		if (comp instanceof JScrollPane)
		{
			panel = (GenericIcePanel)((JScrollPane)comp).getViewport().getView();
		}
		else
		{
			panel = (GenericIcePanel)comp;
		}
		
		IceWindow newWindow = this.createNewWindow(offsetPoint);
		// Menus come from dynamicMenuInfo, because addDynamicIceMenu only reached windows that
		// existed at the time.
		newWindow.buildDynamicWindowMenu(dynamicMenuInfo);
		this.updateWindows(newWindow, panel, true);
	
		String panelName = panel.getName();
		// The panel's menu entry moves only when the old window has a list keyed by its title. The
		// new window's list is keyed by its own title.
		ArrayList<String> items = this.windowMenuInfo.get(oldParent.getTitle());
		if (items != null) {
			if (items.contains(panelName)) {
				items.remove(panelName);
			}
			ArrayList<String> newItems = new ArrayList<String>();
			newItems.add(panelName);
	
			this.windowMenuInfo.put(newWindow.getTitle(), newItems);
	
			this.updateIceWindowMenus();
		}

		ArrayList<GenericIcePanel> oldPanelList = this.windowMap.get(oldParent);
		if (oldPanelList != null && oldPanelList.contains(panel)) {
			oldPanelList.remove(panel);
		}
		
		// The tab is removed using the original component, scroll pane or not, and the unwrapped
		// panel is added to the new window.
		oldParent.removeTab(comp);
		newWindow.addPanelTab(panel);
		newWindow.showGUI();
	}

						
	private void updateIceWindowMenus() {
		// Hands the whole windowMenuInfo map to each registered window to refresh its menu.
		Set<IceWindow> windowSet = this.windowMap.keySet();
		
		for (IceWindow window: windowSet) {
			window.updateIceWindowMenu(this.windowMenuInfo);
		}
	}
	
	public void updateIceWindowMenus(String windowName, String newPanelName,
			                         String oldPanelName) {
		// windowName must have a list. A rename moves the name to the end: ["A", "B"] with A
		// renamed to C becomes ["B", "C"]. An old name not in the list changes nothing before the
		// refresh.
		ArrayList<String> panelNames = this.windowMenuInfo.get(windowName);

		if (panelNames.contains(oldPanelName)) {
			panelNames.remove(oldPanelName);
			panelNames.add(newPanelName);
		}
		
		this.updateIceWindowMenus();
	}
	
	public void updateIceWindowMenus(IceWindow oldParent,
			                         IceWindow newParent,
			                         GenericIcePanel panel) {
		// Both windows need lists keyed by their titles; the panel name moves from the old list to
		// the new one.
		ArrayList<String> items = this.windowMenuInfo.get(oldParent.getTitle());
		String panelName = panel.getName();
		
		if (items.contains(panelName)) {
			items.remove(panelName);
		}
		ArrayList<String> newItems = this.windowMenuInfo.get(newParent.getTitle());
		newItems.add(panelName);
		this.windowMenuInfo.put(newParent.getTitle(), newItems);
		this.updateIceWindowMenus();
	}
	
	public void updateIceWindows(IceWindow oldParent, IceWindow newParent,
			                     GenericIcePanel panel) {
		// Moves a panel between the two windows' registry lists. A missing list is only logged, so
		// the other side may still change.
		ArrayList<GenericIcePanel> oldPanelList = this.getPanelList(
			                                                      oldParent);
		
		if (oldPanelList != null) {
			oldPanelList.remove(panel);
		} else {
			logger.error("old panel list is null");
		}
		
		ArrayList<GenericIcePanel> newPanelList = this.getPanelList(newParent);
		if (newPanelList != null) {
			newPanelList.add(panel);
		} else {
			logger.error("new panel list is null");
		}
	}
	
	public void removeIceWindowFromMenus(IceWindow window) {		
		String windowName = window.getTitle();
		// Only the title key is checked, so a list stored under the window's name stays.
		if (this.windowMenuInfo.containsKey(windowName)) {
			this.windowMenuInfo.remove(windowName);
			this.updateIceWindowMenus();
		}
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		Object source = evt.getSource();
		// Frame fires a "title" property change when its title is set; only that change from an
		// IceWindow updates the menus.
		if (source instanceof IceWindow) {
			String propertyName = evt.getPropertyName();
			if (propertyName.equals("title")) {
				//need to update menu
				this.updateWindowTitleInWindowMenu(evt);
			}
		}
	}
	
	protected void updateWindowTitleInWindowMenu(PropertyChangeEvent evt) {
		// Locks windowMenuInfo while the entry is re-keyed. The list is found under the window's
		// name first, then under the old title, and moved under the new title with its panel names
		// intact; for example, a list under "Window 1" retitled "Window 2" moves to "Window 2".
		synchronized(this.windowMenuInfo) {
			IceWindow iceWindow = (IceWindow)evt.getSource();
			String windowName = iceWindow.getName();
			String oldTitle = (String)evt.getOldValue();
			String theKey = "";
			
			if (this.windowMenuInfo.containsKey(windowName)) {
				theKey = windowName;
			} else if (this.windowMenuInfo.containsKey(oldTitle)) {
				theKey = oldTitle;
			}

			ArrayList<String> info = this.windowMenuInfo.get(theKey);
			
			if (info != null) {
				this.windowMenuInfo.remove(theKey);	
				String newTitle = (String)evt.getNewValue();
				this.windowMenuInfo.put(newTitle, info);
				this.updateIceWindowMenus();
			}
		}
	}
        
    public void requestChangeExperiment(IceWindowRequest mwr) {
        // The request's source component is used to position the dialog.
        this.ChangeExpDialog((Component)mwr.getSource());
        
    }

    private void ChangeExpDialog(Component parent) {
        //ask user to enter ID
        IceDialog inputDialog = (IceDialog)ExperimentIDDialogFactory.getChangeExperimentIDDialog();
        inputDialog.setLocationRelativeTo(parent);
        inputDialog.setVisible(true);

        // The selection is read right after setVisible returns; a null or empty entry sends
        // nothing.
        String expID =  inputDialog.getUserSelection();
        if ((expID != null) && (expID.length() > 0)) {
            // send the experiment change message.
            try {
                String expNum = String.valueOf(expID);

	    		// Sends "expt set" followed by the entered text as typed. An IOException is logged
	    		// and nothing else is done.
	    		this.controller.getCommMgr().sendMessage("expt set " + expNum,true);
            } catch (NumberFormatException nfe) {
                logger.error("Invalid number entered.  The experiment will not be changed.");
            } catch (IOException ioe) {
                // probably lost connection to dispatcher
                logger.error("IOException sending exp change message.  "
                                  + "Probably lost connection to dispatcher:", ioe);
                logger.error("Unable to talk to server.  Please try reconnecting.");
            }
        }
    }// end of ChangeExperiment

	public IceWindow getIceWindow(GenericIcePanel panel) {
		IceWindow parent = null;
		Set<IceWindow> windowSet = this.windowMap.keySet();

		for (IceWindow window:windowSet) {
			ArrayList<GenericIcePanel> panelList = this.windowMap.get(window);
			
			// List membership uses equals. The result is null when no registered window holds the
			// panel.
			if (panelList.contains(panel)) {
				parent = window;
				break;
			}
		}
		
		return parent;
	}
	
	/*
	 * This method will search for an open panel by the given name. If it
	 * finds a match then it will return a reference to that panel, otherwise
	 * it will return null.
	 */
	public GenericIcePanel findOpenPanelByName(String panelName) {
		GenericIcePanel returnValue = null;

		// get all opened panels in the Ice GUI
		Set<IceWindow> windowSet = this.windowMap.keySet();
		
		// Locking the key view and each list only guards against code that locks the same objects.
		synchronized (windowSet) {
			for (IceWindow window:windowSet) {
				ArrayList<GenericIcePanel> panelList = this.windowMap.get(window);
				
				synchronized (panelList) {
					for (GenericIcePanel aPanel : panelList) {
						String aPanelsName = null;
						
						aPanelsName = aPanel.getName();
						//ignore the start * for file names in search all ready open files
						if(aPanelsName.startsWith("*")) {
							aPanelsName = aPanelsName.substring(1);
						}
							
						//if we have a match, then return that panel.
						if (aPanelsName.equalsIgnoreCase(panelName)) {
							returnValue = aPanel;
							break;
						}
					} // end of aPanel for
				} // end of synch panelList
			} // end of window for
		}
		
		return returnValue;
	}
	
	/**
	 * Listeners are kept in a plain list, so one added twice is notified twice; notification
	 * follows the order they were added.
	 */
	public void addIceClientErrorListener(IceClientErrorListener ipel) {
		errorListeners.add(ipel);
	}
	
	public void removeIceClientErrorListener(IceClientErrorListener ipel) {
		errorListeners.remove(ipel);
	}
	
	public void notifyIceClientErrorListeners(IceClientErrorEvent event) {
		for(IceClientErrorListener errorListener: this.errorListeners) {
			errorListener.errorOccured(event);
		}
	}
	
	public void addIceClientInfoListener(IceClientInfoListener ipel) {
		infoListeners.add(ipel);
	}
	
	public void removeIceClientInfoListener(IceClientInfoListener ipel) {
		infoListeners.remove(ipel);
	}
	
	public void notifyIceClientInfoListeners(IceClientInfoEvent event) {
		for(IceClientInfoListener infoListener: this.infoListeners) {
			infoListener.messageOccured(event);
		}
	}

	/**
	 * Returns the first focused window found, or null when none has focus.
	 */
	public IceWindow getFocusedIceWindow() {
		IceWindow window = null;
		Set<IceWindow> windowSet = this.windowMap.keySet();
		for (IceWindow win: windowSet) {
			if (win.isFocused()) {
				window = win;
				break;
			}
		}
		return window;
	}
	
	public void lockAllPanels(boolean lock) {
		Set<IceWindow> windowSet = this.windowMap.keySet();
		
		for (IceWindow window: windowSet) {
			ArrayList<GenericIcePanel> panelList = this.windowMap.get(window);
			
			// Each list is locked while its panels are locked or unlocked.
			synchronized(panelList) {
				for (GenericIcePanel aPanel: panelList) {
					aPanel.setLocked(lock);
				}
			}
		}
	}
} // end of class
