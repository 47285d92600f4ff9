/*
 * Callback that receives a request to change instrument, tagged with the window that asked.
 */
package ice.event.request;

public interface ChangeInstrReqListener {

  public void requestChangeInstrument(IceWindowRequest req);
}
