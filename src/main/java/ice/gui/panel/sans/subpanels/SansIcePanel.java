package ice.gui.panel.sans.subpanels;

import ice.event.communication.EmptyDocumentListener;
import ice.exceptions.IcePanelException;
import ice.gui.core.IceViewPanel;
import ice.gui.panel.sans.controls.ErrorMessagePanel;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.util.HelpPropertiesManager;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An abstract base class for all SANS Ice panels. Subclasses can re-implement
 * the methods in this class to modify functionality.
 * 
 */
public abstract class SansIcePanel extends IceViewPanel implements
		EmptyDocumentListener {

	private static final long serialVersionUID = 1L;
	protected HelpPanel helpPanel;
	protected ErrorMessagePanel errorPanel;
	protected JLabel titleLbl;
	protected String hint;

	/**
	 * Creates a new instance of SansIcePanel. This constructor allows
	 * subclasses to pass a panelTitle which will appear at the top of the
	 * controls.
	 * 
	 * @param panelName
	 *            - name of the panel
	 * @param panelTitle
	 *            - title of the panel; null may be passed if the subclass does
	 *            not intend to use the title
	 */
	public SansIcePanel(String panelName, String panelTitle)
			throws IcePanelException {
		// setTitle writes to titleLbl, so titleLbl must already exist when this constructor
		// reaches that call.
		super(panelName);
		setTitle(panelTitle);
	}

	/**
	 * Initialize various member fields of this class.
	 */
	protected void initSansIcePanel() {
		helpPanel = new HelpPanel();
		errorPanel = new ErrorMessagePanel();
		titleLbl = new JLabel();
		hint = "";
	}

	/**
	 * Build the graphical components associated with this panel.
	 */
	@Override
	protected abstract void buildGUI();

	/**
	 * Initialize this panel.
	 */
	@Override
	protected abstract void init();

	/**
	 * This method is in response to the user changing a control which is the
	 * source of events of type EmptyDocumentEvent
	 * 
	 * @param e
	 *            - the event representing a change in value
	 */
	@Override
	public void documentChanged(EmptyDocumentEvent e) {
	}

	/**
	 * A convenience method which sets the title displayed in this panel.
	 * 
	 * @param title
	 *            - the new title displayed in this panel: uppercase letters
	 *            will be used
	 */
	public void setTitle(String title) {
		// A null title is passed to the label unchanged. Only non-null titles are upper-cased,
		// using the default locale.
		if (title != null)
			title = title.toUpperCase();
		titleLbl.setText(title);
	}

	/**
	 * Listen for messages originating from the specified device.
	 * 
	 * @param deviceName
	 *            - the name of the device to monitor
	 */
	public void listenForDeviceErrors(String deviceName) {
		errorPanel.listenForDeviceErrors(deviceName);
	}

	/**
	 * Stop listening for messages originating from the specified device.
	 * 
	 * @param deviceName
	 *            - the name of the device to stop monitoring
	 */
	public void stopListeningForDeviceErrors(String deviceName) {
		errorPanel.stopListeningForDeviceErrors(deviceName);
	}

	/**
	 * Listen for messages associated with the specified command.
	 * 
	 * @param commandId
	 *            - the commandId of the command to monitor
	 */
	public void listenForCommandId(long commandId) {
		errorPanel.listenForCommandId(commandId);
	}

	/**
	 * Stop listening for messages associated with the specified command.
	 * 
	 * @param commandId
	 *            - the commandId of the command to stop monitoring
	 */
	public void stopListeningForCommandId(long commandId) {
		errorPanel.stopListeningForCommandId(commandId);
	}

	/**
	 * If the specified component is a device control panel, this method will
	 * add the device to the list of devices this panel is listening to
	 * 
	 * @param comp
	 *            - the component added to this panel
	 */
	protected void addErrorListener(Component comp) {
		// Only direct SansDeviceControlPanel children register for device errors. Any other
		// component is added without error monitoring.
		if (comp instanceof SansDeviceControlPanel) {
			String deviceName = ((SansDeviceControlPanel) comp).getDeviceName();
			this.listenForDeviceErrors(deviceName);
		}
	}

	/**
	 * Set the text displayed in the error panel.
	 * 
	 * @param error
	 *            - the error message displayed
	 */
	public void setErrorText(String error) {
		errorPanel.setError(error);
	}

	/**
	 * Set the text displayed in the help panel.
	 * 
	 * @param help
	 *            - the help message displayed
	 */
	public void setHelpText(String help) {
		helpPanel.setHelpText(help);
	}

	/**
	 * Clear the help text if it exists
	 */
	public void clearHelp() {
		helpPanel.clearHelp();
	}

	/**
	 * Clear all of the error messages in the error panel
	 */
	public void clearErrors() {
		errorPanel.clearErrors();
	}

	/**
	 * Clear a specific error message from the error panel
	 * 
	 * @param message
	 *            - the error message to clear
	 */
	public void clearErrors(String message) {
		errorPanel.clearErrors(message);
	}

	/**
	 * Both add overloads register the component for device errors, so a device control added
	 * through either one is monitored.
	 */
	@Override
	public void add(Component comp, Object constraints) {
		super.add(comp, constraints);
		addErrorListener(comp);
	}

	@Override
	public Component add(Component comp) {
		addErrorListener(comp);
		return super.add(comp);
	}

	/**
	 * Update the device controls shown on this panel.
	 */
	public abstract void updateDeviceControls();

	/**
	 * Perform the appropriate action in response to the specified KeyEvent.
	 * 
	 * @param keyCode
	 *            the keyCode registered with the event
	 */
	public void performKeyAction(int keyCode) {
	}

	/**
	 * Writes a hint key for each device control on the given panel to the
	 * help preference file.
	 * 
	 * @param panel
	 *            - the panel whose controls are traversed
	 */
	public void writeKeysToHelpPreferenceFile(JPanel panel) {

		// return silently if we are not in "write keys" mode
		if (SansPanelController.writeHelpKeys == false) {
			// Keys are written only in write-keys mode. In normal mode the read methods load hints
			// instead, and this method does nothing.
			return;
		}
		// traverse the children of the panel
		Component[] components = panel.getComponents();
		// Only the panel's direct children are visited. Controls nested inside a child container
		// get no key.
		for (Component comp : components) {
			// if we have a device control component
			if (comp instanceof SansDeviceControlPanel) {
				SansDeviceControlPanel control = (SansDeviceControlPanel) comp;
				// fetch the name of the control
				String controlName = control.getControlName();
				// remove white space and ":" before writing to file
				controlName = controlName.replace(" ", "");
				// Key example: a control named "Sample Temp:" gives "<panel class name>.<control
				// simple class name>.SampleTemp.hint". The read side must build keys the same way
				// for the hint to be found.
				controlName = controlName.replace(":", "");

				// write out the key associated with this control
				String key = panel.getClass().getName() + "."
						+ control.getClass().getSimpleName() + "." + controlName
						+ ".hint";
				// A failed write is only printed, and the loop goes on with the next control.
				try {
					HelpPropertiesManager.initPreferenceString(key);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes device keys of this panel to the help preference file.
	 */
	public void writeKeysToHelpPreferenceFile() {
		this.writeKeysToHelpPreferenceFile(this);
	}

	public void writeButtonKeysToHelpPreferenceFile(JButton button) {

		// return silently if we are not in "write keys" mode
		if (SansPanelController.writeHelpKeys == false) {
			return;
		}

		// fetch the name of the control
		String parentName = button.getParent().getClass().getName();
		// Stripping spaces and colons mirrors the read side. For example, "Start Run:" becomes
		// "StartRun".
		String buttonName = button.getText();
		// remove white space and ":" before writing to file
		buttonName = buttonName.replace(" ", "");
		buttonName = buttonName.replace(":", "");

		// write out the key associated with this control
		String key = parentName + "." + button.getClass().getSimpleName() + "."
				+ buttonName + ".hint";
		try {
			HelpPropertiesManager.initPreferenceString(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the hints for this panel and for each device control on the given
	 * panel from the help preference file.
	 * 
	 * @param panel
	 *            - the panel whose controls are traversed
	 */
	public void readControlKeysFromHelpPreferenceFile(JPanel panel) {

		// look-up and read the hint key associated with the control panel
		readPanelHintsFromPreferenceFile();

		// The panel's own hint is read even in write-keys mode. Only the per-control hints are
		// skipped.
		if (SansPanelController.writeHelpKeys == true) {
			return;
		}

		Component[] components = panel.getComponents();
		for (Component comp : components) {
			if (comp instanceof SansDeviceControlPanel) {
				SansDeviceControlPanel control = (SansDeviceControlPanel) comp;

				// read in the keys associated with all
				// of the controls on the panel
				control.readHintsFromPreferenceFile();
			}
		}
	}

	/**
	 * Only direct device-control children are told about their parent. Controls in nested
	 * containers are not visited.
	 */
	public void setIcePanelAsParent(JPanel panel) {
		Component[] components = panel.getComponents();
		for (Component comp : components) {
			if (comp instanceof SansDeviceControlPanel) {
				SansDeviceControlPanel control = (SansDeviceControlPanel) comp;
				control.setControlParent();
			}
		}
	}

	public void readButtonHintFromHelpPreferenceFile(JPanel panel) {

		// return silently if we are in "write keys" mode
		if (SansPanelController.writeHelpKeys == true) {
			return;
		}

		// traverse the children of the panel
		Component[] components = panel.getComponents();
		for (Component comp : components) {
			if (comp instanceof JButton) {
				JButton button = (JButton) comp;
				String buttonName = button.getText();

				// remove white space and ":" from the name
				buttonName = buttonName.replace(" ", "");
				buttonName = buttonName.replace(":", "");

				// build the key associated with this control
				String key = panel.getClass().getName() + "."
						+ button.getClass().getSimpleName() + "." + buttonName
						+ ".hint";
				// This local hint is separate from the panel's hint field, and that field is left
				// unchanged here.
				String hint = HelpPropertiesManager.getPreferenceString(key);

				// if we found a hint, then use it for the control
				if (!hint.equals("undefined")) {
					button.setToolTipText(hint);
				}
			}
		}
	}

	public void readPanelHintsFromPreferenceFile() {

		// look-up and read the hint key associated with the control panel
		String name = getName();
		name = name.replace(" ", "");
		name = name.replace(":", "");
		// Panel keys have no class-name segment for a control. For example, name "Single Run"
		// gives "<class name>.SingleRun.hint". getName() must be non-null here.
		String key = getClass().getName() + "." + name + ".hint";
		String controlHint = HelpPropertiesManager.getPreferenceString(key);
		// if we found a hint, then use it for the control
		if (!controlHint.equals("undefined")) {
			// The hint field and the help panel are updated together. If no hint is found, both
			// keep their previous text.
			hint = controlHint;
			helpPanel.setHelpText(hint);
		}
	}

	public HelpPanel getHelpPanel() {
		return helpPanel;
	}

	protected void restoreDefaults() {

	}

	@Override
	protected void updateLockState() {
		boolean locked = this.isLocked();
		// Only direct SansButtonPanelControl children follow the lock state. Other children keep
		// their enabled state.
		for (Component component : this.getComponents()) {
			if (component instanceof SansButtonPanelControl) {
				SansButtonPanelControl control = (SansButtonPanelControl) component;
				control.setEnabled(!locked);
			}
		}
	}
}
