/*
 * Collects the readings of one scan command: the start message fixes the point count, device list,
 * timestamp and header, and each later point message is filed under its zero-based point index.
 * Points are added through addPointData and read back through the one-based getters, which
 * subtract one from the caller's number. A point is accepted only if its command id matches the
 * start message. addPointData, addFitData, setHeaderItem and setCompleted synchronize on the
 * instance, while most getters do not.
 */
package ice.data;

import ice.event.communication.DataMessageEvent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;


public class DataSet {
	/**
	 * Point count announced by the start message; -1 until the constructor copies it in.
	 */
	private int numPoints = -1;
	
	/**
	 * Keys are one less than the message's point number, so point 1 is stored under key 0. A
	 * TreeMap keeps toString output in point order.
	 */
	protected Map<Integer, Map<String, Double>> data = null;
	protected Map<String, String> header = new HashMap<String, String>();
	private long commandId = 0;
	private boolean completed = false;
	private Date timestamp;

	public synchronized boolean isCompleted() {
		return completed;
	}

	public synchronized void setCompleted(boolean completed) {
		this.completed = completed;
	}

	private ArrayList<String> messages = null;
	private DataMessageEvent.ScanType scanType;
	private ArrayList<Double> fitPoints = null;
	private ArrayList<String> devices = null;
	private Map<Integer, Date> pointTimestamps;
	private Map<Integer, String> pointMessages = new TreeMap<Integer, String>();
	private int startPoint;

	public DataSet(final DataMessageEvent startDataMessage) {
		this.numPoints = startDataMessage.getNumPoints();
		this.devices = startDataMessage.getDevices();
		this.timestamp = startDataMessage.getTimestamp();

		this.data = new TreeMap<Integer, Map<String, Double>>();
		// Starts with room for three more messages than the announced point count.
		this.messages = new ArrayList<String>(this.numPoints + 3);
		this.pointTimestamps = new TreeMap<Integer, Date>();

		this.commandId = startDataMessage.getCommandId();
		header.put("numPoints", String.valueOf(this.numPoints));
		// The header keeps the start time as text in the default locale's short date-time format.
		header.put("timestamp", DateFormat.getInstance().format(
				this.timestamp));
		header.put("filename", startDataMessage.getFilename());
		header.put("instrumentName", startDataMessage.getInstrumentName());
		header.put("devices", devices.toString());
		this.startPoint = startDataMessage.getStartPoint();
		
	}

	public Map<String, String> getHeader() {
		return new HashMap<String, String>(this.header);
	}

	public String getHeaderItem(final String headerName) {
		return this.header.get(headerName);
	}

	public int getNumPoints() {
		return this.numPoints;
	}

	/**
	 * Converts the caller's one-based number to the zero-based key, so getPointData(1) returns the
	 * data stored for point 1, or null if that point has not arrived.
	 */
	public Map<String, Double> getPointData(final int pointNum) { 	
		return this.data.get(pointNum - 1);
	}

	public Date getPointTimestamp(final int pointNum) {
		return this.pointTimestamps.get(pointNum - 1);
	}

	public long getCommandId() {
		return this.commandId;
	}

	public Date getInitTimestamp() {
		return this.timestamp;
	}

	public DataMessageEvent.ScanType getScanType() {
		return this.scanType;
	}

	public ArrayList<Double> getFitParams() {
		return this.fitPoints;
	}

	public String getInstrumentName() {
		return this.header.get("instrumentName");
	}

	public String getFilename() {
		return this.header.get("filename");
	}

	public ArrayList<String> getMessages() {
		return this.messages;
	}

	public String getPointMessage(final int pointNum) {
		return this.pointMessages.get(pointNum - 1);
	}
	
	public synchronized void setHeaderData(DataMessageEvent headerMessage){
		

	}
	
	/**
	 * Rejects negative point numbers and messages from another command, returning false without
	 * storing anything. The messages list gets an entry on every accepted call, so a repeated
	 * point adds a second message there while the keyed maps keep only the latest value.
	 */
	public synchronized boolean addPointData(final DataMessageEvent de) {
		if ((de.getPointNum() < 0)
				|| (de.getCommandId() != this.commandId)) {
			return false;
		}

		this.pointTimestamps.put(de.getPointNum() - 1, de.getTimestamp());

		this.data.put(de.getPointNum() - 1, de.getPointMap());
		this.messages.add(de.getMessage());
		this.pointMessages.put(de.getPointNum() - 1, de.getMessage());

		return true;
	}

	public synchronized void addFitData(final DataMessageEvent de) {
		this.fitPoints = de.getFitPoints();
		// Also records the fit parameters as text in the header, replacing any earlier fit entry.
		this.header.put("fitData", this.fitPoints.toString());
	}

	public synchronized String setHeaderItem(final String headerName, final String headerText) {
		return this.header.put(headerName, headerText);
	}


	/**
	 * Shows the header and then one line per stored point, turning each key back into the
	 * one-based number; for example, key 0 prints as "1. ".
	 */
	@Override
	public String toString() {
		String dataSetString = "";

		dataSetString += "Header: \n" + this.header.toString() + "\n";

		for (Integer k : data.keySet())
			dataSetString += (k.intValue() + 1) + ". " + data.get(k).toString() + "\n";

		return dataSetString;
	}
	public int getStartPoint(){
		return this.startPoint;
	}

}
