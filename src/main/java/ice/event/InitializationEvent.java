package ice.event;

import java.util.ArrayList;
import java.util.EventObject;

/*
 * Event That informs assign us an id upon First connection
 */
public class InitializationEvent
    extends EventObject
{
    /**
     * Current List of Attached Listeners
     */
    private static ArrayList<InitializationEventListener> listeners = new ArrayList<InitializationEventListener>();


    /**
     * Registration is static and shared by every event. There is no removal, and a listener added
     * twice is called twice.
     */
    public static void addInitializationEventListener(InitializationEventListener initEventListener)
    {
        listeners.add(initEventListener);
    }


    public InitializationEvent(Object source)
    {
        super(source);
    }

    /**
     * Attach My information to listeners
     */
    public void notifyListeners()
    {
        // Listeners run in registration order on the calling thread.
        for (InitializationEventListener initListener : listeners)
        {
            initListener.handleInitializationEvent(this);
        }
    }
}
