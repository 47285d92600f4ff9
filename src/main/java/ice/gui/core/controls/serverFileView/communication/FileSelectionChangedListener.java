package ice.gui.core.controls.serverFileView.communication;

/**
 * This is the type of listener that is listens for when a file selection has changed events.  If
 * The used would like to add objects or instances that respond to when the file selection changes this 
 * will be the interface used.
 */
public interface FileSelectionChangedListener {

	/**
	 * Called when the selection changes; receivers must check the argument's type.
	 */
	public void fileSelectionChanged(Object e);
}
