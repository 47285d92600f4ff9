/*
 * Exception for a client API instance request that clashes with the existing instance. Both
 * constructors end in the message constructor, which stores the text for getErrorMessage and logs
 * it at error level on creation, before any throw.
 */
package ice.clientAPI.exceptions;

import ice.exceptions.ICEBaseException;

import org.apache.log4j.Logger;

public class InconsistentClientApiInstanceException extends ICEBaseException {
    /**
	 * serial version uid
	 */
	static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger("ICE.ClientAPI");
    private String errorMessage;
    
    /**
     * The message lists the requested user and host, then the user and host of the existing
     * instance.
     */
    public InconsistentClientApiInstanceException(String newUser, String newServerHost, String currUser, String currServerHost) {
        this("Attempt to get a reference to get a reference to a ClientAPI with user " +
        		newUser + " and hostname " + newServerHost + ", but the instantiated object has user " +
        		currUser + " and hostname " + currServerHost);
    }
    
    public InconsistentClientApiInstanceException(String errorMessage) {
        super();
        this.errorMessage = errorMessage;
        logger.error(errorMessage);
    }
    
    public String getErrorMessage() {
        return this.errorMessage;
    }
}
