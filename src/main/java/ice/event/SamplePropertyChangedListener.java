/*
 * ICEListener with one callback taking a SamplePropertyChangedEvent.
 */
package ice.event;

import ice.util.ICEListenerList.ICEListener;

public interface SamplePropertyChangedListener extends ICEListener
{
    public void actionPerformed(SamplePropertyChangedEvent evt);
}
