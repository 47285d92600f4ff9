/*
 * Checks Message.parseForCommandId: a signed id is read only from a "(commandId=N)" tag, and any
 * other text gives 0.
 */
package ice.clientAPI;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageTest {

	@Test
	public void parsesTaggedIdWithSign() {
		assertEquals(12, Message.parseForCommandId("User ROOT42: Moving A3 20.0 (commandId=12)"));
		assertEquals(-12, Message.parseForCommandId("User 3: Moving m1 1.5 (commandId=-12)"));
	}

	@Test
	public void givesZeroWithoutTag() {
		assertEquals(0, Message.parseForCommandId("Error: device FOO not found"));
		// Without parentheses the bare pair is no tag, the tag name is case-sensitive so
		// "commandID" fails, and null gives 0 rather than throwing.
		assertEquals(0, Message.parseForCommandId("commandId=7"));
		assertEquals(0, Message.parseForCommandId("Queued (commandID=42)"));
		assertEquals(0, Message.parseForCommandId(null));
	}
}
