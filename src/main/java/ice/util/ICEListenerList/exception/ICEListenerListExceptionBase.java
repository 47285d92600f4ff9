/*
 * Common superclass for listener-list exceptions, so addListener can declare and catch a single
 * type. Each constructor forwards its arguments unchanged to ICEBaseException.
 */
package ice.util.ICEListenerList.exception;

import ice.exceptions.ICEBaseException;

public class ICEListenerListExceptionBase extends ICEBaseException
{
    public ICEListenerListExceptionBase()
    {
        super();
    }

    public ICEListenerListExceptionBase(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ICEListenerListExceptionBase(String message)
    {
        super(message);
    }

    public ICEListenerListExceptionBase(Throwable cause)
    {
        super(cause);
    }
}
