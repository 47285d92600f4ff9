/*
 * ICEListener with one callback taking an AngleCalcEvent.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface AngleCalcListener extends ICEListener {
	public void actionPerformed(AngleCalcEvent e);
}
