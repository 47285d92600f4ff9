package ice.event;

import ice.util.ICEListenerList.ICEEvent;

import java.util.List;

/**
 * Holds available device readback device list information.
 */

public class AvailableDeviceEvent extends ICEEvent {

   public enum Type { MAGNET, ELECTROMAGNET, OTHER, PRESSURE, TEMP }

   /**
    * Raw list: the element type is not fixed here, so callers must know what each Type puts in it.
    */
   protected List deviceList;

   protected Type theType;


   /**
    * Constructor.
    *
    * @param source     Source that generated the event.
    * @param deviceList List of all available devices of a certain type
    * @param theType    The type of the available devices
    */

   public AvailableDeviceEvent(Object source,  List deviceList, Type theType)
   {
      super(source);

      // The list is stored by reference, so later changes by the sender are visible through
      // getDeviceList().
      this.deviceList = deviceList;
      this.theType = theType;
   }


   // ================================ Methods ================================

   /**
    * Gets available device list.
    *
    * @return Available device list.
    */

   public List getDeviceList()
   {
      return deviceList;
   }


   /**
    *
    * Get the type of the available devices.
    *
    * @return the type of the available devices.
    */

   public Type getTheType()
   {
      return theType;
   }
}
