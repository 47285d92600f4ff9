/*
 * ICEListener with one callback taking a UBMatrixPropertyChangedEvent.
 */
package ice.event;

import ice.util.ICEListenerList.ICEListener;

public interface UBMatrixPropertyChangedListener extends ICEListener
{
    public void actionPerformed(UBMatrixPropertyChangedEvent evt);
}
