/*
 * A tabbed Swing panel where the user picks a device and enters a scan range for it in one of
 * three forms: initial/final, initial/increment or center/increment. All three tabs' combo boxes
 * share one DefaultComboBoxModel, so the selected device is the same in every tab. A selection
 * change runs deviceChangeListener, which calls setDeviceValueTypes to swap in new DeviceValue
 * controls suited to the device name, then setDeviceComment to refresh the hint text.
 * getRangeText, validateData and getErrorText use the selected tab index to choose which pair of
 * DeviceValue objects to format or check.
 */
package ice.gui.core.rangeClasses;

import ice.data.InstalledDevice;
import ice.gui.core.rangeClasses.DeviceValue.DeviceValue;
import ice.gui.core.rangeClasses.DeviceValue.DoubleDeviceValue;
import ice.gui.core.rangeClasses.DeviceValue.HKLDeviceValue;
import ice.gui.core.rangeClasses.DeviceValue.StringDeviceValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultStyledDocument;

/**
 * RangePanel is a panel for setting device range types.
 */
public class RangePanel extends JTabbedPane {
  /**
   * The constructor sets the value types for the first device in the list; after that they change
   * when a device selection fires deviceChangeListener.
   */
  protected DeviceValue startValue = new HKLDeviceValue();
  /**
   * The same DeviceValue object backs every tab that uses it, so getRangeText and validateData
   * read one object for, say, the start value whichever tab is showing.
   */
  protected DeviceValue stopValue = new HKLDeviceValue(); 
  protected DeviceValue incrementValue = new HKLDeviceValue();
  protected DeviceValue centerValue = new HKLDeviceValue();
  /**
   * Built in the constructor; setDeviceValueTypes dereferences all three, so it must not run
   * before they exist.
   */
  protected rangeTabPanel initFinalTab = null;
  protected rangeTabPanel initStepTab = null;
  protected rangeTabPanel centerStepTab = null;
  protected JLabel commentInitFinalTabLabel = new JLabel();
  protected JLabel commentInitStepTabLabel = new JLabel();
  protected JLabel commentCenterStepTabLabel = new JLabel();  
  protected JLabel comment2InitFinalTabLabel = new JLabel();
  protected JLabel comment2InitStepTabLabel = new JLabel();
  protected JLabel comment2CenterStepTabLabel = new JLabel();
  /**
   * Kept as passed; the combo model is built from a Vector copy, so later changes to this list do
   * not reach the combo boxes.
   */
  protected ArrayList<InstalledDevice> deviceList;
  protected DefaultComboBoxModel deviceComboBoxModel;
  protected static final String deviceBoxLabelString = "Device:";
  protected static final String startLabelString = "Initial:";
  protected static final String stopLabelString = "Final:";
  protected static final String centerLabelString = "Center:";
  protected static final String incrementLabelString = "increment:";
  protected static final String initialFinalTabName = "Initial/Final";
  protected static final String initialStepTabName = "Initial/increment";
  protected static final String centerIncrementTabName = "Center/increment";
  protected static final String commentInitialText = "Comment";
  protected static final String comment2InitialText = "Comment Line 2";
  
  /**
   * Arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets,
   * ipadx, ipady: row 0 holds the labels and row 1 the controls in columns 0 to 2, and the comment
   * area sits in row 2 spanning all three columns. GridBagLayout clones constraints when a
   * component is added, so these static objects can be shared by every tab.
   */
  protected static final GridBagConstraints deviceLabelConstraints = new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,10,0,0),0,5);
  protected static final GridBagConstraints deviceComboBoxConstraints = new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,10,0,10),5,5);
  protected static final GridBagConstraints value1LabelConstraints = new GridBagConstraints(1,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,10,0,0),0,5);
  protected static final GridBagConstraints value1ControlConstraints = new GridBagConstraints(1,1,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,5),5,5);
  protected static final GridBagConstraints value2LabelConstraints = new GridBagConstraints(2,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,10,0,10),0,5);
  protected static final GridBagConstraints value2ControlConstraints = new GridBagConstraints(2,1,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5),5,5);  
  protected static final GridBagConstraints comment1LabelConstraints = new GridBagConstraints(0,2,3,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5,10,5,5),0,5);


  /**
   * Creates new RangePanel
   */
  public RangePanel(ArrayList<InstalledDevice> deviceList) {
    super();
    this.deviceList = deviceList;
    // When given a non-empty Vector, DefaultComboBoxModel selects the first element, which the
    // lines below read; with an empty device list the selected item is null and the getName call
    // below throws NullPointerException.
    deviceComboBoxModel = new DefaultComboBoxModel(new Vector<InstalledDevice>(deviceList));
	// Each tab gets its own JComboBox but all use the same model, so choosing a device in one tab
	// changes the selection shown in the others.
	initFinalTab = new rangeTabPanel(new JComboBox(deviceComboBoxModel),
                                     startValue.getControl(), startLabelString,
                                     stopValue.getControl(), stopLabelString,
                                     commentInitialText,comment2InitialText);
	initStepTab = new rangeTabPanel(new JComboBox(deviceComboBoxModel),
                                    startValue.getControl(), startLabelString,
                                    incrementValue.getControl(), incrementLabelString,
                                    commentInitialText,comment2InitialText);
	centerStepTab = new rangeTabPanel(new JComboBox(deviceComboBoxModel),
                                      centerValue.getControl(), centerLabelString,
                                      incrementValue.getControl(), incrementLabelString,
                                     commentInitialText,comment2InitialText);
	// Tab order fixes the indices 0, 1 and 2 that the switch statements in getRangeText,
	// validateData and getErrorText rely on; reordering or inserting tabs changes their meaning.
	addTab(initialFinalTabName, null, initFinalTab, "Use this tab for initial/final range type.");
    addTab(initialStepTabName, null, initStepTab, "Use this tab for initial/increment range type.");
    addTab(centerIncrementTabName, null, centerStepTab, "Use this tab for center/increment range type.");
    // Replaces the HKL defaults the fields were given with types suited to the first device, then
    // sets its hint.
    this.setDeviceValueTypes(((InstalledDevice)deviceComboBoxModel.getSelectedItem()).getName());
    this.setDeviceComment(((InstalledDevice)deviceComboBoxModel.getSelectedItem()).getName());
  }
  
  /**
   * Each child is a rangeTabPanel, whose own setEnabled passes the flag on to its combo box,
   * labels, controls and comment area.
   */
  public void setEnabled(boolean enable){
    for(Component c:this.getComponents()){
      c.setEnabled(enable);
    }
    super.setEnabled(enable);
  }

    /**
     * Set the range field value field types to match the device.
     * @param deviceName a String denoting the device name.
     */
    public void setDeviceValueTypes(String deviceName){
    // Names are matched exactly and case-sensitively. Every call builds new objects, so values
    // already typed are discarded. Outside the Q family, start, stop and center become string
    // values while increment stays a double value, e.g. A3 gives StringDeviceValue for start and
    // DoubleDeviceValue for increment.
    if(deviceName.equals("Q")) {
      startValue = new HKLDeviceValue();
      stopValue = new HKLDeviceValue();
      centerValue = new HKLDeviceValue();
      incrementValue = new HKLDeviceValue();
    }
    else if(deviceName.equals("Qx") || deviceName.equals("Qy") || deviceName.equals("Qz")) {
      startValue = new DoubleDeviceValue();
      stopValue = new DoubleDeviceValue();
      centerValue = new DoubleDeviceValue();
      incrementValue = new DoubleDeviceValue();
    }
    else {
      startValue = new StringDeviceValue();
      stopValue = new StringDeviceValue();
      centerValue = new StringDeviceValue();
      incrementValue = new DoubleDeviceValue();
    }
    // Each setValue call removes the tab's current control from its grid cell before adding the
    // new one, so the old control does not stay on screen.
    initFinalTab.setValue1(startValue.getControl());
    initFinalTab.setValue2(stopValue.getControl());
    initStepTab.setValue1(startValue.getControl());
    initStepTab.setValue2(incrementValue.getControl());
    centerStepTab.setValue1(centerValue.getControl());
    centerStepTab.setValue2(incrementValue.getControl());
    // Components were added and removed after the panel was shown, so it is redrawn here to
    // display the new controls.
    this.repaint();
    this.updateUI();
  }
        
  /**
   * Retrieve the values in the fields as required for RANGE parameter in file.
   *  @return the string form of the range. 
   */
  public String getRangeText(){
    // Uses the device's toString, while other methods use getName. Example: device A3 on tab 0
    // with start giving 10 and stop giving 20 yields "RANGE=A3=10 20 s"; tab 1 ends in " i" and
    // tab 2 has no suffix. If no tab is selected the index is -1 and only "RANGE=A3=" is returned.
    String rangeText = "RANGE=" + ((InstalledDevice)deviceComboBoxModel.getSelectedItem()).toString() + "=";
    switch(this.getSelectedIndex()){
      case 0://initial/final
        rangeText = rangeText + startValue.getValueString() + " " + stopValue.getValueString() + " s" ;
        break;
      case 1://initial/increment
        rangeText = rangeText + startValue.getValueString() + " " + incrementValue.getValueString() + " i";
        break;
      case 2://center/increment
        rangeText = rangeText + centerValue.getValueString() + " " + incrementValue.getValueString();
        break;
    }
    return rangeText;
  }

  /**
   * Validate input data for the range fields.
   * @return true if all fields are valid.
   */
    public boolean validateData(){
     // True only when both values of the selected tab's pair validate; an index of -1, when no tab
     // is selected, gives false.
     switch(this.getSelectedIndex()){
      case 0://initial/final
        if(startValue.validateData() && stopValue.validateData())
            return true;
        else return false;
      case 1://initial/increment
         if(startValue.validateData() && incrementValue.validateData())
            return true;
        else return false;
      case 2://center/increment
         if(centerValue.validateData() && incrementValue.validateData())
            return true;
        else return false;
      default:
      return false;
      }
    }

  /**
   * Get an error message 
   * @return an error string listing the invalid fields.
   */
  public String getErrorText(){
    // Returns "" once the selected tab validates; otherwise each failing field is appended with
    // two trailing spaces, e.g. a bad increment on tab 1 for A3 gives "A3 range: Increment Value "
    // plus that value's error text and "  ". Each DeviceValue's validateData is called again here,
    // after validateData has already run.
    String errorText = ((InstalledDevice)deviceComboBoxModel.getSelectedItem()).getName() + " range: ";
    switch(this.getSelectedIndex()){
      case 0://initial/final
        if(this.validateData())return "";
        if(!startValue.validateData())
          errorText = errorText + "Start Value " + startValue.getErrorText() + "  ";
        if(!stopValue.validateData())
          errorText = errorText + "Stop Value " + stopValue.getErrorText() + "  ";
        return errorText;
      case 1://initial/increment
        if(this.validateData())return "";
        if(!startValue.validateData())
          errorText = errorText + "Start Value " + startValue.getErrorText() + "  ";
        if(!incrementValue.validateData())
          errorText = errorText + "Increment Value " + incrementValue.getErrorText() + "  ";
        return errorText;
      case 2://center/increment
         if(this.validateData())return "";
        if(!centerValue.validateData())
          errorText = errorText + "Center Value " + centerValue.getErrorText() + "  ";
        if(!incrementValue.validateData())
          errorText = errorText + "Increment Value " + incrementValue.getErrorText() + "  ";
        return errorText;
      default:
        return "Invalid range type";
      }
    }

  /**
   * Set the comment string.
   * @param comment
   */
  public void setComment(String comment){
     // All three tabs get the same text, so the hint is the same whichever tab is showing.
     initFinalTab.setComment(comment);
     centerStepTab.setComment(comment);
     initStepTab.setComment(comment);
  }
  
  /**
   * Set the comment according to the selected device.
   * @param deviceName a String denoting the device name.
   */
  public void setDeviceComment(String deviceName){
    // Uses the same exact name matching as setDeviceValueTypes; A1 to A6 get an angle warning, and
    // any other name clears the hint to an empty string.
    if(deviceName.equals("Q")) {
      this.setComment("Remember: Setting a Q range with an angle range present " +
                "may cause problems.  " +
                "Note: Edit vector scan dialog will show the range type of the E range, not the Q range.");
    }
    else if(deviceName.equals("Qx") || deviceName.equals("Qy") || deviceName.equals("Qz")) {
      this.setComment("All target scans must contain a Q range of the same range type, or scan operation will fail.");
    }
    else if(deviceName.equals("A1") || deviceName.equals("A2") ||  deviceName.equals("A3") ||
                    deviceName.equals("A4") ||  deviceName.equals("A5") || deviceName.equals("A6")) {
      this.setComment("Remember: Setting an angle range with a Q range may cause problems.");
    }
    else {
      this.setComment("");
      
    }
  }
  
  /**
   * Return the device name of the selected device in this panel.
   * @return a String containing the device name.
   */
  public String getSelectedDeviceName(){
    // Reads the shared model, so the answer is the same whichever tab is active.
    return ((InstalledDevice)deviceComboBoxModel.getSelectedItem()).getName();
  }
  
 
//****************************************************************************//
//                   Inner Class: rangeTabPanel                               //
//****************************************************************************//
 protected class rangeTabPanel extends JPanel{
   /**
    * Holds the controls currently placed in the value cells, so setValue1 and setValue2 know which
    * component to remove.
    */
   protected JComboBox deviceComboBox = null;
   protected JComponent value1 = null;
   protected JComponent value2 = null;
   protected JLabel valueLabel1 = null;
   protected JLabel valueLabel2 = null;
   protected JTextArea commentTextArea = null;
   protected static final int commentRows = 2;
   protected static final int commentCols = 20;
   
   /**
    * Places the device label and combo box in column 0, the two labelled value controls in columns
    * 1 and 2, and a read-only comment area across row 2.
    */
   public rangeTabPanel(JComboBox deviceComboBox,
                        JComponent value1Control, String valueLabel1,
                        JComponent value2Control, String valueLabel2,
                        String comment1,String comment2){
       this.setLayout(new GridBagLayout());
       this.deviceComboBox = deviceComboBox;
       this.add(new JLabel(deviceBoxLabelString),deviceLabelConstraints);
       this.add(deviceComboBox,deviceComboBoxConstraints);
       // A separate listener instance per combo box; because the model is shared, each listener
       // acts on the common selection rather than on its own box.
       deviceComboBox.addActionListener(new deviceChangeListener());
       this.valueLabel1 = new JLabel(valueLabel1);
       this.value1 = value1Control;
       this.add(this.valueLabel1,value1LabelConstraints);
       this.add(value1Control,value1ControlConstraints);
       this.valueLabel2 = new JLabel(valueLabel2);
       this.value2 = value2Control;
       this.add(this.valueLabel2,value2LabelConstraints);
       this.add(value2Control,value2ControlConstraints);
       commentTextArea = new JTextArea(comment1);
       commentTextArea.setRows(commentRows);
       commentTextArea.setColumns(30);
       commentTextArea.setEditable(false);
       commentTextArea.setWrapStyleWord(true);
       commentTextArea.setLineWrap(true);
       commentTextArea.setDocument(new DefaultStyledDocument());
       commentTextArea.setForeground(Color.BLACK);
       // Copies the panel's background so the read-only area looks like a label rather than an
       // input field.
       commentTextArea.setBackground(this.getBackground());
       commentTextArea.setToolTipText("Hints for setting this device's range field");
       this.add(commentTextArea,comment1LabelConstraints);
     }
   
   /**
    * The control is put back with the same constraints, so it lands in column 1, row 1 where the
    * old one was.
    */
   public void setValue1(JComponent value1Control){
     this.remove(value1);
     value1 = value1Control;
     this.add(value1,value1ControlConstraints);
   }
   
   /**
    * Same swap as setValue1 for the column 2 control.
    */
   public void setValue2(JComponent value2Control){
     this.remove(value2);
     value2 = value2Control;
     this.add(value2,value2ControlConstraints);
   }

   public void setComment(String comment1String){
     this.commentTextArea.setText(comment1String);
   }
   public String getComment(){
     return this.commentTextArea.getText();
   }
   /**
    * Disables the combo box too, so a disabled tab cannot trigger device changes.
    */
   public void setEnabled(boolean enable){
    for(Component c:this.getComponents()){
      c.setEnabled(enable);
    }
    super.setEnabled(enable);
  }

 }
//****************************************************************************//
//                   End Inner Class: rangeTabPanel                           //
//****************************************************************************//

 //****************************************************************************//
  //                   Inner Class: deviceChangeListener                        //
  //****************************************************************************//
 protected class deviceChangeListener implements ActionListener {
   /**
    * Reads the shared model instead of the event source, so the outcome is the same whichever
    * tab's combo box fired. Types must be set before the comment, as setDeviceValueTypes rebuilds
    * the controls that setDeviceComment's text describes.
    */
   public void actionPerformed(ActionEvent evt) {
     setDeviceValueTypes(((InstalledDevice)deviceComboBoxModel.getSelectedItem()).getName());
     setDeviceComment(((InstalledDevice)deviceComboBoxModel.getSelectedItem()).getName());
   }
 }
  //****************************************************************************//
  //                   End Inner Class: deviceChangeListener                    //
  //****************************************************************************//
  
}
