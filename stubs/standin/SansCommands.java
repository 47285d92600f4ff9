package standin;

/** Stand-in server family: the SANS data-acquisition commands. */
class SansCommands implements CommandHandler {

	private final StandInServer server;

	SansCommands(StandInServer server) {
		this.server = server;
	}

	public boolean handle(Session s, String command) {
		return false;
	}
}
