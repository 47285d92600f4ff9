package ice.gui.panel;

import ice.data.IceFile;
import ice.data.IceFileType;
import ice.event.communication.PythonResetEvent;
import ice.event.communication.PythonResetListener;
import ice.exceptions.IcePanelException;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceViewPanel;
import ice.gui.core.IceWindow;
import ice.gui.core.controls.serverFileView.ServerFileSelectionDialog;
import ice.gui.core.controls.serverFileView.ServerFolderView;
import ice.jython.console.JythonConsole;
import ice.jython.management.PythonContainer;
import ice.util.I18N;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * A IceViewPanel that shows a Jython console; allowing the user to submit
 * python commands to the system.
 */
public class PythonConsolePanel extends IceViewPanel implements PythonResetListener
{

	//////////////////////////////////////////
	// C L S S   C O N S T A N T S
	//////////////////////////////////////////
	
	/** The panel's name. */
	private static final String PANEL_NAME = "Python Console";

	///////////////////////////////////////
	// I N S T A N C E  V A R I A B L E S
	///////////////////////////////////////
	
	/** The python menu bar item. */
	protected PythonMenuItem pythonMenu = null;
	
	/** The last local directory in which the user looked for python files. */
	protected File currentLocalLoadDirectory = new File( "." );
	
	////////////////////////////////////
	// S T A T I C    V A R I A B L E S
	////////////////////////////////////
	
	/** Our log. */
	private static Logger logger = 
	    Logger.getLogger( "ErrorLogger" );

	//////////////////////////
	// C O N S T R U C T O R S
	//////////////////////////
	
	/**
	 * Creates a new PythonConsolePanel.
	 * 
	 * @throws IcePanelException if there is a problem initializing the panel.
	 */
	public PythonConsolePanel() throws IcePanelException 
	{
		super( PANEL_NAME );
	}
	
	//////////////////////////////////
	// G U I    M E T H O D S
	//////////////////////////////////
	
	
	/**
	 * Constructs the GUI.
	 */
	protected void buildGUI()
	{
	    // Layout setup and the console both live in addJyConsole so that a reset can rebuild them
	    // the same way.
	    addJyConsole();		
	}
	
	
	//////////////////////////////////
	// I N T E R F A C E  M E T H O D S
	//////////////////////////////////
	
	//---------------------------------------------------
    // ACTION PERFORMED
    //---------------------------------------------------
	/**
	 * Invoked when the python container is reset; replaces the console.
	 */
    public void actionPerformed( PythonResetEvent ace )
    {
        // Remove before adding: removeAll() clears every child, so adding first would throw away
        // the new console too.
        removeJyConsole();
        // The console is fetched again from the container, so after a reset the panel shows the
        // one the container now hands out.
        addJyConsole();	        
    }
    
    /**
     * Adds a jython console to the panel
     *
     */
	protected void addJyConsole()
	{
        GridBagLayout gridBagLayout = null;
        GridBagConstraints gridBagConstraints = null;
	    PythonContainer pythonContainer = null;
        JythonConsole jythonConsole = null;
        
        
        gridBagLayout = new GridBagLayout();
        // A fresh layout is installed on every call, so a rebuilt console never inherits
        // constraints from the one it replaced.
        setLayout( gridBagLayout );		
        
        gridBagConstraints = new GridBagConstraints();
        // One cell at 0,0 that stretches both ways with a 5 pixel margin on each side, so the
        // console fills the whole panel.
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets( 5, 5, 5, 5 );
        
        pythonContainer = null;
        pythonContainer = PythonContainer.getReference();
        jythonConsole = pythonContainer.getPythonConsole();
        add( jythonConsole, gridBagConstraints );
        // Both the console and the panel are revalidated so the layout is redone when the console
        // is swapped while the panel is showing.
        jythonConsole.revalidate();
        
        revalidate();    
	}
	
	/**
	 * removes the jython console
	 *
	 */
	protected void removeJyConsole()
	{
	    // This drops every child of the panel, not only the console.
	    removeAll();
	    revalidate();		
	}
	
	
	//////////////////////////////////
	// I N I T   M E T H O D
	//////////////////////////////////
	
	/**
	 * Registers this panel as a python reset listener.
	 */
	protected void init()
	{
	    PythonContainer pythonContainer = null;
	    
	    pythonContainer = PythonContainer.getReference();
	    try {
            // If registration fails it is only logged; the panel keeps working but will not swap
            // its console when the container is reset.
            pythonContainer.addPythonResetListener( this );	    
	    } catch( ICEListenerListExceptionBase e ) {
	        logger.error( "Could not add python reset listener " + e );
	    }
		
	}

	
	/////////////////////////////
	// M E N U   M E T H O D S
	////////////////////////////
	
	/**
	 * Ensures the PythonConsoleMenu field is non-null.
	 */
	protected PythonMenuItem getPythonMenu()
	{
		// Built once and kept, so the remove method takes out the same instance that was put in.
		if ( pythonMenu == null ) {
			// null field!  Must be the first access.  Create the menu.
			pythonMenu = new PythonMenuItem();
		}
		
		return pythonMenu;
	}
	
	/**
	 * Looks for the help menubar item.  If it exists, adds a PythonMenuItem
	 * before it.
	 */
	protected void addPythonMenuInFrontOfHelpMenu()
	{
		IceWindow theIceWindow = null;
		
		theIceWindow = getIceWindowParent();
		if ( theIceWindow != null ) {
			JMenuBar theMenuBar = null;
			
			theMenuBar = theIceWindow.getJMenuBar();
			if ( theMenuBar != null ) {
				MenuElement [] menus = ( MenuElement[] )null;
				Component aComponent = null;
				String menuElementText = null;
				int helpIndex = -1;
				
				/* Cycle through the MenuElements array to see if a help 
				 * menubar item is present.  If so, add the python menu in
				 * front of it.
				 */ 
				menus = theMenuBar.getSubElements();
				for( MenuElement menuElement : menus ) {
					aComponent = menuElement.getComponent();
					if ( aComponent instanceof JMenu ) {
						menuElementText = ( ( JMenu )aComponent ).getText();
						// Exact, case-sensitive match on the label; if no top-level menu reads
						// "Help", the python menu is never added.
						if ( menuElementText.compareTo( "Help" )  == 0 ) {
							// found the help menu!
							PythonMenuItem thePythonMenu = null;
							
							thePythonMenu = getPythonMenu();
							// Inserting at the help menu's index pushes the help menu one slot to
							// the right, leaving python just before it.
							helpIndex = theMenuBar.getComponentIndex( aComponent );
							theMenuBar.add( thePythonMenu, helpIndex );
							// Stop after the first match so the menu is inserted only once.
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Takes the python menu off the host menu bar; does nothing if no menu has been built yet or
	 * the panel has no window.
	 */
	protected void removePythonMenuFromTheMenuBar()
	{
		IceWindow theIceWindow = null;
		
		theIceWindow = getIceWindowParent();
		if ( theIceWindow != null ) {
			JMenuBar theMenuBar = null;
			
			theMenuBar = theIceWindow.getJMenuBar();
			// the menu only exists once it has been added in front of a help menu
			if ( theMenuBar != null && pythonMenu != null ) {
				// Removing a component the bar does not hold has no effect, so this is harmless
				// when no help menu was found.
				theMenuBar.remove( pythonMenu );
			}
		}
	}
	
	///////////////////////////////////////////
	// I C E W I N D O W V I E W   M E T H O D S
	///////////////////////////////////////////
	
	/**
	 * Adds the python menu item to the host IceWindow's menu bar.
	 */
	public void panelAddedToWindow()
	{
		super.panelAddedToWindow();
		addPythonMenuInFrontOfHelpMenu();
	}
	
	//---------------------------------------------------
    // PANEL REMOVED FROM WINDOW
    //---------------------------------------------------
	/**
	 * Notifies the panel that it has been removed from its parent window;
	 * removes the python menu from the menu bar.
	 */
	public void panelRemovedFromWindow()
	{
	    this.removePythonMenuFromTheMenuBar();
	}	
	
	///////////////////////////////////////////
	// G E N E R I C    P A N E L    M E T H O D
	///////////////////////////////////////////
	
	/**
	 * Called just before the panel is will close.  If return true, the 
	 * panel will be allowed to close.  If false, the close action will be 
	 * aborted.
	 * 
	 * <p>This implementation removes the python menu and returns true.
	 */
	public boolean panelClosing()
	{
		// Remove the python menu item.
		removePythonMenuFromTheMenuBar();
		
		// Closing is never vetoed.
		return true;
	}
	
	//------------------------------------------------------------
	//	IceViewPanel overrides
	//	============================================================
	/**
	 * Returns true because the PythonConsolePanel handles its own scroll bar.
	 */
	public boolean panelHandlesScrollBar()
	{
		return true;
	}
	/////////////////////////////////////////
	// I N N E R   C L A S S E S
	/////////////////////////////////////////
	
	/**
	 * Defines a menu item that will be added to the host window's menu bar.
	 */
	protected class PythonMenuItem extends JMenu
	{
		
		////////////////////////////////////
		// C O N S T A N T S
		////////////////////////////////////
		
		/** The name of this menu. */
		protected static final String NAME = "Python";
		
		/** The name of the load submenu. */
		public static final String LOAD_MENU_NAME = "Load";
		
		/** The name of the local file load menu. */
		public static final String LOCAL_MENU_NAME = "Local";
		
		/** The name of the server file load menu. */
		public static final String REMOTE_MENU_NAME = "Remote";
		
		/** The name of the reset menu. */
		public static final String RESET_MENU_NAME = "Reset";
		
		/** The name of the cancel(stop) menu. */
		public static final String STOP_MENU_NAME = "Stop";
		
		////////////////////////////////////
		// V A R I A B L E S
		////////////////////////////////////
		
		// sub menu
		/** The submenu that allows users to load python(.py) files. */
		protected JMenu loadMenuPopup = null;
		
		// load menu items
		/** The load local files menu item.*/
		protected JMenuItem localMenuItem = null;
		
		/** The remote load menu item. */
		protected JMenuItem remoteMenuItem = null;
		
		/** The reset menu item. */
		protected JMenuItem resetMenuItem = null;
		
		/** The cancel(stop) menu item. */
		protected JMenuItem stopMenuItem = null;
		
		////////////////////////////////////
		// C O N S T R U C T O R S
		////////////////////////////////////
		
		/**
		 * Constructs the PythonMenu.
		 */
		public PythonMenuItem()
		{
			super();
			// This calls the menu's own init, not the panel's init, which registers the reset
			// listener.
			init();
		}
		
		/**
		 * Constructs the PythonMenu.
		 */
		private PythonMenuItem( Action a )
		{
			super( a );
			init();
		}
		
		/**
		 * Constructs the PythonMenu.
		 */
		private PythonMenuItem( String s )
		{
			super( s );
			init();
		}
		
		////////////////////////////////////
		// M E T H O D S
		////////////////////////////////////
		
		/**
		 * Build the menu.
		 */
		protected void init()
		{
			JSeparator separator = null;
			ActionListener menuAction = null;
			
			// Build the popup!
			
			// set the name and text of the parent menu....
			setName( NAME );
			setText( NAME );
			
			///////////////////////
			// L O A D   M E N U
			///////////////////////
			
			// 	   The load menu has two options: 
			// 		a load from local file 
			//	 	b. load from server
			loadMenuPopup = new JMenu( LOAD_MENU_NAME );
			add( loadMenuPopup );
			
			// Load local menu
			localMenuItem = new JMenuItem( LOCAL_MENU_NAME );
			loadMenuPopup.add( localMenuItem );
			// Each item gets its own listener instance; menuAction is only a reused local.
			menuAction = new LocalLoadMenuSelected();
			localMenuItem.addActionListener( menuAction );
			
			// load remote menu
			remoteMenuItem = new JMenuItem( REMOTE_MENU_NAME );
			loadMenuPopup.add( remoteMenuItem );
			menuAction = new RemoteLoadMenuSelected();
			remoteMenuItem.addActionListener( menuAction );
			
			//////////////////////////
			// S E P A R A T O R
			/////////////////////////
			separator = new JSeparator();
			// Divides the load submenu from the reset and stop items.
			add( separator );
			
			///////////////
			// R E S E T
			//////////////
			
			resetMenuItem = new JMenuItem( RESET_MENU_NAME );
			add( resetMenuItem );
			menuAction = new ResetMenuSelected();
			resetMenuItem.addActionListener( menuAction );
			
			//////////////
			// S T O P
			/////////////
			stopMenuItem = new JMenuItem( STOP_MENU_NAME );
			add( stopMenuItem );
			menuAction = new StopMenuSelected();
			stopMenuItem.addActionListener( menuAction );
		}
		    
	}	// end of PythonMenuItem class.
	
	/**
	 * Implements a menu item callback that allows the user to load a 
	 * python file located on the local file system to the Jython 
	 * interpreter.
	 */
	protected class LocalLoadMenuSelected implements ActionListener
	{
		
		//////////////////////////
		// C O N S T A N T S
		/////////////////////////
		
		/** The dialog name. */
		static final String DIALOG_NAME = "Load File";
		
		/**
		 * Title of the dialog shown when the chosen file cannot be run.
		 */
		static final String ERROR_TITLE = "Error";
		
		/**
		 * Appended to the file name, e.g. "setup.py not found!".
		 */
		static final String ERROR_MESSAGE = " not found!";
		
		//////////////////////////
		// M E T H O D S
		/////////////////////////
		
		/**
		 * Construct a FileChooser and let the user select a file to load.
		 */
		public void actionPerformed( ActionEvent ae )
		{
			JFileChooser fileChooser = null;
			PythonFileFilter pythonFileFilter = null;
			File selectedFile = null;
			int dialogResult = JFileChooser.CANCEL_OPTION;
					
			// Construct the file chooser object.
			fileChooser = new JFileChooser();
			
			// set the title
			fileChooser.setDialogTitle( DIALOG_NAME );
			
			// set the current directory
			fileChooser.setCurrentDirectory( currentLocalLoadDirectory );
			
			// Set the filter to only show .py that exist in the local dir. 
			pythonFileFilter = new PythonFileFilter();
			fileChooser.setFileFilter( pythonFileFilter ); 
			
			// Show the chooser.
			dialogResult = fileChooser.showOpenDialog( PythonConsolePanel.this );
			
			// Grab the current directory located in the file chooser and
			// save it so that repeated trips are not necessary.
			currentLocalLoadDirectory = fileChooser.getCurrentDirectory();
			
			// Check to see if the user canceled the operation
			selectedFile = fileChooser.getSelectedFile();
			// Only an approved dialog with a file selected runs anything; cancel or close does
			// nothing.
			if ( dialogResult == JFileChooser.APPROVE_OPTION && selectedFile != null ) {
				// Execute the file in the python interpreter.
				PythonContainer pythonContainer = null;
			
				pythonContainer = PythonContainer.getReference();
				try {
					// Runs the chosen file in the interpreter; only a missing file is caught here.
					pythonContainer.executeFile( selectedFile );
				} catch( FileNotFoundException e ) {
					String message = "";
					
					message += selectedFile.getName() + ERROR_MESSAGE;
					throwErrorDialog( ERROR_TITLE, message );
				}
			}
		}
		
	}	// end of LocalLoadMenuSelected
	
	/**
	 * Implements a menu item callback that brings up a file chooser 
	 * from the server and allows the user to load the Python file. 
	 */
	protected class RemoteLoadMenuSelected implements ActionListener
	{
		//////////////////////////
		// M E T H O D S
		/////////////////////////
		
		/**
		 * Show a server file selection dialog and let the user select a file to load.
		 */
		public void actionPerformed( ActionEvent ae )
		{
			IceWindow parentWindow = null;
			Object selectedFile = null;
			ServerFileSelectionDialog serverFileSelectionDialog = null;
			
			// The server dialog is parented on this panel's host window.
			parentWindow = getIceWindowParent();
			
			// this will hang until the user selects a file for or cancels 
			// the load
			selectedFile = 
			    ServerFileSelectionDialog.selectIceFileFromServer( parentWindow, 
			            								IceFileType.pythonScript, 
			            								ServerFolderView.ValidServerFolders.EXPT );
			// Only an IceFile result is loaded; a cancel or any other result is ignored without a
			// message.
			if( selectedFile != null && selectedFile instanceof IceFile ) {
				// notify the python container that we want to load this file
				PythonContainer pythonContainer = null;
				// Built before the attempt so the same text is shown for a false return and for
				// any exception.
				String message = "";
				
				message += ( ( IceFile )selectedFile ).getName() + " not found!";
				
				pythonContainer = PythonContainer.getReference();
				try {
					boolean succeeded = false;
					
					succeeded = pythonContainer.loadRemotePythonFile(
					                ( IceFile )selectedFile );
					// A false return is reported with the same "not found" text as an exception.
					if( !succeeded ) {
						// report the failure to the user
						throwErrorDialog( "Error", message );
					}
				} catch( Exception e ) {
					// Any exception, whatever its cause, is reported to the user as the file not
					// being found.
					throwErrorDialog( "Error", message );
				}
			}
		}
	}
	
	/**
	 * Implements a menu item callback that, when the user selects Stop,
	 * sends a stop request to the open jython interpreter. At the moment no
	 * other response is expected.
	 */
	protected class StopMenuSelected implements ActionListener
	{
		
		//////////////////////////
		// M E T H O D S
		/////////////////////////
		
		/**
		 * Calls the python container and tells it to stop.
		 */
		public void actionPerformed( ActionEvent ae )
		{
		    PythonContainer pythonContainer = null;
		    
		    pythonContainer = PythonContainer.getReference();
		    // Unlike reset, stop is sent at once with no confirmation.
		    pythonContainer.stop();

			
		}
		
	}	// end of StopMenuSelected
	
	/**
	 * Implements a menu item callback that, when the user selects Reset,
	 * sends a reset request to the open jython interpreter. At the moment no
	 * other response is expected.
	 */
	protected class ResetMenuSelected extends GenericIcePanel.ConfirmableAction
	{
		
		//////////////////////////
		// C O N S T A N T S
		/////////////////////////
		
		/** The name of the action. */
		public static final String ACTION_NAME = "Reset";
		
		/* The following strings identify keys of the I18N
		 * confirmation strings.
		 */
		/** The confirmation title key. */
		protected static final String CONFIRMATION_TITLE_KEY =
			"ice.gui.panel.PythonConsolePanel.ResetMenuSelected.ConfirmationTitle";
		
		/** The confirmation message key. */
		protected static final String CONFIRMATION_MESSAGE_KEY =
			"ice.gui.panel.PythonConsolePanel.ResetMenuSelected.ConfirmationMessage";
		
		/////////////////////////////
		// V A R I A B L E S
		/////////////////////////////
		
		/** The confirmation title. */
		protected String title = 
			I18N.getString( CONFIRMATION_TITLE_KEY );
		   
		/** The confirmation message. */
		protected String message = 
			I18N.getString( CONFIRMATION_MESSAGE_KEY );
		
		//////////////////////////
		// C O N S T R U C T O R S
		/////////////////////////
		
		public ResetMenuSelected()
		{
			// ACTION_NAME is handed to the confirmable base action.
			super( ACTION_NAME );
		}
		
		//////////////////////////
		// M E T H O D S
		/////////////////////////
		/**
		 * Asks the user to confirm the reset.
		 */
		public void actionPerformed( ActionEvent ae )
		{	
			ArrayList<JButton> btns = null;
			
			// Nothing is reset here; the actual reset only happens in confirmed().
			btns = createOkCancelBtns();
			PythonConsolePanel.this.throwConfirmDialog( title, message, btns );
		}
		
		/**
		 * The Reset operation was confirmed - reset the python container.
		 */
		protected void confirmed()
		{
		    PythonContainer pythonContainer = null;
		    
		    pythonContainer = PythonContainer.getReference();
		    // This resets the shared container.
		    pythonContainer.reset();
		}
		
		/**
		 * The Reset operation was declined - do absolutely nothing
		 */
		protected void declined()
		{			
			// do nothing
		}
		
	}	// end of ResetMenuSelected
	
	/**
	 * The PythonFileFilter is used by files callbacks that allow users
	 * to select python files from the file system.
	 */
	protected class PythonFileFilter extends FileFilter
	{
	    
		//////////////////////////
		// C O N S T A N T S
		//////////////////////////
	    /**
	     * The python file extention. Any file that ends in this String
	     * can be loaded into the Jython interpreter.
	     */
	    static final String FILE_EXTENTION = ".py";
	    
	    /** The filter description. */
	    static final String FILTER_DESCRIPTION = "Python (*..py)";
	    
		//////////////////////////
		// M E T H O D S
		//////////////////////////	    

		/**
		 * Required by FileFilter. 
		 */
		public boolean accept( File pathname )
		{
			// locals!
			boolean acceptFile = false;
			String fileName = null;
			boolean isDirectory = false;
			
			// let's see if the file is a local directory...
			fileName = pathname.getName();
			// Directories are always accepted so the user can move through folders in the chooser.
			isDirectory = pathname.isDirectory();
			// The extension match is case-sensitive: "run.py" is shown, "RUN.PY" is not.
			if ( ( isDirectory ) || ( fileName.endsWith( FILE_EXTENTION ) ) ) {
				acceptFile = true;
			}
			
			// return the answer
			return acceptFile;
		}
		
		/**
		 * Required by FileFilter. 
		 */
		public String getDescription()
		{
			// return the answer
			return FILTER_DESCRIPTION;
		}											
    }	// end of PythonFileFilter
}
