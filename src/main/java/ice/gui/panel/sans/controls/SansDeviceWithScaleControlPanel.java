package ice.gui.panel.sans.controls;

import ice.ClientAPI;
import ice.commands.DeviceComponentsCommand;
import ice.data.InstalledDevice;
import ice.event.communication.DeviceValueChangedEvent;
import ice.gui.panel.sans.communication.FixDeviceActionListener;
import ice.gui.panel.sans.subpanels.SansIcePanel;
import ice.util.HelpPropertiesManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Pairs a device with a scale device in a grid. Row 1 holds the current values and row 2 the
 * targets, with the device in column 1, the translation in column 2 and units in column 3. A
 * target typed in either column is converted into the other when focus is lost.
 */
public class SansDeviceWithScaleControlPanel extends SansDeviceControlPanel 
  implements FocusListener
{

  protected Logger  logger   = Logger.getLogger("ErrorLogger.Control");
  /**
   * Component names set in init. readHintsFromPreferenceFile builds a preference key from the
   * translation field's name.
   */
  public static final String  TARGET_TAG = "TARGET";
  public static final String  TRANSLATION_TAG = "TRANSLATION";

  
  private static final long serialVersionUID = -5655114451818822234L;
  /******************* P R O T E C T E D   V A R I A B L E S *****************/

  protected JTextField    targetValueTextField;

  protected JTextField    currentValueField;
  

  private JLabel          samplePosLabel;

  private JLabel          currentLabel;
  
  protected JTextField    currTranValueField;

  protected JLabel        targetLabel;

  private JCheckBox       fixedBox;

  private JLabel          unitCLabel;

  private JLabel          unitTLabel;

  /**
   * Device whose events update the current translation and limits. It also names the device
   * queried when converting from the translation field.
   */
  protected String		  scaleDeviceName;

  protected JTextField    targetTranValueField;
  
  /**
   * Starts as "" in init. focusGained shows it when the translation field gains focus.
   */
  protected String        tranHint;  
  
  public SansDeviceWithScaleControlPanel(String name, String deviceName, String scaleDeviceName, String units) 
  {
    super(name, deviceName, units);
    this.scaleDeviceName = scaleDeviceName;		
  }
  
  public SansDeviceWithScaleControlPanel(String name, String deviceName, String scaleDeviceName, String units, boolean showFixed) 
  {
    super(name, deviceName, units, showFixed);
    this.scaleDeviceName = scaleDeviceName;
  }

  protected JTextField instantiateTargetTranField()
  {
      return new JTextField();
  }
  
  protected JTextField instantiateCurrentTranField() 
  {
      return new JTextField();
  }

  protected JTextField instantiateTargetField() 
  {
      return new JTextField();
  }

  protected JTextField instantiateCurrentField() 
  {
      return new JTextField();
  }

  protected void init() 
  {
    super.init();
    
    samplePosLabel = new JLabel();
    currentLabel = new JLabel();
    targetLabel = new JLabel();
    targetValueTextField = instantiateTargetField();
    // Only the two target fields get this listener; the current fields are read-only.
    targetValueTextField.addFocusListener(this);
    currentValueField = instantiateCurrentField();
    fixedBox = new JSansCheckBox();
    unitCLabel = new JLabel();
    unitTLabel = new JLabel();
    targetTranValueField = instantiateTargetTranField();
    targetTranValueField.addFocusListener(this);
    currTranValueField = instantiateCurrentTranField();
    targetValueTextField.setName(TARGET_TAG);
    targetTranValueField.setName(TRANSLATION_TAG);
    tranHint = "";
  }
  protected void buildGUI() 
  {
    setLayout(new GridBagLayout());
    // Add the label for Sample Position
    samplePosLabel.setText(controlName);
    samplePosLabel.setPreferredSize(new Dimension(140, 20));
    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(10, 0, 0, 0);
    // The title spans columns 0 and 1 on row 0.
    gridBagConstraints.gridwidth = 2;
    this.add(samplePosLabel, gridBagConstraints);

    // Add the label for Current
    currentLabel.setText("Current");
    // The constraints object is reused from here on, so gridwidth stays 1 and each later component
    // sets its own cell and insets.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    this.add(currentLabel, gridBagConstraints);

    // Add the text field for current
    // This field is not editable
    currentValueField.setEditable(false);
    currentValueField.setText("");
    currentValueField.setPreferredSize(new Dimension(60, 20));
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(10, 0, 0, 10);
    this.add(currentValueField, gridBagConstraints);

    // Add the text field for translation of current
    // This field is not editable
    currTranValueField.setEditable(false);
    currTranValueField.setText("");
    currTranValueField.setPreferredSize(new Dimension(60, 20));
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(10, 0, 0, 10);
    this.add(currTranValueField, gridBagConstraints);
    
    // Add fix checkbox
    if(showFixed)
    {
      fixedBox.setText("Fixed");
      fixedBox.addActionListener(new FixDeviceActionListener(this));
      // The checkbox takes the top of column 3, above the unit labels. It is created even when
      // showFixed is false, only not added.
      gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(10, 0, 0, 0);
      this.add(fixedBox, gridBagConstraints);
    }
    // Restore the west anchor for the following components
    gridBagConstraints.anchor = GridBagConstraints.WEST;

    // Add the label for target
    targetLabel.setText("Target");
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    this.add(targetLabel, gridBagConstraints);

    // Add the target text field
    targetValueTextField.setText("");
    targetValueTextField.setPreferredSize(new Dimension(60, 20));
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(10, 0, 0, 10);
    this.add(targetValueTextField, gridBagConstraints);

    // Add the target translation
    targetTranValueField.setText("");
    targetTranValueField.setPreferredSize(new Dimension(60, 20));
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(10, 0, 0, 10);
    this.add(targetTranValueField, gridBagConstraints);

    // Add the label for current value units
    unitCLabel.setText(units);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.insets = new Insets(10, 0, 0, 0);
    this.add(unitCLabel, gridBagConstraints);

    // Add the label for target value units
    unitTLabel.setText(units);
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(10, 0, 0, 0);
    this.add(unitTLabel, gridBagConstraints);
  }

  /**
   * Sets the current value of this control panel
   * @param value the value to set
   */
  public void setCurrentValue(String value)
  {
    this.currentValueField.setText(value);
  }

  /**
   * Sets the target value of this control panel
   * @param value the value to set
   */
  public void setTargetValue(String value)
  {
    this.targetValueTextField.setText(value);
  }
  /**
   * Retrieves the target value of this control panel
   * @return the value as a String
   */
  public String getTargetValue()
  {
    String value = this.targetValueTextField.getText();
    return value;
  }
  /**
   * Retrieves the current value of this control panel
   * @return the value as a String
   */
  public String getCurrentValue()
  {
    String value = this.currentValueField.getText();
    return value;
  }

  public void setCurrentTranslationValue(String value)
  {
    this.currTranValueField.setText(value);
  }
  
  public void setTargetTranslationValue(String value)
  {
    this.targetTranValueField.setText(value);
  }
  
  public String getTargetTranslationValue()
  {
    return this.targetTranValueField.getText();
  }
  /**********************************************************************
   * Handle a device value changed event. In addition to the parent's
   * handling, changes of the scale device update the current translation
   * value and the limits.
   *
   * @param evt    the device value changed event
   **********************************************************************/
  public void actionPerformed(DeviceValueChangedEvent evt) 
  {
	// The parent handles the main device. Only events from the scale device are handled below.
	super.actionPerformed(evt);
	if (!(evt.getSource() instanceof InstalledDevice))
		return;

	InstalledDevice changedDevice = (InstalledDevice) evt.getSource();

	// The comparison ignores case. If scaleDeviceName is null, equalsIgnoreCase returns false and
	// the event is ignored.
	if (changedDevice.getName().equalsIgnoreCase(scaleDeviceName)) 
	{

		if (evt.getPropertyName().equalsIgnoreCase("currValue")) 
		{
			String value = changedDevice.getCurrValue();
			setCurrentTranslationValue(value);
		} 
		else if (evt.getPropertyName().equalsIgnoreCase("upperLimit")) 
		{
			doDeviceUpperLimitPropertyChanged(evt);
		} 
		else if (evt.getPropertyName().equalsIgnoreCase("lowerLimit")) 
		{
			doDeviceLowerLimitPropertyChanged(evt);
		} 
	}

  }
  /**
   * Provides the behavior that occurs when the focus is gained on the control panel.
   */
  public void focusGained(FocusEvent event)
  {
	Object source = event.getSource();
	// Focus on any other source sends an empty hint, which clears the previous help text.
	String usedHint="";

	if ( source == targetValueTextField)
	{
		usedHint = this.hint;
	}
	else if (source == targetTranValueField)
	{
		usedHint = this.tranHint;
	}
	  
	Object joParent = this.getParent();
		
	// Help text is shown only when the direct parent is a SansIcePanel.
	if (joParent instanceof SansIcePanel) 
	{
		SansIcePanel guidesPanel = (SansIcePanel) joParent;
		guidesPanel.setHelpText(usedHint);
	}
  }
  /**
   * Provides the behavior that occurs when the focus is lost on the control panel.
   */
  public void focusLost(FocusEvent event)
  {
    Object source = event.getSource();
    if(!(source instanceof JTextField)) return;
    
    if(source == this.targetValueTextField)
    {
      // The arguments swap by source. A typed target queries deviceName and fills the translation;
      // a typed translation queries scaleDeviceName and fills the target.
      this.performFocusLostAction(this.targetValueTextField, this.targetTranValueField, this.deviceName, this.scaleDeviceName);
    }
    else if(source == this.targetTranValueField)
    {
      this.performFocusLostAction(this.targetTranValueField, this.targetValueTextField, this.scaleDeviceName, this.deviceName);
    }
  }
  
  /**
   * Provides the common operations when the focus is lost on either the translation field or the device field (targetValueTextField).
   * @param source The field on which the focus was lost
   * @param target The translated field
   * @param sourceName The name of the focus lost field
   * @param targetName The name of the translated field
   */
  public void performFocusLostAction(JTextField source, JTextField target, String sourceName, String targetName)
  {
    String value = source.getText();    
    // Empty input clears the paired field without sending a command.
    if(value.equals(""))
    {
      target.setText("");
      return;
    }
    
    // The response is read as name and value pairs. For example, {"scaleName", "12.5"} sets the
    // paired field to "12.5" when targetName is "scaleName".
    String[] conversions = this.getTargetTranslation(sourceName, value);
    // Fewer than two entries cannot hold a pair. This includes the {"N/A"} default returned on
    // failure, so the paired field is cleared.
    if(conversions == null || conversions.length < 2)
    {
      target.setText("");
      return;
    }
    
    String trans = "";
    for(int i=0; i<conversions.length; i++)
    {
      // The name match is case-sensitive, unlike the one in actionPerformed. With no match, trans
      // stays "" and the paired field is cleared.
      if(targetName.equals(conversions[i]))
      {
        trans = conversions[i+1];
        break;
      }
    }
    target.setText(trans);
  }
  
  
  /**
   * Queries the translation of the given device value into the other dimension.
   */
  public String[] getTargetTranslation(String deviceName, String value)
  {
    // The command is the device name, a space and the raw typed value, for example "dev 3.2".
    String command  = deviceName +" "+value;
    String[] values = {"N/A"};
      try {

    
        ClientAPI   messageSender = ClientAPI.getInstance();
        DeviceComponentsCommand  iCommand = new DeviceComponentsCommand(command, messageSender);
        iCommand.runSynchronous();

        values = iCommand.getParsedResponse();

      } catch (Exception exc) {
        // Any failure is logged, and {"N/A"} is returned, which performFocusLostAction treats as
        // no translation.
        logger.error("Error while executing a command...", exc);
      }
      
    return values;
  }
  
  public void clearTargetValue() 
  {
    // Both target columns are cleared; the current values are left as they are.
    this.targetValueTextField.setText("");
    this.targetTranValueField.setText("");
  }

  /**
   * Set if the device is "fixed" or not.
   *
   * @param isFixed    Set the control panel is fixed if true
   */
  public void setFixed(boolean isFixed) 
  {
    super.setFixed(isFixed);
    // Keeps the checkbox in step when the fixed state is set from code.
    fixedBox.setSelected(isFixed);
  }
  
  /**
   * Read the hints from the preference file.
   */
  public void readHintsFromPreferenceFile()
  {
    super.readHintsFromPreferenceFile();
    
    String key;
    String controlHint;
    
    // The key has the form parent class name, simple class name, "TRANSLATION", then "hint",
    // joined by dots. getParent() must not be null, so call this only after the panel has been
    // added to a container.
    String tran = targetTranValueField.getName().replace(":", "");
    key = getParent().getClass().getName()+"."+this.getClass().getSimpleName()+"."+tran+".hint";
    controlHint = HelpPropertiesManager.getPreferenceString(key);
    if(!controlHint.equals("undefined"))
    {
      this.tranHint = controlHint;
    }
    
    // The segment comes from the checkbox class name, JSansCheckBox. init always creates that
    // type, so the cast below holds.
    String fixed = fixedBox.getClass().getSimpleName().replace(" ", "");
    key = getParent().getClass().getName()+"."+this.getClass().getSimpleName()+"."+this.controlName+"."+fixed+".hint";
    controlHint = HelpPropertiesManager.getPreferenceString(key);
    if(!controlHint.equals("undefined"))
    {
      ((JSansCheckBox)fixedBox).setHint(controlHint);
    }
  }
  
  
}
