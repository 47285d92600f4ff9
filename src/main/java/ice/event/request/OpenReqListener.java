/*
 * Callback that receives an OpenRequest naming the window that asked to open.
 */
package ice.event.request;

public interface OpenReqListener {

  public void requestOpen(OpenRequest req);
}
