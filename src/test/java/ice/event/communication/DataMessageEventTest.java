/*
 * Builds DataMessageEvent objects from single DATA lines, each "INSTRUMENT:KIND" followed by
 * tab-separated KEY=VALUE fields, and checks the fields and flags each kind sets. START, POINT,
 * END and FINISH are covered, with missing or unreadable fields. event() gives each line this
 * class as its source and a fresh Date.
 */
package ice.event.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/** The DATA line rules: start, point, end (fit) and finish, told apart by the first field. */
public class DataMessageEventTest {

	static DataMessageEvent event(String line) {
		return new DataMessageEvent(DataMessageEventTest.class, line, new Date());
	}

	@Test
	public void startKeepsItsFieldsAndTheVaryOrder() {
		// TYPE=peakscan maps to FINDPEAK; VARY is split at spaces into devices in the given order;
		// COMMAND=7 is the command id.
		DataMessageEvent e = event("BT7:START\tTYPE=peakscan\tFILE=fpk1.bt7\tNPTS=21\tVARY=A3 A4\tCOMMAND=7");
		assertTrue(e.isNewStart() && e.isValidParse());
		assertEquals("BT7", e.getInstrumentName());
		assertEquals(DataMessageEvent.ScanType.FINDPEAK, e.getScanType());
		assertEquals("fpk1.bt7", e.getFilename());
		assertEquals(21, e.getNumPoints());
		assertEquals(Arrays.asList("A3", "A4"), e.getDevices());
		assertEquals(7, e.getCommandId());
		// A TYPE with no match gives UNKNOWN, an NPTS that is no number gives -1, and a missing
		// FILE gives "N/A".
		DataMessageEvent bare = event("MACS:START\tTYPE=other\tNPTS=x");
		assertEquals(DataMessageEvent.ScanType.UNKNOWN, bare.getScanType());
		assertEquals(-1, bare.getNumPoints());
		assertEquals("N/A", bare.getFilename());
	}

	@Test
	public void pointNeedsItsNumberAndKeepsEveryLabel() {
		// A3 and DATA both go into the point map as doubles.
		DataMessageEvent p = event("BT7:POINT\tPT=3\tA3=0.5\tDATA=120.0\tCOMMAND=7");
		assertTrue(p.isValidParse() && !p.isNewStart() && !p.hasFitData() && !p.hasFinished());
		assertEquals(3, p.getPointNum());
		assertEquals(7, p.getCommandId());
		assertEquals(120.0, p.getPointMap().get("DATA"), 0);
		assertEquals(0.5, p.getPointMap().get("A3"), 0);
		// Without PT the line does not parse.
		assertFalse(event("BT7:POINT\tA3=0.5\tDATA=1").isValidParse());
	}

	/** The six values after seven characters each; the command id is kept, and may be left out (S3). */
	@Test
	public void endCarriesSixFitValuesAndItsCommand() {
		// FIT[0] to FIT[5] come back as six doubles in index order.
		String fit = "BT7:END\tFUNC=Gauss\tFIT[0]=20.0\tFIT[1]=0.0\tFIT[2]=0.0\tFIT[3]=1000.0\tFIT[4]=30.24\tFIT[5]=0.5";
		DataMessageEvent e = event(fit + "\tCOMMAND=42");
		assertTrue(e.hasFitData());
		assertEquals(Arrays.asList(20.0, 0.0, 0.0, 1000.0, 30.24, 0.5), e.getFitPoints());
		assertEquals(42, e.getCommandId());
		// Without COMMAND the fit is still read and the command id is 0.
		DataMessageEvent bare = event(fit);
		assertTrue(bare.hasFitData());
		assertEquals(0, bare.getCommandId());
	}

	@Test
	public void finishMarksTheEndWithOrWithoutItsCommand() {
		// FINISH marks the end but carries no fit data.
		DataMessageEvent f = event("BT7:FINISH\tCOMMAND=42");
		assertTrue(f.hasFinished() && !f.hasFitData());
		assertEquals(42, f.getCommandId());
		assertTrue(event("BT7:FINISH").hasFinished());
	}
}
