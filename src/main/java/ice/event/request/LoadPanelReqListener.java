/*
 * Callback with two overloads: one for a panel named by kind, one for a given panel instance.
 */
package ice.event.request;

public interface LoadPanelReqListener {
  public void requestLoadPanel(LoadGlobalPanelRequest req);

  public void requestLoadPanel(LoadPanelRequest req);
}
