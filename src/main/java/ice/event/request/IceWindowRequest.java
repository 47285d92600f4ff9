/*
 * Base request object holding the IceWindow that issued it; subclasses add whatever payload their
 * request carries.
 */
package ice.event.request;

import ice.gui.core.IceWindow;

public class IceWindowRequest {

  private IceWindow source;

  public IceWindowRequest(IceWindow source) {
    this.source = source;
  }

  public IceWindow getSource() {
    return source;
  }
}
