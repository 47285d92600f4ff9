package ice.util.ICEListenerList;

import ice.util.ICEListenerList.exception.ExceededListenerListMaxLengthException;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.lang.reflect.Method;
import java.util.Vector;

import org.apache.log4j.Logger;

/* Usage :
 *         You must use a generic and the generic must be a extends ICEListener.
 *
 *  Listeners are added with addListener() up to the maximum capacity, which
 *  is set at construction and can be modified with setMaxCapacity().
 *  Each listener must provide a public actionPerformed method taking the
 *  event type; notifyListeners() locates and invokes it by reflection.
 */

public class ICEListenerList< L extends ICEListener, E extends ICEEventInterface > 
{
	
	// Logging
    private static final Logger logger = Logger.getLogger( "RootLogger" ) ;

    /**
     * The limit used by the no-argument constructor.
     */
    static protected final int DEFALUT_MAX_CAPACITY = 200;
    protected int maxCapacity;
    protected Vector<L> listenerList;

    public ICEListenerList()
    {
        init(DEFALUT_MAX_CAPACITY);
    }

    public ICEListenerList(int maxCapacity)
    {
        init(maxCapacity);
    }

    /**
     * The list must exist before setMaxCapacity, because that method trims it.
     */
    protected void init(int maxCapacity)
    {
        listenerList = new Vector<L>();
        setMaxCapacity(maxCapacity);
    }

    public long getMaxCapacity()
    {
        return maxCapacity;
    }

    /**
     * Lowering the capacity below the current size drops the most recently added listeners; with 5
     * listeners and a capacity of 3, indexes 4 and 3 are removed.
     */
    public void setMaxCapacity(int maxCapacity)
    {
        this.maxCapacity = maxCapacity;
        int length = listenerList.size();
        if (length > maxCapacity)
        {
            for (int i = length - 1; i >= maxCapacity; i--)
            {
                listenerList.removeElementAt(i);
            }
            listenerList.trimToSize();
        }
    }

    public void addListener(L iceListener) throws ICEListenerListExceptionBase
    {
        try
        {
            synchronized (listenerList)
            {
            // An add is refused once the list already holds maxCapacity listeners, and with a
            // capacity of 0 every add fails.
            int theSize = (listenerList.size()+1);
            if (theSize > maxCapacity)
            {
                System.out.println("exceeded limit");
                throw new ExceededListenerListMaxLengthException();
            }
            else
            {
                synchronized (listenerList)
                {
                    // Duplicates, as judged by equals, are logged and ignored rather than thrown.
                    boolean allReadyAdded = listenerList.contains(iceListener);
                    if (allReadyAdded == false)
                    {
                        listenerList.add(iceListener);
                    }
                    else
                    {
                    	logger.error("IceListenerList.addListener ListenerAlreadyInListExeption()");
                    }
                }
            }
            }
        }
        catch (ICEListenerListExceptionBase e)
        {
        	logger.error("Attempted to add listener to " +this + " " + e);
        	System.out.println("ICEListenerListExceptionBase");
            // The exception is logged here and then passed on to the caller.
            throw e;
        }
    }

    public boolean removeListener(L iceListener)
    {
        boolean flag = false;
        synchronized (listenerList)
        {
            // Returns false when the listener was not in the list.
            flag = listenerList.remove(iceListener);
        }
        return flag;
    }

    public boolean isEmpty()
    {
        return listenerList.isEmpty();
    }

    /**
     * This notifies IceListenerS of a change. For each listener in the list,
     * the actionPerformed method taking the runtime class of the event is
     * looked up by reflection and invoked with the event. Errors raised by a
     * single listener are logged and do not stop the notification of the others.
     *
     * @param ev
     */
    public void notifyListeners(E ev)
    {
        synchronized (listenerList)
        {
            for (L iceListener : new Vector<L>(listenerList))
            {
                try
                {
                    Class iceListenerClass = iceListener.getClass();
                    // getMethod needs a public actionPerformed whose parameter type is exactly the
                    // event's runtime class. A method declared with a supertype parameter is not
                    // found.
                    Class[] cs = new Class[] { ev.getClass() };
                    Method method = iceListenerClass.getMethod( ICEListener.ACTION_METHOD_NAME, cs);
                    method.setAccessible(true);
                    Object[] args = new Object[] { ev };
                    method.invoke(iceListener, args);
                }
                catch (Exception e)
                {
                	// A missing method or an exception inside one listener is logged, and the loop
                	// goes on to the next listener.
                	logger.error("Error in notifier " + e);
                }
            }
        }
    }

    public int size()
    {
        return listenerList.size();
    }
}
