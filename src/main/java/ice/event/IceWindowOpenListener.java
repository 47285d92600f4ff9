/*
 * Callback interface that receives an IceWindowEvent through windowOpen.
 */
package ice.event;

public interface IceWindowOpenListener
{
        void windowOpen(IceWindowEvent ev);
}
