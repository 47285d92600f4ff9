/*
 * ICEListener with one callback taking a BraggCalcEvent.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface BraggCalcListener extends ICEListener {
	public void actionPerformed(BraggCalcEvent e);
}
