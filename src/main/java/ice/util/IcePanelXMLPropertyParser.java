package ice.util;

import de.schlichtherle.io.FileOutputStream;

import ice.Global;
import ice.data.IceFileType;
import ice.data.IcePanelInfo;
import ice.data.IceWindowInfo;
import ice.data.tas.bt7.Instrument;
import ice.util.math.MathUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A class to read and write the window and panel session layout through an XML file.
 */
public class IcePanelXMLPropertyParser {
	
	/**
	 * The session file is configPath + instrument name + this suffix, so instrument X gives
	 * configPath + "X-LastSession.xml". A null instrument name gives "-LastSession.xml".
	 */
	private final static String lastSessionFileNameSuffix = "-LastSession.xml";
	/**
	 * Read once when the class is loaded, so later changes to Global's config path are not seen
	 * here.
	 */
	private final static String configPath = Global.getConfigPath();

	private static Logger logger = Logger.getLogger("ErrorLogger");

	/**
	 * Element attribute tags
	 */
	private final static String xAttr = "x";
	private final static String yAttr = "y";
	private final static String widthAttr = "width";
	private final static String heightAttr = "height";
	private final static String panelNameAttr = "panelName";
	
	/**
	 * Element string tags
	 */
	private final static String windowTag = "Window";
	private final static String classAttr = "class";
	private final static String panelTag = "Panel";
	private final static String fileTypeAttr = "fileType";
	private final static String fileNameAttr = "fileName";
	private final static String parentNameAttr = "parentName";
	private final static String sessionTag = "Session";


	/**
	 * Function to read the xml file.
	 * @return the window information of the last session, or null if the file does not exist
	 */
	public static ArrayList<IceWindowInfo> readXMLSessionFile() {
		
	    File xmlFile = null;
		Instrument instrument = null;
		String instrumentName = null;
		String filePath = null;
	    ArrayList<IceWindowInfo> windowInfoList = null;
		
		instrument = Instrument.getInstance();
		instrumentName = instrument.getName();
		if(instrumentName == null) {
			instrumentName = "";
		}
		filePath = configPath + instrumentName + lastSessionFileNameSuffix;
	    xmlFile = new File(filePath);
	    
	    // A missing file or a parse error returns null, not an empty list. A file with no Window
	    // elements returns an empty list.
	    if (xmlFile.exists()) {
	    	try {
				DocumentBuilderFactory domFactory =
					DocumentBuilderFactory.newInstance();
				//session files carry no DTD, so refuse one to keep external entities out
				domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = domFactory.newDocumentBuilder();
				Document document = docBuilder.parse(xmlFile);
				Element root = document.getDocumentElement();
				windowInfoList = new ArrayList<IceWindowInfo>();
				
				// getElementsByTagName matches Window elements at any depth, in document order.
				// Panel elements are likewise collected from anywhere inside each window.
				NodeList windowList = root.getElementsByTagName(windowTag);
				for (int i = 0; i < windowList.getLength(); i++) {
					Node windowNode = windowList.item(i);
					if (windowNode.getNodeType() == Node.ELEMENT_NODE) {
						Element windowElement = (Element) windowNode;
						
						//first pull out the constants for this ICE window
						String height = windowElement.getAttribute(heightAttr);
						String width = windowElement.getAttribute(widthAttr);
						String x = windowElement.getAttribute(xAttr);
						String y = windowElement.getAttribute(yAttr);
					    int iHeight = MathUtils.parseAsInteger(height, 100);  
					    int iWidth = MathUtils.parseAsInteger(width, 100);  
					    int iX = MathUtils.parseAsInteger(x, 100);  
					    int iY = MathUtils.parseAsInteger(y, 100);
					    Dimension size = new Dimension(iWidth, iHeight);
					    Point position = new Point(iX, iY);

					    NodeList panelList = windowElement.getElementsByTagName(panelTag);
					    ArrayList<IcePanelInfo> panelInfoList = new ArrayList<IcePanelInfo>();
						//go through children of this node and get any remaining information
						for (int j = 0; j < panelList.getLength(); j++) {
							Node panelNode = panelList.item(j);
							if (panelNode.getNodeType() == Node.ELEMENT_NODE) {
								Element panelElement = (Element) panelNode;
								// getAttribute returns an empty string for a missing attribute, so
								// a panel written with an empty parent name reads back the same
								// way.
								String className = panelElement.getAttribute(classAttr);
								String panelName = panelElement.getAttribute(panelNameAttr);
								String fileTypeString = panelElement.getAttribute(fileTypeAttr);
								String fileName = panelElement.getAttribute(fileNameAttr);
							    IceFileType fileType = IceFileType.valueFromName(fileTypeString);
								String parentName = panelElement.getAttribute(parentNameAttr);
								IcePanelInfo panelInfo = new IcePanelInfo(className, panelName, parentName, fileName, fileType);
								panelInfoList.add(panelInfo);
							}
						}
				
						IceWindowInfo windowInfo = new IceWindowInfo();
					    windowInfo.setPanelInfoList(panelInfoList);
					    windowInfo.setDimension(size);
					    windowInfo.setPosition(position);
					    windowInfoList.add(windowInfo);
					}
				}
	     	} catch (IOException ex) {
	  			logger.error(ex);
			} catch (SAXException ex) {
				logger.error(ex);
			} catch (ParserConfigurationException ex) {
				logger.error(ex);
			} catch (FactoryConfigurationError ex) {
				logger.error(ex);
			} 
	    }
		return windowInfoList;
	}
	
	/**
	 * Function to write out the xml file according to the elements in the window list. 
	 */
	public static void writeXmlSessionFile(ArrayList<IceWindowInfo> infoList) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Instrument instrument = null;
		String instrumentName = null;
		String filePath = null;

		instrument = Instrument.getInstance();
		instrumentName = instrument.getName();
		// Uses the same fallback as readXMLSessionFile, so a session written here is the one read
		// back.
		if(instrumentName == null) {
			instrumentName = "";
		}
		filePath = configPath + instrumentName + lastSessionFileNameSuffix;
		
		try  {
			DocumentBuilder db = factory.newDocumentBuilder();
			Document dom = db.newDocument();
			 // Create root element
			Element root = dom.createElement(sessionTag);
			dom.appendChild(root);
			 
			//Iterating through Windows
			for(IceWindowInfo info : infoList) {
				Element windowNode = dom.createElement(windowTag);
				
				//first set the attributes that apply to all windows
				Point p = info.getPosition();
				Dimension d = info.getDimension();
				windowNode.setAttribute(xAttr, Integer.toString(p.x));
				windowNode.setAttribute(yAttr, Integer.toString(p.y));
				windowNode.setAttribute(widthAttr, Integer.toString(d.width));
				windowNode.setAttribute(heightAttr, Integer.toString(d.height));
				
				root.appendChild(windowNode);
				
				//check to see what type of panels are in this window
				ArrayList<IcePanelInfo> panelInfoList = info.getIcePanelInfoList();
				//iterate through panels
				for (IcePanelInfo panelInfo : panelInfoList) {
					//Iterate through attributes of this node
					Element panelNode = dom.createElement(panelTag);
					
					String className = panelInfo.getClassName();
					panelNode.setAttribute(classAttr, className);

					String panelName = panelInfo.getPanelName();
					panelNode.setAttribute(panelNameAttr, panelName);
					
					String fileName = panelInfo.getFileName();
					panelNode.setAttribute(fileNameAttr, fileName);
					
					IceFileType fileType = panelInfo.getFileType();
					// A null file type is written as the unknown type's name rather than failing
					// on getName.
					if(fileType == null) {
						//fall back to the unknown file type
						fileType = IceFileType.unknown;
					}
					panelNode.setAttribute(fileTypeAttr, fileType.getName());		
					
					//parse out parent name to make sure it is written appropriately
					String parentName = null;
					parentName = panelInfo.getParentName();
					if(parentName == null) {
						//write out something different from null
						parentName = "";
					}
					panelNode.setAttribute(parentNameAttr, parentName);

					windowNode.appendChild(panelNode);
				}
			}
			
			// The file is written only after the whole document is built. An exception while
			// building leaves the existing session file as it was.
			printToFile(filePath, dom);
		} catch (Exception pce) {
			logger.error(pce);
			pce.printStackTrace();
		}
	}
	
	/**
	 * Print the document to the xml file at the given path. 
	 * @param filePath
	 * @param dom
	 */
	private static void printToFile(String filePath, Document dom){
	    FileOutputStream out = null;
	    try {
	    	//format the XML output so that it's more readable
			OutputFormat format = new OutputFormat(dom);
			format.setIndenting(true);
	    	// This is the FileOutputStream from de.schlichtherle.io, as imported, not the one from
	    	// java.io.
	    	out = new FileOutputStream(new File(filePath));
	    	XMLSerializer serializer = new XMLSerializer(
		        out, format);
	    	serializer.serialize(dom);
	    	
	    } catch (IOException ie) {
	    	logger.error(ie);
	    	ie.printStackTrace();
	    } finally {
	    	if (out != null) {
	    		try {
	    			out.close();
	    		} catch (IOException ce) {
	    			logger.error(ce);
	    		}
	    	}
	    }
	}
}
