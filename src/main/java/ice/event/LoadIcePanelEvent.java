/*
 * Asks for a panel to be loaded by name; the IceWindow passed in becomes the event source, so
 * getSource returns it.
 */
package ice.event;

import ice.gui.core.IceWindow;

import java.util.EventObject;

public class LoadIcePanelEvent
    extends EventObject
{
    private String panelName;

    public LoadIcePanelEvent(IceWindow parent, String name)
    {
        super(parent);
        panelName = name;
    }

    public String getPanelName()
    {
        return(panelName);
    }
}
