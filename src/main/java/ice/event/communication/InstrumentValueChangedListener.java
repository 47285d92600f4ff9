package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

/**
 * Listener for instrument value change events.
 *  
 */
public interface InstrumentValueChangedListener extends ICEListener{
    /**
     * This receives each instrument property change as an InstrumentValueChangedEvent.
     */
    public void actionPerformed(InstrumentValueChangedEvent evt);
}
