package standin;

/** Stand-in server family: the generic commands of the ClientAPI and the command library. */
class ApiCommands implements CommandHandler {

	private final StandInServer server;

	ApiCommands(StandInServer server) {
		this.server = server;
	}

	public boolean handle(Session s, String command) {
		return false;
	}
}
