package standin;

/** Stand-in server family: sample lattice, orientation, A3/A4 asks and the UB matrix (Sample Alignment). */
class AlignCommands implements CommandHandler {

	private final StandInServer server;

	AlignCommands(StandInServer server) {
		this.server = server;
	}

	public boolean handle(Session s, String command) {
		return false;
	}
}
