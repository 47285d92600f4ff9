/*
 * Builds a panel that lets the user pick a guide table configuration, or, with configuration "0",
 * a separate aperture and lens setting, and then queue a move to that choice. init creates the
 * controls, fills the three combo boxes by querying the server with blocking
 * DevicePositionsCommand calls, and registers the panel with the Controller as a device list
 * listener; buildGUI then stacks everything in one column. updateDeviceControls links each control
 * to its matching device in allDevices, and deviceListUpdated unlinks the old devices before
 * switching lists. The F17 button turns the current combo box targets into one queued move command
 * and also sends the sample pinhole value.
 */
package ice.gui.panel.sans.subpanels;

import ice.ClientAPI;
import ice.Controller;
import ice.commands.DevicePositionsCommand;
import ice.commands.ImmediateCommand;
import ice.commands.QueuedCommand;
import ice.communication.SendQueueManager;
import ice.data.InstalledDevice;
import ice.data.Sample;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.controls.SansDeviceComboBoxControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.SansDeviceTextFieldDoubleControlPanel;
import ice.gui.panel.sans.controls.SansSampleTextFieldDoubleControlPanel;
import ice.gui.panel.sans.controls.buttons.F20PreviousMenuButton;
import ice.swing.buttons.KeyResponseButton;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 *   Panel for selecting the Collimation Devices
 *
 *
 */
@SuppressWarnings("serial")
public class CollimationPanel extends SansIcePanel implements DeviceListListener {

    private static final String title = "Collimation";


    // device server names for our controls
    public static final String collimation = "GuideTable";            // collimation control
    public static final String apertures  = "Guide01";                // apertures control
    public static final String lenses  = "Guide10";                      // lenses control

    // button labels
    private static final String back = "F20: Previous Menu";
    private static final String newGuideConfigString = "F17: New Guide Config";

    private static final String currentSourceString = "Current Source pinhole diameter (mm): ";  // label of the source pinhole field
    public static final String currentSource = "APERT";                                           // device property holding the source pinhole diameter

    private static final String currentSampleString = "Current Sample pinhole diameter (mm): ";
    public static final String currentSample = "apert";

    private static final String previousMenuToolTipString = "<html>F20: Go to previous panel.</html>";
    private static final String newGuideConfigToolTipString = "<html>F17: Start Scan.</html>";

    private static Logger logger = Logger.getLogger("ErrorLogger.CollimationPanel");

    // GUI Panels
    private SansDeviceComboBoxControlPanel collimationControl;
    private SansDeviceComboBoxControlPanel apertureControl;
    private SansDeviceComboBoxControlPanel lensesControl;
    private SansDeviceTextFieldDoubleControlPanel currentSourceControl;
    private SansSampleTextFieldDoubleControlPanel currentSampleControl;
    /**
     * Holds the F17 and F20 buttons in one row; it is laid out by buildButtonsPanel and added as a
     * single row of the main grid.
     */
    private SansButtonPanelControl buttonsPanel;
    private F20PreviousMenuButton previousMenuButton;
    private KeyResponseButton newGuideConfigButton;


    /**
     * The devices this panel has attached listeners to. It starts as a copy of the controller's
     * list in init and is replaced by each DeviceListEvent's list, so deviceListUpdated can always
     * detach from exactly the devices it attached to.
     */
    private ArrayList<InstalledDevice>  allDevices;
    private Controller controller;  // needed to get to the ice send manager
    private SendQueueManager sendManager;



    /**
     * Constructor for the devices panel
     */
   public CollimationPanel() throws IcePanelException {
       // Passes the panel name "Collimation" and the display title to SansIcePanel.
       super("Collimation", CollimationPanel.title);
   }


    /**
     * builds the GUI objects for the panel
     */

    protected void buildGUI() {

        // build button control panels and add them to the buttons panel
        buildButtonsPanel();

        // build the collimation panel
        setLayout(new GridBagLayout());
        setBorder(new LineBorder(new Color(153, 153, 255), 1, true));

        GridBagConstraints mainBagConstraints = new GridBagConstraints();
        int y=0;

        // add title
        mainBagConstraints.anchor = GridBagConstraints.CENTER;
        mainBagConstraints.insets =  new Insets(10,0,10,0);  // 10 empty pixels on top margin, 10 on bottom margin
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(titleLbl, mainBagConstraints);

        // add error panel - even though it is empty
        mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.anchor = GridBagConstraints.WEST;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add( errorPanel, mainBagConstraints);
        // Only the error panel and the button and help rows stretch across the width; fill goes
        // back to NONE so the device controls keep their preferred width.
        mainBagConstraints.fill = GridBagConstraints.NONE;

        // add subcontrols
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(collimationControl, mainBagConstraints);

        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(apertureControl, mainBagConstraints);

        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(lensesControl, mainBagConstraints);

        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(currentSourceControl, mainBagConstraints);

        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(currentSampleControl, mainBagConstraints);

        // add subpanel
        mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(buttonsPanel, mainBagConstraints);

        // hook the controls up to the devices the controller already knows

        updateDeviceControls();

        // now add help panel at panel bottom
        mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(helpPanel, mainBagConstraints);

        // read the per control hints
        writeKeysToHelpPreferenceFile();
        buttonsPanel.writeKeysToHelpPreferenceFile(this);
        // Hint keys are written before the button hints and control keys are read back.
        buttonsPanel.readButtonHintsFromPreferenceFile();
        readControlKeysFromHelpPreferenceFile(this);


    } // end buildGUI



    /**
     * initializes the gui elements and sets up their event handlers
     */

   protected void init() {
       initSansIcePanel();
       
       // build the device controllers
       collimationControl = new SansDeviceComboBoxControlPanel("Collimation", CollimationPanel.collimation, true);
       // Unlike the other two combo boxes, the aperture control is given a "mm" unit label.
       apertureControl = new SansDeviceComboBoxControlPanel("Apertures", CollimationPanel.apertures, "mm", false);
       lensesControl = new SansDeviceComboBoxControlPanel("Lenses", CollimationPanel.lenses, false);
       // Each of the three position queries has its own try block, so a failed query only leaves
       // its own combo box empty and init still goes on. runSynchronous blocks init until the
       // reply has been parsed.
       try {
           ClientAPI messageSender = ClientAPI.getInstance();
          
           DevicePositionsCommand iCommand = new DevicePositionsCommand("GuideTable", messageSender);
           iCommand.runSynchronous();
           String[] values = iCommand.getParsedResponse();
           collimationControl.addItems( values);
       } catch( Exception e ) {
           logger.error("Error while sending a command...", e);
       }
       try {
           ClientAPI messageSender = ClientAPI.getInstance();
          
           // The aperture choices are asked for with the "apert" suffix on Guide01, while the
           // GuideTable and Guide10 choices are asked for by device name alone.
           DevicePositionsCommand iCommand = new DevicePositionsCommand("Guide01 apert", messageSender);
           iCommand.runSynchronous();
           String[] values = iCommand.getParsedResponse();
           apertureControl.addItems( values);
       } catch( Exception e ) {
           logger.error("Error while sending a command...", e);
       }
       try {
           ClientAPI messageSender = ClientAPI.getInstance();
         
           DevicePositionsCommand iCommand = new DevicePositionsCommand("Guide10", messageSender );
           iCommand.runSynchronous();
           String[] values = iCommand.getParsedResponse();
           lensesControl.addItems( values);
       } catch( Exception e ) {
           logger.error("Error while sending a command...", e);
       }

       // Bound to the GuideTable device and its currentSource property rather than a device of its
       // own, which is why it is attached to and detached from the collimation device next to
       // collimationControl.
       currentSourceControl = new SansDeviceTextFieldDoubleControlPanel(CollimationPanel.currentSourceString, CollimationPanel.collimation, 
               CollimationPanel.currentSource, "");
       currentSourceControl.setDisabled(true);
       
      
       // Bound to "Sample"; its text is what NewGuideConfigAction sends with setApert.
       currentSampleControl = new SansSampleTextFieldDoubleControlPanel(CollimationPanel.currentSampleString, "Sample", CollimationPanel.currentSample, "");
       
       
       buttonsPanel = new SansButtonPanelControl(this);
       previousMenuButton = new F20PreviousMenuButton();
       newGuideConfigButton = new KeyResponseButton(newGuideConfigString, newGuideConfigString, 120);
       helpPanel  = new HelpPanel();

       controller = Controller.getReference();
       ArrayList<InstalledDevice>  devices =  controller.getDeviceList();
       // A new ArrayList, so this panel's list is a separate object from the one the controller
       // returned.
       allDevices = new ArrayList<InstalledDevice>(devices);

       controller.getDeviceListeners().add(this);
       sendManager = controller.getSendManager();

       // a collimation target of 0 enables the aperture and lens combo boxes, any other value disables and clears them
       collimationControl.addActionListener(new CollimationComboBoxActionListener());

       // initialize the sample apert-text field to the sample apert value
       Sample sample = Controller.getReference().getSample();
       // The sample pinhole value is read only once here, to seed the sample field.
       final double apert = sample.getApert();

       currentSampleControl.setCurrentValue( String.valueOf(apert));

   } // end init()


    private void buildButtonsPanel() {

       // make sure the window-wide input map exists
       this.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW);
       
       // set up the last line of the window buttons
       previousMenuButton.setToolTipText(previousMenuToolTipString);

       newGuideConfigButton.setToolTipText(newGuideConfigToolTipString);

       buttonsPanel.setLayout( new GridBagLayout());
       GridBagConstraints gridBagConstraints = new GridBagConstraints();
       // The F20 button goes in column 1 and the F17 button in column 0 of the same row, so F17
       // appears to the left of F20.
       gridBagConstraints.gridx = 1;
       gridBagConstraints.gridy = 1;
       gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
       gridBagConstraints.insets = new Insets( 0,0,4,13);
       buttonsPanel.add( previousMenuButton, gridBagConstraints);
       
       NewGuideConfigAction configAction = new NewGuideConfigAction();
       newGuideConfigButton.addActionListener( configAction);
       buttonsPanel.addToClearsErrors(newGuideConfigButton);
       gridBagConstraints = new GridBagConstraints();
       gridBagConstraints.gridx = 0;
       gridBagConstraints.gridy = 1;
       gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
       gridBagConstraints.insets = new Insets( 0,0,4,13);
       buttonsPanel.add( newGuideConfigButton, gridBagConstraints);
            
   } // end buildButtonsPanel() 



    /**
     * {@code deviceListUpdated} event method for device list changes. First it will removeValueChangedListeneres from the old device list devices
     * and then add them to the new devices
     */
    public void deviceListUpdated(final DeviceListEvent dle) {

       // remove listeners from all the devices
       for (InstalledDevice device : allDevices) {
           // Devices with a null name are skipped here and in updateDeviceControls, so they never
           // get listeners.
           if (device.getName() != null) {

               if (device.getName().equalsIgnoreCase(CollimationPanel.collimation)) {

                   // GuideTable carries two listeners, matching the two added in
                   // updateDeviceControls, and both must be removed or the old device keeps
                   // updating these controls.
                   device.removeValueChangeListener(collimationControl);
                   device.removeValueChangeListener(currentSourceControl);
               }
               else if (device.getName().equalsIgnoreCase(CollimationPanel.apertures)) {
                   device.removeValueChangeListener(apertureControl);
               }
               else if (device.getName().equalsIgnoreCase(CollimationPanel.lenses)) {
                   device.removeValueChangeListener(lensesControl);
               }
           }
       }
       // The event's list is stored as given, not copied; the next update will detach from
       // whatever this list holds.
       allDevices = dle.getNewList();

       // add all the new listeners
       updateDeviceControls();
   }


    /**
     * Walks allDevices, attaches each control to the device whose name matches ignoring case, and
     * shows that device's current value and fixed flag. Calling it twice on the same list without
     * deviceListUpdated would attach the listeners again.
     */
    public void updateDeviceControls() {
            
        for (InstalledDevice device : allDevices) {
            // The try covers one device at a time: if adding a listener fails, the error is
            // logged, the rest of that device's setup is skipped and the loop moves on to the next
            // device.
            try {
            if (device.getName() != null) {

                
                if (device.getName().equalsIgnoreCase(CollimationPanel.collimation)) {
                    device.addValueChangeListener(collimationControl);
                    device.addValueChangeListener(currentSourceControl);

                    String currentValue = device.getCurrValue().toString();
                    collimationControl.setCurrentValue(currentValue);

                    // The source pinhole diameter comes from an additional property of the
                    // GuideTable device, not from its current value.
                    String sourceApert = device.getAdditionalPropertyValue(CollimationPanel.currentSource);
                    currentSourceControl.setCurrentValue(sourceApert);

                    collimationControl.setFixed( device.isFixed());
                
                
                
                // Same rule as CollimationComboBoxActionListener, applied here when the device
                // values are loaded. The comparison is an exact string match, so only the text "0"
                // enables the aperture and lens boxes; any other target, for example "2", disables
                // both and clears their values.
                if ( !collimationControl.getTargetValue().equals("0")) {
                     apertureControl.setEnabled(false);
                     apertureControl.setCurrentValue("");
                     lensesControl.setEnabled(false);
                     lensesControl.setCurrentValue("");
                }
                else {
                    apertureControl.setEnabled(true);
                    lensesControl.setEnabled(true);
                }
                
                }
                else if (device.getName().equalsIgnoreCase(CollimationPanel.apertures)) {                    
                    device.addValueChangeListener(apertureControl);
                    String currentValue = device.getCurrValue().toString();
                    apertureControl.setCurrentValue(currentValue);
                    apertureControl.setFixed( device.isFixed());
                    
                }
                else if (device.getName().equalsIgnoreCase(CollimationPanel.lenses)) {                    
                    device.addValueChangeListener(lensesControl);
                    String currentValue = device.getCurrValue().toString();
                    lensesControl.setCurrentValue(currentValue);
                    lensesControl.setFixed( device.isFixed());
                }
            }
            } catch(ICEListenerListExceptionBase e) {
                    logger.error("CollimationPanel.updateDeviceControls", e);
            }

        }
    } // end updateDeviceControls
    
    
    
    /**
     * Reads the combo box targets and the sample field at the moment F17 is pressed, so it always
     * sends what the panel shows then.
     */
    private class NewGuideConfigAction implements ActionListener {

        
        public NewGuideConfigAction() {     
        }
        
        
        /**
         * {@code actionPerformed} queues the guide move and sets the sample apert value
         */
        public void actionPerformed(final ActionEvent ae) {

            QueuedCommand qCommand;
            String command = "";

            String targetValue = collimationControl.getTargetValue();
            // A non-zero configuration moves only the guide table: a target of "3", for example,
            // gives "move guidetable 3", and the aperture and lens boxes are ignored.
            if ( !targetValue.equals("0")) {
                    command = "move guidetable " + targetValue;
            }
            else {
                // With configuration "0" the aperture and lens targets are added: aperture "12"
                // and lens "5" give "move guidetable 0 guide01 12 guide10 5".
                command = "move guidetable 0 guide01 " + apertureControl.getTargetValue() + " guide10 " + lensesControl.getTargetValue();
            }
            try {
            ClientAPI messageSender = ClientAPI.getInstance();
           
            qCommand = new QueuedCommand(command, messageSender);
            // Sent asynchronously. A failure only prints a stack trace, and the sample pinhole
            // command below is still tried.
            qCommand.runAsynchronous();
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
            
            // sets the sample apert value from the panel
            
            String value = currentSampleControl.getCurrentValue();
            String trimmedValue = value.trim();
            // A blank sample field sends nothing further, so only the guide move goes out.
            if ( trimmedValue.equals("")) return;
            
            try {
            ClientAPI messageSender = ClientAPI.getInstance();
           
            // Sent as an ImmediateCommand, not through the queue used for the guide move.
            ImmediateCommand iCommand = new ImmediateCommand("sample setApert " + value,messageSender);
            iCommand.runAsynchronous();

            
            } catch ( Exception e) {
                e.printStackTrace();
            }
            
  
        } // end actionPerformed
        
        
    } // end class NewGuideConfigAction



    /**
     * causes the enabled/disable of the aperture-combobox, and lens-combo box when the user selects a new item
     */

    public class CollimationComboBoxActionListener implements ActionListener {

        /**
         * Runs on each selection in the collimation combo box, so the aperture and lens boxes
         * follow the user's choice the same way they follow device updates in
         * updateDeviceControls.
         */
        public void actionPerformed(final ActionEvent ae) {

           if ( !collimationControl.getTargetValue().equals("0")) {
                apertureControl.setEnabled(false);
                apertureControl.setCurrentValue("");
                lensesControl.setEnabled(false);
                lensesControl.setCurrentValue("");
            }
            else {
                apertureControl.setEnabled(true);
                lensesControl.setEnabled(true);
            }

        }
    }



    // public selectors

    public SansDeviceControlPanel getCollimationControl() {
        return collimationControl;
    }

    /**
     * The selectors return the controls as the base SansDeviceControlPanel type, which hides the
     * combo box methods from callers.
     */
    public SansDeviceControlPanel getApertureControl() {
        return apertureControl;
    }

    public SansDeviceControlPanel getLensesControl() {
        return lensesControl;
    }


}
