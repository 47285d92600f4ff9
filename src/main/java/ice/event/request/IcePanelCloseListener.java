/*
 * Callback told when a panel closes, given the panel and its source window.
 */
package ice.event.request;

public interface IcePanelCloseListener {

  public void panelClosed(PanelCloseEvent pce);
}
