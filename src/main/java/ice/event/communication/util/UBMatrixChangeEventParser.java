/*
 * Turns the XML text of a UB matrix change notification into a UBMatrixChangeEvent. The root
 * element's type, referencePlane and inputChanged attributes become the event's type, plane and
 * flag. Its peak-list and CalculationIncludedPeakSets children each go to parsePeakListNode, which
 * passes every peak-set child to parsePeakSetNode to build PeakSetData. An attribute value that is
 * not recognised falls back to UNKNOWN or null instead of failing. Malformed XML or numbers end in
 * a UBMatrixParseChangeEventException that wraps the cause.
 */
package ice.event.communication.util;

import ice.data.tas.bt7.UBMatrix;
import ice.event.communication.PeakListData;
import ice.event.communication.PeakSetData;
import ice.event.communication.UBMatrixChangeEvent;
import ice.event.communication.util.exception.UBMatrixParseChangeEventException;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UBMatrixChangeEventParser
{
	/**
	 * callingClass becomes the event source. Any exception inside the try, including the one from
	 * a null input string, is rethrown wrapped in UBMatrixParseChangeEventException, so callers
	 * handle only that one type.
	 */
	public static UBMatrixChangeEvent ubMatrixChangeEventParser(Object callingClass, String eventStringXml)
			throws UBMatrixParseChangeEventException
	{
		UBMatrixChangeEvent ubMatrixChangeEvent = null;

		// These defaults remain when an attribute is absent or its value matches none of the
		// expected strings.
		UBMatrixChangeEvent.EventType eventType = UBMatrixChangeEvent.EventType.UNKNOWN;
		UBMatrix.ReferencePlane refPlane = UBMatrix.ReferencePlane.UNKNOWN;
		Boolean inputChanged = null;
		PeakListData pld = null;
		try
		{
			// turn this into a DOM document so traversal is easier
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no DOCTYPE or external entities in the event XML
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Entity references are also left unexpanded. Because of the feature set just above, a
			// document that declares a DOCTYPE fails to parse and reaches the caller as the
			// wrapped exception.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// parse the XML that comes in form of a string.
			Document doc = db.parse(new ByteArrayInputStream(eventStringXml.getBytes()));
			// retrieve the root node
			Node parentNode = doc.getFirstChild();
			// root node has attributes and we will need them.
			NamedNodeMap attributes = parentNode.getAttributes();
			// The root element must be the document's first node, because getFirstChild is used.
			// Attributes are looked up by exact name, and a missing one comes back null, which is
			// checked below.
			Node typeNode = attributes.getNamedItem("type");
			Node refPlaneNode = attributes.getNamedItem("referencePlane");
			Node inputChangedNode = attributes.getNamedItem("inputChanged");
			// parse the attributes
			if (typeNode != null)
			{
				String value = typeNode.getNodeValue();

				// Matching is exact and case-sensitive: "modify" gives MODIFY and "list" gives
				// LIST, while "Modify" leaves UNKNOWN.
				if ("modify".equals(value))
				{
					eventType = UBMatrixChangeEvent.EventType.MODIFY;
				}
				if ("list".equals(value))
				{
					eventType = UBMatrixChangeEvent.EventType.LIST;
				}
			}
			if (refPlaneNode != null)
			{
				String value = refPlaneNode.getNodeValue();

				// Only lower-case "a" or "b" is recognised; any other value keeps
				// ReferencePlane.UNKNOWN.
				if ("a".equals(value))
				{
					refPlane = UBMatrix.ReferencePlane.A;
				}
				if ("b".equals(value))
				{
					refPlane = UBMatrix.ReferencePlane.B;
				}
			}
			if (inputChangedNode != null)
			{
				String value = inputChangedNode.getNodeValue();

				// Only the exact strings True and False set the flag. A value such as "true", or a
				// missing attribute, leaves it null, and isChangedSinceLastCalc then returns null.
				if ("True".equals(value))
				{
					inputChanged = true;
				}
				else if ("False".equals(value))
				{
					inputChanged = false;
				}
			}
			// Keyed by element name. If the XML repeats one of the two list elements, the later
			// one replaces the earlier one in the map.
			HashMap<String, PeakListData> peaksetLists = new HashMap<String, PeakListData>();

			// the peak list nodes are children of the root node
			NodeList children = parentNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				Node child = children.item(i);
				// This type check skips text nodes, such as the whitespace between elements.
				if (Node.ELEMENT_NODE == child.getNodeType())
				{
					String nodeName = child.getNodeName();

					if ("peak-list".equals(child.getNodeName())
							|| "CalculationIncludedPeakSets".equals(child.getNodeName()))
					{
						NamedNodeMap childAttributes = child.getAttributes();
						// DOM returns an attribute map, possibly empty, for every element node, so
						// this check passes for each matching element.
						if (childAttributes != null)
						{
							Node name = childAttributes.getNamedItem("name");
							String listName = null;

							{
								// pld is reused on every pass of the loop; each put stores the
								// newly parsed list under its element name.
								pld = parsePeakListNode(child);
								peaksetLists.put(nodeName, pld);
							}
						}
					}
				}
			}
			// and put type, inputchanged and the peak lists into the response event

			ubMatrixChangeEvent = new UBMatrixChangeEvent(callingClass, eventType, refPlane, inputChanged, peaksetLists);
		}
		catch (Exception e)
		{
			UBMatrixParseChangeEventException umpcee = null;

			// The original exception is kept as the cause.
			umpcee = new UBMatrixParseChangeEventException(e);

			throw umpcee;
		}

		return ubMatrixChangeEvent;
	}

	/**
	 * Reads the optional primary attribute as the list's primary peak set id, then passes each
	 * peak-set child, in document order, to addPeakSetData. For example, primary="2" gives 2, and
	 * a missing or empty attribute gives null. A value such as "2.0" throws NumberFormatException,
	 * which the caller wraps.
	 */
	protected static PeakListData parsePeakListNode(Node node)
	{
		Integer primaryPeakSet = null;
		PeakListData pld = null;

		NamedNodeMap attributes = node.getAttributes();
		Node primaryPeakSetNode = attributes.getNamedItem("primary");
		if (primaryPeakSetNode != null && !primaryPeakSetNode.getNodeValue().equals(""))
		{
			primaryPeakSet = Integer.valueOf(primaryPeakSetNode.getNodeValue());
		}
		pld = new PeakListData(primaryPeakSet);
		NodeList children = node.getChildNodes();
		// Children that are not peak-set elements are ignored.
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (Node.ELEMENT_NODE == child.getNodeType())
			{
				if ("peak-set".equals(child.getNodeName()))
				{
					PeakSetData psd = parsePeakSetNode(child);
					pld.addPeakSetData(psd);
				}
			}
		}
		return pld;
	}

	/**
	 * Builds one PeakSetData from the element's type, id and included attributes and its H, K, L,
	 * A3, A4, LTilt and UTilt child elements. Anything absent stays null, or UNKNOWN for the type.
	 */
	protected static PeakSetData parsePeakSetNode(Node node)
	{
		PeakSetData.DataType dataType = PeakSetData.DataType.UNKNOWN;
		Integer id = null;
		Boolean included = null;
		Double h = null;
		Double k = null;
		Double l = null;
		Double a3 = null;
		Double a4 = null;
		Double lTilt = null;
		Double uTilt = null;

		NamedNodeMap attributes = node.getAttributes();
		Node dataTypeNode = attributes.getNamedItem("type");
		Node idNode = attributes.getNamedItem("id");
		Node includedNode = attributes.getNamedItem("included");
		if (dataTypeNode != null)
		{
			String value = dataTypeNode.getNodeValue();

			// Only exact lower-case "add" or "remove" is recognised.
			if ("add".equals(value))
			{
				dataType = PeakSetData.DataType.ADD;
			}
			else if ("remove".equals(value))
			{
				dataType = PeakSetData.DataType.REMOVE;
			}
		}
		if (idNode != null)
		{
			// id must parse as an integer, for example "7". An empty value or "7.5" throws
			// NumberFormatException, unlike primary in parsePeakListNode, which accepts an empty
			// value.
			id = Integer.valueOf(idNode.getNodeValue());
		}
		if (includedNode != null)
		{
			String value = includedNode.getNodeValue();

			// As with inputChanged, only exactly True or False is accepted; any other value leaves
			// included null.
			if ("True".equals(value))
			{
				included = true;
			}
			else if ("False".equals(value))
			{
				included = false;
			}
		}
		NodeList children = node.getChildNodes();
		// If a child element repeats, each later one overwrites the earlier value, so the last
		// occurrence wins.
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			// leaf nodes hold their value as text.
			if (Node.ELEMENT_NODE == child.getNodeType())
			{
				// Element names match case-sensitively, so <h> is ignored. Each value is read as
				// text from the element's first child: <A3>45.5</A3> gives 45.5. An empty <A3/>
				// has no child and throws NullPointerException, which ubMatrixChangeEventParser
				// wraps.
				if ("H".equals(child.getNodeName()))
				{
					h = Double.valueOf(child.getFirstChild().getNodeValue());
				}
				else if ("K".equals(child.getNodeName()))
				{
					k = Double.valueOf(child.getFirstChild().getNodeValue());
				}
				else if ("L".equals(child.getNodeName()))
				{
					l = Double.valueOf(child.getFirstChild().getNodeValue());
				}
				else if ("A3".equals(child.getNodeName()))
				{
					a3 = Double.valueOf(child.getFirstChild().getNodeValue());
				}
				else if ("A4".equals(child.getNodeName()))
				{
					a4 = Double.valueOf(child.getFirstChild().getNodeValue());
				}
				else if ("LTilt".equals(child.getNodeName()))
				{
					lTilt = Double.valueOf(child.getFirstChild().getNodeValue());
				}
				else if ("UTilt".equals(child.getNodeName()))
				{
					uTilt = Double.valueOf(child.getFirstChild().getNodeValue());
				}
			}
		}
		// The values are passed in the constructor's order: h, k, l, then a3, a4, lTilt and uTilt.
		PeakSetData psd = new PeakSetData(dataType, id, included, h, k, l, a3, a4, lTilt, uTilt);

		return psd;
	}

}
