package ice.event;

import java.util.EventObject;

/**
 * This event is fired when the hklDisp preference's number of decimal places
 * is changed.
 */
public class DecimalLimitExceededEvent
    extends EventObject
{
    /**
     * Carries only the source. The new number of decimal places is not part of the event.
     */
    public DecimalLimitExceededEvent(Object src)
    {
        super(src);
    }
}
