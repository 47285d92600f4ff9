/*
 * Swing action bound to a key that passes its fixed key code to the given SANS panel's
 * performKeyAction; with a null panel, triggering it does nothing.
 */
package ice.gui.panel.sans.actions.scans;

import ice.gui.panel.sans.subpanels.SansIcePanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

public class KeyStrokeAction extends AbstractAction {

	 private static Logger logger = Logger.getLogger("ErrorLogger");
	 private static final String title = "key_action";
	 private int key;
	 private SansIcePanel panel;
	
	 public KeyStrokeAction(String name, Integer key, SansIcePanel sansPanel) {
		 super(name);
		 // The Integer is unboxed here, so a null key fails at construction.
		 this.key = key.intValue();
		 panel = sansPanel;
	 }		
	
		public void actionPerformed(ActionEvent event) {
	    	if (panel != null) {
	    		panel.performKeyAction(this.key);
	    	}
		}
		
}
