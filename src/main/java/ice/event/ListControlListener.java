/*
 * Callback interface receiving a ListControlEvent through selectionChanged.
 */
package ice.event;

public interface ListControlListener
{
    void selectionChanged(ListControlEvent ev);
}
