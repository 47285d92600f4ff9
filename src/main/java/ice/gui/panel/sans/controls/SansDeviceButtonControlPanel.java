package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.subpanels.SansCommandManager;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

/**
 * A panel holding one button that queues a fixed command. It has no current or target value.
 */
public class SansDeviceButtonControlPanel extends SansDeviceControlPanel {

	private KeyResponseButton actionBtn;
	private String command;

	protected int keyStroke;

	/**
	 * Create a panel holding a button that queues a command.
	 * 
	 * @param name
	 *            The control name shown on the button.
	 * @param deviceName
	 *            The device name.
	 * @param command
	 *            The command queued when the button is pressed.
	 */
	public SansDeviceButtonControlPanel(String name, String deviceName,
			String command) {
		super(name, deviceName);
		// command is read only when the button is pressed, in performAction.
		this.command = command;
	}

	/**
	 * Initialise control variables and buttons.
	 */
	protected void init() {
		super.init();

		// actionBtn is used by buildGUI, setKeyStroke and setHint.
		actionBtn = new KeyResponseButton(controlName);
	}

	/**
	 * Build visual layout.
	 */
	protected void buildGUI() {

		GridBagConstraints gbc;

		// base layout panel
		this.setLayout(new GridBagLayout());
		// ////////// overall device container ////////////////////////
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);

		// A general purpose action that can be queued.
		QueuedAction someAction = new QueuedAction();
		// The button queues the command when pressed.
		actionBtn.addActionListener(someAction);
		actionBtn.setHorizontalAlignment(SwingConstants.LEFT);
		this.add(actionBtn, gbc);
	}

	/**
	 * A general purpose action to queued commands.
	 */
	private class QueuedAction implements ActionListener {

		/**
		 * Create the action.
		 */
		public QueuedAction() {
			// nothing to do
		}

		/**
		 * Handle the action.
		 */
		public void actionPerformed(ActionEvent e) {
			performAction();
		}
	}

	private void performAction() {
		// Every press queues the same command string given to the constructor.
		SansCommandManager.takeQueuedAction(command);

	}

	// //////////////////////////////////////////////////////////////
	// J properties to be accessed by access or set methods
	// /////////////////////////////////////////////////////////////

	public String getCurrentValue() {
		// This control has no value, so the value accessors return null and the setters ignore
		// their input.
		return null;
	}

	public String getTargetValue() {
		return null;
	}

	public void setCurrentValue(String value) {
	}

	public void setTargetValue(String value) {
	}

	public int getKeyStroke() {
		return keyStroke;
	}

	public void setKeyStroke(int keyStroke) {
		this.keyStroke = keyStroke;
		actionBtn.bindKey(controlName, keyStroke);
	}

	@Override
	public void setHint(String hint) {
		actionBtn.setToolTipText(hint);
	}

}
