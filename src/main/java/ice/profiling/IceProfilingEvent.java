/*
 * Holds one profiled interval with its category, action object (exposed as the device), command
 * and description, plus start and stop times as doubles and as Dates. The Dates are built from the
 * times × 1000, so the doubles are read as seconds since the epoch. The double setters recompute
 * duration as stop minus start, while the Date setters and setDuration change only their own
 * field. Events are built from XML attributes or by EventList's legacy pairing.
 */
package ice.profiling;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;

public class IceProfilingEvent	{
	
	private double startTimeDouble = 0.0;
	private Date startTime = null;
	private double stopTimeDouble = 0.0;
	private Date stopTime = null;
	private double duration = 0.0;
	private String category = "";
	private String actionObject = "";
	private String command = "";
	private String description = "";
	
	private DateFormat dateFormatObj = new SimpleDateFormat();
	
	IceProfilingEvent(double startTimeDouble, double stopTimeDouble, String category, String actionObject,
			String command, String description)	{
		
		this.startTimeDouble = startTimeDouble;
		// The cast truncates, so 12.3456 s becomes 12345 ms, and a NaN time casts to 0, the epoch.
		startTime = new Date((long) (startTimeDouble * 1000));
		
		this.stopTimeDouble = stopTimeDouble;
		stopTime = new Date((long) (stopTimeDouble* 1000));
		
		duration = stopTimeDouble - startTimeDouble;
		
		this.category = category;
		
		this.command = command;
		
		this.actionObject = actionObject;
		
		this.description = description;
	}
	
	
	/**
	 * A missing time attribute makes parseDouble throw, while missing text attributes leave null
	 * fields.
	 */
	public IceProfilingEvent(Attributes eventAttributes)	{
		this(Double.parseDouble(eventAttributes.getValue("starttime")),
				Double.parseDouble(eventAttributes.getValue("stoptime")),
				eventAttributes.getValue("category"),
				eventAttributes.getValue("actionobject"),
				eventAttributes.getValue("command"),
				eventAttributes.getValue("description"));
	}
	public String toString()	{
		String retString = "ICE Profiling Event";
		
		retString += "\nCategory: " + category + " ActionObject: " + actionObject;
		if(!"".equals(description))	{
			retString += "\n description: " + description;
		}
		
		// SimpleDateFormat() uses the default locale's short date and time pattern.
		retString += "\n" + dateFormatObj.format(startTime) + " to " + dateFormatObj.format(stopTime) + " duration: " + String.valueOf(duration);
		
		return retString;
	}
	
	/**
	 * Both bounds are strict, so an event spanning [1, 5] does not contain [1, 3] because their
	 * starts are equal.
	 */
	public boolean containsEvent(IceProfilingEvent ev)	{
		if(this.getStartTimeDouble() < ev.getStartTimeDouble() &&
				this.getStopTimeDouble() > ev.getStopTimeDouble())	{
			return true;
		}
		return false;
	}
		
	/**
	 * Returns a new fully mapped EventList of the given events lying strictly inside this one, in
	 * list order.
	 */
	public EventList getContainedEvents(List<IceProfilingEvent> events)	{
		EventList containedList = new EventList();
		
		for(IceProfilingEvent ev : events)	{
			if(containsEvent(ev))	{
				containedList.addEvent(ev);
			}
		}
		
		return containedList;
	}


	public double getStartTimeDouble() {
		return startTimeDouble;
	}


	public void setStartTimeDouble(double startTimeDouble) {
		this.startTimeDouble = startTimeDouble;
		this.duration = this.stopTimeDouble - this.startTimeDouble;
	}


	public Date getStartTime() {
		return startTime;
	}


	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}


	public double getStopTimeDouble() {
		return stopTimeDouble;
	}


	public void setStopTimeDouble(double stopTimeDouble) {
		this.stopTimeDouble = stopTimeDouble;
		this.duration = this.stopTimeDouble - this.startTimeDouble;
	}


	public Date getStopTime() {
		return stopTime;
	}


	public void setStopTime(Date stopTime) {
		this.stopTime = stopTime;
	}


	public double getDuration() {
		return duration;
	}


	public String getActionObject() {
		return actionObject;
	}


	public void setActionObject(String actionObject) {
		this.actionObject = actionObject;
	}
	
	/**
	 * Device and command turn null into "" so EventList can use them as Hashtable keys;
	 * getCategory has no such guard.
	 */
	public String getDevice()	{
		if(this.actionObject == null)	{ return ""; }
		return this.actionObject;
	}
	
	public String getCommand()	{
		if(this.command == null)	{ return ""; }
		return this.command;
	}


	public void setDuration(double duration) {
		this.duration = duration;
	}


	public String getCategory() {
		return category;
	}


	public void setCategory(String category) {
		this.category = category;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}
}
