/*
 * Event sent through ICEListenerList when a PeakSet is added to or removed from a list. It records
 * which of the two changes happened and which PeakSet was affected, for
 * PeakSetListModifiedListener to read.
 */
package ice.event.tas.bt7;

import ice.data.tas.bt7.PeakSet;
import ice.util.ICEListenerList.ICEEvent;

public class PeakSetListModifiedEvent extends ICEEvent {

  public static enum EventType {PEAK_SET_ADDED, PEAK_SET_REMOVED};
  
  protected EventType eventType;
  protected PeakSet peakSet;
  
  public PeakSetListModifiedEvent (Object source, EventType eventType, PeakSet peakSet) {
    super(source);
    this.eventType = eventType;
    this.peakSet = peakSet;
  }
  
  public EventType getEventType() {
    return eventType;
    
  }
  
  public PeakSet getPeakSet() {
    return peakSet;
  }
}
