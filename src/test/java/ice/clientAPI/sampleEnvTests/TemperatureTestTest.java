package ice.clientAPI.sampleEnvTests;

import ice.StandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;

import standin.StandInServer;

/** The temperature soak test run against the stand-in: it throws on the first failed check. */
public class TemperatureTestTest {

	@ClassRule
	public static StandIn standIn = new StandIn("BT7");

	@Test
	public void passesItsChecks() throws Exception {
		File home = Files.createTempDirectory("jice").toFile();
		new File(home, ".JICE").mkdirs();
		System.setProperty("user.home", home.getPath());
		TemperatureTest.main(new String[] {StandInServer.HOST, "Temp"});
	}
}
