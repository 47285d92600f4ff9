/*
 * Hosts the data acquisition view: the panel fills its center with the shared SansPanelController
 * and shows that controller's startup panel. init fetches the controller, buildGUI places it,
 * focus requests are passed to it, and locking is passed to its SansIcePanel children.
 */
package ice.gui.panel.sans;

import ice.exceptions.IcePanelException;
import ice.gui.core.IceViewPanel;
import ice.gui.panel.sans.subpanels.SansIcePanel;
import ice.gui.panel.sans.subpanels.SansPanelController;

import java.awt.BorderLayout;
import java.awt.Component;

public class DataAcquisitionPanel extends IceViewPanel {
	private static final long serialVersionUID = 1L;
	private SansPanelController swapPanel;
	/**
	 * Other actions find the open panel by this title through the panel manager, so changing it
	 * changes their lookup.
	 */
	public static String title = "Data Acquisition";
	// ==============================================================
	public DataAcquisitionPanel() throws IcePanelException
	{
		super(title);
	}
	// ==============================================================
	/**
	 * Builds the GUI for the panel.
	 */
	protected void buildGUI()
	{
		// Relies on init having set swapPanel first; adding a null component would fail.
		setLayout(new BorderLayout());
		add(swapPanel, BorderLayout.CENTER);
		swapPanel.showStartupPanel();
	}
	// ==============================================================
	/**
	 * Initialize panel members
	 */
	protected void init()
	{
		// getReference supplies the controller, and updateLockState asks for it the same way.
		swapPanel = SansPanelController.getReference();
	}
	// ==============================================================
	public boolean requestFocusInIceWindow()
	{
		// The controller's focus result is returned unchanged.
		boolean done = swapPanel.requestFocusInIceWindow();
		return done;
	}
	// ==============================================================
	@Override
	protected void updateLockState()
	{
		// Only the locked state is passed on: each direct child of the controller that is a
		// SansIcePanel is locked, and other components are left alone.
		if (this.isLocked()) {
			// iterate through all components
			SansPanelController panelManager = SansPanelController.getReference();
			Component[] components = panelManager.getComponents();
			for (Component component : components) {
				if (component instanceof SansIcePanel) {
					((SansIcePanel) component).setLocked(true);
				}
			}
		}
	}
    // ==============================================================
}
