/*
 * Callback with no arguments, called to request exit.
 */
package ice.event.request;

public interface ExitReqListener {

  public void requestExit();
}
