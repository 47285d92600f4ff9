/*
 * Callback that receives each request to switch between UB-matrix and non-UB-matrix modes.
 */
package ice.event.tas.bt7;

public interface UBModeSwitchRequestListener {

  public void modeSwitchRequested(UBModeSwitchRequestEvent event);

}
