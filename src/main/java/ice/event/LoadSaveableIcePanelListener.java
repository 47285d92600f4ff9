/*
 * Single callback, instantiateSaveableIcePanel, receiving a LoadSaveableIcePanelEvent.
 */
package ice.event;

public interface LoadSaveableIcePanelListener {
 public void instantiateSaveableIcePanel(LoadSaveableIcePanelEvent evt);
}
