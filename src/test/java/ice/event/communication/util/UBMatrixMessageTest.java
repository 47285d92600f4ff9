/*
 * Checks two message kinds. The first is the ub-matrix XML that UBMatrixChangeEventParser turns
 * into a UBMatrixChangeEvent: event type, reference plane and inputChanged flag, a peak-list with
 * its primary id and peak sets, and a separate CalculationIncludedPeakSets list. Attribute values
 * that match nothing give UNKNOWN or null, while a value that is no number, or a DOCTYPE, makes
 * the whole parse throw. The second is the colon-separated ub-matrix-cmd-response reply, which
 * UBMatrixParsedAskResponse splits into command, metadata and text, along with the PRINT_UB ask
 * string that asks for such a reply.
 */
package ice.event.communication.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ice.data.tas.bt7.UBMatrix;
import ice.event.communication.PeakListData;
import ice.event.communication.PeakSetData;
import ice.event.communication.UBMatrixChangeEvent;
import ice.event.communication.util.exception.UBMatrixParseChangeEventException;

import java.util.Arrays;

import org.junit.Test;

/** The UB-matrix STATUS message and the ub-matrix-cmd-response ask replies. */
public class UBMatrixMessageTest {

	/**
	 * The seven value elements of one peak set, in the order the first test compares its getters;
	 * H=1 is read as 1.0.
	 */
	static final String SET = "<H>1</H><K>0</K><L>0.5</L><A3>-25.5</A3><A4>50.0</A4><LTilt>0.1</LTilt><UTilt>-0.2</UTilt>";

	/**
	 * Each parse gives this class as the event's source.
	 */
	static UBMatrixChangeEvent parse(String xml) throws UBMatrixParseChangeEventException {
		return UBMatrixChangeEventParser.ubMatrixChangeEventParser(UBMatrixMessageTest.class, xml);
	}

	@Test
	public void aListCarriesPlaneFlagPrimaryAndEveryValueOfItsPeakSets() throws Exception {
		// "list" gives LIST, "b" gives B and "False" gives FALSE; the peak set has no type
		// attribute, so its data type is UNKNOWN.
		UBMatrixChangeEvent e = parse("<ub-matrix type=\"list\" referencePlane=\"b\" inputChanged=\"False\">"
				+ "<peak-list primary=\"3\"><peak-set id=\"3\" included=\"True\">" + SET + "</peak-set></peak-list></ub-matrix>");
		assertEquals(UBMatrixChangeEvent.EventType.LIST, e.getEventType());
		assertEquals(UBMatrix.ReferencePlane.B, e.getReferencePlane());
		assertEquals(Boolean.FALSE, e.isChangedSinceLastCalc());
		assertEquals(Integer.valueOf(3), e.getPeakListData().getPrimaryPeakSetID());
		PeakSetData p = e.getPeakListData().getPeakSetDataList().get(0);
		assertEquals(PeakSetData.DataType.UNKNOWN, p.getDataType());
		assertEquals(Integer.valueOf(3), p.getID());
		assertEquals(Boolean.TRUE, p.isIncluded());
		assertEquals(Arrays.asList(1.0, 0.0, 0.5, -25.5, 50.0, 0.1, -0.2),
				Arrays.asList(p.getH(), p.getK(), p.getL(), p.getA3(), p.getA4(), p.getLTilt(), p.getUTilt()));
		// Without a CalculationIncludedPeakSets element the calculation list is null, not empty.
		assertNull(e.getPeakSetsUsedForCalculation());
	}

	@Test
	public void attributeValuesAreCaseSensitiveAndAnEmptyPrimaryIsNone() throws Exception {
		// The upper-case root name still parses, but "MODIFY", "A", "true", "Add" and "yes" all
		// miss, while "list", "b", "False", "add" and "True" matched elsewhere, so values are
		// compared in exact case.
		UBMatrixChangeEvent e = parse("<UB-MATRIX type=\"MODIFY\" referencePlane=\"A\" inputChanged=\"true\">"
				+ "<peak-list primary=\"\"><peak-set id=\"2\" type=\"Add\" included=\"yes\"><H>2</H></peak-set></peak-list></UB-MATRIX>");
		assertEquals(UBMatrixChangeEvent.EventType.UNKNOWN, e.getEventType());
		assertEquals(UBMatrix.ReferencePlane.UNKNOWN, e.getReferencePlane());
		assertNull(e.isChangedSinceLastCalc());
		// An empty primary attribute gives null, not an id.
		assertNull(e.getPeakListData().getPrimaryPeakSetID());
		PeakSetData p = e.getPeakListData().getPeakSetDataList().get(0);
		assertEquals(PeakSetData.DataType.UNKNOWN, p.getDataType());
		assertNull(p.isIncluded());
		// The peak set has only H, so K is null.
		assertNull(p.getK());
	}

	@Test
	public void aModifyNamesAddsAndRemovesAndKeepsTheCalculationSetsApart() throws Exception {
		// No referencePlane is given here; the remove peak set has no children at all.
		UBMatrixChangeEvent e = parse("<ub-matrix type=\"modify\" inputChanged=\"False\"><peak-list primary=\"1\">"
				+ "<peak-set id=\"4\" type=\"add\" included=\"False\">" + SET + "</peak-set><peak-set id=\"2\" type=\"remove\"/>"
				+ "</peak-list><CalculationIncludedPeakSets primary=\"1\"><peak-set id=\"1\" included=\"True\">" + SET
				+ "</peak-set></CalculationIncludedPeakSets></ub-matrix>");
		assertEquals(UBMatrixChangeEvent.EventType.MODIFY, e.getEventType());
		PeakListData list = e.getPeakListData();
		assertEquals(PeakSetData.DataType.ADD, list.getPeakSetDataList().get(0).getDataType());
		assertEquals(PeakSetData.DataType.REMOVE, list.getPeakSetDataList().get(1).getDataType());
		// The CalculationIncludedPeakSets list is kept apart from the peak-list: one set, id 1,
		// though the peak-list holds ids 4 and 2.
		PeakListData used = e.getPeakSetsUsedForCalculation();
		assertEquals(1, used.getPeakSetDataList().size());
		assertEquals(Integer.valueOf(1), used.getPeakSetDataList().get(0).getID());
	}

	@Test(expected = UBMatrixParseChangeEventException.class)
	public void aValueThatIsNoNumberFailsTheWholeMessage() throws Exception {
		// The text "one" makes the parse throw, whereas a missing element only leaves its value
		// null.
		parse("<ub-matrix type=\"list\" inputChanged=\"False\"><peak-list><peak-set id=\"1\"><H>one</H></peak-set></peak-list></ub-matrix>");
	}

	@Test(expected = UBMatrixParseChangeEventException.class)
	public void aDoctypeIsRefused() throws Exception {
		// The DOCTYPE alone makes the parse throw, though the root element is one the parser
		// reads.
		parse("<!DOCTYPE ub-matrix><ub-matrix type=\"list\"/>");
	}

	@Test
	public void askRepliesGiveCommandMetaDataResponseAndError() {
		// The text after the prefix is split at colons into command name, metadata "3" and the
		// rest as the response.
		UBMatrixParsedAskResponse r = UBMatrixParsedAskResponse.parseAskResponseString(this,
				"ub-matrix-cmd-response:INCLUDE_REFLECTION:3:Cannot include peak set 3");
		assertEquals(UBMatrixAskCommandEnums.INCLUDE_REFLECTION, r.getTheCommand());
		assertEquals("3", r.getMetaData());
		assertEquals("Cannot include peak set 3", r.getTheResponse());
		assertTrue(r.isErrorCondition());
		assertTrue(UBMatrixParsedAskResponse.parseAskResponseString(this,
				"ub-matrix-cmd-response:MAKE_REFLECTION_PRIMARY:4:No peak set with ID 4").isErrorCondition());
		// Nothing between two colons gives empty metadata, not null, and this reply counts as no
		// error.
		r = UBMatrixParsedAskResponse.parseAskResponseString(this, "ub-matrix-cmd-response:CALCULATE::UB matrix calculated");
		assertEquals("", r.getMetaData());
		assertFalse(r.isErrorCondition());
	}

	@Test
	public void thePrintAskAsksUnderItsOwnTag() {
		assertEquals("ask ub-matrix-cmd-response:PRINT_UB: ub print", UBMatrixAskCommandListenerUtil.buildUBPrintCommand());
		// The reply check accepts the prefix in upper case.
		assertTrue(UBMatrixAskCommandListenerUtil.isStringUBMatrixAskResponse("UB-MATRIX-CMD-RESPONSE:PRINT_UB::x"));
	}
}
