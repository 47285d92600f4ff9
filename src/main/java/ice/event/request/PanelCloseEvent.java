/*
 * Close notice pairing the source window with the panel being closed, delivered to
 * IcePanelCloseListener.
 */
package ice.event.request;

import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceWindow;

public class PanelCloseEvent extends IceWindowRequest {

  GenericIcePanel panel;

  public PanelCloseEvent(IceWindow source, GenericIcePanel panel) {
    super(source);
    this.panel = panel;
  }

  public GenericIcePanel getPanel() {
    return panel;
  }
}
