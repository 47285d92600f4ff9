package ice.util;

import ice.Global;
import ice.data.Server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * This class manages the access of all the file used by ICE.
 * Files include servers.txt and all instrument related display properties.
 * This class is a singleton, the only instance can be obtained calling the method "getInstance".
 * Missing config files are copied from the defaults shipped with ICE.
 */
public class FileManager {
	
	//the logger which manages the logs.
	private static Logger logger = Logger.getLogger("FileLogger");

	//Singleton reference to the only instance of this class.
	private static FileManager reference;
	
	//the main directory where the files are. 
	private String configPath;
	/**
	 * Only used to build the working-directory fallback path in createConfigFile. The config file
	 * paths are built as configPath + prefix + filename, with nothing added between the parts.
	 */
	private String separator;
	
	//File names
	private String MOVE_DEVICES_FILE = "MoveDevicesDisplay.txt";
	private String STATUS_DEVICES_FILE = "DeviceStatusDisplay.txt";
	private String SERVERS_FILE = "servers.txt";
	private String XPEEK_SERVERS_FILE = "xpeekServers.txt";
	private String SESSION_FILE = "lastSession.txt";
	
	/**
	 * Private constructor
	 */
	private FileManager() {
		super();
		// Both values are read once, here. A later change to Global's config path is not seen by
		// getFileReader, getPrintWriter or createConfigFile, while getPreferencesFile,
		// getDeviceOrderFile and getHelpFile ask Global on every call.
		this.configPath = Global.getConfigPath();
		this.separator = Global.separator;
	}
	
	/**
	 * Get the only instance of this class.
	 */
	public static synchronized FileManager getInstance() {
		// The check and the assignment both run under the class lock, so two threads calling this
		// at once cannot create two instances.
		if (FileManager.reference == null)
			FileManager.reference = new FileManager();
		return reference;
	}
	
	/**
	 * Clone of this object is not allowed.
	 */
	public Object clone() throws CloneNotSupportedException {
		//nobody should be able to get another instance of this class
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Copy the default configuration file, presumably provided in the ICE install,
	 * to the user's config directory.
	 * @return whether the file was successfully copied to the config directory
	 * @throws IOException
	 */
	private synchronized boolean createConfigFile(String prefix, String filename) throws IOException {
		// The default is looked up on the classpath under /config/ first, which works when running
		// from a JAR. Only then is the config directory under the working directory tried. The
		// same default is copied whatever the prefix, so prefix "X" with "preferences.properties"
		// copies /config/preferences.properties to configPath + "Xpreferences.properties".
		InputStream is = this.getClass().getResourceAsStream("/config/" + filename);
		if(is == null) {
			logger.debug("Input Stream is null for " + filename + ".  Possibly not running from JAR?");
			logger.debug("classpath:" + System.getProperty("java.class.path"));
			try {
				is = new FileInputStream(System.getProperty("user.dir") + separator + "config" + separator + filename);
			} catch(FileNotFoundException fnfe) {
				logger.fatal("Can't load default config file: " + filename + ".  Deployment must be corrupt:", fnfe);
				// Callers ignore this result. The target file then stays missing, and the caller
				// fails with FileNotFoundException when it opens it.
				return false;
			}
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
		
		//now double-check to make sure config exists and copy default file over if not
		File file = new File(configPath + prefix + filename);
		File dir = new File(configPath);
		logger.debug("directory exists?  " + dir.exists());
		// mkdir creates only the last directory level. If a parent is missing, it fails and the
		// FileWriter below throws IOException.
		if(!dir.exists()) {
			dir.mkdir();
		}
		// FileWriter truncates the target if it already exists.
		BufferedWriter writer=new BufferedWriter(new FileWriter(file));
		try {

		//now read lines from the file and write them to the output
        String line = reader.readLine();
		logger.debug("line: " + line);
        // The copy goes line by line, so line endings become the platform's and a last line
        // without a newline gains one.
        while(line != null)
        {
            writer.append(line);
            writer.newLine();
            line = reader.readLine();
    		logger.debug("line: " + line);
        }
        // Flushing pushes the buffered text to the file before a caller opens it for reading.
        writer.flush();
		} finally {
			writer.close();
		}
		} finally {
			reader.close();
		}
		return true;
	}
	
	/**
	 * Get servers from a given file of servers, probably servers.txt.
	 * @return TreeMap<String, Server> The list of servers and instruments provided by ICE.
	 * @throws IOException
	 */
	public synchronized TreeMap<String, Server> getServerList() throws IOException {
		// Each line holds a name, an address and an optional port. For example, "Main", host1,
		// 8000 gives name Main, address host1 and port 8000, and any tokens after the port are
		// ignored. StringTokenizer skips empty tokens, so consecutive commas count as one.
		FileReader fileReader = this.getFileReader("", this.SERVERS_FILE);
		BufferedReader br = new BufferedReader(fileReader);
		
		String line;
		Integer serverPort = null;
		String serverAddress;
		String serverName;
		// Keys are the unquoted names, so the map is sorted by name and a later line with the same
		// name replaces an earlier one. A line with fewer than two tokens, including a blank line,
		// is logged and skipped.
		TreeMap<String, Server> serverHashMap = new TreeMap<String, Server>();

		try {
		//read lines while there are lines to be read
		while((line = br.readLine()) != null) {
			//pull apart based on commas
			StringTokenizer tokenizer = new StringTokenizer(line, ",");
			
			try {
				//get the server name from these tokens, and parse out quotes
				serverName = tokenizer.nextToken().trim();
				// Every double quote is removed, not only those at the ends.
				serverName = parseOutQuotes(serverName);
				
				//get the address as well
				serverAddress = tokenizer.nextToken().trim();
				
				//check for a port number on this line
				Server server;
				if(tokenizer.hasMoreTokens()) {
					String portString = tokenizer.nextToken().trim();
					serverPort = Integer.valueOf(portString);
					server = new Server(serverName, serverAddress, serverPort);
				} else {
					server = new Server(serverName, serverAddress);
				}
				
				//add that object to serverHashMap
				serverHashMap.put(serverName, server);
				
			} catch(NoSuchElementException nsee) {
				//this means there were not enough tokens, apparently
				logger.warn("Bad line, skipping and moving on.");
			} catch(NumberFormatException nfe) {
				//the port is not a number
				logger.warn("Bad line, skipping and moving on.");
			}
		}
		} finally {
			br.close();
		}
		return serverHashMap;
	}
	
	/**
	 * Method to return a list of Strings listing IP addresses of instruments for which 
	 * ICE should launch xpeek.
	 * @throws IOException 
	 */
	public synchronized ArrayList<String> getXPeekServers() throws IOException {
		FileReader fileReader = this.getFileReader("", this.XPEEK_SERVERS_FILE);
		BufferedReader br = new BufferedReader(fileReader);
		// Every comma-separated token on every line becomes one trimmed entry. Blank lines add
		// nothing, and duplicates are kept in file order.
		ArrayList<String> serverList = new ArrayList<String>();
		try {
		String line = br.readLine();
		while(line != null) {
			//pull apart based on commas
			StringTokenizer tokenizer = new StringTokenizer(line, ",");
			while(tokenizer.hasMoreTokens()) {
				//get the server from these tokens
				String token = tokenizer.nextToken().trim();
				//add to ArrayList
				serverList.add(token);
			}
			//get line again before looping
			line = br.readLine();
		}
		} finally {
			br.close();
		}
		
		logger.debug("serverList: " + serverList.toString());
		return serverList;
	}
	
	/**
	 * Returns a list of devices to display on the status panel for the current instrument.
	 * @return devices to display in the status panel
	 * @throws IOException 
	 */
	public synchronized ArrayList<String> getStatusDevicesToDisplay() throws IOException {
		// The file is per instrument: configPath + instrument name + DeviceStatusDisplay.txt. All
		// tokens from all lines form one flat list in file order, and saveStatusDevices writes the
		// list back as a single line.
		String instrumentName = Global.getInstrumentName();
		
		FileReader fileReader = this.getFileReader(instrumentName, this.STATUS_DEVICES_FILE);
		BufferedReader br = new BufferedReader(fileReader);
		ArrayList<String> devices = new ArrayList<String>();
		String line;
		try {
		while((line = br.readLine()) != null) {
			StringTokenizer tokenizer = new StringTokenizer(line, ",");

			while(tokenizer.hasMoreElements()) {
				devices.add(tokenizer.nextToken().trim());
			}
		}
		} finally {
			br.close();
		}
		return devices;
	}
	
	/**
	 * Each line is a group name, a colon, then comma-separated devices, so "Motors: a1, a2" maps
	 * Motors to [a1, a2]. A line without a colon, or with nothing after it, becomes a group with
	 * no devices. A later line with the same group name replaces the earlier one.
	 */
	public synchronized TreeMap<String, ArrayList<String>> getMoveDevicesToDisplay() throws IOException {
		FileReader fileReader = this.getFileReader(Global.getInstrumentName(), this.MOVE_DEVICES_FILE);
		BufferedReader br = new BufferedReader(fileReader);
		TreeMap<String, ArrayList<String>> deviceGroups = new TreeMap<String, ArrayList<String>>();

		String line, groupName, deviceName;
		ArrayList<String> newGroup;
		try {
		while((line = br.readLine()) != null) {
			StringTokenizer tokenizer = new StringTokenizer(line);
			//(re)instantiate variables
			groupName = tokenizer.nextToken(":");
			newGroup = new ArrayList<String>();
			
			//remove the leading ':' of the first device token
			if(tokenizer.hasMoreElements()) {
				deviceName = tokenizer.nextToken(",").substring(1).trim();	
				newGroup.add(deviceName);
			}
			while(tokenizer.hasMoreElements()) {
				deviceName = tokenizer.nextToken(",").trim();	
				newGroup.add(deviceName);
			}
			//add this group to the map
			deviceGroups.put(groupName, newGroup);
		}
		} finally {
			br.close();
		}
		return deviceGroups;
	}
	
	/**
	 * @param: String prefix denoting the instrument for which the FileReader is desired
	 * @param: String the file name
	 * @return FileReader associated with this instrument/file pair.
	 * @throws IOException if it cannot find or create file for this FileReader
	 */
	private synchronized FileReader getFileReader(String prefix, String filename) throws IOException {
		// prefix is "" for shared files such as servers.txt and the instrument name for
		// per-instrument files. For example, "X" with "DeviceStatusDisplay.txt" opens configPath +
		// "XDeviceStatusDisplay.txt".
		File file = new File(configPath + prefix + filename);
		if(!file.exists()) {
			logger.debug("File " + configPath + prefix + filename + " does not exist.  Creating...");
			this.createConfigFile(prefix, filename);
			//reset file to read from newly created file
			file = new File(configPath + prefix + filename);
		}
		return new FileReader(file);
	}
	
	/**
	 * @return PrintWriter for a given instrument/file pair.
	 * @throws IOException if it can't find the given file to open for writing
	 */
	private synchronized PrintWriter getPrintWriter(String prefix, String filename) throws IOException {
		// PrintWriter creates the file or truncates it. No default is copied and no directory is
		// created.
		File file = new File(configPath + prefix + filename);
		return new PrintWriter(file);
	}
	
	/**
	 * @return ImageIcon of the cancel button, null if fails
	 */
	public synchronized ImageIcon getCancelBtn() {
		// The image is loaded from the classpath on every call, and null is returned when it is
		// not packaged, so callers must handle null.
		URL imgURL = getClass().getResource("/images/cancel.gif");
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			logger.error("Couldn't find cancel button");
			return null;
		}
	}

	/**
	 * @return ImageIcon of the pause button, null if fails
	 */
	public synchronized ImageIcon getPauseBtn() {
		URL imgURL = getClass().getResource("/images/pause.gif");
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			logger.error("Couldn't find pause button");
			return null;
		}
	}
	
	/**
	 * @return ImageIcon of the stop button, null if fails
	 */
	public synchronized ImageIcon getStopBtn() {
		URL imgURL = getClass().getResource("/images/stop.gif");
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			logger.error("Couldn't find stop button");
			return null;
		}
	}
	
	/**
	 * This function takes in a String and looks for quotes.  If quotes are found,
	 * they are stripped out.  This step happens before it is stored in a map,
	 * so any tags must be removed at the time it is written to the file if
	 * it is intended to be used in that format.
	 * @param string
	 * @return the string without quotes
	 */
	private synchronized String parseOutQuotes(String string) {
		// Removes every double quote wherever it sits, so a"b becomes ab. A string without quotes
		// is returned unchanged.
		int location = string.indexOf("\"");
		while(!(location == -1)) {
			string = string.substring(0, location).concat(string.substring(location+1, string.length()));
			location = string.indexOf("\"");
		}
		logger.debug("string: " + string);
		return string;
	}

	/**
	 * Overwrites the MoveDevicesDisplay.txt file with list of MoveDevices and groups
	 * provided, seperated with <,> and with a <:> after the group name.
	 * @param groupList a TreeMap of deviceGroup names and all devices associated therewith
	 * @throws IOException
	 */
	public synchronized void saveMoveDevices(TreeMap<String, ArrayList<String>> groupList) throws IOException {
		// Rewrites the whole file from scratch, with groups written in the map's key order.
		PrintWriter pw = this.getPrintWriter(Global.getInstrumentName(), this.MOVE_DEVICES_FILE);

		//loop over the keys of the groupList
		Iterator<String> iterator = groupList.keySet().iterator();
		while(iterator.hasNext()) {
			//get one of the names
			String groupName = iterator.next();
			String line = "";
			// ": " follows the name and ", " separates devices, which is the format
			// getMoveDevicesToDisplay reads back.
			line = line.concat(groupName + ": ");
			//for each groupName, construct a line to write to the file
			ArrayList<String> deviceNames = groupList.get(groupName);
			for(int i=0; i<deviceNames.size(); i++) {
				line = line.concat(deviceNames.get(i) + ", ");
			}
			//remove the extra ", " at the end of the line
			line = line.substring(0, line.length() - 2);
			logger.debug("line: " + line);
			pw.println(line);
		}
		pw.flush();
		pw.close();
	}
	
	/**
	 * Overwrites the DeviceStatusDisplay.txt file with list of Devices provided
	 * @param devices the ArrayList of devices to write to the file
	 * @throws IOException
	 */
	public synchronized void saveStatusDevices(ArrayList<String> devices) throws IOException {
		// All devices go on one line, so [a, b] is written as "a, b".
		PrintWriter pw = this.getPrintWriter(Global.getInstrumentName(), this.STATUS_DEVICES_FILE);

		String line;
		//loop through the given list and construct a comma delimited list of items
		Iterator<String> iterator = devices.iterator();
		line = "";
		while(iterator.hasNext()) {
			line = line.concat(iterator.next() + ", ");
		}
		//remove the extra ", " at the end of the line
		if(line.length() >= 2) {
			line = line.substring(0, line.length() - 2);
		}
		logger.debug("line: " + line);
		pw.println(line);
		pw.flush();
		pw.close();
	}
	
	/**
	 * Returns the instrument-specific preferences file, copying a default if necessary
	 * @return instrument-specific preferences file
	 * @throws IOException
	 */
	public synchronized File getPreferencesFile() throws IOException {
		File file = new File(Global.getConfigPath() + Global.separator +
				Global.getInstrumentName() + "preferences.properties");
	    if(!file.exists()) {
	        //file doesn't yet exist so let's create it
	        createConfigFile(Global.getInstrumentName(), "preferences.properties");
			file = new File(Global.getConfigPath() + Global.separator +
					Global.getInstrumentName() + "preferences.properties");
	    }
		return file;
	}
	
	/**
	 * Returns the instrument-specific deviceOrder file, copying a default if necessary
	 * @return instrument-specific deviceOrder file
	 * @throws IOException
	 */
	public synchronized File getDeviceOrderFile() throws IOException {
		File file = new File(Global.getConfigPath() + Global.separator + 
				Global.getInstrumentName() + "-DeviceOrder.xml");
	    if(!file.exists()) {
	        //file doesn't yet exist so let's create it
	        createConfigFile(Global.getInstrumentName(), "-DeviceOrder.xml");
			file = new File(Global.getConfigPath() + Global.separator + 
					Global.getInstrumentName() + "-DeviceOrder.xml");
	    }
		return file;
	}
	
	/**
	 * Follows the same pattern as getPreferencesFile. The local configPath hides the field and is
	 * read from Global on each call.
	 */
	public synchronized File getHelpFile() throws IOException {
		String configPath = Global.getConfigPath();
		String instrumentName = Global.getInstrumentName();
		String fileName = "Help.properties";
	 	
		File file = new File(configPath + Global.separator + instrumentName + fileName);
	    if(!file.exists()) {
	        //file doesn't yet exist so let's create it
	        createConfigFile(Global.getInstrumentName(), fileName);
			file = new File(Global.getConfigPath() + Global.separator + 
					Global.getInstrumentName() + fileName);
	    }
		return file;
	}
}
