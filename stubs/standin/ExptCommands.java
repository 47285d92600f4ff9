package standin;

/** Stand-in server family: experiment, environment devices and instrument configuration. */
class ExptCommands implements CommandHandler {

	private final StandInServer server;

	ExptCommands(StandInServer server) {
		this.server = server;
	}

	public boolean handle(Session s, String command) {
		return false;
	}
}
