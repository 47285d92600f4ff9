package ice.util.ICEListenerList;

// Marker interface for events that are delivered through an ICEListenerList.

public interface ICEEventInterface 
{

}
