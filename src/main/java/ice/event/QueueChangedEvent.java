/*
 * Event with only a source, passed to ICEEvent; it carries no further data.
 */
package ice.event;

import ice.util.ICEListenerList.ICEEvent;

public class QueueChangedEvent extends ICEEvent
{
    public QueueChangedEvent(Object source)
    {
        super(source);
    }
}
