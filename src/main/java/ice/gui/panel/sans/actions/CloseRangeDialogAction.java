/*
 * Action listener whose handler body is empty, so triggering it changes nothing and keeps no
 * state.
 */
package ice.gui.panel.sans.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class CloseRangeDialogAction implements ActionListener{
	
	private static Logger logger = Logger.getLogger("ErrorLogger");
	public CloseRangeDialogAction(String name, String hint){
		
    }
		
	public void actionPerformed(ActionEvent event) { }
}
