package ice.swing.exceptions;

import ice.exceptions.ICEBaseException;

/**
 * <p>
 * <b>Title:</b> ICESwingBaseException
 * </p>
 * 
 * <p>
 * <b>Description:</b> ICE Swing Library base class for all exceptions in this library.
 * </p>
 *
 */
public class ICESwingBaseException extends ICEBaseException
{

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * <p>
     * Constructs a ICESwingBaseException.
     * </p>
     */
    public ICESwingBaseException()
    {

    }

    /**
     * <p>
     * Constructs a ICESwingBaseException with the specified detail message and cause.
     * </p>
     * 
     * @param message
     *            the detail message
     * @param cause
     *            the cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is
     *            permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public ICESwingBaseException(String message, Throwable cause)
    {
        // Pass-through to ICEBaseException, so every exception in this library shares one base
        // type and can be caught as one.
        super(message, cause);

    }

    /**
     * <p>
     * Constructs a ICESwingBaseException with the specified detail message.
     * </p>
     * 
     * @param message
     *            the detail message
     */
    public ICESwingBaseException(String message)
    {
        // Pass-through. The detail message is stored as given.
        super(message);

    }

    /**
     * <p>
     * Constructs a ICESwingBaseException with the specified cause.
     * </p>
     * 
     * @param cause
     *            the cause (which is saved for later retrieval by the Throwable.getCause() method).
     */
    public ICESwingBaseException(Throwable cause)
    {
        // Pass-through. The cause is kept for Throwable.getCause().
        super(cause);

    }

}
