/*
 * Exception for an instance request that gives no host or user while no instance exists; both
 * constructors prefix a fixed message, which the parent logs on creation.
 */
package ice.clientAPI.exceptions;

public class NoClientAPIInstanceException extends InconsistentClientApiInstanceException {
    
    public NoClientAPIInstanceException(String errorMessage) {
        super("Attempt to get instance without host or user, and no existing instance " + errorMessage);
    }
    
    public NoClientAPIInstanceException() {
        super("Attempt to get instance without host or user, and no existing instance ");
    }
}
