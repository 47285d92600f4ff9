package ice.gui.core.editorPanel;

import ice.Controller;
import ice.IconManager;
import ice.communication.SendQueueManager;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.data.Resource;
import ice.event.ModifyEvent;
import ice.event.ModifyListener;
import ice.event.ResourcePropertyChangedEvent;
import ice.event.ResourcePropertyChangedListener;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * The ResourceTexteditor performs all editing operations on a text editor
 * panel. It functions as an instance for a singular resource.
 */
public class ResourceTexteditor extends JPanel implements ResourcePropertyChangedListener {

	private JTextPane textPane = null;

	private JScrollPane scrollPane = null;

	private String resourceName = "";

	private IceFileType fileType = IceFileType.unknown;

	private ImageIcon icon;

	/** Flag noting whether the resource has been modified by editing operations. */
	private boolean modified = false;

	/** Flag noting whether or not the resource needs to be named with a 'File save as...' dialog. */
	private boolean unnamed = false;

	/** Flag noting whether or not the resource needs to be loaded with file contents from the server. */
	private boolean unloaded = false;

	private ArrayList<ModifyListener> modifyListeners = null;

	/** The resource that backs the contents of the ResourceTexteditor instance. */
	private Resource resource = null;

	private SendQueueManager sendManager = null;

	/** Listener that responds to modifications of the text of this IceFile */
	protected TextModifyListener textModifyListener;


	/**
	 * The constructor identifies the resource type and appropriately creates
	 * the editor pane for that type of resource.
	 * 
	 * @param resource The Resource backing the ResourceTexteditor instance.
	 */
	public ResourceTexteditor(final Resource resource) {

		Controller controller = null;

		controller = Controller.getReference();

		this.resource = resource;
		sendManager = controller.getSendManager();

		// buildGUI runs while resourceName is still the empty string, so the component name is set
		// empty. It also creates textPane, which setContents below needs.
		buildGUI();

		// fileType must be set before the switch, because getExtension reads it.
		fileType = resource.getFileType();
		resourceName = resource.getName();

		// If the resource was just created the name attribute will not be set (ie. empty string is acceptable)
		if (resourceName != null && !resourceName.equals("")) {

			// Resource already exists and just needs to be loaded from the ICE server.
			this.unnamed = false;
			this.modified = false;

		} else {

			// Only the listed types get a generated name and icon. Others, such as directory, keep
			// the empty name and a null icon. Named resources never get an icon here, so getIcon
			// returns null for them.
			switch (fileType) {
				case scan:
					this.resourceName = "New scan" + this.getExtension();
					this.icon = IconManager.getIcon("scan.generic");
					break;
				case pythonScript:
					this.resourceName = "New python script" + this.getExtension();
					this.icon = IconManager.getIcon("PythonFileIcon");
					break;
				case sequence:
					this.resourceName = "New sequence" + this.getExtension();
					this.icon = IconManager.getIcon("SequenceFileIcon");
					break;
				case xml:
					this.resourceName = "New XML file" + this.getExtension();
					this.icon = new ImageIcon();
					break;
				case unknown:
				case other:
					this.resourceName = "New file" + this.getExtension();
					this.icon = new ImageIcon();
					break;
			}
			// Resource is new or needs the user to determine if any changes should be saved.
			this.unnamed = true;
			this.modified = true;
		}

		// If the contents have not been loaded yet, the 'Contents' attribute will be null.
		String contents = resource.getContents();
		if (contents == null) {

			contents = "";
			// The prefix is the top folder and the subfolder path: "notes" in USER is requested as
			// "USER:notes", in EXPT/sub as "EXPT:sub/notes"; with no parent it is just "notes".
			String parentName = "";
			String command = "";


			if (this.resource instanceof IceFile) {
				IceFile parent = ((IceFile) this.resource).getParent();
				for (; parent != null; parent = parent.isMagicWord() ? null : parent.getParent()) {
					parentName = parent.getName() + (parent.isMagicWord() ? ":" : "/") + parentName;
				}
			}
			// We add this as a listener to the contents, so it can be updated when they are finally sent from the server.
			try {
				// The listener is registered before the request is queued, so the contents reply
				// cannot be handled before this editor is listening.
				resource.addPropertyChangeListener(this);
			} catch (ICEListenerListExceptionBase e) {
				Logger.getLogger("RootLogger").error("ResourceTexteditor  could not add listener " + e);
			}

			// Query the ICE server for the resource contents...
			command = "Ask resourceFileContents File Get " + parentName + resourceName;
			sendManager.addMessage(command);

			this.unloaded = true;

		} else {
			this.unloaded = false;
		}

		// setContents detaches the document listener, so loading text here does not flip the
		// modified flag.
		this.setContents(contents);
	}

	/**
	 * Called by the constructor to render the visual components for the object.
	 */
	public void buildGUI() {

		this.setName(this.resourceName);
		this.textPane = new JTextPane();
		this.textModifyListener = new TextModifyListener();
		textPane.getDocument().addDocumentListener(textModifyListener);
		this.modifyListeners = new ArrayList<>(10);
		this.scrollPane = new JScrollPane(this.textPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// A 1x1 preferred size keeps the scroll pane from asking for the whole text's size, so the
		// enclosing layout decides how large it is.
		this.scrollPane.setPreferredSize(new Dimension(1, 1));

		this.setLayout(new BorderLayout());
		this.add(this.scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Accessor for private property <code>resourceName</code>.
	 * 
	 * @return A <code>String</code> resource name.
	 */
	public String getResourceName() {
		return this.resourceName;
	}

	/**
	 * Accessor for private property <code>resourceName</code>.
	 * 
	 * @param resourceName A String resource name.
	 */
	public void setResourceName(final String resourceName) {
		// Changes only the name used in later commands; the component name and the resource keep
		// their values.
		this.resourceName = resourceName;
	}

	/**
	 * Returns the extension of the resource's file type.
	 * 
	 * @return A String resource name extension.
	 */
	public String getExtension() {
		return this.fileType.getExtension();
	}

	/**
	 * Sets the <code>IceFileType</code> to the <code>IceFileType</code> value
	 * for the extension, also on the resource.
	 * 
	 * @param extension 
	 *            A String resource name extension.
	 */
	public void setExtension(final String extension) {

		IceFileType iceFileType = null;

		iceFileType = IceFileType.valueFromExtension(extension);
		this.fileType = iceFileType;
		// Both the editor's type and the resource's type change, so a scan type set here makes
		// saveResource send the scan command.
		this.resource.setFileType(fileType);
	}

	/**
	 * Sets property <code>contents</code>.
	 * 
	 * @param contents A String describing the contents of the resource backed by the ResourceTexteditor instance.
	 */
	public void setContents(final String contents) {

		if (this.textPane != null) {
			// The listener is detached around setText so programmatic loads are not counted as
			// user edits.
			this.textPane.getDocument().removeDocumentListener(textModifyListener);
			this.textPane.setText(contents);
			this.textPane.getDocument().addDocumentListener(textModifyListener);
		}
	}

	/**
	 * Return the contents of the resource managed by the ResourceTexteditor instance
	 * @return A String describing the contents.
	 */
	public String getContents() {
		String returnValue = null;

		// If the textPane has not been created return null
		if (this.textPane != null) {
			returnValue = this.textPane.getText();
		}

		return returnValue;
	}


	/**
	 * Presently the Icon can only be set at construction.
	 * 
	 * @return A <code>Icon</code> resource icon.
	 */
	public ImageIcon getIcon() {
		return this.icon;
	}


	/**
	 * Test to determine if the resource has been modified.
	 * 
	 * @return True if the resource has been modified, false otherwise.
	 */
	public boolean isModified() {
		return this.modified;
	}

	/**
	 * Mark resource as modified.
	 * 
	 * @param modified Set "modified" to true or false.
	 */
	public void setModified(final boolean modified) {

		this.modified = modified;

		// Listeners are notified on every call, even when the value does not change.
		this.notifyModifyListeners();
	}

	/**
	 * Test whether the resource contents have been loaded with the file contents from the server.
	 * 
	 * @return True if the resource has not been loaded with the server contents, false otherwise.
	 */
	public boolean isUnloaded() {
		return this.unloaded;
	}

	/**
	 * Flag the resource as unloaded.
	 * 
	 * @param unloaded True or false for whether the resource still needs contents from the ICE server.
	 */
	public void setUnloaded(final boolean unloaded) {
		this.unloaded = unloaded;
	}

	/**
	 * Determine whether or not the resource needs to be named.
	 * 
	 * @return <code>True</code> if resource needs to be named otherwise false.
	 */
	public boolean isUnnamed() {
		return this.unnamed;
	}

	/** {@inheritDoc} */
	public void actionPerformed(final ResourcePropertyChangedEvent pce) {

		String propertyName = null;
		
		// Return the name of the property being modified...
		propertyName = pce.getPropertyName();

		// ...if it is a change in the contents of the resource...
		if (propertyName != null && propertyName.equalsIgnoreCase("Contents")) {

			// ...then update the contents of this resource text editor.
			String newValue = null;

			newValue = (String) pce.getNewValue();

			// A null value is ignored, so the editor keeps its text when a resource's contents are
			// cleared. A non-String value would throw ClassCastException at the cast above.
			if (newValue != null) {
				this.setContents(newValue);
			}
		}
	}


	/**
	 * Saves the editor contents as the given file, which becomes the resource
	 * backing this editor.
	 * 
	 * @param sendManager A command queue to send a file transfer to the ice server.
	 * @param saveAsFile  The file to save the contents as.
	 */
	public void saveResource(final SendQueueManager sendManager, final IceFile saveAsFile) {

		// Remove this editor as a listener of the old resource,
		// and set the old resource contents to null.
		resource.removePropertyChangeListener(this);
		// The listener is removed first, so this editor does not react to the clearing. With null
		// contents, any later editor on the old resource queries the server again.
		resource.setContents(null);

		// Only the resource is replaced; resourceName and fileType keep their values, and the
		// command built below uses them.
		this.resource = saveAsFile;
		try {
			resource.addPropertyChangeListener(this);
		} catch (ICEListenerListExceptionBase e) {
			Logger.getLogger("ErrorLogger").error("Resourcetexteditor.saveResource " + e);
		}
		saveResource(sendManager);
	}

	/**
	 * Sends the editor contents to the ICE server.
	 * 
	 * @param sendManager A command queue to send the contents to the ice server.
	 */
	public void saveResource(final SendQueueManager sendManager) {

		String command = "";

		if (fileType.isAScanType()) {
			// Scan contents are sent unquoted and unescaped, and the resource's contents are not
			// updated in this branch.
			command = "scan descrtolist \"" + this.resourceName + "\" " + this.textPane.getText();

		} else {
			String contents = this.textPane.getText();
			String parentName = "";

			// Set the resource contents. This will trigger events to make sure
			// the change is relayed to other components...
			resource.setContents(contents);

			// Double quotes in the contents are escaped before sending.
			contents = contents.replaceAll("\"", "\\\\\"");

			if (resource instanceof IceFile) {
				IceFile parent = ((IceFile) resource).getParent();
				for (; parent != null; parent = parent.isMagicWord() ? null : parent.getParent()) {
					parentName = parent.getName() + (parent.isMagicWord() ? ":" : "/") + parentName;
				}
			}
			// For a parent "USER" and name "notes" this sends: transfer "USER:notes" "<escaped
			// text>".
			command = "transfer \"" + parentName + resourceName + "\" \"" + contents + "\"";
		}

		sendManager.addMessage(command);

		// We set the flag for being 'unnamed' to false, as the resource has now
		// officially been saved.
		unnamed = false;

		// And the resource has been sent off to the server, so it has not been
		// modified.
		this.setModified(false);
	}

	/** @return The resource representing the content in this editor instance. */
	public Resource getResource() {
		return this.resource;
	}


	/**
	 * Cuts selected text from resource.
	 */
	public void cutResource() {
		this.textPane.cut();
	}


	/**
	 * Copy selected text from resource.
	 */
	public void copyResource() {
		this.textPane.copy();
	}


	/**
	 * Paste copied text into resource.
	 */
	public void pasteResource() {
		this.textPane.paste();
	}

	/**
	 * Select all text in resource.
	 */
	public void selectAll() {
		this.textPane.selectAll();
	}

	/**
	 * Select no text in resource.
	 */
	public void selectNone() {
		this.textPane.select(0, 0);
	}

	/**
	 * Adds a modify listener to be notified when the modified state of this
	 * editor changes.
	 * 
	 * @param ml - modify listener
	 */
	public void addModifyListener(final ModifyListener ml) {
		this.modifyListeners.add(ml);
	}

	/**
	 * Removes a previously added listener that was monitoring changes to this
	 * editor.
	 * @param ml The ModifyListener to remove.
	 */
	public void removeModifyListener(final ModifyListener ml) {
		this.modifyListeners.remove(ml);
	}

	/** Notifies all modify listeners of the modified state of this editor. */
	private void notifyModifyListeners() {

		// Each listener gets its own event carrying the modified state.
		for (ModifyListener listener : modifyListeners) {
			// Listeners must not add or remove modify listeners during this loop, or the for-each
			// throws ConcurrentModificationException.
			listener.stateModified(new ModifyEvent(this, this.modified));
		}
	}

	/** This listener responds to all modifications of the text document found in the textPane. */
	private class TextModifyListener implements DocumentListener {

		/** {@inheritDoc} */
		public void insertUpdate(final DocumentEvent event) {
			// Only the first edit after a clean state notifies listeners, so they hear each
			// clean-to-modified change once.
			if (!modified) {
				setModified(true);
			}
		}

		/** {@inheritDoc} */
		public void removeUpdate(final DocumentEvent event) {
			if (!modified) {
				setModified(true);
			}
		}

		/** {@inheritDoc} */
		public void changedUpdate(final DocumentEvent event) {
			// Attribute-only changes to the styled document also count as modifications.
			if (!modified) {
				setModified(true);
			}
		}
	}

}
