/*
 * ICEListener with one callback taking a ScanListEvent.
 */
package ice.event;

import ice.util.ICEListenerList.ICEListener;

public interface ScanListListener extends ICEListener
{
    public void actionPerformed(ScanListEvent evt);
}
