/*
 * ICEListener with one callback taking a ResourcePropertyChangedEvent.
 */
package ice.event;

import ice.util.ICEListenerList.ICEListener;

public interface ResourcePropertyChangedListener extends ICEListener
{
    public void actionPerformed(ResourcePropertyChangedEvent evt);
}
