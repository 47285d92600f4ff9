package ice.event;

/**
 * Interface for fatal error listeners
 */
public interface FatalErrorListener
{
    /**
     * Receives the error text through event.getData().
     */
    void fatalError(FatalErrorEvent event);
}
