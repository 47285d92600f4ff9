package ice;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Runs the stand-in control server in-process on 127.0.0.1:5553 around a test, e.g.
 * {@code @Rule public StandIn standIn = new StandIn("BT7");} (or as a {@code @ClassRule}).
 */
public class StandIn extends ExternalResource {

	private final String instrument;
	private StandInServer server;

	public StandIn(String instrument) {
		this.instrument = instrument;
	}

	public StandInServer server() {
		return server;
	}

	@Override
	protected void before() throws Throwable {
		server = new StandInServer(instrument, StandInServer.PORT);
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
	}
}
