/*
 * Callback interface that receives an IceClientInfoEvent through messageOccured.
 */
package ice.event;

public interface IceClientInfoListener
{
	public void messageOccured(IceClientInfoEvent infoEvent);
}
