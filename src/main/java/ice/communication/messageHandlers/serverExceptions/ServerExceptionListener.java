package ice.communication.messageHandlers.serverExceptions;

import ice.clientAPI.IceServerException;

/**
 * Implemented by any object wishing to receive
 * messages from a device communication library.  Objects implementing this
 * interface must register themselves as a ServerExceptionListener with the
 * IceServerExceptionQueue.  In addition to registering for exceptions 
 * generically, one may register for exceptions by command id, exception name,
 * or device name.
 * @see IceServerExceptionQueue
 */
public interface ServerExceptionListener {
    /**
     * The method called when the IceServerExceptionQueue receives an exception
     * which is designated for any of the modes listed in IceServerExceptionQueue
     * @param exc
     * @see IceServerExceptionQueue
     */
    void receiveServerException(IceServerException exc);
}
