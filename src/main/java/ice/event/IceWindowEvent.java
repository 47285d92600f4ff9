/*
 * Pairs an IceWindow with a list of panel names, handed to window open and close listeners.
 */
package ice.event;

import ice.gui.core.IceWindow;

import java.util.ArrayList;

public class IceWindowEvent
{
    private IceWindow mainWindow;
    private ArrayList<String> panelNames;

    public IceWindowEvent(IceWindow mainWindow, ArrayList<String> panelNames)
    {
        this.mainWindow = mainWindow;
        // The list is stored as given, so later changes to it show through getPanelNames.
        this.panelNames = panelNames;
    }

    public IceWindow getIceWindow()
    {
        return(mainWindow);
    }

    public ArrayList<String> getPanelNames()
    {
        return(panelNames);
    }
}
