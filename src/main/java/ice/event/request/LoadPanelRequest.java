/*
 * Request to load one specific GenericIcePanel instance, sent with the window that asked, unlike
 * LoadGlobalPanelRequest, which names only a panel kind.
 */
package ice.event.request;

import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceWindow;

public class LoadPanelRequest extends IceWindowRequest {

  private GenericIcePanel panel;

  public LoadPanelRequest(IceWindow source, GenericIcePanel panel) {
    super(source);
    this.panel = panel;
  }

  public GenericIcePanel getPanel() {
    return panel;
  }
}
