/*
 * Feeds small device-defaults XML documents to the parseXmlList methods of the temperature,
 * magnet, misc and pressure device classes and checks the fields each fills in. list() parses a
 * string and hands over the root devices element, whose children each parser walks. The inputs
 * cover repeated elements, padded text, elements a parser does not read, a device with no
 * children, and lower tilt limits above upper ones.
 */
package ice.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;

/** The parsers of the device defaults the Experiment Configuration window asks for. */
public class ExperimentConfigDefaultsTest {

	/**
	 * The strings have no comment or other node before the root, so the document's first child is
	 * the devices element.
	 */
	private static Node list(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getFirstChild();
	}

	@Test
	public void temperatureElementsFillTheChannelsAndTiltsOfOneDevicePerElement() throws Exception {
		// The newlines make whitespace text nodes among the children; only the two element
		// children become devices, so the size is 2.
		List<AvailableTempDevice> list = AvailableTempDevice.parseXmlList(list("<devices Class=\"temperature\">\n"
				+ " <LS340><units> K </units><lowerTiltLimit>4</lowerTiltLimit><upperTiltLimit>5.5</upperTiltLimit>"
				+ "<sampleSensorIndex>1</sampleSensorIndex><controlSensorIndex>2</controlSensorIndex>"
				+ "<numSensors>3</numSensors><vendor>x</vendor><numSensors>4</numSensors></LS340>\n"
				+ " <Displex><units>K</units><lowerTiltLimit>1</lowerTiltLimit><upperTiltLimit>1</upperTiltLimit>"
				+ "<sampleSensorIndex>0</sampleSensorIndex><controlSensorIndex>0</controlSensorIndex>"
				+ "<numSensors>1</numSensors></Displex>\n</devices>"));
		assertEquals(2, list.size());
		AvailableTempDevice d = list.get(0);
		assertEquals("LS340", d.getName());
		// Units " K " come back trimmed.
		assertEquals("K", d.getUnits());
		// Each tilt limit is read as a double, 4 becoming 4.0.
		assertEquals(4.0, d.getMaxLowerTilt(), 0);
		assertEquals(5.5, d.getMaxUpperTilt(), 0);
		assertEquals(1, d.getSampleChannel());
		assertEquals(2, d.getControlChannel());
		// numSensors appears twice, 3 then 4, and the later 4 is what getNumChannels gives; vendor
		// is not read into any checked field.
		assertEquals(4, d.getNumChannels());
		assertEquals("Displex", list.get(1).getName());
	}


	@Test
	public void magnetPersistenceIsZeroOrOneAndOtherDevicesKeepOnlyTheirUnits() throws Exception {
		// persistenceFlag " 1 " is read as true despite its spaces, and "0" as false.
		List<AvailableMagnetDevice> magnets = AvailableMagnetDevice.parseXmlList(list("<devices Class=\"magnet\">"
				+ "<M7><units>T</units><lowerTiltLimit>3</lowerTiltLimit><upperTiltLimit>2</upperTiltLimit>"
				+ "<persistenceFlag> 1 </persistenceFlag></M7><M11><units>T</units><lowerTiltLimit>3</lowerTiltLimit>"
				+ "<upperTiltLimit>2</upperTiltLimit><persistenceFlag>0</persistenceFlag></M11></devices>"));
		assertTrue(magnets.get(0).isPersistenceMode());
		assertFalse(magnets.get(1).isPersistenceMode());
		// The upper tilt 2 is kept as given, though it is below the lower tilt 3.
		assertEquals(2.0, magnets.get(1).getMaxUpperTilt(), 0);
		// Rotator keeps its units; Probe has no children, so its units stay null.
		List<AvailableMiscDevice> other = AvailableMiscDevice.parseXmlList(list("<devices Class=\"other\">"
				+ "<Rotator><units>deg</units><lowerTiltLimit>3</lowerTiltLimit></Rotator><Probe/></devices>"));
		assertEquals("deg", other.get(0).getUnits());
		assertNull(other.get(1).getUnits());
		// For this input, a Cell element with units, the pressure parser gives an empty list.
		assertTrue(AvailablePressureDevice.parseXmlList(list("<devices Class=\"pressure\"><Cell><units>kbar"
				+ "</units></Cell></devices>")).isEmpty());
	}
}
