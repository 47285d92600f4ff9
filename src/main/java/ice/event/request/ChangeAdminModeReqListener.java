/*
 * Callback through which a listener receives a request to turn admin mode on or off.
 */
package ice.event.request;

public interface ChangeAdminModeReqListener {

  public void requestAdminMode(boolean adminMode);
}
