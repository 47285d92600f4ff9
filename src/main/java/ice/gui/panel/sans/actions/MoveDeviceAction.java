/*
 * Moves one or two devices to the target values typed in their control panels. Each event runs the
 * same per-panel step for the first panel and then, if given, the second. The step reads and trims
 * the target, skips a blank one, clears the field, checks that the text parses as a number, and
 * queues a 'move <device> <value>' command. A non-numeric value is instead reported as a client
 * error event through the panel manager.
 */
package ice.gui.panel.sans.actions;

import ice.ClientAPI;
import ice.IcePanelManager;
import ice.commands.QueuedCommand;
import ice.event.IceClientErrorEvent;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class MoveDeviceAction implements ActionListener{

	private static Logger logger = Logger.getLogger("ErrorLogger");
	/**
	 * devicePanel2 is null when the single-panel constructor is used.
	 */
	SansDeviceControlPanel devicePanel1, devicePanel2;
	IcePanelManager panelManager;
    public MoveDeviceAction(SansDeviceControlPanel panel){
        devicePanel1 = panel;
        devicePanel2 = null;
        panelManager = IcePanelManager.getReference();
    }
    public MoveDeviceAction(SansDeviceControlPanel panel1, SansDeviceControlPanel panel2){
        devicePanel1 = panel1;
        devicePanel2 = panel2;
        panelManager = IcePanelManager.getReference();
    }
	public void actionPerformed(ActionEvent e){
        executeCommand(devicePanel1);
        // The second panel is handled even when the first was blank or rejected, because
        // executeCommand catches its own errors.
        if(devicePanel2 == null) return;
        executeCommand(devicePanel2);
    }
	private void executeCommand(SansDeviceControlPanel devicePanel) {
		try{
            //get message sender
    		ClientAPI messageSender = ClientAPI.getInstance();
    		//check to see if a blank value has been entered
    		String value = devicePanel.getTargetValue();
    		String trimmedValue = value.trim();
    		if(trimmedValue.equals("")) return;
            //get name of device
            String deviceName = devicePanel.getDeviceName();
            // The field is cleared before the number check, so a rejected value is already gone
            // from the panel when the error is reported.
            devicePanel.clearTargetValue();
            // check to see if value is correct type
            Double number = Double.parseDouble(value);
            // construct the commands
            QueuedCommand command = new QueuedCommand("move " + deviceName + " " + value, messageSender);
            
            // send the move message
            command.runAsynchronous();
        }catch(NumberFormatException ne){
        	IcePanelException ipe = new IcePanelException("Incorrect value format, please insert numeric value");
		    // The event source is the panel that held the bad value.
		    IceClientErrorEvent errorEvent = new IceClientErrorEvent(devicePanel, ipe);
		    // The error goes to the registered error listeners, not to a dialog opened here.
		    panelManager.notifyIceClientErrorListeners(errorEvent);		
    	}catch(Exception e){
	    	// Other failures are logged with the cause only.
	    	logger.error("client api error",e.getCause( ) );
	    }
	}
}
