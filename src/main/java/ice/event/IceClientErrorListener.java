/*
 * Callback interface that receives an IceClientErrorEvent through errorOccured.
 */
package ice.event;

public interface IceClientErrorListener
{
    public void errorOccured(IceClientErrorEvent ev);
}
