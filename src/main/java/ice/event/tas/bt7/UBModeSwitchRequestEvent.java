/*
 * Standard EventObject carrying its source and which of two modes, UB matrix or non-UB matrix, is
 * being asked for.
 */
package ice.event.tas.bt7;

import java.util.EventObject;

public class UBModeSwitchRequestEvent extends EventObject {

  public static enum RequestedMode {UB_MATRIX_MODE, NON_UB_MATRIX_MODE};  
  
  protected RequestedMode mode;
  
  public UBModeSwitchRequestEvent (Object source, RequestedMode mode) {
    super(source);
    this.mode = mode;
  }
  
  public RequestedMode getMode() {
    return mode;
  }
}
