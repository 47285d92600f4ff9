/*
 * Shows the sample changer view through the panel controller, then queues a device command setting
 * the SamplePosition property inchamber to 1, where showing the rotation table sends 0.
 */
package ice.gui.panel.sans.actions;

import ice.gui.panel.sans.subpanels.SansCommandManager;
import ice.gui.panel.sans.subpanels.SansPanelController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowSampleChangerAction implements ActionListener {

	private String panelName = "";
	public void actionPerformed(ActionEvent e) {   
        SansPanelController sansController = SansPanelController.getReference();
        sansController.showSampleChangerPanel();
        String command = "device setproperty SamplePosition inchamber 1";
        SansCommandManager.takeQueuedAction(command);

	}
}
