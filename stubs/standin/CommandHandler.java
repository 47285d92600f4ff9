package standin;

/**
 * Part of the stand-in control server (stands in for the instrument-control server). One family
 * of commands; the server offers each command to its handlers in the order they were registered.
 */
public interface CommandHandler {

	/**
	 * Executes the command if it belongs to this family: replies go through
	 * {@link StandInServer#reply}, model changes are broadcast as STATUS messages.
	 *
	 * @param command the command text without the client's DispID
	 * @return true if the command was handled
	 */
	boolean handle(Session s, String command);
}
