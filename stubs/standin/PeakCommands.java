package standin;

/** Stand-in server family: find-peak runs, fits and lattice correction (Peak Scan, Live Data). */
class PeakCommands implements CommandHandler {

	private final StandInServer server;

	PeakCommands(StandInServer server) {
		this.server = server;
	}

	public boolean handle(Session s, String command) {
		return false;
	}
}
