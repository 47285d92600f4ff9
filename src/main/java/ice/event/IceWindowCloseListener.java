package ice.event;

// There is currently a mixture of objects listening for
// internal frame close events (IDE) and iceWindow close events (IW)
// in some cases, making an abstract class Windows is not appropriate as
// classes will listen for events of one type or the other but not both.
// Choose the appropriate listener class.  Note that IceWindow (IW) inherits
// from InternalDesktopFrame (IDF), therefore if an object needs to listen for
// both types of events it should implement the methods of IDE and IW respectively.

public interface IceWindowCloseListener
{
        /**
         * Called while a window is closing; the event lists the names of its panels.
         */
        void windowClosing(IceWindowEvent ev);

}
