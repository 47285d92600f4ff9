/*
 * Request to open one of a fixed set of shared panels. It pairs the source window kept by
 * IceWindowRequest with a PanelType value, and LoadPanelReqListener receives it through its own
 * overload of requestLoadPanel.
 */
package ice.event.request;

import ice.gui.core.IceWindow;

public class LoadGlobalPanelRequest extends IceWindowRequest {

  /**
   * Closed set of panel kinds a request can name; adding a constant widens what every listener
   * must handle.
   */
  public static enum PanelType { console, 
                                 deviceStatus, 
                                 fileManager, 
                                 liveData, 
                                 moveDevice, 
                                 peakScan, 
                                 resourceEditor, 
                                 resourceManager, 
                                 sampleAlignment, 
                                 serverQueue, 
                                 startPage
                                };
                                
  private PanelType type;

  public LoadGlobalPanelRequest(IceWindow source, PanelType type) {
    super(source);
    this.type = type;
  }

  public PanelType getType() {
    return type;
  }
}
