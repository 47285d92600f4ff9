/*
 * Button action that shows the sample table rotation view through the panel controller and then
 * queues a device command setting the SamplePosition property inchamber to 0.
 */
package ice.gui.panel.sans.actions;

import ice.gui.panel.sans.subpanels.SansCommandManager;
import ice.gui.panel.sans.subpanels.SansPanelController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowHuberTableAction extends AbstractAction {
public ShowHuberTableAction(String name, String hint) {
		super(name);
		// The hint becomes the tooltip text through the standard SHORT_DESCRIPTION key.
		this.putValue(SHORT_DESCRIPTION, hint);
	}
	
	public void actionPerformed(ActionEvent e) {   
        SansPanelController sansController = SansPanelController.getReference();
        sansController.showSampleTableRotaionPanel();       
        String command = "device setproperty SamplePosition inchamber 0";
        SansCommandManager.takeQueuedAction(command);

	}
}
