package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.communication.FixDeviceActionListener;
import ice.gui.panel.sans.events.SansInputControlFocusListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Device control panel with a combo box for the target. The combo box items are
 * added later by the users of this class, so no values are hardcoded here.
 * 
 * @see GridBagConstraints
 */
public class SansDeviceControlComboBoxPanel extends SansDeviceControlPanel{

    // two main labels
    private JLabel currentLabel;
    
    /**
     * Field showing the current value
     */
    protected JTextField currentField;

    private JLabel targetLabel;
    protected JComboBox targetComboBox;
    
    private JCheckBox fixedBox;
    private JLabel deviceLabel;
    
    private JLabel unitCurrentLabel;
    private JLabel unitTargetLabel;


    /**
     * Target items come only from addTargetItem or the combo box; unlike the scale panel, no empty
     * entry is added.
     */
    public SansDeviceControlComboBoxPanel(String controlName, String deviceName) {
        super(controlName, deviceName);
    }
    
    /**
     * Create a new SansDeviceControl panel and specify if it should show
     * the fixed box.
     * @param showFixed the flag specifying if this panel should show the 
     * fixed box
     */
    public SansDeviceControlComboBoxPanel(String controlName, String deviceName, boolean showFixed){
        super(controlName, deviceName, showFixed);
    }

    public SansDeviceControlComboBoxPanel(String controlName, String deviceName, String units){
        super(controlName, deviceName, units);
    }
    public void addTargetItem(String item){
    	targetComboBox.addItem(item);
    }
    
    /**
     * Removing the selected item moves the selection and notifies the combo box's listeners.
     */
    public void removeTargetItem(String item){
    	targetComboBox.removeItem(item);
    }
    
    
    
    
    /**
     * Creates the components of this panel.
     */
    @Override
	protected void init(){

        super.init();

        currentLabel = new JLabel();
        currentField = new JTextField();
        targetLabel = new JLabel();
        //add a combobox instead of a textfield
        targetComboBox = new JComboBox();
        
        fixedBox = new JSansCheckBox();
        deviceLabel = new JLabel();
        unitCurrentLabel = new JLabel();
        unitTargetLabel = new JLabel();
        fixedBox.addActionListener(new FixDeviceActionListener(this));

        targetComboBox.addFocusListener( new SansInputControlFocusListener() );

    }

    /**
     * Builds the GUI for this panel. It adds all of the components to the
     * panel in the appropriate positions.
     */
    @Override
	protected void buildGUI(){

        // main component in order to layout the panel correctly
        setLayout(new GridBagLayout());

        // add main device name label
        deviceLabel.setText(this.controlName);
        deviceLabel.setPreferredSize(new Dimension(140, 20));
        // One constraints object is reused for every add; GridBagLayout copies it, so unreset
        // values carry over to the next component.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        gridBagConstraints.gridwidth = 2;
        add(deviceLabel, gridBagConstraints);

        // add Current label
        currentLabel.setText("Current");
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(currentLabel, gridBagConstraints);

        // add current value field
        currentField.setEditable(false);
        currentField.setText("");
        currentField.setPreferredSize(new Dimension(60, 20));

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 0, 0, 10);
        add(currentField, gridBagConstraints);

        // add item indicating if the device is fixed
        if ( this.showFixed ) {
            fixedBox.setText("Fixed");
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            // Columns are 0 labels, 1 values, 2 units; the fixed box sits above the units in row
            // 0.
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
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
        add(targetComboBox, gridBagConstraints);

        // add unit label
        unitCurrentLabel.setText(units);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(unitCurrentLabel, gridBagConstraints);

        // add unit label
        unitTargetLabel.setText(units);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(unitTargetLabel, gridBagConstraints);
    }

    /**
     * Returns the value of the current field on the panel
     * @return The value in the current field
     */
    @Override
	public String getCurrentValue(){
        String currentValue = this.currentField.getText();
        return currentValue;
    }

    @Override
	public String getTargetValue(){
        // An item must be selected; an empty combo box has no selected item to convert.
        String targetValue = this.targetComboBox.getSelectedItem().toString();
        return targetValue;
    }

    @Override
	public void setCurrentValue(String value){
        this.currentField.setText(value);
    }

    @Override
	public void setTargetValue(String value){
    	// A value not in the list leaves the selection unchanged, because the combo box is not
    	// editable.
    	this.targetComboBox.setSelectedItem(value);
    }

    @Override
    public void setFixed(boolean isFixed){
        // The superclass keeps the fixed state and the check box only mirrors it; setSelected
        // fires no ActionEvent, so FixDeviceActionListener is not triggered.
        super.setFixed(isFixed);
        this.fixedBox.setSelected(isFixed);
    }

    /**
     * @return the currentLabel
     */
    public JLabel getCurrentLabel() {
        return currentLabel;
    }

    /**
     * @return the deviceLabel
     */
    public JLabel getDeviceLabel() {
        return deviceLabel;
    }

    /**
     * @return the fixedBox
     */
    public JCheckBox getFixedBox() {
        return fixedBox;
    }

    /**
     * @return the targetComboBox
     */
    public JComboBox getTargetComboBox() {
        return targetComboBox;
    }

    /**
     * @return the targetLabel
     */
    public JLabel getTargetLabel() {
        return targetLabel;
    }

    /**
     * @return the unitCurrentLabel
     */
    public JLabel getUnitCurrentLabel() {
        return unitCurrentLabel;
    }

    /**
     * @return the unitTargetLabel
     */
    public JLabel getUnitTargetLabel() {
        return unitTargetLabel;
    }

    /**
     * @return the currentField
     */
    public JTextField getCurrentField() {
        return currentField;
    }
    
    /**
     * Registers for the combo box's actions, not the panel's.
     */
    public void addActionListener(ActionListener e){
    	targetComboBox.addActionListener(e);
    }

}
