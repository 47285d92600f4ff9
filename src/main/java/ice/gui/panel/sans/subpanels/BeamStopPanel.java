package ice.gui.panel.sans.subpanels;

import ice.ClientAPI;
import ice.Controller;
import ice.commands.DevicePositionsCommand;
import ice.data.InstalledDevice;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.NumberOutOfRangeListener;
import ice.event.communication.EmptyDocumentListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.SansDeviceComboBoxControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlDoubleNoScalePanel;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.buttons.BeamstopButtonControlPanel;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.util.HelpPropertiesManager;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 *  Panel for Beam Stop
 *
 *
 */

public class BeamStopPanel extends SansIcePanel implements DeviceListListener {

    // the display names of the position controls
    protected static final String BEAM_STOP_X_POSITION_NAME = "Beamstop X Position";
    protected static final String BEAM_STOP_Y_POSITION_NAME = "Beamstop Y Position";

    // the device names used by the server
    public static final String beamStopX = "BeamStopX";
    public static final String beamStopY = "BeamStopY";
    public static final String beamStopSize = "BeamStop";
    private static final String title = "BEAMSTOP SIZE/POSITION";
    private static Logger logger = Logger.getLogger("ErrorLogger.BeamStopPanel");



    // uninitialized gui panels
    private SansDeviceControlDoubleNoScalePanel beamstopXControl;
    private SansDeviceControlDoubleNoScalePanel beamstopYControl;
    private BeamstopButtonControlPanel buttonPanel;

    private ArrayList<InstalledDevice> allDevices;
    private Controller controller;
    private SansDeviceComboBoxControlPanel beamstopSizeControl;

    // fields to track the state of the input textfields
    protected boolean beamStopXHasText;
    protected boolean beamStopYHasText;
    
    /**
     * Constructor
     */

    public BeamStopPanel() throws IcePanelException {
        super("BeamStop", title);
    }



    /**
     * create a gui object hierarchy
     */

    protected void buildGUI() {

        // build the select beam stop panel
        setLayout(new GridBagLayout());
        setBorder(new LineBorder(new Color(153, 153, 255), 1, true));

        GridBagConstraints mainBagConstraints = new GridBagConstraints();
        int y = 0;

        // add title

        mainBagConstraints.anchor = GridBagConstraints.CENTER;
        mainBagConstraints.insets =  new Insets(10,0,10,0);
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(titleLbl, mainBagConstraints);

        // add error panel
        mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.anchor = GridBagConstraints.WEST;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add( errorPanel, mainBagConstraints);
        mainBagConstraints.fill = GridBagConstraints.NONE;

        // add subcontrols
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(beamstopXControl, mainBagConstraints);

        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(beamstopYControl, mainBagConstraints);

        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(beamstopSizeControl, mainBagConstraints);

        // add button panel
        mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(buttonPanel, mainBagConstraints);

        // add help panel
        mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainBagConstraints.gridx = 0;
        mainBagConstraints.gridy = y++;
        add(helpPanel, mainBagConstraints);

        // The controls added above are created in init, so init has to run before buildGUI.
        // Binding devices here shows current values and limits as soon as the panel is built.
        updateDeviceControls();
        writeKeysToHelpPreferenceFile();


        // read the control hints
        buttonPanel.writeKeysToHelpPreferenceFile(this);
        readControlKeysFromHelpPreferenceFile(this);


    } // end buildGui
    


    /**
     * gets the gui elements and event handlers ready
     */

    protected void init() {
        initSansIcePanel();

        // build the device controllers
        beamstopXControl = new SansDeviceControlDoubleNoScalePanel(BeamStopPanel.BEAM_STOP_X_POSITION_NAME, BeamStopPanel.beamStopX, false);
        beamstopXControl.listenToTargetEmptyDocumentEvent(this);

        beamstopYControl = new SansDeviceControlDoubleNoScalePanel(BeamStopPanel.BEAM_STOP_Y_POSITION_NAME, BeamStopPanel.beamStopY, false);
        beamstopYControl.listenToTargetEmptyDocumentEvent(this);

        beamstopSizeControl = new SansDeviceComboBoxControlPanel("Beamstop Size", BeamStopPanel.beamStopSize, false);
        // If the positions query fails, the cause is logged and the size combo box keeps no items.
        // init carries on building the rest of the panel.
        try {
           ClientAPI messageSender = ClientAPI.getInstance();
           
            DevicePositionsCommand iCommand = new DevicePositionsCommand("BeamStop", messageSender);
            iCommand.runSynchronous();
            String[] values = iCommand.getParsedResponse();
            beamstopSizeControl.addItems( values);
        } catch( Exception e ) {
            logger.error("Error while sending a command...", e);
        }

        buttonPanel = new BeamstopButtonControlPanel(this);
        helpPanel = new HelpPanel();
        
        controller = Controller.getReference();
        ArrayList<InstalledDevice>  devices =  controller.getDeviceList();
        // This is a copy, so later changes to the controller's own list do not alter allDevices
        // until deviceListUpdated replaces it.
        allDevices = new ArrayList<InstalledDevice>(devices);

        controller.getDeviceListeners().add(this);

        // Both flags start false, so the move button stays off until a position field holds
        // in-range text.
        beamStopXHasText = false;
        beamStopYHasText = false;
        
         // set the hint from the properties file
        String key =  this.getClass().getName() + "." + beamstopXControl.getControlName();
        String hint = HelpPropertiesManager.getPreferenceString(key);
        beamstopXControl.setHint(hint);
 
    } // end init




    /**
     * {@code documentChanged} is called by the focused document when it has changed
     */
    @Override
    public void documentChanged( final EmptyDocumentListener.EmptyDocumentEvent e) {
        super.documentChanged(e);

        //  get the TextField and the control for the TextField
        //  NOTE:  this may not be the same control which originally registered because the source of the event where
        //    this object is registered may not be same as that for the TextField/control that actually edited
        SANSDecimalFormattedTextField textField = (SANSDecimalFormattedTextField) e.getSource();
        SansDeviceControlDoubleNoScalePanel parent = (SansDeviceControlDoubleNoScalePanel) textField.getParent();
        String name = parent.getControlName();
        EmptyDocumentListener.EmptyDocumentState state = e.getState();
        NumberOutOfRangeListener.NumberRange inRange = textField.inRange();

        // exit on formatting changes
        if( state == EmptyDocumentListener.EmptyDocumentState.FORMATTING) return;

        // the field counts as filled only with text that is in range
        boolean buttonOn = ((state == EmptyDocumentListener.EmptyDocumentState.HAS_TEXT && inRange == NumberOutOfRangeListener.NumberRange.IN_RANGE));

        // set the appropriate flag for the field
        if ( name != null && name.equals(BEAM_STOP_X_POSITION_NAME) ) {
            beamStopXHasText = buttonOn;
        }
        else if ( name != null && name.equals(BEAM_STOP_Y_POSITION_NAME) ) {
            beamStopYHasText = buttonOn;
        }

        // move beam stop button
        buttonOn = beamStopXHasText || beamStopYHasText;
        buttonPanel.enableMoveBeamStopPosButton(buttonOn);

    } // end documentChanged


    /**
     * {@code deviceListUpdated} event method for device list changes. First it will removeValueChangedListeneres from the old device list devices
     * and then add them to the new devices
     */
    public void deviceListUpdated(final DeviceListEvent dle) {

        // Listeners come off the old list before allDevices is replaced. Doing this after the swap
        // would strip the new devices instead and leave the old devices still feeding the
        // controls.
        for (InstalledDevice device : allDevices) {
            if (device.getName() != null) {
                double min = Double.MIN_VALUE;
                double max = Double.MAX_VALUE;

                if (device.getName().equalsIgnoreCase(BeamStopPanel.beamStopX)) {
                    device.removeValueChangeListener(beamstopXControl);
                }
                else if (device.getName().equalsIgnoreCase(BeamStopPanel.beamStopY)) {
                    device.removeValueChangeListener(beamstopYControl);

                }
                else if (device.getName().equalsIgnoreCase(BeamStopPanel.beamStopSize)) {
                    device.removeValueChangeListener(beamstopSizeControl);

                }
            }
        }
        // The event's list is kept as returned, whereas init takes a copy of the controller's
        // list.
        allDevices = dle.getNewList();

        updateDeviceControls();
    }



    /**
     * updateDeviceControls registers the controls as listeners on their devices and shows the current device values and limits.
     */
    public void updateDeviceControls() {

        // This runs from buildGUI and after every device list change. Devices are matched
        // case-insensitively, so "beamstopx" also binds the X control. Devices with a null name
        // are skipped.
        for (InstalledDevice device : allDevices) {
            if (device.getName() != null) {

                Double min = Double.MIN_VALUE;
                Double max = Double.MAX_VALUE;

                // The try sits inside the loop, so a listener-list exception only ends the work
                // for the current device and the loop goes on with the next one.
                try {

                    if (device.getName().equalsIgnoreCase(BeamStopPanel.beamStopX)) {
                        device.addValueChangeListener(beamstopXControl);

                        String currentValue = device.getCurrValue().toString();
                        beamstopXControl.setCurrentValue(currentValue);

                        // Only the X and Y controls get target limits. The size control is a combo
                        // box whose items come from the positions query in init.
                        min = device.getLowerLimit();
                        max = device.getUpperLimit();
                        beamstopXControl.setTargetMinMax(min,max);


                    }
                    else if (device.getName().equalsIgnoreCase(BeamStopPanel.beamStopY)) {
                        device.addValueChangeListener(beamstopYControl);

                        String currentValue = device.getCurrValue().toString();
                        beamstopYControl.setCurrentValue(currentValue);
                        min = device.getLowerLimit();
                        max = device.getUpperLimit();
                        beamstopYControl.setTargetMinMax(min,max);

                    }
                    else if (device.getName().equalsIgnoreCase(BeamStopPanel.beamStopSize)) {
                        device.addValueChangeListener(beamstopSizeControl);

                        String currentValue = device.getCurrValue().toString();
                        beamstopSizeControl.setCurrentValue(currentValue);

                    }

                } catch ( ICEListenerListExceptionBase e) {
                    logger.error("BeamStopPanel.updateDeviceControls: could not add value change listener for " + device.getName(), e);
                }
            }
        }

    } // end updatedDeviceControls




    public SansDeviceControlPanel getBeamstopXControl() {
        return beamstopXControl;
    }



    public SansDeviceControlPanel getBeamstopYControl() {
        return beamstopYControl;
    }



    public SansDeviceControlPanel getBeamstopSizeControl() {
        return beamstopSizeControl;
    }

}
