package ice.gui.core;

import ice.Controller;
import ice.IconManager;
import ice.event.StartUpEvent;
import ice.exceptions.IcePanelException;
import ice.swing.Bag;
import ice.swing.IceTextField;
import ice.swing.actions.IceMenuAction;
import ice.util.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Generic base class for <code>IcePanels</code>. This class prepsares
 * the ubiquitous status panel and deals with layout and interaction of
 * the messages that it contains.
 * <p>
 * This class is NOT meant to be subclassed, by panels wishing to be
 * included in the ICE dock (thus providing an interface to
 * instruments). Rather, those panels should utilise the class
 * <a href="ice.gui.core.IcePanel.html">IcePanel</a>. However, there may
 * be other panels used as subservient elements within such panels, such
 * as for useful customisable data rendering. In this scenario, it can be
 * useful to include a status panel at the bottom of such panels. THAT is
 * when a panel class should subclass this one.
 * <p>
 * The status panel handles messages (currently text only, passed to it as
 * Strings) at 2 levels: warning and error.
 */
public abstract class GenericIcePanel extends JPanel implements ClipboardOwner {   
	
	/**
	 * Mode to tell if the panel is locked.
	 */
	protected boolean locked;
	
	/**
	 * Panel to be used as a status bar
	 */
	protected JPanel statusPanel;
	
	/**
	 * Holding panel for overlaying the messages on the status bar
	 */
	protected JLayeredPane layeredStatusPane;
	
	/**
	 * Helper panel to have a status bar even when no message is 
	 * currently set for display.
	 */
	protected JPanel cursoryStatusBar;
		
	/**
	 * Hashmap linking error and warning messages with instances
	 * of the panel(s) they were set by.
	 */
	protected LinkedHashMap<Component, JPanel> warningMessages, errorMessages;
		
	/**
	 * Warning and error icons to appear next to relative messages.
	 */
	private static ImageIcon warningIcon = IconManager.getIcon("warning16x16"),
			errorIcon = IconManager.getIcon("error16x16");
		
	/**
	 * Which (layer) numbers of the status panels should the next 
	 * messages get?
	 */
	private int nextWarningNum = 33, nextErrorNum = 99;

	 /**
	  * A Clipboard: for copying data from some ICE component or other in the Gui.
	  * That way also exploitable elsewhere outside of ICE.
	  */
	 private static Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard(); 
   
   /**
    * The icon to display for the Panel's tab
    */
   private ImageIcon icon;
   
   /**
    * Has the panel been initialized successfully.
    */
   protected boolean initOK;

   /**
    * Constructs a panel withOUT a name
    */
	protected GenericIcePanel() {
		initGenericIcePanel();
   }

	/**
	 * Creates a panel WITH a name based on the inputed argument
	 */
	protected GenericIcePanel(String panelName) {
		// The name is set before initialisation so the startup message and status label include
		// it. The no-name constructor yields "null" in both.
		setName(panelName);
		initGenericIcePanel();
	}
	
	/**
	 * Should the panel handle the scroll bar of the icepanel itself?
	 * default is false -> let the parent scrollbar handle the panel
	 */
	public boolean panelHandlesScrollBar() {
		return false;
	}
	/**
	 * This method get the parent icewindow associated with the panel.
	 * @return - returns the parent IceWindow.
	 */
	public IceWindow getIceWindowParent() {
		// Returns null when the panel has no parent.
		IceWindow parentWindow = null;
		Container container = null;
		container = getFinalParent();
		if (container instanceof IceWindow && container != null) {
			parentWindow = (IceWindow)container;
		}
		return parentWindow;
	}
	
	/**
	 * Requires the panel to be inside an IceWindow; getIceWindowParent returns null otherwise.
	 */
	public void bringPanelToFront() {
		IceWindow parentWindow = null;
		parentWindow = getIceWindowParent();
		parentWindow.toFront();
		parentWindow.selectPanel(this);
	}
		
	public void panelAddedToWindow() {
		
	}
	
	public void panelRemovedFromWindow() {
		
	}
	
	/**
	 * Method to save user settings while Ice is shutting down
	 * This will be implemented by all panels.
	 * If a panel fails to save user settings an IcePanelException will be thrown.
	 */
	public void saveSettings() throws IcePanelException {
		
	}
	
	
	private void initGenericIcePanel() {
		
		this.icon = IconManager.getIcon(this);
		
		String message = "Processing " + getName() + "...";
		StartUpEvent load = new StartUpEvent(this,message);
		// This runs from the constructor, so listeners receive this panel before any subclass
		// fields are initialised.
		Controller.getReference().notifyStartUpListeners(load);
		locked = false;
   		warningMessages = new LinkedHashMap<Component, JPanel>();
   		errorMessages = new LinkedHashMap<Component, JPanel>();
   		initOK = true;
   		buildStatusPanel();
	}
	
	/**
	 * Sets up the status panel with one small platy message in it for now.
	 */
	private void buildStatusPanel() {
		statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
    statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.PAGE_AXIS));
    
    /* The messages will be layered on top of each other. Size given by content. */
    layeredStatusPane = new IceLayeredPane();
    // A height of 16 matches the 16x16 message icons.
    layeredStatusPane.setPreferredSize(new Dimension(10,16));//man, we need some kind of layout
    JPanel emptyStatusBar = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
    JLabel label = new JLabel("Messages:");
    emptyStatusBar.add(label);
    // Layer 0 holds the empty bar beneath every message. Warnings count down from layer 33 and
    // errors from layer 99, so errors sit above warnings.
    layeredStatusPane.add(emptyStatusBar, new Integer(0));
    
    // change text to panel message
    label.setText("Panel " + getName());
    
    statusPanel.add(layeredStatusPane);		
	}
	
	public boolean isInitilized() {
		return initOK;
	}
	
	public void setIcon(ImageIcon imgICon) {
		this.icon = imgICon;
	}
	public ImageIcon getIcon() {
		return icon;
	}
	
	/**
	 * Throws a modal error dialog.
	 * @param dialogTitle The title of the dialog
	 * @param errorMsg The error message
	 */
	protected void throwErrorDialog(String dialogTitle, String errorMsg) {
		
		// A custom OK button is passed as the only option because a JOptionPane placed in a plain
		// JDialog does not close it; the listener below does.
		final JButton okBtn = new JButton("OK");
		
		JOptionPane optionPane = new JOptionPane(errorMsg,
				JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
				(Icon) UIManager.get("OptionPane.errorIcon"), new Object[] {okBtn});
		final JDialog errorDialog = new JDialog((IceWindow) getFinalParent());

		errorDialog.setTitle(dialogTitle);
    errorDialog.setModal(true);
    
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				errorDialog.dispose();
			}
		});

		errorDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		errorDialog.setContentPane(optionPane);
		errorDialog.pack();
		errorDialog.setLocationRelativeTo(this);
		// The dialog is modal, so this call blocks until it is disposed.
		errorDialog.setVisible(true);
	}
	
	/**
	 * Throws a  Confirm Dialog
	 * @param dialogTitle title of the dialog
	 * @param confirmMsg exact message of the dialog
	 * @param btns array of buttons to use as options
	 */
	protected void throwConfirmDialog(String dialogTitle, String confirmMsg, ArrayList<JButton> btns) {
		final JDialog confirmDialog = new JDialog((IceWindow) getFinalParent());

		confirmDialog.setTitle(dialogTitle);
    confirmDialog.setModal(true);
		confirmDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		// Any given button closes the dialog. Callers attach their own listeners for the choice,
		// as createOkCancelBtns does. The listeners stay on the buttons, so reusing a list for
		// another dialog adds another one each time.
		for(Iterator<JButton> i = btns.iterator();i.hasNext();) {
			JButton b = i.next();
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					confirmDialog.dispose();
				}
			});
		}
		
		// The explicit buttons passed as options replace the buttons that OK_CANCEL_OPTION would
		// supply.
		JOptionPane optionPane = new JOptionPane(confirmMsg,
				JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
				UIManager.getIcon("OptionPane.questionIcon"), btns.toArray());

		confirmDialog.setContentPane(optionPane);
		confirmDialog.pack();
		confirmDialog.setLocationRelativeTo(this);
		confirmDialog.setVisible(true);
	}	

	/**
	 * To inform panel it is closing SHould perform cleanup code 
	 * such as breaking client side threads and connections
	 * @return TRUE if okay to close, FALSE if should remain open
	 */
	public boolean panelClosing() {
		return true;
	}

  /**
   * Provide the Status bar to those who ask and need it.
   * @return The generic panel's status bar.
   */
  public JPanel getStatusBar() {
    return statusPanel;
  }

  /**
   * Create a menu item <code>Action</code> for the given name.
   * @param cmdFile The name passed to the action.
   * @return An IceMenuAction
   */
  public IceMenuAction getIceMenuAction(String cmdFile) {
    return new IceMenuAction(cmdFile);
  }

  /**
   * An action that asks for confirmation; subclasses react to the
   * user's choice in <code>confirmed</code> and <code>declined</code>.
   */
  public abstract class ConfirmableAction extends AbstractAction {
    public ConfirmableAction(String name) {
      super(name);
    }

    /**
     * Listener forwarding to <code>confirmed</code>.
     */
    protected class ConfirmAction implements ActionListener {
      public void actionPerformed(ActionEvent ae) {
        ConfirmableAction.this.confirmed();
      }
    }

    /**
     * Listener forwarding to <code>declined</code>.
     */
    protected class DeclineAction implements ActionListener {
      public void actionPerformed(ActionEvent ae) {
        ConfirmableAction.this.declined();
      }
    }

    /**
     * Creates an OK and a Cancel button wired to this action.
     * @return the two buttons, OK first
     */
    protected ArrayList<JButton> createOkCancelBtns() {
      JButton okBtn = new JButton("OK");
      okBtn.addActionListener(new ConfirmAction());
      JButton cancelBtn = new JButton("Cancel");
      cancelBtn.addActionListener(new DeclineAction());
      ArrayList<JButton> btns = new ArrayList<JButton>();
      btns.add(okBtn);
      btns.add(cancelBtn);
      return btns;
    }

    protected abstract void confirmed();

    protected abstract void declined();
  }

  public void setLocked(boolean lockMode) {
    locked = lockMode;
    // Subclasses react to the change through the updateLockState hook.
    updateLockState();
  }

  public boolean isLocked() {
    return locked;
  }

  /**
   * Hook for subclasses to react to a change of the lock mode.
   */
  protected void updateLockState() {
  }

  /**
   * Shows a warning message for the given component on the status bar,
   * replacing any earlier warning of that component.
   */
  protected void appendWarningMessage(Component comp, String message) {
    JPanel panel = new JPanel();
    // JPanel is opaque by default, so this white panel fully covers lower-layer messages. All
    // messages share the same bounds.
    panel.setBackground(Color.white);
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(new JLabel(warningIcon));
    panel.add(Box.createRigidArea(new Dimension(1, 0)));
    panel.add(new JLabel(message));
    // A replacement message keeps its component's old layer, so the order of messages is
    // unchanged. A new component takes the next lower layer, so the first warning gets layer 33
    // and the second gets 32.
    int layer = nextWarningNum;
    if (warningMessages.containsKey(comp)) {
      JPanel currPanel = warningMessages.get(comp);
      // The layer is read before the old panel is removed from the pane.
      layer = layeredStatusPane.getLayer((Component) currPanel);
      layeredStatusPane.remove(currPanel);
    } else {
      nextWarningNum--;
    }
    warningMessages.put(comp, panel);
    layeredStatusPane.add(panel, new Integer(layer));
    layeredStatusPane.revalidate();
  }

  /**
   * Shows an error message for the given component on the status bar,
   * replacing any earlier error of that component.
   */
  protected void appendErrorMessage(Component comp, String message) {
    JPanel panel = new JPanel();
    panel.setBackground(Color.white);
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(new JLabel(errorIcon));
    panel.add(Box.createRigidArea(new Dimension(1, 0)));
    panel.add(new JLabel(message));
    // Errors count down from 99, so they stay above warning layers while fewer than 66 error
    // messages are shown.
    int layer = nextErrorNum;
    if (errorMessages.containsKey(comp)) {
      JPanel currPanel = errorMessages.get(comp);
      layer = layeredStatusPane.getLayer((Component) currPanel);
      layeredStatusPane.remove(currPanel);
    } else {
      nextErrorNum--;
    }
    errorMessages.put(comp, panel);
    layeredStatusPane.add(panel, new Integer(layer));
    layeredStatusPane.revalidate();
  }

  /**
   * Removes the warning message of the given component and moves the
   * later warnings below it up by one layer.
   */
  protected void removeWarningMessage(Component comp) {
    if (!warningMessages.containsKey(comp)) {
      return;
    }
    // When the component has no warning, the method has already returned, so the counter is left
    // untouched.
    JPanel panel = warningMessages.remove(comp);
    int lostLayerIndex = JLayeredPane.getLayer(panel);
    layeredStatusPane.remove(panel);
    Component[] components = layeredStatusPane.getComponents();
    for (int i = 0; i < components.length; ++ i) {
      Component component = components[i];
      int layerIndex = layeredStatusPane.getLayer(component);
      // Every warning on a lower layer moves up one; error messages and the empty bar stay.
      if (layerIndex < lostLayerIndex && layerIndex > nextWarningNum) {
        layeredStatusPane.setLayer(component, layerIndex + 1);
      }
    }
    layeredStatusPane.repaint();
    // Undoes the decrement made when this component's warning was first added.
    nextWarningNum++;
  }

  /**
   * Removes the error message of the given component and moves the
   * later errors below it up by one layer.
   */
  protected void removeErrorMessage(Component comp) {
    if (!errorMessages.containsKey(comp)) {
      return;
    }
    JPanel panel = errorMessages.remove(comp);
    int lostLayerIndex = JLayeredPane.getLayer(panel);
    layeredStatusPane.remove(panel);
    Component[] components = layeredStatusPane.getComponents();
    for (int i = 0; i < components.length; ++ i) {
      Component component = components[i];
      int layerIndex = layeredStatusPane.getLayer(component);
      if (layerIndex < lostLayerIndex && layerIndex > nextErrorNum) {
        layeredStatusPane.setLayer(component, layerIndex + 1);
      }
    }
    layeredStatusPane.repaint();
    // Undoes the decrement made when this component's error was first added.
    nextErrorNum++;
  }

  /**
   * Keeps track of component/status helper map, cascading the new messgae
   * nicely (first on top...)
   */
  private class IceLayeredPane extends JLayeredPane {
    /**
     * JLayeredPane has no layout manager by default, so messages are stretched by hand whenever
     * the layout changes.
     */
    public void revalidate() {
      super.revalidate();
      updateStatusPanelSize();
    }

    public void invalidate() {
      super.invalidate();
      updateStatusPanelSize();
    }

    private synchronized void updateStatusPanelSize() {
      int x = 1;
      int y = 0;
      int width = getWidth();
      int height = getHeight();

      if (getBorder() != null) {
        Insets insets = getBorder().getBorderInsets(this);
        x += insets.left;
        y += insets.top;
        width -= insets.left + insets.right;
        height -= insets.top + insets.bottom;
      }

      Component[] components = getComponents();

      for (int i = 0; i < components.length; ++ i) {
        // Every message gets the same bounds, stacked on top of each other, so only the highest
        // opaque layer is visible.
        components[i].setBounds(x, y, width, height);
      }
    }
  }

  /**
   * Nothing needs to be done when clipboard ownership is lost.
   */
	public void lostOwnership(Clipboard arg0, Transferable arg1) {}

	/**
	 * Set a specified <code>Transferable</code> object to the clipboard. It will
	 * persist until such a time as another program of the OS sets its contents
	 * (as is normal).
	 * @param contents A valid object to be inserted into the clipboard.
	 */
	protected void setClipboardContents(Transferable contents){
	  // The clipboard is one static instance shared by all panels, so access is synchronised on
	  // it.
	  synchronized (clipboard) {
	    clipboard.setContents(contents, this);
	  }
	}
	
	/**
	 * Retrieve a copy of the clipboard's current contents. One can get access to
	 * clipboard functionalities by checking the transfer flava supported by 
	 * the returned object and doing things appropriate to that.
	 * @return a <code>java.awt.datatransfer.Transferable</code>.
	 */
	protected Transferable getClipboardContents() {
	  Transferable contents;
	  
	  synchronized (clipboard) {
	    contents = clipboard.getContents(this);
	  }
	  
	  return contents;
	}
	
  /**
   * Obtains the parent of an ice panel.
   * @return - the final parent if possible
   *           if not possible return the parent
   */
  public Container getFinalParent() {
    // Walks up to the top-level ancestor; returns null when the panel has no parent.
    Container container = getParent();
    
    if (container != null) {
      while (container.getParent() != null) {
        container = container.getParent();
      }
      return container;
    }
    return container;
  }
	/**
	 * Creates and returns a <code>JPanel</code> containing its title
	 * and a brief description. This is a static convencience method
	 * to be used by client classes from anywhere.
	 * @param title A title to be displayed as the first row in the
	 * panel.
	 * @param description A few text lines to be displayed in the second row.
	 * @return a ready JPanel.
	 */
	public static JPanel createHeaderPanel(String title, String description) {
		JPanel headerPanel = new JPanel();
		Bag bg = new Bag();
		Insets edgeless = new Insets(0, 5, 0, 5);
		// The title is wrapped in HTML to enlarge its font, so any markup inside the title is
		// rendered as well.
		title = "<html><font size=\"+1\">"+title+"</font></html>";
		JLabel titleLabel = new JLabel(title);
		JLabel descriptionLabel = new JLabel(description);

		bg.inset(edgeless);
		headerPanel.setLayout(new GridBagLayout());
		headerPanel.setBackground(Color.WHITE);

		headerPanel.add(titleLabel, bg.cell(0, 0));
		headerPanel.add(descriptionLabel, bg.cell(0, 1));

		return headerPanel;
	}

	/**
	 * Checks using a HashMap whether fields display non-negative numbers.
	 * @param fieldErrorMessageHashMap should map raw textfields to messages
	 * to be used in potential error thrown dialog.
	 * @return true if all fields display non negative numbers
	 * @see ice.swing.IceTextField
	 */
	public boolean determineNonNegativeNumberValidityWithDialog(
			Map<IceTextField, String> fieldErrorMessageHashMap) {

		boolean allValid = true;
		String errorMsg = I18N.getString("invalidNonNegativeNumberError");
		StringBuilder invalidFields = new StringBuilder();

		// Every field is checked rather than stopping at the first invalid one. Names are listed
		// in the map's iteration order.
		for (IceTextField field : fieldErrorMessageHashMap.keySet()) {
			if (!field.containsNonNegativeNumber()) {
        allValid = false;
				invalidFields.append(", ").append(
						fieldErrorMessageHashMap.get(field));
      }
    }

    if (!allValid) {
      // substring(2) drops the leading ", ", so fields named "A" and "B" append "A, B" directly to
      // the message.
      errorMsg = errorMsg.concat(invalidFields.substring(2));
			throwErrorDialog(I18N.getString("invalidNumber.title"), errorMsg);			
      return false;
    } else {
			return true;
    }
  }
  
  /**
   * If an exception occurs whilst trying to initialise a class, an IcePanelException is thrown containing a message	
   * @param exception The exception that was thrown
   * @param panelType The name of the type of panel initialising
   * @throws IcePanelException
   */
  protected void handleIcePanelException(String panelType, Throwable exception) throws IcePanelException {
  	// Always throws, wrapping the cause.
  	throw new IcePanelException(panelType + " Panel cannot be loaded",exception);
  }
  
  public boolean requestFocusInIceWindow() {
  	return false;
  }
	
}
