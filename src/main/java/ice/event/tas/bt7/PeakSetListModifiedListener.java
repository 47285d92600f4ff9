/*
 * ICEListener variant whose handler receives each PeakSetListModifiedEvent.
 */
package ice.event.tas.bt7;

import ice.util.ICEListenerList.ICEListener;

public interface PeakSetListModifiedListener extends ICEListener {
  
  public void actionPerformed(PeakSetListModifiedEvent event);
}
