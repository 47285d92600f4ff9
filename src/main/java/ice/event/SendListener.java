/*
 * ICEListener with one callback taking a SendEvent.
 */
package ice.event;

import ice.util.ICEListenerList.ICEListener;

public interface SendListener extends ICEListener
{
    public void actionPerformed(SendEvent evt);
}
