package ice.gui.panel.sans.controls;

import ice.ClientAPI;
import ice.commands.DeviceComponentsCommand;
import ice.data.InstalledDevice;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.gui.panel.sans.communication.FixDeviceActionListener;
import ice.gui.panel.sans.events.SansInputControlFocusListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Device panel whose target is picked from a combo box. Next to both the current and the target
 * value it shows the matching value of a second, scale device.
 */
public class SansDeviceComboBoxWithScaleControlPanel extends SansDeviceWithScaleControlPanel{

	private static final long serialVersionUID = -6444196924841530235L;


		private JLabel currentLabel;

	    private JLabel deviceLabel;

	    private JLabel unitCurrentLabel;

	    private JLabel unitTargetLabel;
	    
		protected JTextField currentField;

	    private JLabel targetLabel;
	    
	    protected JComboBox targetComboBox;
	    
	    protected DefaultComboBoxModel targetBoxModel;


		private JCheckBox fixedBox;

	    protected JTextField currentScaleField;
	    
	    protected JTextField targetScaleField;

	    protected GridBagConstraints gridBagConstraints;


		public SansDeviceComboBoxWithScaleControlPanel(String name,
				String deviceName, String scaleDeviceName, String units) {
			super(name, deviceName, scaleDeviceName, units);
		}
	    
	    /**
	     * Added listeners run alongside the internal one that updates the target scale field.
	     */
	    public void listenToTargetComboBoxActions(ActionListener actionListener){
	    	targetComboBox.addActionListener(actionListener);
	    }
	    
	    
	    /**
	     * Use this if you want to get a customized textfield
	     * @return the field showing the current value
	     */
		@Override
		protected JTextField instantiateCurrentField(){
			return new JTextField();
		}

	    /**
	     * Use this if you want to get a customized textfield
	     * @return the field showing the current scaled value
	     */
	    protected JTextField instantiateCurrentScaleField(){
	    	return new JTextField();
	    }
	    
	    /**
	     * Use this if you want to get a customized textfield
	     * @return the field showing the scaled value of the target
	     */
	    protected JTextField instantiateTargetScaleField(){
	    	return new JTextField();
	    }
	    
	    /**
	     * Goes through the combo box, while addItem goes through the model; both land in
	     * targetBoxModel once init has run.
	     */
	    public void addTargetItem(String item){
	    	targetComboBox.addItem(item);
	    }
	    
	    public void removeTargetItem(String item){
	    	targetComboBox.removeItem(item);
	    }
	    
	    @Override
	    protected void init(){
	      super.init();
	        currentLabel = new JLabel();
	        this.currentField=instantiateCurrentField();
	        targetLabel = new JLabel();
	        targetComboBox = new JComboBox();
	        
	        // Swing fires this listener whenever the model's selection changes, including through
	        // setTargetValue, clearTargetValue and removing the selected item, so the target scale
	        // field follows every change.
	        targetComboBox.addActionListener(new TargetComboBoxActionListener());
	        
	        fixedBox = new JSansCheckBox();
	        deviceLabel = new JLabel();
	        unitCurrentLabel = new JLabel();
	        unitTargetLabel = new JLabel();
	        fixedBox.addActionListener(new FixDeviceActionListener(this));
	        //the model starts with an empty entry; the target items are added later
	        targetBoxModel=new DefaultComboBoxModel();
	        // The empty entry is the "no target" choice; performComboBoxAction and
	        // clearTargetValue rely on it to clear the scale field without asking the server.
	        targetBoxModel.addElement("");
	        targetComboBox.setModel(targetBoxModel);
	        
	        currentScaleField = instantiateCurrentScaleField();
	        targetScaleField = instantiateTargetScaleField();
	       
	        targetComboBox.addFocusListener( new SansInputControlFocusListener() );
	        
	    }
	    
	    /**
	     * Builds the GUI for this panel. It adds all of the components to the
	     * panel in the appropriate positions.
	     */
	    @Override
	    protected void buildGUI(){

	        // main component in order to layout the panel correctly
	    	//Added a scale text box and a scale label next to the current Field
	    
	        setLayout(new GridBagLayout());

	        // add main device name label
	        deviceLabel.setText(this.controlName);
	        deviceLabel.setPreferredSize(new Dimension(140, 20));
	        // This one constraints object is changed and reused for every add. GridBagLayout
	        // copies it on each add, so any value not reset carries over to the next component.
	        gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
	        gridBagConstraints.gridwidth = 2;
	        this.add(deviceLabel, gridBagConstraints);

	        // add Current label
	        currentLabel.setText("Current");
	        gridBagConstraints.gridx = 0;
	        gridBagConstraints.gridy = 1;
	        gridBagConstraints.gridwidth = 1;
	        gridBagConstraints.anchor = GridBagConstraints.WEST;
	        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
	        add(currentLabel, gridBagConstraints);

	        // add current value field
	        this.currentField.setEditable(false);
	        this.currentField.setText("");
	        this.currentField.setPreferredSize(new Dimension(60, 20));

	        gridBagConstraints.gridx = 1;
	        gridBagConstraints.gridy = 1;
	        gridBagConstraints.insets = new Insets(10, 0, 0, 10);
	        add(currentField, gridBagConstraints);
	        
	        this.currentScaleField.setEditable(false);
	        this.currentScaleField.setText("");
	        gridBagConstraints.gridx = 2;
	        gridBagConstraints.gridy = 1;
	        gridBagConstraints.insets = new Insets(10, 0, 0, 10);
	        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	        add(currentScaleField, gridBagConstraints);
	        
	        // Reset fill so only the scale field stretches horizontally in row 1.
	        gridBagConstraints.fill = GridBagConstraints.NONE;

	        // add item indicating if the device is fixed
	        if (this.showFixed) {
	            fixedBox.setText("Fixed");
	            gridBagConstraints.anchor = GridBagConstraints.EAST;
	            gridBagConstraints.gridx = 3;
	            gridBagConstraints.gridy = 0;
	            gridBagConstraints.fill = GridBagConstraints.NONE;
	            gridBagConstraints.insets = new Insets(10, 0, 0, 0);
	            add(fixedBox, gridBagConstraints);
	        }

	        // Restore the anchor, which the fixed box may have left at EAST.
	        gridBagConstraints.anchor = GridBagConstraints.WEST;

	        // add taget label
	        targetLabel.setText("Target");
	        gridBagConstraints.gridx = 0;
	        gridBagConstraints.gridy = 2;
	        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
	        add(targetLabel, gridBagConstraints);

	        // add target combo box
	        gridBagConstraints.gridx = 1;
	        gridBagConstraints.gridy = 2;
	        gridBagConstraints.insets=new Insets(10,0,0,10);
	        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	        add(targetComboBox, gridBagConstraints);
	        
	        // Reset fill after the combo box so the target scale field keeps its preferred width.
	        gridBagConstraints.fill = GridBagConstraints.NONE;
	        this.targetScaleField.setPreferredSize(new Dimension(60, 20));
	        targetScaleField.setEditable(false);
	        gridBagConstraints.gridx = 2;
	        gridBagConstraints.gridy = 2;
	        gridBagConstraints.insets=new Insets(10,0,0,10);
	        add(targetScaleField, gridBagConstraints);


	        // add unit label
	        unitCurrentLabel.setText(units);
	        gridBagConstraints.anchor = GridBagConstraints.WEST;
	        // Columns are 0 labels, 1 values, 2 scale values, 3 units; the fixed box shares column
	        // 3 in row 0.
	        gridBagConstraints.gridx = 3;
	        gridBagConstraints.gridy = 1;
	        gridBagConstraints.gridwidth = 1;
	        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
	        add(unitCurrentLabel, gridBagConstraints);

	        // add unit label
	        unitTargetLabel.setText(units);
	        gridBagConstraints.gridx = 3;
	        gridBagConstraints.gridy = 2;
	        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
	        add(unitTargetLabel, gridBagConstraints);
	    }



	    /**
	     * Returns the current value field from the panel
	     * @return the value of the current field from the panel
	     */
	    @Override
	    public String getCurrentValue(){
	        String currentValue = this.currentField.getText();
	        return currentValue;
	    }

	    /**
	     * Sets the value in the current value text field
	     * @param value the value for the current field
	     */
	    @Override
	    public void setCurrentValue(String value){
	        this.currentField.setText(value);
	    }

	    public JLabel getDeviceLabel(){
	       return this.deviceLabel;
	    }

	    @Override
		public String getTargetValue() {
	        // Returns "" when the empty entry is selected.
	        String targetValue = (String) this.targetComboBox.getSelectedItem();
	        return targetValue;
	    }

	    @Override
		public void setTargetValue(String value) {
	    	// DefaultComboBoxModel selects the value even if it is not in the list, and the
	    	// selection change refreshes the target scale field.
	    	this.targetBoxModel.setSelectedItem(value);
	    }

	    public void addItem(String item){
	    	this.targetBoxModel.addElement(item);
	    }
	    
	    public void addItems(String[] items){
	    	for(String item : items ){
	    		this.targetBoxModel.addElement(item);
	    	}
	    }
	    /**
	     * Sets the translated value for the current value
	     */
	    @Override
	    public void setCurrentTranslationValue(String currentValue) {
	    	currentScaleField.setText(currentValue);
		    
	    }

	    @Override
	    public void actionPerformed(DeviceValueChangedEvent evt) {
	        //do the super first
	        super.actionPerformed(evt);

	        InstalledDevice device=(InstalledDevice)evt.getSource();
	        device.getName();

	        // Names and property are compared ignoring case; if deviceName and scaleDeviceName
	        // match each other, both fields get the same value.
	        if (device.getName().equalsIgnoreCase(this.deviceName) && (evt.getPropertyName().equalsIgnoreCase("currValue")) ) {
	            String currentValue = device.getCurrValue();
	            this.setCurrentValue(currentValue);
	        }
	        if ( device.getName().equalsIgnoreCase(this.scaleDeviceName) &&
	        		evt.getPropertyName().equalsIgnoreCase("currValue") ) {
	        	String currentValue = device.getCurrValue();
	        	this.setCurrentTranslationValue(currentValue);
	        }
	    }

	    @Override
	    public void actionPerformed(InstrumentValueChangedEvent evt) {
	        // do the super class
	        super.actionPerformed(evt);
	    }
	    
	    
	    /**
	     * Updates the scaled target value whenever the combo box selection changes.
	     */
	    private class TargetComboBoxActionListener implements ActionListener{

	        @Override
	        public void actionPerformed(ActionEvent e) {
	            performComboBoxAction();
	        }        
	    }
	    /**
	     * Shows the scale device's value for the selected target, or clears the field. Example: a
	     * response of {"other", "1.5", scaleDeviceName, "2.0"} puts "2.0" in the field.
	     */
	    public void performComboBoxAction() {
	        String value="";
	        String scaleDeviceValue="";
	        value=(String)targetBoxModel.getSelectedItem();
	        
	        // The empty entry clears the field without a server round trip.
	        if (value.equals("")) {
	        	//Just clear the field;
	        	targetScaleField.setText(scaleDeviceValue);
	    		return;
	        }
	        
	        String[] targetValues  = getTargetTranslation(value);
	        // A missing response or a single entry, such as the "N/A" fallback on error, holds no
	        // name/value pair, so the field is cleared.
	        if( targetValues ==null || (targetValues.length < 2)){
			    targetScaleField.setText(scaleDeviceValue);
	        	return;
	        }
	        // the response lists names each followed by its value
	        for(int index=0; index < targetValues.length; index++){
	    		// Exact, case-sensitive match, unlike the case-insensitive checks in
	    		// actionPerformed.
	    		if(scaleDeviceName.equals(targetValues[index]))
	    		{
	    			scaleDeviceValue = targetValues[index+1];
	    			break;
	    		}
	    	}
	    	// If no name matched, this writes "" and clears the field.
	    	targetScaleField.setText(scaleDeviceValue);
	    }

	    /**
	     * Asks the server for the component values of the device at the given target value.
	     */
	    public String[] getTargetTranslation(String value) {
	    	// The command is the device name and the target value separated by one space.
	    	String command = this.deviceName + " " +value;
	    	DeviceComponentsCommand iCommand;
	    	ClientAPI messageSender;
	    	// Returned when the command fails; its single entry makes performComboBoxAction clear
	    	// the field.
	    	String[] values={"N/A"};

	    	try{
	    		messageSender= ClientAPI.getInstance();
	    		iCommand = new DeviceComponentsCommand(command,messageSender);
	    		// Blocks the caller until the response arrives; from the combo box listener that
	    		// is the Swing event thread.
	    		iCommand.runSynchronous();
	    		values= iCommand.getParsedResponse();
	    	}
	    	catch(Exception e){
	    		logger.error("Error while executing a command...",e);
	    	}
	    	return values;
	    }
		@Override
		public void clearTargetValue() {
			targetBoxModel.setSelectedItem("");
			targetScaleField.setText("");
		}
		
		/**
		 * Sets the fixed value in this panel
		 */
		@Override
		public void setFixed(boolean isFixed){
			this.fixed=isFixed;
			// setSelected fires no ActionEvent, so FixDeviceActionListener is not triggered by
			// this call.
			this.fixedBox.setSelected(this.fixed);
		}


}
