/*
 * Callback through which SANS panel errors reach a registered listener.
 */
package ice.gui.panel.sans.events;

public interface SansPanelErrorListener {
	public void errorOccured(SansPanelErrorEvent event);
}
