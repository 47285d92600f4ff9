package ice.event;

import ice.util.ICEListenerList.ICEEvent;

import java.util.Vector;

/**
 * This event carries device addition/removal information for a panel.
 * It is up to the listening panel to sort out the irrelevant events.
 */

public class DeviceEvent<E extends ICEEvent> extends ICEEvent {


   public enum Type { ADD, REMOVE }

   /**
    * Each element is one device's own add or remove event. The type field applies to the whole
    * batch.
    */
   protected Vector<E> events;
   protected Type type;

   public DeviceEvent(Object source, Vector<E> eventList, Type addOrRemove)
   {
      super(source);
      events = eventList;
      type = addOrRemove;
   }


   // ================================ Methods ================================

   // Get the add/remove events list.
   public Vector<E> getEvents()
   {
      return events;
   }
   
   public Type getType()
   {
      return type;
   }
   
}
