/*
 * Turns a profiling log into an EventList, either from XML whose EVENT elements carry times and
 * labels as attributes, or from a legacy line format of paired START and STOP records. For XML,
 * ProfileReader wraps the file in a profile root element and this class acts as the SAX content
 * handler, where only startElement does anything. Both parse methods share the evList field: parse
 * adds to the list made at construction, while parseLegacy replaces it first. Read and parse
 * errors are printed, and whatever was gathered so far is returned.
 */
package ice.profiling;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ProfileParser implements ContentHandler {

	private EventList evList = new EventList();
	private String filename = "";
	
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	public void processingInstruction(String target, String data) throws SAXException {
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void skippedEntity(String name) throws SAXException {
	}

	public void startDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		// Start parsing an element
		if("EVENT".equals(localName))	{
			evList.addEvent(new IceProfilingEvent(atts));
		}
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}
	
	public ProfileParser(String filename)	{
		this.filename = filename;
	}

	
	public EventList parse()	{
		try {
			// Create an XMLReader object, register the content handler and parse
			// the input
			XMLReader parser = XMLReaderFactory.createXMLReader();
			parser.setContentHandler(this);
			parser.parse(new InputSource(new ProfileReader(new FileReader(filename))));
			System.out.println(evList.toString());
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return evList;
	}
	/**
	 * Parse a legacy profile file.
	 */
	public EventList parseLegacy()	{
		try(BufferedReader infile = new BufferedReader(new FileReader(filename)))	{
			String line = null;
			String[] tokens = (String[])null;
			
			// Starting from a fresh list keeps repeated legacy parses from accumulating events,
			// unlike parse.
			evList = new EventList();
			int numEvents = 0;
			
			while((line = infile.readLine()) != null)	{
				try	{
					// Split the line into tokens
					tokens = line.trim().split("\\s*\\|\\s*");
					if(tokens[0].trim().toUpperCase().equals("START"))	{
						evList.legacyStartEvent(tokens[1], tokens[2], tokens[3], tokens[4], Double.valueOf(tokens[6]));
					}	else if(tokens[0].trim().toUpperCase().equals("STOP"))	{
						IceProfilingEvent newEv = evList.legacyStopEvent(tokens[1], tokens[2], tokens[3], tokens[4], Double.valueOf(tokens[6]));
						if(newEv != null)	{
							// numEvents counts only the STOPs that found their START.
							System.out.println("Event added " + String.valueOf(numEvents++));
						}	else	{
							System.out.println("Event not found: " + "STOP event" + tokens[1] + " : " + tokens[2] + " : " + tokens[3] + " : " + tokens[4] + " : " + tokens[5] + " : " + tokens[6]);
						}
							
						}
					else	{
						System.out.println("Token: " + tokens[1].trim().toUpperCase());
					}
					
				}	catch(Exception e)	{
					e.printStackTrace();
					System.out.println(line);
					tokens = line.trim().split("\\s*\\|\\s*");
					int index = 0;
					for(String token : tokens)	{
						System.out.println("Token " + String.valueOf(index++) + ": " + token);
					}
				}
			}
		}	catch(FileNotFoundException e)	{
			e.printStackTrace();
		}	catch(IOException e)	{
			e.printStackTrace();
		}
		
		return evList;
	}
	
	public static void main(String[] args)	{
		String filename = "z:/Samples/timeProfile.log";
		ProfileParser p = new ProfileParser(filename);
		
		EventList el = p.parseLegacy();
		
		System.out.println(el.toString());
	}

}
