/*
 * Callback that receives a load-exp-config request tagged with its source window.
 */
package ice.event.request;

public interface LoadExpConfigReqListener {

  public void requestLoadExpConfig(IceWindowRequest req);
}
