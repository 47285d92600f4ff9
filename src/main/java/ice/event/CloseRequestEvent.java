package ice.event;

import java.util.EventObject;

    /**
     * Carries only its source; listeners find out what asked to close through getSource().
     */
    public class CloseRequestEvent extends EventObject
    {
        /**
         * Constructs a CloseRequestEvent object.
         *
         * @param source  The object on which the Event initially occurred.
         */

        public CloseRequestEvent(Object  source)
        {
            super(source);
        }
    }
