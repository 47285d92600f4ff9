/*
 * Event that adds a Resource and a forceAsText flag to the source window and name handled by
 * LoadIcePanelEvent.
 */
package ice.event;

import ice.data.Resource;
import ice.gui.core.IceWindow;

@SuppressWarnings("serial")
public class LoadSaveableIcePanelEvent extends LoadIcePanelEvent {

	private Resource resource;
	private boolean forceAsText;
	
	public boolean isForceAsText() {
		return forceAsText;
	}
	
	/**
	 * Same as the four-argument form with forceAsText set to false.
	 */
	public LoadSaveableIcePanelEvent(IceWindow source, String name, Resource resource) {
		super(source, name);
		this.resource = resource;
		this.forceAsText = false;
	}
	
	public LoadSaveableIcePanelEvent(IceWindow source, String name, Resource resource, boolean forceAsText) {
		super(source, name);
		this.resource = resource;
		this.forceAsText = forceAsText;
	}

	public Resource getResource() {
		return resource;
	}
}
