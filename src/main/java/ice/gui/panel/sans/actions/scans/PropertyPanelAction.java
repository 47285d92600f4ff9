/*
 * Base action for the scan property buttons: it holds the run properties panel that subclasses
 * read the buffer number and scan description from, and does nothing itself when triggered.
 */
package ice.gui.panel.sans.actions.scans;

import ice.gui.panel.sans.subpanels.autodata.RunPropertiesPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PropertyPanelAction extends AbstractAction {

	public RunPropertiesPanel propPanel;
	
	public PropertyPanelAction(String name, String hint) {
		super(name);
		this.putValue(SHORT_DESCRIPTION, hint);
	}
	
	public PropertyPanelAction(String name) {
		super(name);
	}
	
	/**
	 * Must be called before a subclass fires, since the subclasses use propPanel without a null
	 * check.
	 */
	public void setPropertyPanel(RunPropertiesPanel rpanel) {
		propPanel = rpanel;
	}
	
	public void actionPerformed(ActionEvent e) {
	}
}
