/*
 * Common listener supertype; its constant names the method ICEListenerList invokes by reflection.
 */
package ice.util.ICEListenerList;

public interface ICEListener 
{
	public static final String ACTION_METHOD_NAME = "actionPerformed";
}
