/*
 * Abstract Swing panel base for magnetic controls: subclasses supply the move, the target value
 * and the target field's key listener handling, while the shared method loads stored hints into
 * the device controls it holds.
 */
package ice.gui.panel.sans.subpanels;

import ice.gui.panel.sans.controls.SansDeviceControlPanel;

import java.awt.Component;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

public abstract class MagneticPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public abstract void preformMove();
	
	public abstract void addKeyListenerToTarget(KeyListener keyListener);
	
	public abstract void removeKeyListenerFromTarget(KeyListener keyListener);

	public abstract String getTargetValue();
	
	public abstract KeyListener[] getTargetsKeyListeners();
	
	public abstract void addTargetsKeyListeners(KeyListener[] keyListeners);
	
	public abstract void removeTargetKeyListeners();
	
	/**
	 * Reads the control hints stored in the preference file.
	 */
	public void readControlKeysFromHelpPreferenceFile() {
		// While SansPanelController.writeHelpKeys is set, the method returns and no hints are
		// read.
		if (SansPanelController.writeHelpKeys) return;
		Component[] components =  getComponents();

		// Only direct children are checked, so controls nested inside another container get no
		// hints.
		for (Component comp : components) {
		
			if (comp instanceof SansDeviceControlPanel) {

				SansDeviceControlPanel control = (SansDeviceControlPanel) comp;
				control.readHintsFromPreferenceFile();
			}
		}
	}
	
	
	public abstract void setIcePanelAsParent();
}
