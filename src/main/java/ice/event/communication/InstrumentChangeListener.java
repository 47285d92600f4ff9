package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

/**
 * Runs the event procedure when the instrument changes
 */
public interface InstrumentChangeListener extends ICEListener {
    /**
     * Implement this to capture the instrument changing
     * @param ice
     */
    public void actionPerformed(InstrumentChangeEvent ice);
}
