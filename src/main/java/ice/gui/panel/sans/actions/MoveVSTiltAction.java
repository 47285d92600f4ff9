/*
 * Moves the tilt device from its panel and then clears the wavelength panel's target field; this
 * action never sends a move for the wavelength.
 */
package ice.gui.panel.sans.actions;

import ice.gui.panel.sans.controls.SansDeviceControlPanel;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class MoveVSTiltAction extends MoveDeviceAction {
	
	private static Logger logger = Logger.getLogger("ErrorLogger");
	SansDeviceControlPanel wavelength;
	public MoveVSTiltAction(SansDeviceControlPanel tilt, SansDeviceControlPanel wavelength){
        super(tilt);
        init(wavelength);
    }
	private void init(SansDeviceControlPanel wavelength) {
		this.wavelength = wavelength;
	}
	public void actionPerformed(ActionEvent e){
		super.actionPerformed(e);
		// Runs after the tilt step, so the wavelength field is emptied whether or not the tilt
		// value was accepted.
		wavelength.clearTargetValue();        
    }
}
