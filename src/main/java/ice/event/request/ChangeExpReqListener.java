/*
 * Callback that receives a request to change experiment, tagged with the window that asked.
 */
package ice.event.request;

public interface ChangeExpReqListener {

  public void requestChangeExperiment(IceWindowRequest req);
}
