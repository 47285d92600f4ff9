package ice.gui.panel.sans.controls;

import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.events.SansInputControlFocusListener;
import ice.gui.panel.sans.subpanels.autodata.GuidesPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * SansDeviceSimpleComboBoxControlPanel
 * <P>
 * <B>Description: </B>Simple combobox implementation as a derivative of the SansDeviceControlPanel
 * 
 */
public class SansDeviceSimpleComboBoxControlPanel extends SansDeviceControlPanel 
{

    /** Combobox for the control */
    protected JComboBox  currentComboBox;

    /** Label for the control */
    private JLabel       deviceLabel;

    /** Current value units for the control */
    private JLabel       unitCurrentLabel;

    /**
     * Backing model for currentComboBox. addItem appends to it, and setCurrentValue selects
     * through it.
     */
    private DefaultComboBoxModel boxModel;


    /**************************** P U B L I C *******************************/

    /**
     * Construct a combobox control without specifying units
     * 
     * @param   name        the name of the control
     * @param   deviceName  the name of the Ice device
     */
    public SansDeviceSimpleComboBoxControlPanel(String name, String deviceName) 
    {
        super(name, deviceName);
    }

    /**
     * Construct a combobox control with units
     * 
     * @param   name        the name of the control
     * @param   deviceName  the name of the Ice device
     * @param   units       the units (UNITS.??) for the Ice device
     */
    public SansDeviceSimpleComboBoxControlPanel(String name, String deviceName, String units) 
    {
        super(name, deviceName, units);
    }

    /**
     * Construct a combobox control with a type
     * 
     * @param   name        the name of the control
     * @param   deviceName  the name of the Ice device
     * @param   type        the device type for the Ice device
     */
    public SansDeviceSimpleComboBoxControlPanel(String name, String deviceName, SansScan.DeviceType type) 
    {
        super(name, deviceName, type);
    }

    /**
     * Initialize the combobox local variables and models
     */
    protected void init() 
    {
        super.init();

        // buildGUI and the accessors use these fields, so init must run before buildGUI.
        currentComboBox  = new JComboBox();
        deviceLabel      = new JLabel();
        unitCurrentLabel = new JLabel();
        boxModel         = new DefaultComboBoxModel();
        currentComboBox.setModel(boxModel);

        // Start with an empty item selected
        boxModel.addElement("");
        // The placeholder stays at index 0, and getCurrentValue returns "" until another item is
        // chosen or typed.
        currentComboBox.setSelectedIndex(0);

        currentComboBox.addFocusListener(new SansInputControlFocusListener());
    }

    /**
     * Build the GUI for the combobox based control panel
     */
    protected void buildGUI() 
    {
        setLayout(new GridBagLayout());

        // Add the label for the Device
        deviceLabel.setText(controlName);
        deviceLabel.setPreferredSize(new Dimension(34, 20));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints            = new GridBagConstraints();
        gridBagConstraints.anchor     = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets     = new Insets(0, 0, 0, 0);
        gridBagConstraints.gridwidth  = 1;
        gridBagConstraints.gridx      = 0;
        gridBagConstraints.gridy      = 0;
        this.add(deviceLabel, gridBagConstraints);

        // Add the combobox for the control
        currentComboBox.setEditable(true);
        // Because the box is editable, the user can type text that is not among the added items,
        // and getCurrentValue then returns that text.
        currentComboBox.setPreferredSize(new Dimension(50, 20));
        // The constraints object is reused, so anchor NORTHWEST and gridwidth 1 carry over from
        // the label.
        gridBagConstraints.gridx      = 1;
        gridBagConstraints.gridy      = 0;
        gridBagConstraints.insets     = new Insets(0, 0, 0, 2);
        this.add(currentComboBox, gridBagConstraints);

        // Prepare the units label; the label itself is not added to the panel
        unitCurrentLabel.setText(units);
        // These constraints describe column 2, to the right of the combobox. Callers can reach the
        // label through getUnitCurrentLabel.
        gridBagConstraints.anchor     = GridBagConstraints.WEST;
        gridBagConstraints.gridx      = 2;
        gridBagConstraints.gridy      = 0;
        gridBagConstraints.gridwidth  = 1;
        gridBagConstraints.insets     = new Insets(0, 0, 0, 0);
    }

    /**
     * Return the current value of the combobox determined by the combobox's currently selected item
     * 
     * @return value the current selected combobox value
     */
    public String getCurrentValue() 
    {
        // The cast relies on the model holding only Strings: init adds "" and addItem takes a
        // String.
        String value = (String) currentComboBox.getSelectedItem();
        return value;
    }

    /**
     * Set the current value of the combobox.
     * 
     * @param value the current value to set in the combobox
     */
    public void setCurrentValue(String value) 
    {
        // A value that is not in the list is still stored as the selection and shown in the
        // editable box.
        boxModel.setSelectedItem(value);
    }

    /**
     * Return the label for the current value
     * 
     * @return deviceLabel the JLabel for the current value
     */
    public JLabel getDeviceLabel() 
    {
        return deviceLabel;
    }

    /**
     * Return the label for the current value units
     * 
     * @return unitCurrentLabel the JLabel for the current value units of measure
     */
    public JLabel getUnitCurrentLabel() 
    {
        return unitCurrentLabel;
    }

    /**
     * Since the combobox based panel doesn't have a target, just return null
     * 
     * @return null
     */
    public String getTargetValue() 
    {
        // This returns null, where the text field panel returns "", so callers must handle null.
        return null;
    }

    /**
     * Since the combobox based panel doesn't have a target, don't do anything
     */
    public void setTargetValue(String value) 
    {
    }

    /**
     * add item to combobox
     * 
     * @param string
     */
    public void addItem(String string) 
    {
        // Duplicates are not filtered, and the empty placeholder from init stays first.
        boxModel.addElement(string);
    }

    /**
     * add an action listener to the combobox
     * 
     * @param colListener the listener to add
     */
    public void addActionListener(GuidesPanel.CollimationComboBoxActionListener colListener) 
    {
        // Only the collimation listener type from GuidesPanel can be attached.
        currentComboBox.addActionListener(colListener);
    }
}
