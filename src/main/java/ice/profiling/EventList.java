/*
 * Collects profiling events in arrival order and, depending on the constructor flags, also groups
 * them by category, device, command and "command, device". Each key gets its own event list and a
 * sequence index given in first-seen order. addEvent feeds every enabled grouping and tracks the
 * earliest start and the latest stop. plotByCategory reads the category and device indexes, and
 * generateTimeStat reads the command-device groups, so those methods need the matching flags on.
 * Legacy START records wait in a pending list until a matching STOP completes them and sends them
 * through addEvent.
 */
package ice.profiling;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventList	{
	List<IceProfilingEvent> evList = new ArrayList<IceProfilingEvent>(27000);
	private boolean mapCategory = true;
	private Map<String, List<IceProfilingEvent>> eventCategoryMap = null;
	private Map<String, Integer> categoryMap = null;
	private int nextCategory = 0;
	private boolean mapDevice = true;
	private Map<String, List<IceProfilingEvent>> eventDeviceMap = null;
	private Map<String, Integer> deviceMap = null;
	private int nextDevice = 0;
	private boolean mapCommand = true;
	private Map<String, List<IceProfilingEvent>> eventCommandMap = null;
	private Map<String, Integer> commandMap = null;
	private int nextCommand = 0;
	private boolean mapDevCommand = true;
	private Map<String, List<IceProfilingEvent>> eventDevCommandMap = null;
	private Map<String, Integer> devCommandMap = null;
	private int nextDevCommand = 0;
	
	/**
	 * These start at the extremes so the first event sets both; on an empty list getT0 returns
	 * Double.MAX_VALUE and getTmax returns 0.0.
	 */
	double t0 = Double.MAX_VALUE;
	double tMax = 0.0;
	
	
	/**
	 * A disabled grouping leaves its two maps null, so any method that reads them throws
	 * NullPointerException.
	 */
	public EventList(boolean mapCategory, boolean mapCommand, boolean mapDevice, boolean mapDevCommand)	{
		
		this.mapCategory = mapCategory;
		if(mapCategory)	{
			eventCategoryMap = new Hashtable<String, List<IceProfilingEvent>>();
			categoryMap = new Hashtable<String, Integer>();
		}
		
		this.mapCommand = mapCommand;
		if(mapCommand)	{
			eventCommandMap = new Hashtable<String, List<IceProfilingEvent>>();
			commandMap = new Hashtable<String, Integer>();
		}
		
		this.mapDevice = mapDevice;
		if(mapDevice)	{
			eventDeviceMap = new Hashtable<String, List<IceProfilingEvent>>();
			deviceMap = new Hashtable<String, Integer>();
		}
		
		this.mapDevCommand = mapDevCommand;
		if(mapDevCommand)	{
			eventDevCommandMap = new Hashtable<String, List<IceProfilingEvent>>();
			devCommandMap = new Hashtable<String, Integer>();
		}
	}
	
	public EventList()	{
		this(true, true, true, true);
	}
	
	public void addEvent(IceProfilingEvent event)	{
		evList.add(event);
		// Comparisons with NaN are false, so a NaN start or stop time never moves t0 or tMax.
		if(event.getStartTimeDouble() < t0)	{
			t0 = event.getStartTimeDouble();
		}
		if(event.getStopTimeDouble() > tMax)	{
			tMax = event.getStopTimeDouble();
		}
		
		// Hashtable rejects null keys, so a null category throws here; getDevice and getCommand
		// return "" for null instead.
		if(mapCategory)	{
			if(eventCategoryMap.containsKey(event.getCategory()))	{
				eventCategoryMap.get(event.getCategory()).add(event);
			}	else	{
				List<IceProfilingEvent> newList = new LinkedList<IceProfilingEvent>();
				newList.add(event);
				eventCategoryMap.put(event.getCategory(), newList);
				categoryMap.put(event.getCategory(), nextCategory++);
			}
		}
		
		if(mapDevice)	{
			if(deviceMap.containsKey(event.getDevice()))	{
				eventDeviceMap.get(event.getDevice()).add(event);
			}	else	{
				List<IceProfilingEvent> newList = new LinkedList<IceProfilingEvent>();
				newList.add(event);
				eventDeviceMap.put(event.getDevice(), newList);
				deviceMap.put(event.getDevice(), nextDevice++);
			}
		}
		
		if(mapCommand)	{
			if(commandMap.containsKey(event.getCommand()))	{
				eventCommandMap.get(event.getCommand()).add(event);
			}	else	{
				List<IceProfilingEvent> newList = new LinkedList<IceProfilingEvent>();
				newList.add(event);
				eventCommandMap.put(event.getCommand(), newList);
				commandMap.put(event.getCommand(), nextCommand++);
			}
		}
		
		if(mapDevCommand)	{
			// The key joins command and device, so command "read" on device "disk0" gives "read,
			// disk0", which fills the first two columns of generateTimeStat's output.
			String devCmdString = event.getCommand() + ", " + event.getDevice();
			if(devCommandMap.containsKey(devCmdString))	{
				eventDevCommandMap.get(devCmdString).add(event);
			}	else	{
				List<IceProfilingEvent> newList = new LinkedList<IceProfilingEvent>();
				newList.add(event);
				eventDevCommandMap.put(devCmdString, newList);
				devCommandMap.put(devCmdString, nextDevCommand++);
			}
		}
	}
	
	public double getT0()	{ return t0; }
	public double getTmax()	{ return tMax; }
	
	/**
	 * Pending legacy events are counted separately because they enter evList only when a STOP
	 * completes them.
	 */
	public String toString()	{
		String retString = "Event List containing " + String.valueOf(evList.size()) + " events.";
		if(legacyEvList.size() > 0)	{
			retString += "  There are " + String.valueOf(legacyEvList.size()) + " partial legacy events not included in the list.";
		}
		return retString;
	}
	
	public Map<String, Integer> getCategoryMap()	{ return categoryMap; }
	
	public static final Color[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE, Color.PINK, Color.YELLOW, Color.MAGENTA, Color.CYAN};
	
	/**
	 * Needs category and device mapping, and min and max are offsets from t0. Bars are shifted 80
	 * px right, scaled to the remaining width and drawn 10 px high at y = 25 × category index +
	 * 90. With plotWidth 1000, min 0 and max 10 the scale is 92 px per unit, so an event starting
	 * 5 units after t0 begins at x 540, and category index 2 puts it at y 140.
	 */
	public void plotByCategory(Graphics g, double min, double max, int plotWidth)	{
		// Calculate parameters for plotting
		int yscale = 25;
		int yoffset = 90;
		int ywidth = 10;
		int labeloffset = 20;
		int plotxoffset = 80;
		
		
		g.setColor(Color.RED);
		double xoffset = this.getT0() + min;
		double xscale = ((double) (plotWidth - plotxoffset)) / (max - min);
		
		for(IceProfilingEvent ev : evList)	{
			// The colour is the device index modulo 8, so devices 0 and 8 are both red.
			g.setColor(colors[deviceMap.get(ev.getDevice()) % colors.length]);
			int x1 = (int) (xscale * (ev.getStartTimeDouble() - xoffset)) + plotxoffset;
			int y1 = yscale * (categoryMap.get(ev.getCategory())) + yoffset;
			int x2 = (int) (xscale * (ev.getStopTimeDouble() - xoffset)) + plotxoffset;
			if(x1 < 0)	{ x1 = 0;}
			if(x2 > plotWidth)	{ x2 = plotWidth; }
			int y2 = y1 + ywidth;
			
			g.fillRect(x1, y1, x2 - x1, ywidth);
		}
		
		g.setColor(Color.BLACK);
		for(String category : categoryMap.keySet())	{
			// The label baseline sits at the bar's bottom edge, so index 2 is labelled at y 150.
			g.drawString(category, labeloffset, yoffset + yscale * (categoryMap.get(category)) + ywidth);
		}
	}
	
	/**
	 * Needs devCommand mapping and emits one CSV line per key in Hashtable order, with average and
	 * total duration to nine decimals. For durations 1.5 and 2.5 it gives "2.000000000,
	 * 4.000000000". Every group list is created holding one event, so the division never uses
	 * zero.
	 */
	public String generateTimeStat()	{
		String statReturn = "Description, deviceName, Average, Total\n";
		
		for(String cmd : eventDevCommandMap.keySet())	{
			statReturn += cmd.trim();
			
			List<IceProfilingEvent> cmdEvList = eventDevCommandMap.get(cmd);
			double avg = 0.0;
			double total = 0.0;
			for(IceProfilingEvent ev : cmdEvList)	{
				total += ev.getDuration();
			}
			avg = total/cmdEvList.size();
			
			statReturn += ", " + String.format("%9.9f", avg);
			statReturn += ", " + String.format("%9.9f", total);
			statReturn += "\n";
		}
		
		return statReturn;
	}
	
	public enum SortFields	{CATEGORY, COMMAND, DEVICE};
	
	/**
	 * START records still waiting for their STOP, newest first.
	 */
	private LinkedList<IceProfilingEvent> legacyEvList = new LinkedList<IceProfilingEvent>();
	
	/**
	 * The stop time stays NaN until legacyStopEvent sets it, and addFirst puts this start ahead of
	 * older ones with the same key.
	 */
	public IceProfilingEvent legacyStartEvent(String category, String command, String device, String description, double startTime)	{
		IceProfilingEvent ev = new IceProfilingEvent(startTime, Double.NaN, category, device, command, description);
		legacyEvList.addFirst(ev);
		return ev;
	}
	/**
	 * Matches on category, device and command only, scanning newest first, so repeated starts of
	 * one key close innermost-first. The match gets the stop time, which recomputes its duration,
	 * moves to evList and is returned; null means no pending start matched.
	 */
	public IceProfilingEvent legacyStopEvent(String category, String command, String device, String description, double stopTime)	{
		Iterator<IceProfilingEvent> legacyIt = legacyEvList.iterator();
		
		while(legacyIt.hasNext())	{
			IceProfilingEvent ev = legacyIt.next();
			if(ev.getCategory().equals(category) && ev.getDevice().equals(device) && ev.getCommand().equals(command))	{
				ev.setStopTimeDouble(stopTime);
				// Descriptions that differ after trimming are joined, so "load" and "done" become
				// "load : done".
				if(!ev.getDescription().trim().equals(description.trim()))	{
					ev.setDescription(ev.getDescription() + " : " + description);
				}
				this.addEvent(ev);
				legacyEvList.remove(ev);
				return ev;
			}
		}
		
		return null;
	}
}
