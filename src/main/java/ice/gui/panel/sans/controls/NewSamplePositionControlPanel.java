/*
 * A row made of a button, a label and a text field that queues a command to redefine the sample
 * position to a typed number. Pressing the button, or a key bound through setKeyStroke, runs
 * QueuedAction. QueuedAction ignores blank input and reports non-numeric input as an error event
 * through IcePanelManager. A valid number is sent to SansCommandManager as a SamplePosition
 * command. Both the error and the success path reset the field to a single space. The hint is
 * stored as the button's tooltip and can be loaded from the help properties.
 */
package ice.gui.panel.sans.controls;

import ice.IcePanelManager;
import ice.event.IceClientErrorEvent;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.subpanels.SansCommandManager;
import ice.swing.buttons.KeyResponseButton;
import ice.util.HelpPropertiesManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/*
 * Control panel to redefine the sample position
 */
public class NewSamplePositionControlPanel extends SansDeviceButtonControlPanel{

	private KeyResponseButton newZeroPositionBtn;
	private JLabel zeroLabel;
	private JTextField zeroTextField;
	/**
	 * The same text is used as the button's label and action name. Through the no-arg constructor
	 * it is also the control name and the device name.
	 */
	private static final String actionName = "F9: Redefine Sample Position";

	public NewSamplePositionControlPanel(String name, String deviceName, String command) {
		super(name, deviceName, command);
	}
	
	public NewSamplePositionControlPanel() {
		super(actionName, actionName, null);
	}

	@Override
	protected void init() {
		super.init();
		
		zeroLabel = new JLabel();
		zeroTextField = new JTextField();	
		// buildGUI lays out these three components, so they are created here.
		newZeroPositionBtn = new KeyResponseButton(actionName, actionName, KeyEvent.VK_F1);
	}

	@Override
	protected void buildGUI() {

		setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		// ------------------- Sample Position command button setup
		// ------------------------------//

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;

		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);

		newZeroPositionBtn.setHorizontalAlignment(SwingConstants.LEFT);

		QueuedAction someAction = new QueuedAction();
	    newZeroPositionBtn.addActionListener(someAction);
		add(newZeroPositionBtn, gridBagConstraints);	
		
		// ------------------- New Sample Position Label ------------------------------//

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;

		zeroLabel.setText("New Sample Position");
		add(zeroLabel, gridBagConstraints);

		// ------------------- New Text field ------------------------------//
		
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		// The field starts as a single space. Because QueuedAction trims before its empty check,
		// pressing the button on an untouched field sends nothing.
		zeroTextField.setText(" ");
		zeroTextField.setPreferredSize(new Dimension(60, 20));
		add(zeroTextField, gridBagConstraints);
	}
	
	public String getCurrentValue() {
		return zeroTextField.getText();
	}

	/**
	 * Always returns null.
	 */
	public String getTargetValue() {
		return null;
	}
	
	public void setCurrentValue(String newValue) {
		zeroTextField.setText(newValue);
	}


	/**
	 * Does nothing.
	 */
	public void setTargetValue(String newValue) {
	}
	
	public void setKeyStroke(int virtualKey)
	{
		keyStroke = virtualKey;
		
		InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		// The key has no modifiers and is registered for the whole focused window, so it works
		// whichever component in that window has focus. deviceName links the input-map entry to
		// the action-map entry below.
		inputMap.put(KeyStroke.getKeyStroke(keyStroke, 0), deviceName);
		
		Action action = newZeroPositionBtn.getAction();
		getActionMap().put(deviceName, action);	
	}

	private class QueuedAction implements ActionListener 
	{

		public void actionPerformed( ActionEvent e )
		{
			String cValue = NewSamplePositionControlPanel.this.getCurrentValue();
			cValue = cValue.trim();
			// Blank input returns quietly, with no error event and no reset.
			if (cValue.equals("")) return;
				
			try 
			{
				// This parses the untrimmed text, and Double.parseDouble accepts surrounding
				// whitespace. For example, " 12.5" passes, but "abc" goes to the catch block.
				Double.parseDouble(NewSamplePositionControlPanel.this.getCurrentValue());
			}
			catch (NumberFormatException ne) 
			{
				IcePanelException ipe = new IcePanelException("Incorrect value format, please insert numeric value");
				IceClientErrorEvent errorEvent = new IceClientErrorEvent(NewSamplePositionControlPanel.this, ipe);
				IcePanelManager panelManager = IcePanelManager.getReference();
				panelManager.notifyIceClientErrorListeners(errorEvent);
				
	    		NewSamplePositionControlPanel.this.setCurrentValue(" ");
	    		return;
			}		
			// The untrimmed text is used here. Typing " 12.5" therefore queues "device set
			// SamplePosition  12.5", with two spaces.
			String command = "device set SamplePosition " + NewSamplePositionControlPanel.this.getCurrentValue();  
			SansCommandManager.takeQueuedAction(command);
			NewSamplePositionControlPanel.this.setCurrentValue(" ");	     
		}
	}
	
	public String getHint()
	{
		return newZeroPositionBtn.getToolTipText();
	}
	
	public void setHint(String hint)
	{
		newZeroPositionBtn.setToolTipText(hint);
	}
	
	public void readHintsFromPreferenceFile()
	{
		super.readHintsFromPreferenceFile();	
		
		// Spaces and colons are removed from the label text to form the key. "New Sample Position"
		// becomes "NewSamplePosition", which gives "<parent class
		// name>.NewSamplePositionControlPanel.NewSamplePosition.hint".
		String name = zeroLabel.getText().replace(" ", "");
		name = name.replace(":", "");
		String key = getParent().getClass().getName() + "." + this.getClass().getSimpleName() + "." + name + ".hint";
		String controlHint = HelpPropertiesManager.getPreferenceString(key);
		// The lookup returns "undefined" when no entry exists. In that case the tooltip set by the
		// superclass call stays in place.
		if (!controlHint.equals("undefined")) setHint(controlHint);
	}

}
