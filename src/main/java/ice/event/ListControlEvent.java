/*
 * Wraps a ListControl so listeners can read its selected and free items; both getters query the
 * control at call time rather than keeping a snapshot.
 */
package ice.event;

import ice.swing.ListControl;

import java.util.Collection;

public class ListControlEvent
{
    private ListControl listControl;

    public ListControlEvent(ListControl list)
    {
        this.listControl = list;
    }

    public ListControl getListControl()
    {
        return(listControl);
    }

    public Collection<String> getSelectedItems()
    {
        return(listControl.getSelectedItems());
    }

    public Collection<String> getFreeItems()
    {
        return(listControl.getFreeItems());
    }

}
