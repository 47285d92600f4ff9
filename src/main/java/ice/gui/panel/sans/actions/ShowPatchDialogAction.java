/*
 * Opens the patch properties dialog, filled with the low and high range values currently entered
 * in the range dialog's range panel. The patch dialog is parented to the window holding the data
 * acquisition panel. Any exception raised while reading the range or building the dialog is
 * printed and logged, and the action then does nothing more.
 */
package ice.gui.panel.sans.actions;

import ice.IcePanelManager;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceWindow;
import ice.gui.panel.sans.DataAcquisitionPanel;
import ice.gui.panel.sans.subpanels.autodata.PatchPropertiesDialog;
import ice.gui.panel.sans.subpanels.autodata.RangeDialog;
import ice.gui.panel.sans.subpanels.autodata.RangePanel;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class ShowPatchDialogAction extends SansButtonAction {
	private static Logger logger = Logger.getLogger("ErrorLogger");

	
	public ShowPatchDialogAction(String name, int keyStrovk) {
		super(name, keyStrovk);
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		RangeDialog dialog = RangeDialog.getInstance();
		IcePanelManager panelManager = IcePanelManager.getReference();
		GenericIcePanel panel = panelManager.findOpenPanelByName(DataAcquisitionPanel.title);		//jic not open
		IceWindow window = panelManager.getIceWindow(panel);
		try {
			RangePanel rangePanel = dialog.getRangePanel();
			String low=rangePanel.getLowRangeValue();
			String high=rangePanel.getHighRangeValue();
			PatchPropertiesDialog.getInstance(window, low,high);
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
	}
}
