package standin;

/** Stand-in server family: device moves, fix/free, set, focus and HKL asks (Device Move, Device Status). */
class DeviceCommands implements CommandHandler {

	private final StandInServer server;

	DeviceCommands(StandInServer server) {
		this.server = server;
	}

	public boolean handle(Session s, String command) {
		return false;
	}
}
