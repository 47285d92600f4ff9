/*
 * ICEListenerList.addListener throws this when one more listener would go past the list's maximum
 * capacity. Its four constructors pass message and cause straight to the base exception.
 */
package ice.util.ICEListenerList.exception;

public class ExceededListenerListMaxLengthException extends ICEListenerListExceptionBase
{
    public ExceededListenerListMaxLengthException()
    {
        super();        
    }

    public ExceededListenerListMaxLengthException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ExceededListenerListMaxLengthException(String message)
    {
        super(message);
    }

    public ExceededListenerListMaxLengthException(Throwable cause)
    {
        super(cause);  
    }
    
    
}
