/*
 * Checks that IceServerException.parseXml reads the attributes and the trimmed text of an
 * exception element, and what it gives when the attributes are missing.
 */
package ice.clientAPI;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IceServerExceptionTest {

	@Test
	public void readsAllFields() throws Exception {
		// The negative commandId is read as the long -12, and the spaces around the element's text
		// do not reach getLocalizedMessage.
		IceServerException e = IceServerException.parseXml(
				"<exception name=\"LimitError\" commandId=\"-12\" device=\"A3\" alias=\"a3\">"
				+ " Cannot move A3 </exception>");
		assertEquals("LimitError", e.getName());
		assertEquals(-12L, e.getCommandId());
		assertEquals("A3", e.getDeviceName());
		assertEquals("a3", e.getDeviceAlias());
		assertEquals("Cannot move A3", e.getLocalizedMessage());
	}

	@Test
	public void missingAttributesGiveEmptyNameAndZeroId() throws Exception {
		IceServerException e = IceServerException.parseXml("<exception>failed</exception>");
		assertEquals("", e.getName());
		assertEquals(0L, e.getCommandId());
		// A null name given straight to the constructor is expected back as an empty string, the
		// same as a missing attribute.
		assertEquals("", new IceServerException(null, 0, null, null, "m").getName());
	}
}
