package standin;

/** Stand-in server family: the SANS run list, single runs and their configurations. */
class SansRunCommands implements CommandHandler {

	private final StandInServer server;

	SansRunCommands(StandInServer server) {
		this.server = server;
	}

	public boolean handle(Session s, String command) {
		return false;
	}
}
