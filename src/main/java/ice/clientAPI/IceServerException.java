package ice.clientAPI;

import ice.exceptions.ICEBaseException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * An exception reported by the server in an EXC message, whose XML form is
 * {@code <exception name="Kind" commandId="12" device="A3" alias="a3">message text</exception>}
 * (any root element name; every attribute is optional).
 */
@SuppressWarnings("serial")
public class IceServerException extends ICEBaseException {

	private String name;
	private long commandId;
	private String deviceName;
	private String deviceAlias;

	/**
	 * @param name the exception kind; null becomes ""
	 * @param commandId the command it belongs to, or 0 for none
	 */
	public IceServerException(String name, long commandId, String deviceName,
			String deviceAlias, String message) {
		super(message);
		this.name = (name == null) ? "" : name;
		this.commandId = commandId;
		this.deviceName = deviceName;
		this.deviceAlias = deviceAlias;
	}

	/**
	 * Parses the payload of an EXC message. Missing attributes give "" (commandId 0); a malformed
	 * document or a commandId that is not a number throws.
	 */
	public static IceServerException parseXml(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities in server data.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Element root = db.parse(new InputSource(new StringReader(xml))).getDocumentElement();

		String id = root.getAttribute("commandId").trim();
		return new IceServerException(root.getAttribute("name"),
				id.length() == 0 ? 0 : Long.parseLong(id),
				root.getAttribute("device"), root.getAttribute("alias"),
				root.getTextContent().trim());
	}

	/**
	 * @return the exception kind, never null
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the id of the command that raised it, or 0 for none
	 */
	public long getCommandId() {
		return commandId;
	}

	/**
	 * @return the device name; null or "" for none
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @return the device alias; null or "" for none
	 */
	public String getDeviceAlias() {
		return deviceAlias;
	}
}
