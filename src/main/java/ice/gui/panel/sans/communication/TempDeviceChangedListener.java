/*
 * Listener for installed temperature devices being added or removed. The nested event object
 * carries the device and the kind of change.
 */
package ice.gui.panel.sans.communication;

import ice.data.InstalledTempDevice;

public interface TempDeviceChangedListener {

	static public enum EventType {ADDED, REMOVED, UNDEFINED};
	
	static public class TempDeviceChangedEvent {
		private InstalledTempDevice theDevice;
		private EventType eventType;
		
		public TempDeviceChangedEvent(InstalledTempDevice theDevice, EventType eventType) {
			super();
			
			this.theDevice = theDevice;
			
			// A null type becomes UNDEFINED, so getEventType never returns null to callers that
			// switch on it.
			if (eventType == null) {
				this.eventType = EventType.UNDEFINED;
			} else {
				this.eventType = eventType;
			}
		}
		
		public InstalledTempDevice getTheDevice() {
			return theDevice;
		}

		public EventType getEventType() {
			return eventType;
		}
	}
	
    void tempDeviceChanged(TempDeviceChangedEvent event);
}
