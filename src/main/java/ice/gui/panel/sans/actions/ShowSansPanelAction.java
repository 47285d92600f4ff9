/*
 * Listener that asks the panel controller singleton to show the panel whose name was fixed at
 * construction; every click uses that same name.
 */
package ice.gui.panel.sans.actions;

import ice.gui.panel.sans.subpanels.SansPanelController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowSansPanelAction implements ActionListener {

	private String panelName = "";
	
	public ShowSansPanelAction(String pName) {
		panelName = pName;
	}
	
	public void actionPerformed(ActionEvent e) {   
        SansPanelController sansController = SansPanelController.getReference();
        sansController.showPanel(panelName);		
	}
}
