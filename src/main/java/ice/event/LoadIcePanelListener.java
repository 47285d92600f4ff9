/*
 * Callback interface receiving a LoadIcePanelEvent through instantiateIcePanel.
 */
package ice.event;

public interface LoadIcePanelListener
{
    void instantiateIcePanel(LoadIcePanelEvent ev);
}
