/*
 * Listener that opens the range dialog on the currently focused window, handing it the table and
 * the button action given at construction.
 */
package ice.gui.panel.sans.actions;

import ice.IcePanelManager;
import ice.gui.core.IceWindow;
import ice.gui.panel.sans.subpanels.autodata.RangeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

import org.apache.log4j.Logger;

public class ShowRangePanelAction implements ActionListener {
	
	private static Logger logger = Logger.getLogger("ErrorLogger");
	/**
	 * Passed on to the range dialog unchanged; this class never invokes it itself.
	 */
	private SansButtonAction buttonAction;
	private JTable table;
	
	public ShowRangePanelAction(SansButtonAction bA, JTable table) {
		buttonAction=bA;
		this.table=table;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		IcePanelManager panelManager = IcePanelManager.getReference();
		IceWindow window = panelManager.getFocusedIceWindow();
		try {	
			RangeDialog.getInstance(window,table, buttonAction);
		}
		catch (Exception e) {
			// Failures are only printed to standard error, not sent to the logger.
			e.printStackTrace();
		}
	}
	
}
