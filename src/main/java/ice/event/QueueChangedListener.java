/*
 * ICEListener with one callback taking a QueueChangedEvent.
 */
package ice.event;

import ice.util.ICEListenerList.ICEListener;

public interface QueueChangedListener extends ICEListener
{
    public void actionPerformed(QueueChangedEvent evt);
}
