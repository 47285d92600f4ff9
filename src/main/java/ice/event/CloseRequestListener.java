/*
 * Callback interface that receives a CloseRequestEvent through requestClose.
 */
package ice.event;

    public interface CloseRequestListener
    {
        void requestClose(CloseRequestEvent ev);
    }
