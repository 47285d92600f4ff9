/*
 * Callback with no arguments, called to request a reconnect.
 */
package ice.event.request;

public interface ReconnectReqListener {

  public void requestReconnect();
}
