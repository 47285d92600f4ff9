/*
 * A row made of a button, a label and a text field that queues a command to set the wavelength to
 * a typed number. The button's listener trims the text and ignores it if blank. It rejects
 * non-numeric text with an error event sent through IcePanelManager. A valid number is queued with
 * SansCommandManager as a "device set wavelength" command. After an error or a successful send,
 * the field is reset to a single space. There is no target value: its getter returns null and its
 * setter is empty.
 */
package ice.gui.panel.sans.controls;

import ice.IcePanelManager;
import ice.event.IceClientErrorEvent;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.events.SansInputControlFocusListener;
import ice.gui.panel.sans.subpanels.SansCommandManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NewWavelengthControlPanel extends SansDeviceControlPanel {

	private JButton newWavelengthBtn;
	private JLabel newLabel;
	private JTextField newTextField;

	public NewWavelengthControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	@Override
	protected void init() {
		super.init();
		
		newLabel = new JLabel();
		newTextField = new JTextField();	
		newWavelengthBtn = new JButton();

		// The focus listener is attached only to the text field, not to the button.
		newTextField.addFocusListener(new SansInputControlFocusListener());
	}

	@Override
	protected void buildGUI() {

		setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		// ------------------- Redefine Wavelength command button setup
		// ------------------------------//

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;

		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);

		newWavelengthBtn.setText("F9: Redefine Wavelength");
		newWavelengthBtn.setActionCommand("SamplePosition");
		newWavelengthBtn.setHorizontalAlignment(JButton.LEFT);
		newWavelengthBtn.addActionListener(new InitializeActionListiner());
		add(newWavelengthBtn, gridBagConstraints);

	
		// ------------------- New Wavelength Label ------------------------------//
		
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		newLabel.setText("New Wavelength");
		add(newLabel, gridBagConstraints);

		// -------- New Value Setup ------------------------------//

		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		// The initial single space counts as blank once trimmed, so the button does nothing until
		// a value is typed.
		newTextField.setText(" ");
		newTextField.setPreferredSize(new Dimension(60, 20));
		add(newTextField, gridBagConstraints);
	}


	public String getCurrentValue() {
		return newTextField.getText();
	}

	/**
	 * Always returns null.
	 */
	public String getTargetValue() {
		return null;
	}
	
	public void setCurrentValue(String newValue) {
		newTextField.setText(newValue);
	}


	/**
	 * Does nothing.
	 */
	public void setTargetValue(String newValue) {
	}
	
   //Event listener class
	private class InitializeActionListiner implements ActionListener {    
		public void actionPerformed(ActionEvent e) {
			JButton button = (JButton) e.getSource();
			String cValue = NewWavelengthControlPanel.this.getCurrentValue();
			cValue = cValue.trim();
			// Empty or whitespace-only input returns without an error and without clearing the
			// field.
			if (cValue.equals("")) return;
				
			try 
			{
				// Parsing accepts surrounding spaces, so " 4.5 " is valid while "4,5" triggers the
				// error path.
				Double.parseDouble(NewWavelengthControlPanel.this.getCurrentValue());
			}
			catch (NumberFormatException ne) 
			{
				IcePanelException ipe = new IcePanelException("Incorrect value format, please insert numeric value");
				IceClientErrorEvent errorEvent = new IceClientErrorEvent(NewWavelengthControlPanel.this, ipe);
				IcePanelManager panelManager = IcePanelManager.getReference();
				panelManager.notifyIceClientErrorListeners(errorEvent);
				
	    		NewWavelengthControlPanel.this.setCurrentValue(" ");
	    		return;
			}		
			// For example, typing "6" queues "device set wavelength 6". The text is appended
			// untrimmed.
			String command = "device set wavelength "+NewWavelengthControlPanel.this.getCurrentValue();  
			SansCommandManager.takeQueuedAction(command);
			NewWavelengthControlPanel.this.setCurrentValue(" ");
		}
	}
	
}
