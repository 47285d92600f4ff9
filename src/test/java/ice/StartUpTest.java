package ice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

public class StartUpTest {

	@ClassRule
	public static StandIn standIn = new StandIn("BT7");

	@Test
	public void startUpFillsTheModelFromTheServer() throws Exception {
		Client.start("BT7");
		Controller c = Controller.getReference();
		assertTrue(c.allComponentsInitialized());
		assertEquals("BT7", c.getInstrument().getName());
		assertEquals("tas.bt7", c.getInstrument().getPath());
		assertTrue(c.getDeviceList().size() > 0);
	}
}
