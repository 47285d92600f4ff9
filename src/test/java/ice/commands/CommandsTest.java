/*
 * Runs the library's command objects against the server the rule starts, all through one ClientAPI
 * taken from Client.api(). Each command is built with its arguments and the api, run with run(),
 * and then judged by isSuccess, isError and getResponse; for a queued move, the server exceptions
 * are tied to it by command id. The tests change server state such as A3's value, a motor's broken
 * and lock state, an added device and an open data set.
 */
package ice.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ice.Client;
import ice.ClientAPI;
import ice.StandIn;
import ice.clientAPI.IceServerException;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The command objects of the library (immediate and queued) against the stand-in. */
public class CommandsTest {

	@ClassRule
	public static StandIn standIn = new StandIn("BT7");

	/**
	 * One api serves every test and is handed to each command.
	 */
	private static ClientAPI api;

	@BeforeClass
	public static void connect() throws Exception {
		api = Client.api();
	}

	@Test
	public void queuedMoveSucceedsWithTheNewValue() throws Exception {
		// Once the queued move has run, the value is read back as the string "12.5".
		MoveCommand move = new MoveCommand("A3", 12.5, api);
		move.run();
		assertTrue(move.isSuccess());
		assertFalse(move.isError());
		assertEquals("12.5", api.getDeviceValue("A3"));
	}

	@Test
	public void serverExceptionReachesTheCommandThatCausedIt() throws Exception {
		// Moving A4 to 400 is expected to end at a soft limit; the one exception recorded for the
		// move carries the move's own command id, which is how it reaches this command.
		MoveCommand move = new MoveCommand("A4", 400.0, api);
		move.run();
		assertTrue(move.isError());
		assertTrue(move.hitSoftLimit());
		List<IceServerException> exceptions = move.getCommandExceptions();
		assertEquals(1, exceptions.size());
		assertEquals(move.getCommandId(), exceptions.get(0).getCommandId());
	}

	@Test
	public void immediateCommandsParseTheirReplies() throws Exception {
		DeviceReadCommand read = new DeviceReadCommand("A5", api);
		read.run();
		assertTrue(read.isSuccess());
		assertEquals("20.59", read.getResponse());
		DeviceGetPropertyCommand property = new DeviceGetPropertyCommand("Temp", "setpoint", api);
		property.run();
		assertTrue(property.isSuccess());
		assertEquals("300.0", property.getResponse());
		DeviceGetLimitsCommand limits = new DeviceGetLimitsCommand("Temp", api);
		limits.run();
		assertTrue(limits.isSuccess());
	}

	@Test
	public void limitsOfAnUnknownDeviceEndInAnError() throws Exception {
		// On failure the message names which of the two set commands failed.
		for (Command set : new Command[] {new DeviceSetLowerLimitCommand("NoSuchDev", -90.0, api),
				new DeviceSetUpperLimitCommand("NoSuchDev", 5.0, api)}) {
			set.run();
			assertTrue(set.getCommandString(), set.isError() && !set.isSuccess());
		}
	}

	@Test
	public void brokenDeviceIsProbedAfterItsRepair() throws Exception {
		String motor = "AnalyzerThetaMotor02";
		assertSucceeds(new SetDeviceLockIDCommand(motor, "if1", api));
		assertSucceeds(new SetDeviceBrokenStateCommand(motor, 1, api));
		// While the motor is marked broken, a read ends in error.
		DeviceReadCommand read = new DeviceReadCommand(motor, api);
		read.run();
		assertTrue(read.isError());
		assertSucceeds(new SetDeviceBrokenStateCommand(motor, 0, api));
		// The same probe object is run twice: state 1 right after the repair, and 0 only after
		// UpdateDeviceBrokenStateCommand.
		GetDeviceProbeStateCommand probe = new GetDeviceProbeStateCommand(motor, api);
		assertSucceeds(probe);
		assertEquals(1, probe.getState());
		assertSucceeds(new UpdateDeviceBrokenStateCommand(motor, api));
		assertSucceeds(probe);
		assertEquals(0, probe.getState());
	}

	@Test
	public void deviceAddSendsItsSwitchesAndAliases() throws Exception {
		// Both t1a, given as the device is added, and t1b, added afterwards, must report t1 as
		// their parent; t1 is destroyed at the end of the test.
		assertSucceeds(new DeviceAddCommand("t1", DeviceAddCommand.DeviceType.ENV, true, true, 1.0, 2.0, false,
				"t1a", api));
		assertSucceeds(new DeviceAddCommand("t1b", "t1", false, api));
		for (String alias : new String[] {"t1a", "t1b"}) {
			DeviceGetParent parent = new DeviceGetParent(alias, api);
			parent.run();
			assertEquals("t1", parent.getDeviceParentName());
		}
		assertSucceeds(new DeviceDestroyCommand("t1", api));
	}

	@Test
	public void dataPointsNeedAnOpenDataSet() throws Exception {
		// Writing a point before any data set is initialised fails; the same write object is run
		// again after init and then succeeds.
		DataWritePointCommand write = new DataWritePointCommand();
		write.run();
		assertTrue(write.isError());
		DataInitCommand init = new DataInitCommand();
		assertSucceeds(init);
		assertSucceeds(write);
		// The data set is found by init's command id, and point 1 must hold exactly 41.18 for A6
		// (delta 0).
		assertEquals(41.18, api.getDataSetByCommandId(init.getCommandId()).getPointData(1).get("A6"), 0);
	}

	/**
	 * Both flags are checked, since a command could set isSuccess and isError together; the
	 * message shows the command string and its response.
	 */
	private static void assertSucceeds(Command c) throws Exception {
		c.run();
		assertTrue(c.getCommandString() + ": " + c.getResponse(), c.isSuccess() && !c.isError());
	}
}
