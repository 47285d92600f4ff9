package ice.gui.panel;

import ice.Controller;
import ice.Global;
import ice.communication.SendQueueManager;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.data.Resource;
import ice.event.ModifyEvent;
import ice.event.ModifyListener;
import ice.exceptions.IcePanelException;
import ice.gui.core.IceEditPanel;
import ice.gui.core.editorPanel.ResourceTexteditor;
import ice.swing.actions.IceMenuAction;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class ResourceEditorPanel extends IceEditPanel implements ModifyListener {
	private static Logger logger = Logger.getLogger("WidgetLogger.EditorLogger");
	/**
	 * Tab names longer than this are shortened by getAbbreviatedName.
	 */
	private static int maxTabLength = 12;

	protected SendQueueManager sendManager;
	protected Pattern nameCheckPattern;
	protected JPopupMenu popupMenu;
	protected MouseAdapter popupListener;

	// Files
	protected IceFile rootFile;

	// Panes used by this panel
	private ResourceTexteditor resourceEditorPane;

	// Actions
	private CloseAction closeAction;

	private CutAction cutAction;

	private CopyAction copyAction;

	private PasteAction pasteAction;

	private SaveAction saveAction;

	private SaveAsAction saveAsAction;

	private SelectAllAction selectAllAction;

	private SelectNoneAction selectNoneAction;

	private HashMap<String, IceMenuAction> actionList;

	// Controller
	private Controller controller;

	// Properties
	private int panelNumber;

	// PANEL CONSTRUCTORS
	/**
	 * Creates a ResourceEditorPanel for the supplied resource.
	 *
	 * @throws IcePanelException
	 */
	public ResourceEditorPanel(Resource file) throws IcePanelException {
		super("Untitled", file);
	}

	// INITIALIZATION METHODS
	@Override
	protected void init() {
		setName("Resource Editor");
		controller = Controller.getReference();
		sendManager = controller.getSendManager();
		rootFile = controller.getRootFile();

		// Create a pattern for checking the validity of names
		nameCheckPattern = Pattern.compile("[A-Za-z][A-Za-z0-9_\\.]*");

		// create my actions which can be doled out to the PanelSelection Menu
		// Bar
		closeAction = new CloseAction("Close");
		cutAction = new CutAction("Cut");
		copyAction = new CopyAction("Copy");
		pasteAction = new PasteAction("Paste");
		saveAction = new SaveAction("Save");
		saveAsAction = new SaveAsAction("Save As...");
		selectAllAction = new SelectAllAction("Select All");
		selectNoneAction = new SelectNoneAction("Select None");

		// create actionList
		actionList = new HashMap<String, IceMenuAction>();
		// Keys must match the names callers pass to getIceMenuAction. An unknown key yields an
		// unrelated new action.
		actionList.put("Close", closeAction);
		actionList.put("Cut", cutAction);
		actionList.put("Copy", copyAction);
		actionList.put("Paste", pasteAction);
		actionList.put("Save", saveAction);
		actionList.put("Select All", selectAllAction);
		actionList.put("Select None", selectNoneAction);
		actionList.put("Save As...", saveAsAction);

		// The global counter is read before it is incremented, so each panel takes a distinct
		// number. The number appears in abbreviated tab names.
		panelNumber = Global.getPanelNumber();
		Global.incrementPanelNumber();
	}

	@Override
	protected void buildGUI() {
		// Basic initializations
		setLayout(new BorderLayout());

		// create popup menu
		popupMenu = new JPopupMenu();
		// populate the popup menu with actions
		popupMenu.add(closeAction);
		// Hook popup menu to mouse
		popupListener = new PopupListener(popupMenu);
		addMouseListener(popupListener);
		addMouseListener(popupListener);
	}

	/**
	 * Creates the text editor for the resource (an empty file if there is
	 * none), adds it to this panel and listens for its modifications.
	 */
	@Override
	protected void loadResource() {
		// A null resource is replaced by an untitled, empty placeholder, so the editor pane always
		// has a resource to edit and does not ask the server for it.
		if (resource == null)
			resource = new IceFile(null, "", IceFileType.unknown);

		resourceEditorPane = new ResourceTexteditor(resource);
		add(resourceEditorPane);
		resourceEditorPane.addModifyListener(this);
		updateName();
	}

	/**
	 * Keep this list in step with the types offered in SaveDialog's file type combo box.
	 */
	public static IceFileType[] getSupportedFileTypes() {
		IceFileType[] fileTypes = { IceFileType.sequence, IceFileType.pythonScript, IceFileType.xml };
		return fileTypes;
	}

	// PRIVATE METHODS
	private String getAbbreviatedName(String name) {
		// Tab names longer than maxTabLength keep their first maxTabLength - 3 characters, then
		// the panel number and "...". For example, "SequenceFile1.xml" in panel 3 becomes
		// "SequenceF3...". Names of 12 characters or fewer are returned unchanged.
		if (name.length() > maxTabLength) {
			char[] newChars = new char[maxTabLength - 3];
			name.getChars(0, maxTabLength - 3, newChars, 0);
			return new String(newChars) + panelNumber + "...";
		}
		return name;
	}

	private void updateName() {
		// Update the name if necessary
		final String resourceName = resourceEditorPane.getResourceName();
		// Unnamed or modified resources get a leading "*". The unstarred resource name is reported
		// as the old name.
		if (resourceEditorPane.isUnnamed()) {
			final String newName = "*" + resourceEditorPane.getResourceName();
			setName(newName);
			notifyNameChangeListeners(newName, resourceName);
		} else if (resourceEditorPane.isModified()) {
			final String newName = "*" + resourceEditorPane.getResourceName();
			setName(newName);
			notifyNameChangeListeners(newName, resourceName);
		} else {
			// The previous panel name, possibly starred, is reported as the old name, so listeners
			// see the "*" removed after a save.
			final String oldName = getName();
			final String newName = resourceEditorPane.getResourceName();
			setName(newName);
			notifyNameChangeListeners(newName, oldName);
		}
	}

	private boolean saveResource(boolean saveAs) {
		boolean cancelPressed = false;
		String response = null;
		String magicWord = null;
		// Need to get data from the GUI to create a Resource object.
		if (resourceEditorPane.isUnnamed() || saveAs) {
			// The top-level parent must be a Frame, otherwise this cast throws.
			SaveDialog saveDialog = new SaveDialog((Frame) getFinalParent());

			// The modal dialog is shown again until the user cancels or gives a name that passes
			// every check. Because the dialog is modal, setVisible blocks until the dialog hides
			// itself.
			while (true) {
				saveDialog.setVisible(true);

				response = saveDialog.getFilename();
				magicWord = saveDialog.getMagicWord();
				cancelPressed = saveDialog.isCancelPressed();
				if (cancelPressed) {
					break;
				}

				Boolean validResponse;

				if ((response == null) || (response.compareTo("") == 0)) {
					JOptionPane.showMessageDialog(this, "File name may not have a length of zero!");
					validResponse = false;
				} else {
					// Does the response have the correct extension?
					if (!response.endsWith(resourceEditorPane.getExtension())) {
						response += resourceEditorPane.getExtension();
					}
					// Does it have any extension?
					int extensionStart = -1;
					String extension = null;
					extensionStart = response.lastIndexOf(".");
					if (extensionStart != -1) {
						extension = response.substring(extensionStart);
						resourceEditorPane.setExtension(extension);
					}

					// Does the directory have a file with that name already?
					int indexOfFile = -1;
					IceFile theDirectory = null;
					// Re-read the root so the lookup uses the controller's current tree, not the
					// one cached in init. The location key picks a child of the root, and the file
					// name is then looked up inside that directory. An index of -1 means no such
					// file.
					rootFile = controller.getRootFile();
					indexOfFile = rootFile.getIndexOfChild(magicWord);
					theDirectory = rootFile.getChildAt(indexOfFile);
					indexOfFile = theDirectory.getIndexOfChild(response);
					if (indexOfFile == -1) { // The file does not exist.
						// The name is checked only after the extension has been added, so the
						// extension must fit the pattern too. "run.py" passes, but "1run.py" and
						// "my run.py" do not.
						if (nameCheckPattern.matcher(response).matches()) {
							// Move the underlying resource into the chosen
							// directory if it is an IceFile.
							Resource resource = resourceEditorPane.getResource();
							// Only an IceFile can be moved into the chosen directory. Other
							// resources keep their parent.
							if (resource instanceof IceFile) {
								((IceFile) resource).setParent(theDirectory);
							}
							resourceEditorPane.setResourceName(response);
							validResponse = true;
						} else {
							JOptionPane.showMessageDialog(this,
									"Resource names must begin with a letter and may only contain alphanumeric, '_'," + " or '.' characters!");
							validResponse = false;
						}
					} else {
						JOptionPane.showMessageDialog(this, "A resource with that name " + " already exists!");
						validResponse = false;
					}
				}

				if (validResponse) {
					break;
				}
			}
			saveDialog.dispose();
		}
		// True only when a name came from the dialog. A plain save of an already named resource
		// returns false.
		boolean returnValue = false;
		if (!cancelPressed) {

			// send Resource to server.
			final String oldName = getName();
			if (response != null) {
				if (resource != null) {
					IceFile newFile = null;
					// The save goes to a renamed clone, which then replaces the field. Later saves
					// from this panel therefore act on the clone.
					newFile = (IceFile) resource.cloneWithNewListeners();
					newFile.setName(response);
					resource = newFile;
					resourceEditorPane.saveResource(sendManager, (IceFile) resource);
				}
				setName(response);
				notifyNameChangeListeners(response, oldName);
				returnValue = true;
			} else {
				// No dialog was shown, so the resource is saved under its existing name.
				resourceEditorPane.saveResource(sendManager);
			}
		}
		return returnValue;
	}

	private boolean closeResource() {
		// Ask the Resource pane if the Resource has been modified since
		// the last save, if it has, ask the user if she wants to save
		// the Resource.
		boolean returnValue = true;
		// Closing is refused on Cancel or when the save was cancelled. An unmodified resource, a
		// save, a No, or dismissing the dialog (CLOSED_OPTION is handled like No) lets it close.
		if (resourceEditorPane.isModified()) {
			int response = JOptionPane.showConfirmDialog(this,
					"This resource has not been saved.\n" + "Do you want to save before closing?", "Confirm Close",
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (response == JOptionPane.CANCEL_OPTION) {
				returnValue = false;
			} else if (response == JOptionPane.YES_OPTION) {
				if (!saveResource(false) && resourceEditorPane.isModified()) {
					returnValue = false;
				}
			}
		}
		return returnValue;
	}

	// INTERNAL CLASSES
	// /////////////////////
	// CLASS POPUPLISTENER
	// /////////////////////
	private class PopupListener extends MouseAdapter {
		private JPopupMenu menu;

		/**
		 * Constructor.
		 *
		 * @param menu
		 *            JPopupMenu
		 */
		PopupListener(JPopupMenu menu) {
			this.menu = menu;
		}

		/**
		 * mousePressed
		 *
		 * @param e
		 *            MouseEvent
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * mouseReleased
		 *
		 * @param e
		 *            MouseEvent
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * maybeShowPopup
		 *
		 * @param e
		 *            MouseEvent
		 */
		private void maybeShowPopup(MouseEvent e) {
			// Platforms differ on whether press or release is the popup trigger, so both events
			// are checked.
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	// /////////////////////
	// CLASS ICEMENUACTION
	// /////////////////////
	protected class SaveAction extends IceMenuAction {
		/**
		 * Constructor
		 */
		public SaveAction(String actionName) {
			super(actionName);
			setEnabled(true);
		}

		/**
		 * actionPerformed
		 *
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {
			saveResource(false);
		}
	}

	// /////////////////////
	// CLASS ICEMENUACTION
	// /////////////////////
	protected class SaveAsAction extends IceMenuAction {
		/**
		 * Constructor
		 *
		 */
		public SaveAsAction(String actionName) {
			super(actionName);
			setEnabled(true);
		}

		/**
		 * actionPerformed
		 *
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {
			saveResource(true);
		}
	}

	// -------------------//
	// INNER ACTION CLASS //
	// -------------------//
	/**
	 * Menu action that asks to close the resource of this panel when the
	 * assigned menu item is picked.
	 */

	private class CloseAction extends IceMenuAction {
		/**
		 * Constructor
		 */
		public CloseAction(String actionName) {
			super(actionName);
			setEnabled(true);
		}

		/**
		 * actionPerformed
		 *
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {
			closeResource();
		}
	}

	/**
	 * Verifies that the user wants to close.
	 *
	 * @return boolean true: close the panel is okay
	 */
	@Override
	public boolean panelClosing() {
		return closeResource();
	}

	/**
	 * Returns the associated IceMenuAction with the action name, if no such
	 * action exists, then it creates one
	 *
	 * @param actionName
	 *            String
	 * @return IceMenuAction
	 */
	@Override
	public IceMenuAction getIceMenuAction(String actionName) {
		IceMenuAction action = actionList.get(actionName);
		// Unknown names get a fresh action that is not stored, so each call returns a new object.
		if (action == null) {
			return new IceMenuAction(actionName);
		}
		return action;
	}

	private class CutAction extends IceMenuAction {
		/**
		 * Constructor
		 */
		public CutAction(String actionName) {
			super(actionName);
			setEnabled(true);
		}

		/**
		 * actionPerformed
		 *
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {
			resourceEditorPane.cutResource();
		}
	}

	private class CopyAction extends IceMenuAction {
		/**
		 * Constructor
		 */
		public CopyAction(String actionName) {
			super(actionName);
			setEnabled(true);
		}

		/**
		 * actionPerformed
		 *
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {
			resourceEditorPane.copyResource();
		}
	}

	private class PasteAction extends IceMenuAction {
		/**
		 * Constructor
		 */
		public PasteAction(String actionName) {
			super(actionName);
			setEnabled(true);
		}

		/**
		 * actionPerformed
		 *
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {
			resourceEditorPane.pasteResource();
		}
	}

	private class SelectAllAction extends IceMenuAction {
		/**
		 * Constructor
		 */
		public SelectAllAction(String actionName) {
			super(actionName);
			setEnabled(true);
		}

		/**
		 * actionPerformed
		 *
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {
			resourceEditorPane.selectAll();
		}
	}

	private class SelectNoneAction extends IceMenuAction {
		/**
		 * Constructor
		 */
		public SelectNoneAction(String actionName) {
			super(actionName);
			setEnabled(true);
		}

		/**
		 * actionPerformed
		 *
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {
			resourceEditorPane.selectNone();
		}
	}

	// //////////////////////////////////
	// INNER CLASS SAVE DIALOG
	// /////////////////////////////////
	private class SaveDialog extends JDialog implements ActionListener {
		private JTextField filenameField;

		private JComboBox locationCB;

		private JComboBox fileTypeCB;

		private JButton saveBtn;

		private JButton cancelBtn;

		protected String filename = null;

		protected String magicWord = null;

		protected boolean cancelPressed = false;

		public SaveDialog(Frame parent) {
			super(parent);
			filenameField = new JTextField(10);
			final String[] magicWords = { "Current Experiment", "Common" };
			locationCB = new JComboBox<String>(magicWords);

			// create file type combo box, filling it in with supported types
			fileTypeCB = new JComboBox<IceFileType>();
			fileTypeCB.addItem(IceFileType.sequence);
			fileTypeCB.addItem(IceFileType.pythonScript);
			fileTypeCB.addItem(IceFileType.xml);

			saveBtn = new JButton("Save");
			cancelBtn = new JButton("Cancel");
			saveBtn.addActionListener(this);
			cancelBtn.addActionListener(this);
			buildGUI();
			setLocationRelativeTo(parent);
		}

		public void buildGUI() {
			// Modal, so the caller's setVisible(true) blocks until a button hides the dialog.
			setModal(true);
			setResizable(false);
			setTitle("Save Queue");
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			final JPanel contentPane = (JPanel) getContentPane();
			contentPane.setLayout(new GridBagLayout());
			final GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(5, 5, 5, 5);
			// File Name
			constraints.weightx = 0.0f;
			constraints.gridx = 0;
			constraints.gridy = 0;
			contentPane.add(new JLabel("File name:"), constraints);
			constraints.gridx++;
			constraints.weightx = 1.0f;
			contentPane.add(filenameField, constraints);
			constraints.weightx = 0.0f;
			constraints.gridx++;
			contentPane.add(new JLabel(""), constraints);

			// File Type
			constraints.gridx = 0;
			constraints.gridy++;
			contentPane.add(new JLabel("File Type:"), constraints);
			constraints.gridx++;
			constraints.weightx = 1.0f;
			contentPane.add(fileTypeCB, constraints);
			constraints.weightx = 0.0f;
			constraints.gridx++;
			contentPane.add(new JLabel(""), constraints);

			// Location
			constraints.gridx = 0;
			constraints.gridy++;
			contentPane.add(new JLabel("Location:"), constraints);
			constraints.gridx++;
			constraints.weightx = 1.0f;
			contentPane.add(locationCB, constraints);
			constraints.weightx = 0.0f;
			constraints.gridx++;
			contentPane.add(new JLabel(""), constraints);

			// Empty slot
			constraints.gridx = 0;
			constraints.gridy++;
			contentPane.add(new JLabel(""), constraints);
			constraints.gridx++;

			// Buttons
			final JPanel btnPanel = new JPanel();
			btnPanel.add(saveBtn);
			btnPanel.add(cancelBtn);
			// The button panel spans the field column and the spacer column.
			constraints.gridwidth = 2;
			contentPane.add(btnPanel, constraints);
			pack();
		}

		/**
		 * actionPerformed
		 *
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {
			// Reset on every button press, so the flag reflects only the last button used.
			cancelPressed = false;
			if (ae.getSource() == cancelBtn) {
				cancelPressed = true;
				setVisible(false);
			} else if (ae.getSource() == saveBtn) {
				Resource theResource = null;

				filename = filenameField.getText();
				// An empty name leaves the dialog open with a message. Nothing is read by the
				// caller until it hides.
				if (filename.length() != 0) {
					IceFileType selectedFileType = null;
					String extension = null;

					selectedFileType = (IceFileType) fileTypeCB.getSelectedItem();
					extension = selectedFileType.getExtension();
					// if filename does not end with extension, tack extension
					// onto it
					if (!filename.endsWith(extension)) {
						filename = filename.concat(extension);
					}

					// Set the resource's fileType
					theResource = ResourceEditorPanel.this.getResource();
					theResource.setFileType(selectedFileType);

					// The location label is mapped to the key saveResource uses to find the target
					// directory under the root.
					if (((String) locationCB.getSelectedItem()).equals("Personal")) {
						magicWord = "USER";
					} else if (((String) locationCB.getSelectedItem()).equals("Current Experiment")) {
						magicWord = "EXPT";
					} else if (((String) locationCB.getSelectedItem()).equals("Common")) {
						magicWord = "COMM";
					}
					setVisible(false);
				} else {
					JOptionPane.showMessageDialog(this, "You must enter a file name!");
				}
			}
		}

		public String getFilename() {
			return filename;
		}

		public String getMagicWord() {
			return magicWord;
		}

		public boolean isCancelPressed() {
			return cancelPressed;
		}
	}

	/**
	 * Receives modify events from the text editing pane
	 */
	@Override
	public void stateModified(ModifyEvent me) {
		updateName();
	}

}
