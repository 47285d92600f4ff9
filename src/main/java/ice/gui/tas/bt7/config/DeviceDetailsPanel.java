/*
 * Builds a Swing configuration panel that lets the user add and remove environment devices, edit
 * the software limits of any device and, on the BT7 instrument only, record monochromator and
 * analyzer d-spacings, filter mode, collimators and slits. Device actions do not change local
 * state; they queue text commands on the controller's send manager. Each device-list update from
 * the controller rebuilds the list and combo models, then maps a fixed set of real device names
 * onto collimator, slit and filter slots that enable or disable the matching controls. Device
 * value, monochromator and analyzer events are passed to the inherited processIncomingChanges. The
 * fieldModified map records which instrument controls the user touched since the last reload, so
 * commitChanges queues moves only for those.
 */
package ice.gui.tas.bt7.config;

import ice.Controller;
import ice.communication.SendQueueManager;
import ice.data.InstalledDevice;
import ice.data.tas.bt7.Analyzer;
import ice.data.tas.bt7.Instrument;
import ice.data.tas.bt7.Monochromator;
import ice.event.AnalyzerPropertyChangedEvent;
import ice.event.AnalyzerPropertyChangedListener;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.MonochromatorPropertyChangedEvent;
import ice.event.MonochromatorPropertyChangedListener;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.gui.core.config.BaseConfigPanel;
import ice.swing.Bag;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
* The <code>DeviceDetailsPanel</code> controls the device details configuration
* menu of ICE.  It has functionality to allow the user to modify device parameters
* such as adding and removing devices and setting device limits.  In addition, it
* has fields for entering instrument settings so that hardware parameters can be
* saved.
*/
public class DeviceDetailsPanel extends BaseConfigPanel implements DeviceListListener, MonochromatorPropertyChangedListener,
                                AnalyzerPropertyChangedListener, ActionListener, DocumentListener, DeviceValueChangedListener {
    /**
     * Shared by all instances.
     */
    private static Logger logger = Logger.getLogger("WidgetLogger.ConfigLogger");
    /**
     * Splits "Name=value" at the first '=': group 1 is everything before it and group 2 is the
     * rest, so "X=3.1" gives "X" and "3.1". A string with no '=' does not match.
     */
    static Pattern DSpacingPattern = Pattern.compile("([^=]*)=(.*)");

    /**
     * Holds the device list from the latest update, rebuilt each time; updateDeviceList also
     * checks it to spot devices not seen before.
     */
    private Collection<InstalledDevice> allDevices;

    // A list of device names that we are looking for to populate the GUI components
    HashMap<String, String> deviceNames = new HashMap<String, String>(50);
    // When we receive an update about the device list, we will loop through our device names and construct
    // a map using them.
    HashMap<String, InstalledDevice> configDevices = new HashMap<String, InstalledDevice>(50);

    /**
     * Index 0 to 3 holds the devices for slots coll1 to coll4; a null entry disables the matching
     * combo box and is skipped by validation and commit.
     */
    InstalledDevice[] collimators = new InstalledDevice[4];
    /**
     * Index 0 to 3 holds slit1 to slit4; entries 0 and 1 sit in the sample slit panel and entries
     * 2 and 3 in the back slit panel.
     */
    InstalledDevice[] slits = new InstalledDevice[4];

    /**
    * This field is used to prompt the user for a new device name
    * to install.
    */
    private JTextField deviceNameField;

    /**
    * This field is used to prompt the user for a new device alias name
    */
    private JTextField deviceAliasField;

    /**
    * Press to tell ICE to install the device
    */
    private JButton addDeviceBtn;

    /**
    * The name of the device that the user wishes to remove.
    */
    private JTextField deviceToRemoveField;

    /**
    * Contains the environment devices for this panel.
    */
    private DefaultListModel availableEnvironmentsModel;

    /**
    * Graphical name list
    */
    private JList availableEnvironmentsList;

    /**
    * Press to remove selected device
    */
    private JButton removeDeviceBtn;

    /**
    * Contains all of the devices for this panel
    */
    private DefaultComboBoxModel allDevicesModel;

    /**
    * List of all devices to set limits on.
    */
    private JComboBox allDevicesCB;

    /**
    * The user's desired lower limit for the selected device.
    */
    private JTextField lowerLimitField;

    /**
    * The user's desired upper limit for the selected device.
    */
    private JTextField upperLimitField;

    /**
    * Press to reset the limits to the current limits
    */
    private JButton resetBtn;

    /**
    * Press to commit the input limits
    */
    private JButton applyBtn;

    /**
     * Items have the form "Name=d" with five decimals; both boxes are editable, so unmatched
     * spacings are added as "Custom=" entries.
     */
    private JComboBox monochromatorCB;
    private JComboBox analyzerCB;

    /**
     * Items come from the instrument's filter modes; the box is not editable, so an unknown
     * current value leaves the selection unchanged.
     */
    private JComboBox filterModeCB;
    /**
     * Index matches collimators; box 0 is not editable and boxes 1 to 3 are.
     */
    JComboBox[] collimatorCBs = new JComboBox[4];

    /**
     * Shows slit values with three decimals; each field's Document, not the field itself, is the
     * key in fieldModified.
     */
    JTextField[] slitFields = new JTextField[4];

    /**
     * Keys are the d-spacing, filter and collimator combo boxes and the slit Documents, matching
     * the sources that the action and document callbacks report; reload resets every value to
     * false.
     */
    private HashMap<Object,Boolean> fieldModified;

    /**
     * Receives every command this panel queues, including commands queued in the inner action
     * classes.
     */
    private SendQueueManager sendManager;
    private Instrument instrument;

    /**
     * Supplies the device list, the instrument and the send manager, and delivers device-list
     * updates to this panel.
     */
    private Controller controller;

    /**
    * Create a new <code>DeviceDetailsPanel</code>
    * @param realParent the parent window.
    */
    public DeviceDetailsPanel(ExpConfigWindow realParent) {
        // The rest of the constructor must run in this order: the models and controls are created,
        // the layout is built, devices are loaded and reload sets the values, and only then are
        // change listeners attached.
        super(realParent);
	controller = Controller.getReference();
        // Starts empty; the first call to updateDeviceList fills it.
        allDevices = new ArrayList<InstalledDevice>(100);
        controller.addDeviceListListener(this);

        fieldModified = new HashMap<Object,Boolean>(20);

        // Keys are slot names used in this class; values are real device names that
        // mapConfigDevicesByName looks up without regard to case.
        deviceNames.put("coll1", "premonocoll");
        deviceNames.put("coll2", "postmonocoll");
        deviceNames.put("coll3", "preanacoll");
        deviceNames.put("coll4", "postanacoll");
        deviceNames.put("filter", "filtran");
        deviceNames.put("slit1", "frontslitwidth");
        deviceNames.put("slit2", "frontslitheight");
        deviceNames.put("slit3", "backslitwidth");
        deviceNames.put("slit4", "backslitheight");

	instrument = controller.getInstrument();
	// If a listener cannot be added, the failure is only logged and construction continues, so
	// d-spacing changes from that source are not reported.
	try {
	    instrument.getMonochromator().addPropertyChangeListener(this);
	    instrument.getAnalyzer().addPropertyChangeListener(this);
	} catch(ICEListenerListExceptionBase e) {
	    logger.error("DeviceDetailsPanel can not add listener "+e);
	}

        sendManager = controller.getSendManager();

        // Initialize Swing components
        deviceNameField = new JTextField();
        deviceAliasField = new JTextField();
        addDeviceBtn = new JButton(new AddAction());

        deviceToRemoveField = new JTextField();
        availableEnvironmentsModel = new DefaultListModel();
        availableEnvironmentsList = new JList(availableEnvironmentsModel);
        availableEnvironmentsList.setVisibleRowCount(5);
        availableEnvironmentsList.setCellRenderer(new EnvListBoxRenderer());
        removeDeviceBtn = new JButton(new RemoveAction());

        // The model is built from the still-empty allDevices list; updateDeviceList fills it
        // later.
        allDevicesModel = new DefaultComboBoxModel(allDevices.toArray());
        allDevicesCB = new JComboBox(allDevicesModel);
        allDevicesCB.addActionListener(new ChangeDeviceSelectionAction());
        lowerLimitField = new JTextField();
        upperLimitField = new JTextField();
        resetBtn = new JButton(new ResetAction());
        applyBtn = new JButton(new ApplyAction(this));

        monochromatorCB = new JComboBox();
        // Each material string is normalised to five decimals; strings that are not of the form
        // Name=number are left out of the box.
        for(String material : Monochromator.materials) {
            String formattedMaterial = formatDSpacingString(material);
		    if(formattedMaterial != null) {
                monochromatorCB.addItem(formattedMaterial);
            }
        }
        analyzerCB = new JComboBox();
        for(String material : Analyzer.materials) {
            String formattedMaterial = formatDSpacingString(material);
		    if(formattedMaterial != null) {
                analyzerCB.addItem(formattedMaterial);
            }
        }

        // Each collimator box offers the modes of its own collimator object.
        filterModeCB = new JComboBox(instrument.getFilterModes());
        collimatorCBs[0] = new JComboBox(instrument.getPreMonoCollimator().getModes());
        collimatorCBs[1] = new JComboBox(instrument.getPostMonoCollimator().getModes());
        collimatorCBs[2] = new JComboBox(instrument.getPreAnalCollimator().getModes());
        collimatorCBs[3] = new JComboBox(instrument.getPostAnalCollimator().getModes());

        slitFields[0] = new JTextField();
        slitFields[1] = new JTextField();
        slitFields[2] = new JTextField();
        slitFields[3] = new JTextField();

        // Only these boxes accept typed values; the filter box and the premono collimator box are
        // limited to their listed modes.
        monochromatorCB.setEditable(true);
        analyzerCB.setEditable(true);
        collimatorCBs[1].setEditable(true);
        collimatorCBs[2].setEditable(true);
        collimatorCBs[3].setEditable(true);

        buildGUI();

        // The controls are loaded and set before the listeners below are attached, so the values
        // set here do not mark any field as modified.
        ArrayList<InstalledDevice> deviceList = controller.getDeviceList();
        updateDeviceList(deviceList);
        reload();

        // These action listeners feed actionPerformed(ActionEvent), which flags the source in
        // fieldModified and marks the panel modified.
        monochromatorCB.addActionListener(this);
        analyzerCB.addActionListener(this);
        filterModeCB.addActionListener(this);
        for(JComboBox collimatorCB : collimatorCBs) {
            collimatorCB.addActionListener(this);
            // Every tracked control is registered as unmodified; only registered keys can be
            // flagged later.
            fieldModified.put(collimatorCB, false);
        }
        for(JTextField slitField : slitFields) {
             slitField.getDocument().addDocumentListener(this);
            fieldModified.put(slitField.getDocument(), false);
        }
        fieldModified.put(monochromatorCB, false);
        fieldModified.put(analyzerCB, false);
        fieldModified.put(filterModeCB, false);
    }

    /**
     * Stacks up to three titled sections in one column, each with equal weight: devices, limits
     * and, for BT7 only, instrument specifics.
     */
    public void buildGUI() {
        setName("Device Details");
        setLayout( new GridBagLayout() );
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;
        constraints.weightx = 1.0;
        add(createDevicePanel(), constraints);

        constraints.gridy++;
        add(createLimitsPanel(), constraints);

        constraints.gridy++;
        // The name is compared without regard to case, so "bt7" also gets the specifics panel;
        // isCompleted applies the same test.
        if(instrument.getName().compareToIgnoreCase("BT7") == 0) {
            add(createSpecificsPanel(), constraints);
        } else {
            logger.debug("Skipping Instrument Specifics panel for " + instrument.getName());
        }
    }

    /**
     * Formats the current value with three decimals for numeric device types; for example "2.5"
     * becomes "2.500".
     */
    private String getThreeDecimalDeviceString(InstalledDevice device) {
        // A slot with no installed device shows "N/A".
        if(device == null) { return "N/A"; }
        double result;
        // Counter, motor, environment and virtual values are parsed; a value that does not parse
        // is returned unchanged, as are values of every other type.
        switch(device.getType()) {
            case counter:
            case motor:
            case environment:
            case virtual:
		    try {
                result = Double.valueOf(device.getCurrValue());
                return String.format("%1.3f", result);
		    } catch(NumberFormatException e) {
			    return device.getCurrValue();
		    }
            default:
                return device.getCurrValue();
        }
    }

    /**
     * Linear search over allDevices that returns the first device whose real name matches,
     * ignoring case, or null if none matches.
     */
    private InstalledDevice getDeviceByRealName(String name) {
        for(InstalledDevice device : allDevices) {
            if(device.getRealName().equalsIgnoreCase(name)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Rebuilds the slot map from the current device list; a slot whose device is absent gets an
     * explicit null entry.
     */
    private void mapConfigDevicesByName() {
        // configDevices is never cleared, but each update overwrites every key, so a device that
        // was removed becomes null here.
        for(String keyDeviceName : deviceNames.keySet()) {
            InstalledDevice device = getDeviceByRealName(deviceNames.get(keyDeviceName));
            configDevices.put(keyDeviceName, device);
        }
        collimators[0] = configDevices.get("coll1");
        collimators[1] = configDevices.get("coll2");
        collimators[2] = configDevices.get("coll3");
        collimators[3] = configDevices.get("coll4");
        slits[0] = configDevices.get("slit1");
        slits[1] = configDevices.get("slit2");
        slits[2] = configDevices.get("slit3");
        slits[3] = configDevices.get("slit4");
        // Enables each collimator box and slit field only when its device exists, so the user
        // cannot edit values that would have no device to move.
        for(int counter = 0; counter < 4; counter++) {
            if(collimators[counter] == null) {
                collimatorCBs[counter].setEnabled(false);
            } else {
                collimatorCBs[counter].setEnabled(true);
            }
            if(slits[counter] == null) {
                slitFields[counter].setEnabled(false);
            } else {
                slitFields[counter].setEnabled(true);
            }
        }
        if(configDevices.get("filter") == null) {
            filterModeCB.setEnabled(false);
        } else {
            filterModeCB.setEnabled(true);
        }
    }

    /**
    * Called when the controller notifies us that the device list has been updated.
    * Updates the device combo box to include the new list of devices.
    * @param newDeviceList the new list of all devices.
    */
    void updateDeviceList(Collection<InstalledDevice> newDeviceList) {
        // Listen for value changes on devices not seen before
        for(InstalledDevice device: newDeviceList) {
            // contains compares against the previous list, which is cleared only further down, so
            // a device kept across updates is not given a second listener.
            if(!allDevices.contains(device)) {
                try {
                    device.addValueChangeListener(this);
                } catch(ICEListenerListExceptionBase e) {
                    logger.error("DeviceDetailsPanel.updateDeviceList "+e);
                }
            }
        }

        // Clearing the model drops the selection, so the selection is saved here and restored
        // below.
        Object selectedObject = allDevicesCB.getSelectedItem();
        availableEnvironmentsModel.removeAllElements();
        allDevicesModel.removeAllElements();
        allDevices.clear();

        // Every device goes into the limits combo box, but only environment devices go into the
        // removable list.
        for(InstalledDevice device : newDeviceList) {
            InstalledDevice.Type theType = device.getType();
            if(theType == InstalledDevice.Type.environment) {
                availableEnvironmentsModel.addElement(device);
            }
            allDevicesModel.addElement(device);
            allDevices.add(device);
        }
        // JComboBox restores the old device only if an equal item is in the rebuilt model;
        // otherwise the first device, which the model selects as it is added, stays selected.
        allDevicesCB.setSelectedItem(selectedObject);
        // This must run after allDevices is rebuilt, because the name lookup searches that list.
        mapConfigDevicesByName();
    }

    /**
    * Reset the controls to the current values.
    */
    protected void reload() {
        // Refills the limit fields, the instrument selections and the slit texts from the live
        // devices, then clears every modified flag.
        setLimitFields();
	resetSelectedValues();
        for(int counter = 0; counter < 4; counter++) {
            slitFields[counter].setText(getThreeDecimalDeviceString(slits[counter]));
        }
        // The flags are reset only after the values are set, because setText and selection changes
        // fire the listeners that flag fields as modified.
        for(Object key :  fieldModified.keySet()) {
            fieldModified.put(key, false);
        }
        setModified(false);
    }

    /**
     * Selects the first item equal to the value after trimming both and ignoring case; for example
     * " OPEN " matches "open".
     */
    void setCBSelectedString(JComboBox cb, String value) {
        value = value.trim();
        for(int index = 0; index < cb.getItemCount(); index++) {
            String item = (String)cb.getItemAt(index);
            item = item.trim();
            if(item.equalsIgnoreCase(value)) {
                cb.setSelectedIndex(index);
                return;
            }
        }
        // With no match, an editable box gains the trimmed value as a new item and selects it; a
        // non-editable box keeps its current selection.
        if(cb.isEditable()) {
            cb.addItem(value);
            cb.setSelectedItem(value);
        }
    }

    /**
     * Selects the item whose parsed d-spacing equals the given value exactly, or the matching
     * "Custom=" item.
     */
    void setCBSelectedDSpacing(JComboBox cb, double DSpacing) {
        for(int index = 0; index < cb.getItemCount(); index++) {
	        Double materialDSpacing = getDSpacingFromString((String)cb.getItemAt(index));
            // Items carry five decimals, so a spacing with more digits, such as 3.123456, never
            // equals an item and is shown as "Custom=3.12346".
            if(materialDSpacing.doubleValue() == DSpacing
                    || String.format(Locale.ROOT, "Custom=%1.5f", DSpacing).equals(cb.getItemAt(index))) {
                cb.setSelectedIndex(index);
                return;
            }
        }
        // Locale.ROOT keeps '.' as the decimal mark, so the same value always yields the same
        // string and later calls find this entry instead of adding another.
        String newMaterial = String.format(Locale.ROOT, "Custom=%1.5f", DSpacing);
        cb.addItem(newMaterial);
        cb.setSelectedItem(newMaterial);
    }

    /**
     * Returns null when the selected text, including typed text, is not of the form Name=number;
     * the completion checks rely on this.
     */
    Double getCBSelectedDSpacing(JComboBox cb) {
        return getDSpacingFromString((String)cb.getSelectedItem());
    }

    /**
     * Shows the instrument's current d-spacings and the current values of the installed filter and
     * collimators; absent devices keep whatever their controls showed.
     */
    private void resetSelectedValues() {
        setCBSelectedDSpacing(monochromatorCB, instrument.getMonochromator().getDSpacing());
        setCBSelectedDSpacing(analyzerCB, instrument.getAnalyzer().getDSpacing());
        // The filter lookup is checked for null because the filter device may not be installed.
        if(configDevices.get("filter") != null) {
            setCBSelectedString(filterModeCB, configDevices.get("filter").getCurrValue());
        }
        for(int counter = 0; counter < 4; counter++) {
            if(collimators[counter] != null) {
                setCBSelectedString(collimatorCBs[counter], collimators[counter].getCurrValue());
	    }
	}
    }

    /**
     * Returns the number after the first '=', or null when there is no '=' or the rest does not
     * parse; "X=3.10000" gives 3.1 and "X=" gives null.
     */
    private Double getDSpacingFromString(String string) {
        Matcher m = DSpacingPattern.matcher(string);
        if(!m.matches()) {
            return null;
        }
        // Only the value part is used here; the material name is ignored.
        String DSpacingString = m.group(2);
	    Double DSpacingValue;
	    try {
		DSpacingValue = Double.valueOf(DSpacingString);
	    } catch(NumberFormatException n) {
		return null;
	    }
        return DSpacingValue;
    }

    /**
     * Rewrites "Name=value" with the value to five decimals, for example "X=3.1" to "X=3.10000";
     * it returns null for strings that are not of the form Name=number.
     */
    private String formatDSpacingString(String string) {
        String materialName = null;
        Matcher m = DSpacingPattern.matcher(string);
        if(!m.matches()) {
            return null;
        }
        materialName = m.group(1);
        String DSpacingString = m.group(2);
	    Double DSpacingValue;
	    try {
		DSpacingValue = Double.valueOf(DSpacingString);
	    } catch(NumberFormatException n) {
		return null;
	    }
        // The same format as the "Custom=" entries, so every item in a d-spacing box has one
        // uniform, locale-independent shape.
        return String.format(Locale.ROOT, "%s=%1.5f", materialName, DSpacingValue);
    }

    /**
    * Create a panel to display in the user interface.  This panel has
    * buttons and fields that allows the user to add/remove devices.
    * @return the panel containing the buttons/fields
    */
    private JPanel createDevicePanel() {
        // Create the panel that will be returned.
        JPanel devicePanel = new JPanel( new GridBagLayout() );
        // The left column holds the add controls and the right column the remove controls, three
        // rows each.
        devicePanel.setBorder(BorderFactory.createTitledBorder("Add/Remove Devices"));

        // Set up the constraints that will help position all the devices in the panel.
        GridBagConstraints deviceConstraints = new GridBagConstraints();
        deviceConstraints.gridx = 0;
        deviceConstraints.gridy = 0;
        deviceConstraints.insets = new Insets(5, 5, 5, 5);
        deviceConstraints.fill = GridBagConstraints.BOTH;

        JLabel addDeviceLabel 			= createLabel("Add Device");
        JLabel aliasDeviceLabel 		= createLabel("Alias (optional)");
        JLabel installedDevicesLabel 	= createLabel("Installed Devices");

        JPanel addPanel = new JPanel( new GridBagLayout() );
        // constraints for the add panel
        GridBagConstraints addConstraints = new GridBagConstraints();

        // Packages the add name and alias fields together
        addConstraints.fill = GridBagConstraints.HORIZONTAL;
        addConstraints.weightx = 1.0;
        addConstraints.gridx = 0;
        addConstraints.gridy = 0;
        addPanel.add(deviceNameField, addConstraints);
        addConstraints.gridy++;
        addPanel.add(aliasDeviceLabel, addConstraints);
        addConstraints.gridy++;
        addPanel.add(deviceAliasField, addConstraints);

        JPanel removePanel = new JPanel( new GridBagLayout() );
        // constraints for the remove panel
        GridBagConstraints removeConstraints = new GridBagConstraints();

        // Packages the remove field and the installed device list together
        removeConstraints.fill = GridBagConstraints.BOTH;
        removeConstraints.anchor = GridBagConstraints.LINE_START;
        removeConstraints.weightx = 1.0;
        removeConstraints.gridx = 0;
        removeConstraints.gridy = 0;
        removeConstraints.weighty = 0;
        removePanel.add(deviceToRemoveField, removeConstraints);
        removeConstraints.gridy++;
        removeConstraints.weighty = 1.0;
        JScrollPane scrollPane = new JScrollPane(availableEnvironmentsList,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        removePanel.add(scrollPane, removeConstraints);

        // Reset the constraints now that we are working in the entire devicePanel panel.
        deviceConstraints.weightx = 1.0;
        deviceConstraints.weighty = 1.0;

        // Add the add label, panel and button first.
        devicePanel.add(addDeviceLabel, deviceConstraints);
        deviceConstraints.gridy++;
        devicePanel.add(addPanel, deviceConstraints);
        deviceConstraints.gridy++;

        deviceConstraints.fill = GridBagConstraints.NONE;
        devicePanel.add(addDeviceBtn, deviceConstraints);

        // Move the constraints over for the right side (remove devices)
        deviceConstraints.gridx++;
        // This moves back two rows so the right column's label, list and button line up with the
        // left column's rows.
        deviceConstraints.gridy = deviceConstraints.gridy - 2;
        deviceConstraints.fill = GridBagConstraints.BOTH;
        devicePanel.add(installedDevicesLabel, deviceConstraints);
        deviceConstraints.gridy++;
        devicePanel.add(removePanel, deviceConstraints);
        deviceConstraints.gridy++;

        deviceConstraints.fill = GridBagConstraints.NONE;
        devicePanel.add(removeDeviceBtn, deviceConstraints);

        return devicePanel;
    }

    /**
     * The first row holds column headers; the second row holds the device box, both limit fields
     * and the Reset and Apply buttons, which have no header.
     */
    private JPanel createLimitsPanel() {
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder(BorderFactory.createTitledBorder("Software Limits"));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;

        JLabel deviceLabel = createLabel("Device");
        JLabel lowerLimitLabel = createLabel("Lower Limit");
        JLabel upperLimitLabel = createLabel("Upper Limit");

        panel.add(deviceLabel, constraints);
        constraints.gridx++;
        panel.add(lowerLimitLabel, constraints);
        constraints.gridx++;
        panel.add(upperLimitLabel, constraints);
        constraints.gridx = 0;
        constraints.gridy++;
        panel.add(allDevicesCB, constraints);
        constraints.gridx++;
        panel.add(lowerLimitField, constraints);
        constraints.gridx++;
        panel.add(upperLimitField, constraints);
        constraints.gridx++;
        panel.add(resetBtn, constraints);
        constraints.gridx++;
        panel.add(applyBtn, constraints);

        return panel;
    }

    /**
     * Lays out a note, three label-and-box rows for d-spacings and filter mode, and the
     * collimator, back slit and sample slit groups; the note and the three groups each span
     * maxCols columns.
     */
    private JPanel createSpecificsPanel() {
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder(BorderFactory.createTitledBorder("Instrument Specifics"));
        Bag constraints = new Bag();

        // This is the column count spanned by the note and the three grouped panels.
        int maxCols = 3;

        JLabel instructionsLabel = createLabel("<html>Parameters with an asterisk (*) are cannot be set through <br>the instrument control software and must be manually set.  All<br> values set here will be saved for use during data analysis.</html>");
        JLabel monochromatorLabel = createLabel("Monochromator:", true);
        JLabel analyzerLabel = createLabel("Analyzer:", true);
        JLabel filterModeLabel = createLabel("Filter Mode:");
        JLabel collimator1Label = createLabel("Premono Collim:");
        JLabel collimator2Label = createLabel("*Postmono Collim:", true);
        JLabel collimator3Label = createLabel("*Preana Collim:", true);
        JLabel collimator4Label = createLabel("*Postana Collim:", true);
        JLabel bsWidthLabel = createLabel("Width:", true);
        JLabel bsHeightLabel = createLabel("Height:", true);
        JLabel ssWidthLabel = createLabel("Width:", true);
        JLabel ssHeightLabel = createLabel("Height:", true);

        JPanel collimatorPanel = new JPanel(new GridBagLayout());
        collimatorPanel.setBorder(BorderFactory.createTitledBorder("Collimators"));
        GridBagConstraints collimatorConstraints = new GridBagConstraints();
        collimatorConstraints.gridx = 0;
        collimatorConstraints.gridy = 0;
        collimatorConstraints.insets = new Insets(5, 5, 5, 5);
        collimatorConstraints.fill = GridBagConstraints.HORIZONTAL;
        collimatorPanel.add(collimator1Label, collimatorConstraints);
        collimatorConstraints.gridx++;
        collimatorPanel.add(collimatorCBs[0], collimatorConstraints);
        collimatorConstraints.gridx++;
        collimatorPanel.add(collimator2Label, collimatorConstraints);
        collimatorConstraints.gridx++;
        collimatorPanel.add(collimatorCBs[1], collimatorConstraints);
        collimatorConstraints.gridy++;
        collimatorConstraints.gridx = 0;
        collimatorPanel.add(collimator3Label, collimatorConstraints);
        collimatorConstraints.gridx++;
        collimatorPanel.add(collimatorCBs[2], collimatorConstraints);
        collimatorConstraints.gridx++;
        collimatorPanel.add(collimator4Label, collimatorConstraints);
        collimatorConstraints.gridx++;
        collimatorPanel.add(collimatorCBs[3], collimatorConstraints);

        JPanel bssPanel = new JPanel(new GridBagLayout());
        bssPanel.setBorder(BorderFactory.createTitledBorder("Back Slit Settings"));
        GridBagConstraints bssConstraints = new GridBagConstraints();
        bssConstraints.gridx = 0;
        bssConstraints.gridy = 0;
        bssConstraints.insets = new Insets(5, 5, 5, 5);
        bssConstraints.fill = GridBagConstraints.HORIZONTAL;
        bssConstraints.weightx = 0.0;
        bssPanel.add(bsWidthLabel, bssConstraints);
        bssConstraints.gridx++;
        bssConstraints.weightx = 1.0;
        bssPanel.add(slitFields[2], bssConstraints);
        bssConstraints.gridx++;
        bssConstraints.weightx = 0.0;
        bssPanel.add(bsHeightLabel, bssConstraints);
        bssConstraints.gridx++;
        bssConstraints.weightx = 1.0;
        bssPanel.add(slitFields[3], bssConstraints);

        JPanel sssPanel = new JPanel(new GridBagLayout());
        sssPanel.setBorder(BorderFactory.createTitledBorder("Sample Slit Settings"));
        GridBagConstraints sssConstraints = new GridBagConstraints();
        sssConstraints.gridx = 0;
        sssConstraints.gridy = 0;
        sssConstraints.insets = new Insets(5, 5, 5, 5);
        sssConstraints.fill = GridBagConstraints.HORIZONTAL;
        sssConstraints.weightx = 0.0;
        sssPanel.add(ssWidthLabel, sssConstraints);
        sssConstraints.gridx++;
        sssConstraints.weightx = 1.0;
        sssPanel.add(slitFields[0], sssConstraints);
        sssConstraints.gridx++;
        sssConstraints.weightx = 0.0;
        sssPanel.add(ssHeightLabel, sssConstraints);
        sssConstraints.gridx++;
        sssConstraints.weightx = 1.0;
        sssPanel.add(slitFields[1], sssConstraints);

        // x and y track the current grid cell; each label is placed in column 0 and its control in
        // column 1 on the same row.
        int x = 0, y = 0;
        panel.add(instructionsLabel, constraints.cell(x,y).colspan(maxCols));
        y++;
        panel.add(new JLabel(""), constraints.cell(x+2,y).fillx(1.0) );
        x = 0; y++;
        panel.add(monochromatorLabel, constraints.cell(x,y));
        x++;
        panel.add(monochromatorCB, constraints.cell(x,y));
        y++; x--;
        panel.add(analyzerLabel, constraints.cell(x,y));
        x++;
        panel.add(analyzerCB, constraints.cell(x,y));
        y++; x--;
        panel.add(filterModeLabel, constraints.cell(x,y));
        x++;
        panel.add(filterModeCB, constraints.cell(x,y));
        y++; x--;
        panel.add(collimatorPanel, constraints.cell(x,y).colspan(maxCols));
        y++;
        panel.add(bssPanel, constraints.cell(x,y).colspan(maxCols));
        y++;
        panel.add(sssPanel, constraints.cell(x,y).colspan(maxCols));

        return panel;
    }

    /**
     * Shows the selected device's limits, or "Undefined" when no device is selected or a limit is
     * null; ApplyAction rejects "Undefined" as not a number.
     */
    private synchronized void setLimitFields() {
        try {
        InstalledDevice device = (InstalledDevice)allDevicesCB.getSelectedItem();
        // getSelectedItem returns null when the model is empty, for example before the first
        // device list arrives.
        if(device == null) {
            lowerLimitField.setText("Undefined");
            upperLimitField.setText("Undefined");
        } else {
            if(device.getLowerLimit() == null) lowerLimitField.setText("Undefined");
            else lowerLimitField.setText(device.getLowerLimit().toString());
            if(device.getUpperLimit() == null) upperLimitField.setText("Undefined");
            else upperLimitField.setText(device.getUpperLimit().toString());
        }
        } catch(ClassCastException cce) {
            // If the selected item is not a device, the failure is logged and both fields are
            // cleared.
            logger.error("Non-device stored in combo box.  Cancelling operation and clearing limit fields.", cce);
            lowerLimitField.setText("");
            upperLimitField.setText("");
        }
    }

    /**
     * The lists are rebuilt first so that reload reads values from the new slot devices.
     */
    public void deviceListUpdated(DeviceListEvent dle) {
        updateDeviceList(dle.getNewList());
        reload();
    }

    /**
     * Queues a command to create an environment device with the name in double quotes.
     */
    private void addDevice(String deviceName, String deviceAlias) {
        sendManager.addMessage( "device add env \"" + deviceName + "\"" );
        String aliasName = deviceAliasField.getText();

        // The alias command is queued only for a non-empty alias field, and after the add command.
        if( !aliasName.equals("") ) {
            sendManager.addMessage( "device add alias \"" + aliasName + "\" \"" + deviceName + "\"" );
        }
    }

    /**
     * Removal is addressed by the device's real name.
     */
    private void removeDevice(InstalledDevice device) {
        sendManager.addMessage( "device destroy \"" + device.getRealName() + "\"" );
    }

    /**
     * Refreshes a limit field only when the changed device is the one selected; a null limit
     * leaves the field as it was.
     */
    public void actionPerformed(DeviceValueChangedEvent evt) {
        InstalledDevice changedDevice = (InstalledDevice)evt.getSource();
        // This compares object references, so the event must come from the same device instance
        // that the combo box holds.
        if(changedDevice == (InstalledDevice)allDevicesCB.getSelectedItem()) {
            if(evt.getPropertyName()  == "lowerLimit") {
                Double lowerLimit = changedDevice.getLowerLimit();
                if(lowerLimit != null) lowerLimitField.setText(Double.toString(changedDevice.getLowerLimit().doubleValue()));
            } else if(evt.getPropertyName()  == "upperLimit") {
                Double upperLimit = changedDevice.getUpperLimit();
                if(upperLimit != null) upperLimitField.setText(Double.toString(changedDevice.getUpperLimit().doubleValue()));
            }
        }
        // Value and alias changes are handled by the inherited processIncomingChanges, whichever
        // device sent them.
        if(evt.getPropertyName().equalsIgnoreCase("currValue") || evt.getPropertyName().equalsIgnoreCase("alias")) {
            processIncomingChanges();
        }
    }

    /**
     * Only d-spacing changes are passed on; any other analyzer property is ignored.
     */
    public void actionPerformed(AnalyzerPropertyChangedEvent event) {
        if (event.getPropertyName().equalsIgnoreCase("DSpacing")) {
            processIncomingChanges();
        }
    }

    /**
     * Only d-spacing changes are passed on; any other monochromator property is ignored.
     */
    public void actionPerformed(MonochromatorPropertyChangedEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase("DSpacing")) {
            processIncomingChanges();
        }
    }

    /**
     * For BT7, the form is complete only when no installed editable collimator reads "Undefined",
     * both d-spacing selections parse and every installed slit field holds a number; other
     * instruments always pass.
     */
    protected boolean isCompleted() {
        if(instrument.getName().compareToIgnoreCase("BT7") == 0) {
            // The loop starts at 1, so the premono collimator, whose box is not editable, is never
            // checked.
            for(int counter = 1; counter < 4; counter++) {
                if(collimators[counter] != null) {
                    String value = (String)collimatorCBs[counter].getSelectedItem();
                    if(value.equalsIgnoreCase("Undefined")) return false;
                }
            }
            Double DSpacing = getCBSelectedDSpacing(monochromatorCB);
            if(DSpacing == null) return false;
            DSpacing = getCBSelectedDSpacing(analyzerCB);
            if(DSpacing == null) return false;
            // Each Double.valueOf call only validates; the first slit text that does not parse
            // ends the check with false.
            try {
                for(int counter = 0; counter < 4; counter++) {
                    if(slits[counter] != null) {
                        Double.valueOf(slitFields[counter].getText());
                    }
                }
            } catch(NumberFormatException nfe) {
                return false;
            }
            return true;
        } else {
            logger.debug("Skipping Instrument Specifics panel for " + instrument.getName());
            return true;
        }
    }

    /**
     * Runs the same checks as isCompleted in the same order and returns the message for the first
     * failure, or an empty string when all pass.
     */
    protected String getCompletionErrorString() {
        for(int counter = 1; counter < 4; counter++) {
            if(collimators[counter] != null) {
                String value = (String)collimatorCBs[counter].getSelectedItem();
                if(value.equalsIgnoreCase("Undefined")) return collimators[counter].getName() + " cannot be undefined";
            }
        }
        Double DSpacing = getCBSelectedDSpacing(monochromatorCB);
        if(DSpacing == null) return "Monochromator DSpacing must be of form Name=<DSpacing>";
        DSpacing = getCBSelectedDSpacing(analyzerCB);
        if(DSpacing == null) return "Analyzer DSpacing must be of form Name=<DSpacing>";
        try {
            for(int counter = 0; counter < 4; counter++) {
                if(slits[counter] != null) {
                    Double.valueOf(slitFields[counter].getText());
                }
            }
        } catch(NumberFormatException nfe) {
            return "Slit devices must be set to numbers";
        }
        return "";
    }

    /**
     * Asks before queuing, because the queued moves can move devices; only controls flagged in
     * fieldModified produce commands.
     */
    protected boolean commitChanges(SendQueueManager sendManager) {
        int response = JOptionPane.showConfirmDialog(this, "Devices may move as a result of this operation.\nIs this OK?", "Confirm Possible Device Movement", JOptionPane.YES_NO_OPTION);
        // "No", or closing the dialog, returns false without queuing anything.
        if(response != JOptionPane.YES_OPTION) return false;

        // This unboxes the flag, so the d-spacing boxes must be registered in fieldModified, which
        // the constructor does.
        if(fieldModified.get(monochromatorCB)) {
      	    Double DSpacing = getCBSelectedDSpacing(monochromatorCB);
	        sendManager.addMessage("Instrument SetMonoSpacing "+DSpacing.toString());
        }
	    if(fieldModified.get(analyzerCB)) {
      	    Double DSpacing = getCBSelectedDSpacing(analyzerCB);
            sendManager.addMessage("Instrument SetAnaSpacing "+DSpacing.toString());
        }
        for(int counter = 0; counter < 4; counter++) {
            if(collimators[counter] != null && fieldModified.get(collimatorCBs[counter])) {
                // Moves use getName and the selected mode text, while device removal uses the real
                // name.
                sendManager.addMessage("move " + collimators[counter].getName() + " " + collimatorCBs[counter].getSelectedItem());
            }
            if(slits[counter] != null && fieldModified.get(slitFields[counter].getDocument())) {
                sendManager.addMessage("move " + slits[counter].getName() + " " + slitFields[counter].getText());
            }
        }
        if(configDevices.get("filter") != null && fieldModified.get(filterModeCB)) {
            sendManager.addMessage("move " + configDevices.get("filter").getName() + " " + filterModeCB.getSelectedItem());
        }
        return true;
    }

    /**
    * Receives events from the different dropdown boxes and marks the
    * source as modified.
    */
    public void actionPerformed(ActionEvent ae) {
        // Only registered controls are flagged, but any action event marks the panel as modified.
        if(fieldModified.containsKey(ae.getSource())) fieldModified.put(ae.getSource(), true);
        setModified(true);
    }

    /**
     * Typing in a slit field flags its Document; the same happens when reload calls setText, which
     * is why reload clears the flags afterwards.
     */
    public void insertUpdate(DocumentEvent de) {
        if(fieldModified.containsKey(de.getDocument())) fieldModified.put(de.getDocument(), true);
        setModified(true);
    }

    /**
     * A deletion flags the field exactly as an insertion does.
     */
    public void removeUpdate(DocumentEvent de) {
        if(fieldModified.containsKey(de.getDocument())) fieldModified.put(de.getDocument(), true);
        setModified(true);
    }

    /**
     * Attribute changes are treated the same way as text edits.
     */
    public void changedUpdate(DocumentEvent de) {
        if(fieldModified.containsKey(de.getDocument())) fieldModified.put(de.getDocument(), true);
        setModified(true);
    }

    /**
    * Updates the limit fields for the newly selected device
    */
    private class ChangeDeviceSelectionAction extends AbstractAction {
        /**
         * NAME is set only for this Action's identification; this Action is used as a listener and
         * never as a button.
         */
        public ChangeDeviceSelectionAction() {
            putValue(NAME, "ChangeDeviceSelectionAction");
        }

        public void actionPerformed(ActionEvent ae) {
            // Any selection change, including those made by updateDeviceList, refreshes both limit
            // fields from the newly selected device.
            setLimitFields();
        }
    }

    /**
     *    Add a new device to the list
     */
	private class AddAction extends AbstractAction {
        public AddAction() {
            putValue(NAME, "Add");
        }
        public void actionPerformed(ActionEvent event) {
            // Passes the current text of both fields; no check is made for an empty device name.
            DeviceDetailsPanel.this.addDevice(deviceNameField.getText(),deviceAliasField.getText());
        }

	}
    /**
     *   Remove a device from list
     */
	private class RemoveAction extends AbstractAction {
        public RemoveAction() {
            putValue(NAME, "Remove");
        }
        public void actionPerformed(ActionEvent event) {
            // Multiple selection is allowed, so each selected device gets its own destroy command;
            // an empty selection queues nothing.
            Object [] selectedDeviceNames = availableEnvironmentsList.getSelectedValues();

            // Each element is cast to InstalledDevice, which holds because only devices are added
            // to this list model.
            for(Object selectedDevice : selectedDeviceNames) {
                removeDevice((InstalledDevice)selectedDevice);
            }
        }

	}

    /**
     * Queues new limits for the selected device; mainPanel is kept only as the parent of the error
     * dialogs.
     */
    private class ApplyAction extends AbstractAction {
        BaseConfigPanel mainPanel;
        public ApplyAction(BaseConfigPanel mainPanel) {
            putValue(NAME, "Apply");
            this.mainPanel = mainPanel;
        }

        /**
         * Both texts must parse as doubles before anything is queued, so "Undefined" or an empty
         * field stops the action with an error dialog.
         */
        public void actionPerformed(ActionEvent event) {
            InstalledDevice selectedDevice = (InstalledDevice)allDevicesCB.getSelectedItem();
            if(selectedDevice != null) {
                // Verify input fields are real numbers.

                try {
                    Double.valueOf(lowerLimitField.getText());
                    Double.valueOf(upperLimitField.getText());
                } catch(NumberFormatException n) {
                    JOptionPane.showMessageDialog(mainPanel, "The device limits must be numbers.", "Invalid value for limits", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // The texts are sent as typed, not as the parsed numbers, and the device is
                // addressed by getName.
                sendManager.addMessage("device setlowerlimit "+ selectedDevice.getName() + " " + lowerLimitField.getText());
                sendManager.addMessage("device setupperlimit " + selectedDevice.getName() + " " + upperLimitField.getText());
            } else {
                JOptionPane.showMessageDialog(mainPanel, "Cannot set limits if no device is selected");
            }
        }
    }

    private class ResetAction extends AbstractAction {
        public ResetAction() {
            putValue(NAME, "Reset");
        }

        /**
         * Discards any unapplied edits by reading the limits from the selected device again.
         */
        public void actionPerformed(ActionEvent ae) {
            setLimitFields();
        }

    }

    /**
     * Shows an environment device by its real name and, if set, its alias.
     */
    private class EnvListBoxRenderer extends JLabel implements ListCellRenderer {

        /**
         * The label must be opaque, or the selection background set below would not be painted.
         */
        public EnvListBoxRenderer() {
            setOpaque(true);
            setHorizontalAlignment(LEFT);
            setVerticalAlignment(CENTER);
        }

        /*
         * This method finds the background and foreground color of selected
         * and unselected cells
         */
        public Component getListCellRendererComponent( JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus ) {
            String text;
            // Shows the real name, plus the alias in parentheses when one is set: real name "temp"
            // with alias "t" shows "temp (t)".
            if (value != null) {
                InstalledDevice device = (InstalledDevice) value;
                text = device.getRealName();
                if (device.getAlias() != null) {
                    text += " ("+device.getAlias()+")";
                }
            } else {
                text = "";
            }

            setText( text );
            setFont( list.getFont() );
            // The list's own selection and normal colours are reused, so cells match the look of
            // the surrounding list.
            if ( isSelected ) {
                setBackground( list.getSelectionBackground() );
                setForeground( list.getSelectionForeground() );
            }
            else {
                setBackground( list.getBackground() );
                setForeground( list.getForeground() );
            }
            return this;
        }
    }
}
