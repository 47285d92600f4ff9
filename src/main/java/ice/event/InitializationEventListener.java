/*
 * EventListener that InitializationEvent.notifyListeners calls with each event.
 */
package ice.event;

import java.util.EventListener;

public interface InitializationEventListener
    extends EventListener
{
    void handleInitializationEvent(InitializationEvent initEvent);
}
