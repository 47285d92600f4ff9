package ice.gui.core.controls.serverFileView.communication;

/**
 * Interface for listeners who are interested in reacting to the double-click event of a user selecting
 * an <code>IceFile</code> among the server file list tree.
 */
public interface FileSelectionDoubleClickListener {

	/**
	 * Called on a double-click; receivers must check the argument's type.
	 */
	public void fileSelectionDoubleClick(Object e);
}
