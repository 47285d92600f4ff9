package standin;

/** Stand-in server family: the files of the EXPT, USER and COMM folders (Resource Manager, editors). */
class FileCommands implements CommandHandler {

	private final StandInServer server;

	FileCommands(StandInServer server) {
		this.server = server;
	}

	public boolean handle(Session s, String command) {
		return false;
	}
}
