/*
 * Open request that adds nothing beyond the source window held by IceWindowRequest.
 */
package ice.event.request;

import ice.gui.core.IceWindow;

public class OpenRequest extends IceWindowRequest {

  public OpenRequest(IceWindow source) {
    super(source);
  }
}
