/*
 * A row with a label, a combo box of sample holder positions and a Set button, used to choose the
 * instrument's default sample changer. buildGUI fills the box from the instrument model and
 * preselects its current default. Set queues an "instrument setparam defaultSampleChanger"
 * command, with spaces in the name replaced by hyphens, and skips "N/A". When an
 * InstrumentValueChangedEvent arrives for defaultSampleChanger, the box follows it.
 * getCurrentSampleHolder asks the server directly with a synchronous ImmediateCommand.
 */
package ice.gui.panel.sans.controls;

import ice.ClientAPI;
import ice.Controller;
import ice.commands.ImmediateCommand;
import ice.data.tas.bt7.Instrument;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.gui.panel.sans.events.SansInputControlFocusListener;
import ice.gui.panel.sans.subpanels.SansCommandManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

public class SampleChangerControlPanel extends SansDeviceControlPanel {
	
	private static final long serialVersionUID = 6346610707459100154L;
	
	public static final String SET_ACTION="Set";
	
	/** Logger for logging info and errors */
	private static Logger logger = Logger.getLogger("ErrorLogger");
	/**
	 * This is the property name that actionPerformed compares against to decide whether to update
	 * the selection.
	 */
	private static final String defaultSampleChanger = "defaultSampleChanger";
	
	private JComboBox sampleHolderCBox;
	private JLabel sampleHolderLabel;
	private DefaultComboBoxModel boxModel;
	protected JButton setButton;
	
	public SampleChangerControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}
	
    protected void buildGUI()
	{
		setLayout(new GridBagLayout());
		// buildGUI uses the label, combo box and button created in init, so init must run first.
		sampleHolderLabel.setText(controlName);
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();	
		gridBagConstraints.insets = new Insets(0, 0, 0, 10);
		add(sampleHolderLabel, gridBagConstraints);
		
		// The model is created here, not in init. getCurrentValue, setCurrentValue and
		// actionPerformed all depend on buildGUI having run.
		boxModel = new DefaultComboBoxModel();
		sampleHolderCBox.setModel(boxModel);
		add(sampleHolderCBox, gridBagConstraints);
		
		setButton.addActionListener(new SetActionListener());
		add(setButton, gridBagConstraints);

		Controller controller = Controller.getReference();
		Instrument instrument = controller.getInstrument();	
		String sampleHolder = instrument.getDefaultSampleChanger();	
		
		String[] holderPositions = instrument.getSampleHolderPositions();
		// A null position list leaves the box empty, but the default holder is still selected
		// below.
		if (holderPositions != null)
		{
			for (int i = 0; i < holderPositions.length; i++)
			{
				boxModel.addElement(holderPositions[i]);
			}
		}
		
		// DefaultComboBoxModel accepts a selected item that is not in its list, so a default
		// missing from the positions still shows as selected.
		boxModel.setSelectedItem(sampleHolder);
		sampleHolderCBox.addFocusListener(new SansInputControlFocusListener());	
	}
    
    protected void init()
    {
    	super.init();
		sampleHolderLabel = new JLabel();
		sampleHolderCBox = new JComboBox();
		setButton = new JButton(SET_ACTION);
    }

	public String getCurrentValue() {
		// Returns null when nothing is selected.
		return (String) (boxModel.getSelectedItem());
	}

	/**
	 * Always returns null.
	 */
	public String getTargetValue() {
		return null;
	}
	
	public void setCurrentValue(String newValue) {
		boxModel.setSelectedItem(newValue);
	}


	/**
	 * Does nothing.
	 */
	public void setTargetValue(String newValue) {
	}
	
	private void sampleHolderCBoxItemChanged(ActionEvent evt) 
	{                                         
		String selectedBlock = (String) sampleHolderCBox.getSelectedItem();
		
		if (selectedBlock.equals("N/A")) return;
		
		// For example, "Block A" becomes "Block-A" before it is put into the command.
		String sampleBlock = selectedBlock.replace(' ', '-');
		String command = "instrument setparam defaultSampleChanger " + sampleBlock;
		SansCommandManager.takeQueuedAction(command);
	}                                        
	
	private String getCurrentSampleHolder()
	{
		String command = "instrument getparam defaultSampleChanger ";
		String[] value;
		String sampleHolder = "";
		
		try
		{			
			ClientAPI messageSender = ClientAPI.getInstance();			
			ImmediateCommand iCommand =  new ImmediateCommand(command, messageSender);
			iCommand.getLabel();
			iCommand.runSynchronous();
			String response = iCommand.getResponse();
			
			// For a response such as "defaultSampleChanger=Block-A", the text after the '=' is
			// returned. If the command fails, or the response has no '=', the exception is logged
			// and the empty string is returned.
			value = response.split("=");
			sampleHolder = value[1];
		}
		catch (Exception e)
		{
			logger.error("Error while executing a command...", e.getCause());
			e.printStackTrace();
		}
		return sampleHolder;
	}
	
	private class SetActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			String selectedBlock = (String) sampleHolderCBox.getSelectedItem();
			
			// "N/A" is treated as "no holder", so no command is queued for it.
			if (selectedBlock.equals("N/A")) return;
			
			String sampleBlock = selectedBlock.replace(' ', '-');
			String command = "instrument setparam defaultSampleChanger " + sampleBlock;
			SansCommandManager.takeQueuedAction(command);
		}
	}
	
	public void actionPerformed(InstrumentValueChangedEvent event)
	{
		super.actionPerformed(event);
		Object source = event.getSource();
		String propertyName = event.getPropertyName();
		
		// Other properties are handled only by the superclass call above.
		if (propertyName.equals(defaultSampleChanger))
		{
			String newHolder = (String)event.getNewValue();
			boxModel.setSelectedItem(newHolder);
		}
	}
	
	/**
	 * Reads the default from the local instrument model, not from the server.
	 */
	public void setCurrentSampleHolder() 
	{
		Controller controller = Controller.getReference();
		Instrument instrument = controller.getInstrument();	
		String sampleHolder = instrument.getDefaultSampleChanger();	
		
		boxModel.setSelectedItem(sampleHolder);
	}

}
