/*
 * ICEListener with one callback taking a PeakSetPropertyChangedEvent.
 */
package ice.event;

import ice.util.ICEListenerList.ICEListener;

public interface PeakSetPropertyChangedListener extends ICEListener
{
    public void actionPerformed(PeakSetPropertyChangedEvent evt);
}
