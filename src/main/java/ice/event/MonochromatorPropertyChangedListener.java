/*
 * ICEListener with one callback taking a MonochromatorPropertyChangedEvent.
 */
package ice.event;

import ice.util.ICEListenerList.ICEListener;

public interface MonochromatorPropertyChangedListener extends ICEListener
{
    public void actionPerformed(MonochromatorPropertyChangedEvent evt);
}
