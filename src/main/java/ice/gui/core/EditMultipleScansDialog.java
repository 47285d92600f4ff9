/*
 * Modal dialog that turns user edits into one "scan operation" command for a set of scans and
 * queues it on the SendQueueManager. Each optional field is paired with a checkbox in enableMap;
 * itemStateChanged enables a field when its box is ticked, and only ticked pairs go into the
 * command. The range section is switched on and off separately by enableRangeCheckbox. On OK,
 * SaveAction validates the ranges, builds the parameter text and the comma-joined scan names,
 * sends the command and disposes the dialog; Cancel only disposes it. The constructor must create
 * the widgets before buildEnableMap, buildInterface and initialize run, because each of them reads
 * those widgets.
 */
package ice.gui.core;

import ice.Controller;
import ice.communication.SendQueueManager;
import ice.data.BaseScan;
import ice.data.InstalledDevice;
import ice.gui.core.rangeClasses.RangeListPanel;
import ice.util.I18N;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.DefaultStyledDocument;

public class EditMultipleScansDialog extends JDialog implements ItemListener {

  /**
   * Scans to edit; their names, in list order, form the target list of the command and also fill
   * the header list.
   */
  private ArrayList<BaseScan> scans;
  private SendQueueManager sendManager;
  
  /**
   * Maps each checkbox to the input it unlocks. Both itemStateChanged and buildParameterString
   * walk this map, so a new optional parameter must be entered here to be enabled or sent.
   */
  private HashMap<JCheckBox, JComponent> enableMap;
  private JCheckBox numPointsCheckBox;
  private JTextField numPointsField;
  private JCheckBox baseCountCheckBox;
  private JTextField baseCountField;
  private JCheckBox prefactorCheckBox;
  private JTextField prefactorField;
  private JCheckBox dataOfInterestCheckBox;
  private JComboBox dataOfInterestComboBox;
  private JCheckBox countTypeCheckBox;
  private JComboBox countTypeComboBox;
  /**
   * Devices from the Controller, handed to RangeListPanel for its range rows.
   */
  protected ArrayList<InstalledDevice> deviceList;
  
  protected RangeListPanel rangeListPanel;
	/**
	 * Created at field initialisation, before the constructor body runs, so buildRangePanel can
	 * read it and attach a listener. Its state decides whether ranges are validated and sent.
	 */
	protected JCheckBox enableRangeCheckbox = new JCheckBox();
  
  public EditMultipleScansDialog(JFrame parent, ArrayList<BaseScan> scans) {
    super(parent, true);
    //Get the controller
    Controller controller = Controller.getReference();
    // Cached so that SaveAction can queue the finished command on it.
    sendManager = controller.getSendManager();
    
    //set up
    this.scans = scans;
    this.deviceList = controller.getDeviceList();
    // Fixed combo-box choices; the selected text is sent as is, for example detectortype=Monitor.
    String[] dataOfInterest = {"Detector", "Monitor"};
    String[] countType = {"Monitor", "Time"};
    numPointsCheckBox = new JCheckBox(I18N.getString("numPoints.label"));
    baseCountCheckBox = new JCheckBox(I18N.getString("baseCount.label"));
    prefactorCheckBox = new JCheckBox(I18N.getString("prefactor.label"));
    dataOfInterestCheckBox = new JCheckBox(I18N.getString("dataOfInterest.label"));
    countTypeCheckBox = new JCheckBox(I18N.getString("countType.label"));
    numPointsField = new JTextField(6);
    baseCountField = new JTextField(6);
    prefactorField = new JTextField(6);
    dataOfInterestComboBox = new JComboBox(dataOfInterest);
    countTypeComboBox = new JComboBox(countType);
    enableMap = new HashMap<JCheckBox, JComponent>();    
    
    //Register this class as a listener for the components
    numPointsCheckBox.addItemListener(this);
    baseCountCheckBox.addItemListener(this);
    prefactorCheckBox.addItemListener(this);
    dataOfInterestCheckBox.addItemListener(this);
    countTypeCheckBox.addItemListener(this); 
    
    //Add names to components for parsing command string
    numPointsField.setName("npts");
    baseCountField.setName("counts");
    prefactorField.setName("prefac");
    dataOfInterestComboBox.setName("detectortype");
    countTypeComboBox.setName("counttype");

    //build interface
    buildEnableMap();
    buildInterface();
    initialize();
  }
  
  private void buildEnableMap() {
    enableMap.put(numPointsCheckBox, numPointsField);
    enableMap.put(baseCountCheckBox, baseCountField);
    enableMap.put(prefactorCheckBox, prefactorField);
    enableMap.put(dataOfInterestCheckBox, dataOfInterestComboBox);
    enableMap.put(countTypeCheckBox, countTypeComboBox);
  }
  
  /**
   * Stacks the header, range, input and button panels in one GridBagLayout column. Row weights of
   * 10, 30, 1 and 1 share extra height out of 42 parts, so the range list gets 30 parts and the
   * header 10.
   */
  private void buildInterface() {
    //create overall container 
    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.insets = new Insets(0, 10, 0, 10);
    
    //------------------ HEADER -----------------//
    constraints.weightx = 1;
    constraints.weighty = 10;
    constraints.gridx = 0;
    constraints.gridy = 0;
    contentPane.add(buildHeaderPanel(), constraints);
    
    //----------------- RANGES -----------------//
    constraints.gridy = 1;
    constraints.gridx = 0;
    constraints.weighty = 30;
    contentPane.add(buildRangePanel(), constraints);
    
    
    //---------------- INPUT FIELDS -----------------//
    constraints.gridy = 2;
    constraints.weighty = 1;
    contentPane.add(buildInputPanel(), constraints);
    
    //---------------- BUTTONS -----------------//
    constraints.gridy = 3;
    // The button row sits right-aligned and stretches only horizontally, unlike the panels above
    // it, which fill both ways.
    constraints.anchor = GridBagConstraints.SOUTHEAST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    contentPane.add(buildButtonPanel(), constraints);
    
    setTitle("Scan Operation: Change parameters of scan(s)");
    pack();
    contentPane.validate();
    contentPane.updateUI();
  }

  /**
   * Header layout: a title across three columns, a blank spacer, the read-only target-scan list,
   * and a wrapping warning text below them.
   */
  private JPanel buildHeaderPanel() {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0;
		constraints.weighty = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 3;

    JPanel headerPanel = new JPanel();
    headerPanel.setLayout(new GridBagLayout());
    headerPanel.add(new JLabel("<html><h2>Scan Operation</h2></html>"), 
    		constraints);
    
    //blank label
    constraints.gridwidth = 1;
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.insets = new Insets(10, 10, 10, 10);
    headerPanel.add(new JLabel(" "), constraints);
    
    //Target scan list
    constraints.gridx = 1;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.EAST;
    headerPanel.add(new JLabel("Target scans: "), constraints);
    
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridx = 2;
    constraints.gridy = 1;
    constraints.weightx = 1;
    
    // The list shows each scan through its toString and is disabled so it only displays. The
    // Vector is built from the list's contents at this moment.
    JList targetScans = new JList(new Vector<BaseScan>(scans));
    targetScans.setEnabled(false);
    JScrollPane targetScansScroll = new JScrollPane(targetScans);
    headerPanel.add(targetScansScroll, constraints);
    
    //Instructions
    constraints.weighty = 0;
    constraints.gridx = 0;
    // Moves from row 1 to row 2, so the instructions sit below the scan list and span all three
    // columns.
    constraints.gridy++;
    constraints.insets = new Insets(10, 10, 0, 0);
		constraints.gridwidth = 3;
    String instructionsString = "Set changes below to make to the target " +
    		"scans.  Your changes will not be fully checked for " +
    		"correctness, so be careful to avoid errors which may " +
    		"break your scans.";
    JTextArea instructionsText = new JTextArea();
    instructionsText.setBackground(headerPanel.getBackground());
    instructionsText.setRows(2);
    instructionsText.setColumns(30);
    instructionsText.setEditable(false);
    instructionsText.setWrapStyleWord(true);
    instructionsText.setLineWrap(true);
    instructionsText.setDocument(new DefaultStyledDocument());
    instructionsText.setText(instructionsString);
    instructionsText.setForeground(Color.BLACK);
    headerPanel.add(instructionsText, constraints);
    
    //restore insets;
    constraints.insets = new Insets(0, 10, 0, 0);
    
    pack();
    headerPanel.updateUI();
    headerPanel.validate();
    
		return headerPanel;
	}
	
	/*Create range panel below header panel.
	 * @return	range panel
	 */
	private JPanel buildRangePanel() {
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout gridbag = new GridBagLayout();
		
		JPanel rangePanel = new JPanel();
		rangePanel.setLayout(gridbag);
		
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		
		//Create anchor setting for enabled list
		GridBagConstraints enabledConstraints = new GridBagConstraints();
		enabledConstraints.anchor = GridBagConstraints.NORTHWEST;

		rangeListPanel = new RangeListPanel(deviceList);
		// The range panel starts in the checkbox's current state, which is unchecked by default,
		// and the listener below keeps the two in step.
		rangeListPanel.setEnabled(enableRangeCheckbox.isSelected());
		
		enableRangeCheckbox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				rangeListPanel.setEnabled(enableRangeCheckbox.isSelected());
			}
		});
		
		//Create enable range checkbox
		JLabel enableRangeLabel = new JLabel("<html><h3>Change range(s)</h3></html>");
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weighty = 0;
		rangePanel.add(enableRangeCheckbox, constraints);
		constraints.gridx++;
		constraints.weightx = 10;
		rangePanel.add(enableRangeLabel, constraints);

				
		// From these lines only gridwidth 2 takes effect, letting the range list span both the
		// checkbox column and the label column; gridx and gridy are set again just below.
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 2;
		
		//Add range list
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weighty = 10;
		rangePanel.add(rangeListPanel, constraints);
		
		
		return rangePanel;
	}
  
  /**
   * Lays out the five checkbox/input pairs: text-field checkboxes in column 0 and their fields in
   * column 1, then combo-box checkboxes in column 3 and their combo boxes in column 4. The
   * combo-box checkboxes get a 40-pixel left inset and a 10-pixel top inset.
   */
  private JPanel buildInputPanel() {
    JPanel panel = new JPanel();
    
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1;
    constraints.weighty = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTHWEST;
   
    panel.setLayout(new GridBagLayout());
    panel.setBorder(BorderFactory.createTitledBorder("Change Scan Properties"));
    
    //add text field enable checkboxes
    panel.add(numPointsCheckBox, constraints);
    constraints.gridy++;
    panel.add(baseCountCheckBox, constraints);
    constraints.gridy++;
    panel.add(prefactorCheckBox, constraints);
    
    //Add text input fields
    constraints.gridx++;
    constraints.gridy = 0;
    panel.add(numPointsField, constraints);
    constraints.gridy++;
    panel.add(baseCountField, constraints);
    constraints.gridy++;
    panel.add(prefactorField, constraints);
    
    //add spacing 
    constraints.gridx++;
    constraints.gridy = 0;
    constraints.gridwidth = 3;
    panel.add(new JLabel(), constraints);
    constraints.insets = new Insets(10, 40, 0, 0);
    constraints.gridwidth = 1;

    //add combo box enable checkboxes
    constraints.gridx++;
    constraints.gridy = 0;
    panel.add(dataOfInterestCheckBox, constraints);
    constraints.gridy++;
    panel.add(countTypeCheckBox, constraints);
    constraints.insets = new Insets(0, 0, 0, 0);
    
    //Add combo boxes
    constraints.gridx++;
    constraints.gridy = 0;
    panel.add(dataOfInterestComboBox, constraints);
    constraints.gridy++;
    panel.add(countTypeComboBox, constraints);
    
    return panel;
  }
  
  /**
   * OK and Cancel buttons, right-aligned; their labels come from the two actions.
   */
  private JPanel buildButtonPanel() {
    FlowLayout flayout = new FlowLayout(FlowLayout.RIGHT);
    
    JPanel btnPanel = new JPanel();
    btnPanel.setLayout(flayout);

    JButton okBtn = new JButton(
        new SaveAction());
    JButton cancelBtn = new JButton(
        new CancelAction());

    btnPanel.add(okBtn);
    btnPanel.add(cancelBtn);

    return btnPanel;
  }
  
  /**
   * Checkboxes start unselected, so every input is disabled here to match until itemStateChanged
   * sees its box selected.
   */
  private void initialize() {
    numPointsField.setEnabled(false);
    baseCountField.setEnabled(false);
    prefactorField.setEnabled(false);
    dataOfInterestComboBox.setEnabled(false);
    countTypeComboBox.setEnabled(false);
  }

  /**
   * Enables the component mapped to the toggled checkbox on SELECTED and disables it on
   * DESELECTED. For an item with no entry in enableMap, get returns null, and the empty catch
   * swallows the resulting exception, so such events change nothing.
   */
  public void itemStateChanged(ItemEvent ie) {
    boolean enable = false;
    if(ItemEvent.SELECTED == ie.getStateChange()) {
      enable = true;
    }
    try {
      enableMap.get(ie.getItem()).setEnabled(enable);
    } catch(NullPointerException e) {}
  }
  
  /**
   * OK handler: checks the ranges when enabled, builds and sends the command, and closes the
   * dialog only when a command was actually sent.
   */
  private class SaveAction extends AbstractAction {
    
    public SaveAction() {
      super("OK");
    }
    
    public void actionPerformed(ActionEvent ae) {
      try {
      	if (enableRangeCheckbox.isSelected()) {
					if (!rangeListPanel.validateData()) {
						String errorText = rangeListPanel.getErrorText();
						
						// Range errors longer than 150 characters are cut to their first 149 plus
						// "...", giving at most 152 characters inside the html paragraph.
						if (errorText.length() > 150) {
							errorText = errorText.substring(0, 149) + "...";
						}
						JOptionPane.showMessageDialog(
								EditMultipleScansDialog.this, 
								"<html><p>" + errorText + "</p></html>",
							"Error in Scan Operation", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
        //Parse the string
        String parameterSettings = buildParameterString();
        String scansToModify = buildScanString();
        
        // Each scan and each ticked field adds a leading comma, for example ",npts=3,counts=1000"
        // and ",scanA,scanB", which become: scan operation "scanA,scanB" npts=3,counts=1000. If
        // either string is empty, nothing is sent and the dialog stays open.
        if (parameterSettings.length() > 0 && scansToModify.length() > 0) {
          parameterSettings = parameterSettings.substring(1); //delete first comma
          scansToModify = scansToModify.substring(1); //delete first comma
          
          String command = "scan operation \"" + scansToModify + "\" " + 
              parameterSettings;
          //send command
          sendManager.addMessage(command);
          
          //dispose of the dialog
          EditMultipleScansDialog.this.dispose();
        }
        
      // We want to catch the NumberFormatExceptions, but we have already 
      // handled them and popped up the error message. Do nothing.
      } catch (java.lang.NumberFormatException e) {}
    }
    
    /*
     * Builds the parameter half of the command string, ie: npts=3,counts=1000
     */
    private String buildParameterString() throws NumberFormatException{
      // Range text, when enabled, comes first; then each ticked checkbox adds ",name=value".
      // HashMap iteration order is unspecified, so the order of parameters in the command can
      // differ from the order on screen.
      String parameterSettings = "";
			if (enableRangeCheckbox.isSelected()) {
				parameterSettings += rangeListPanel.getRangeText();
			}
      Iterator<JCheckBox> iterator = enableMap.keySet().iterator();
      while(iterator.hasNext()) {
        JCheckBox checkbox = iterator.next();
        if(checkbox.isSelected()) {
          String value = null;
          String parameter = null;
          JComponent comp = enableMap.get(checkbox);
          // Text fields are parsed before sending. A bad value shows an error and rethrows, which
          // ends this loop and skips sending in actionPerformed.
          if(comp instanceof JTextField) {
            JTextField field = (JTextField) comp; 
            parameter = field.getName();
            try {
              // Points must be whole numbers, counts and prefactor may be decimal. Parsing
              // normalizes the text, so "007" is sent as 7 (or 7.0); blank text fails.
              value = parameter.equals("npts") ? Integer.valueOf(field.getText()).toString()
                  : Double.valueOf(field.getText()).toString();
            } catch(NumberFormatException nfe) {
              String title = "Invalid Value";
              String message = "\"" + field.getText() + 
                  "\" is not a valid value.";
              JOptionPane.showMessageDialog(EditMultipleScansDialog.this,
                  message, title, JOptionPane.ERROR_MESSAGE);
              throw nfe;
            }
            parameterSettings += "," + parameter + "=" + value;
          }
          else if(comp instanceof JComboBox) {
            // Combo boxes need no check: the selected item is one of the fixed strings and is sent
            // word for word.
            JComboBox combobox = (JComboBox) comp;
            parameter = combobox.getName();
            value = (String) combobox.getSelectedItem();
            parameterSettings += "," + parameter + "=" + value;
          }
        }
      }
      return parameterSettings;
    }
    
    /**
     * Prefixes each scan name with a comma, so scans A and B give ",A,B"; an empty scan list gives
     * "" and blocks sending.
     */
    private String buildScanString() {
      String scansToModify = "";
      
      Iterator<BaseScan> iterator = scans.iterator();
      while(iterator.hasNext()) {
        BaseScan scan = iterator.next();
        String scanName = scan.getName();
        scansToModify += "," + scanName;
      }
      
      return scansToModify;
    }
  }
  
  /**
   * Closes the dialog without sending anything; any ticked fields and ranges are discarded.
   */
  private class CancelAction extends AbstractAction {
    
    public CancelAction() {
      super("Cancel");
    }
    
    public void actionPerformed(ActionEvent ae) {
      EditMultipleScansDialog.this.dispose();
    }
  }
}
