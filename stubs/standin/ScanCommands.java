package standin;

/** Stand-in server family: scans, the scan list and the Stack family (scan editors, Server Queue). */
class ScanCommands implements CommandHandler {

	private final StandInServer server;

	ScanCommands(StandInServer server) {
		this.server = server;
	}

	public boolean handle(Session s, String command) {
		return false;
	}
}
