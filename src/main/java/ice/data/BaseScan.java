/*
 * Models one scan request as a Resource, holds its count, hold, energy and environment settings,
 * and turns them into a single colon-separated command string through getContents. Device scan
 * ranges live in a map keyed by device name, and preset device properties live in a list.
 * Free-text comments are kept in quoted, escaped form by setComments and appendComments, and
 * getComments undoes that encoding. In getContents, the H, K and L ranges are merged into one Q
 * range, and temperature and magnet devices are paired into preset-property entries built from the
 * tolerance fields. The scan type drives both the JTYPE token and the file type.
 */
package ice.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Base scan class. Contains common scan items
 * 
 * 
 */
public class BaseScan extends Resource {
	
	/**
	 * getName supplies the JTYPE token written by getContents. The constant name itself (toString)
	 * is passed to IceFileType.valueOf, so each constant needs an IceFileType constant of the same
	 * name, or valueOf throws IllegalArgumentException.
	 */
	public enum ScanType{ angleScan("ANGLE"), environmentScan("ENV"), motorScan("MOTOR"), vectorScan("VECTOR"),
		sansScan("SANS"),sansAutoScan("SANSAUTO"), unknownScan("UNKNOWN");
		private String name;
		ScanType(String name){
			this.name = name;
		}
		public String getName() {
			return name;
		}
	};
	
	public enum CountType {monitor,time,unknown};
	public enum DataOfInterest { detector, monitor, time, unknown };
	public enum FixedEnergy { monochromator, analyzer, nothing };
	/**
	 * Values for rangeMode. getContents adds the suffix "I" for INITIAL_STEP and "S" for
	 * INITIAL_FINAL after every range, and no suffix for any other value, including CENTER_STEP
	 * and the default 0.
	 */
	public static int CENTER_STEP = 40;
	public static int INITIAL_STEP = 41;
	public static int INITIAL_FINAL = 42;
	
	/**
	 * Written as the Filename entry, and only when it is non-null.
	 */
	private String prefix = null;
	/** Free format comments appended to the scan command */
	private String comments = null;
	
	private ScanType type;
	private String submissionID;
	/**
	 * Starts at -1 from the constructor, and is written as Npts even when left at that value.
	 */
	private long numPoints;
	private double prefactor;
	private double baseCount;
	private DataOfInterest dataOfInterest;
	private CountType countType;
	/**
	 * Each nullable Double below means "not set": getContents leaves out its entry, or the
	 * preset-property text that depends on it.
	 */
	private Double countTimeout;
	private FixedEnergy fixedEnergyDevice;
	private Double fixedEnergy;
	private Double pointHold;
	private Double preScanHold;
	private Double tempSetPoint;
	private Double tempTolerance;
	private Double tempToleranceBT;
	private Double tempMaxWaitTime;
	private Double magSetPoint;
	private Double magTolerance;
	/**
	 * Keys are case-sensitive here, but getContents matches H, K and L ignoring case, so "h" and
	 * "H" are both treated as the H range.
	 */
	private HashMap<String,Range> deviceRanges;
	/**
	 * Never set by the constructor, so it is 0 until setRangeMode is called, and 0 gives an empty
	 * mode suffix.
	 */
	private int rangeMode;
	private ArrayList<DeviceProperty> presetProperties;
	
	/**
	 * Never overwrites: when the device already has a range, the old values stay and false is
	 * returned. To change a range, call removeDeviceRange first or edit the Range returned from
	 * getDeviceRanges.
	 */
	public boolean addDeviceRange(String deviceToAdd, double firstValue, double secondValue) {
		if ( deviceRanges.get(deviceToAdd) == null ) {
			deviceRanges.put(deviceToAdd, new Range(firstValue,secondValue));
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Returns true only when a mapping existed and was removed.
	 */
	public boolean removeDeviceRange(String deviceToRemove) {
		if ( deviceRanges.remove(deviceToRemove) == null ) {
			return false;
		}
		return true;
	}

	/**
	 * Data holder unit for the range of one device
	 */
	public class Range {
		/**
		 * getContents writes firstValue and then secondValue, separated by a space and followed by
		 * the rangeMode suffix. Range is an inner class, so each instance belongs to a BaseScan.
		 */
		private double firstValue;
		private double secondValue;

		/**
		 * Instantiates a new range.
		 * 
		 * @param firstValue the first value
		 * @param secondValue the second value
		 */
		public Range(double firstValue,double secondValue) {
			this.firstValue=firstValue;
			this.secondValue=secondValue;
		}
		
		/**
		 * Instantiates a new range.
		 * 
		 */
		public Range() {
			
		}
		
		/**
		 * Gets the first value.
		 *
		 * @return the first value
		 */
		public double getFirstValue() {
			return firstValue;
		}

		/**
		 * Sets the first value.
		 *
		 * @param firstValue the new first value
		 */
		public void setFirstValue(double firstValue) {
			this.firstValue = firstValue;
		}

		/**
		 * Gets the second value.
		 *
		 * @return the second value
		 */
		public double getSecondValue() {
			return secondValue;
		}

		/**
		 * Sets the second value.
		 *
		 * @param secondValue the new second value
		 */
		public void setSecondValue(double secondValue) {
			this.secondValue = secondValue;
		}
	}

				
	/**
	 * The file type passed to super is replaced at the end of construction by the type derived
	 * from the scan type. A null type therefore fails with NullPointerException there.
	 */
	public BaseScan(ScanType type, String submissionID) {
		super("", "", IceFileType.scan);
		this.type = type;
		this.submissionID = submissionID;
		numPoints = -1;
		prefactor = 1.0;
		baseCount = -1.0;
		dataOfInterest = DataOfInterest.detector;
		countType = CountType.monitor;
		countTimeout = null;
		fixedEnergyDevice = FixedEnergy.nothing;
		fixedEnergy = null;
		pointHold = null;
		preScanHold = null;
		tempSetPoint = null;
		tempTolerance = null;
		tempToleranceBT = null;
		tempMaxWaitTime = null;
		magSetPoint = null;
		magTolerance = null;
		deviceRanges = new HashMap<String,Range>();
		// Requires an IceFileType constant named exactly like the ScanType constant, for example
		// motorScan.
		this.setFileType(IceFileType.valueOf(type.toString()));
		presetProperties = new ArrayList<DeviceProperty>();
	}
	
	/**
	 * @return the baseCount
	 */
	public double getBaseCount() {
		return baseCount;
	}
	/**
	 * @param baseCount the baseCount to set
	 */
	public void setBaseCount(double baseCount) {
		this.baseCount = baseCount;
	}
	/**
	 * @return the comments
	 */
	public String getComments() {
		// Reverses setComments. If the stored text is wrapped in quotes and longer than 2
		// characters, the outer quotes are removed and each backslash-quote becomes a plain quote.
		// For example, the stored "say \"hi\"" is returned as say "hi". A bare "" is returned
		// unchanged.
		if(comments==null){
			return comments;
		}
		try {
			if (comments.startsWith("\"") && comments.endsWith("\"") && comments.length() > 2) {
				return comments.substring(1, comments.length()-1).replaceAll("\\\\\"", "\"");
			}
			return comments.replaceAll("\\\\\"","\"");
		} catch (Exception ex) {
			return comments;
		}
	}
	/**
	 * Sets comments to go with this scan
	 * @param comments the comments to set
	 */
	public void setComments(String comments) {
		// Normalises the text to one quoted line. It trims, turns line breaks into spaces, and
		// then wraps the text in quotes with inner quotes escaped. For example, he said "hi"
		// becomes "he said \"hi\"". Text that is empty after trimming stays empty. Any exception
		// leaves the value only partly processed.
		this.comments = comments;
		if(this.comments==null){
			return;
		}
		try {
			this.comments = this.comments.trim();
			this.comments = this.comments.replaceAll("\r\n", " ");
			this.comments = this.comments.replaceAll("\n", " ");
			if (this.comments.startsWith("\"")) {
				if (this.comments.endsWith("\"")) {
					if (this.comments.length() > 2) {
						// Already quoted on both ends: only inner quotes not yet preceded by a
						// backslash gain one, so text that was already escaped is not escaped
						// twice.
						this.comments = "\"" + this.comments.substring(1, this.comments.length()-1).replaceAll("(?<!\\\\)\"", "\\\\\"") + "\"";
					}
				} else {
					// An opening quote with no closing quote is dropped, and the rest is
					// rewrapped, so "abc becomes "abc".
					this.comments = "\"" + this.comments.substring(1, this.comments.length()).replaceAll("(?<!\\\\)\"", "\\\\\"") + "\"";
				}
			} else if (this.comments.length() > 0) {
				// Unquoted input escapes every quote, with no lookbehind, so an existing \" gains
				// a second backslash.
				this.comments = "\"" + this.comments.replaceAll("\"", "\\\\\"") + "\"";
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Appends comments to existing comments
	 * @param comments
	 */
	public void appendComments(String comments) {
		// Joins the new text directly onto the old one, with no separator, keeping the single
		// quoted form. For example, stored "ab" plus cd gives "abcd". Null input is ignored, and a
		// null stored value is treated as empty.
		if(comments==null){
			return;
		}
		try {
			if (this.comments == null) {
				this.comments = "";
			}
			comments = comments.trim();
			comments = comments.replaceAll("\r\n", " ");
			comments = comments.replaceAll("\n", " ");
			if (this.comments.startsWith("\"")) {
				// The closing quote is removed only if it is not itself escaped; the length check
				// keeps a lone quote from being cut. The closing quote is then written again after
				// the appended text.
				if (this.comments.endsWith("\"") && this.comments.length() > 1 && this.comments.charAt(this.comments.length()-2) != '\\') {
					this.comments = this.comments.substring(0, this.comments.length()-1);
				}
				if (comments.endsWith("\"")) {
					// Only a trailing quote of the new text is dropped; a leading one is escaped.
					// For example, "ab" plus "x" gives "ab\"x".
					comments = comments.substring(0, comments.length()-1);
				}
				this.comments += comments.replaceAll("(?<!\\\\)\"", "\\\\\"") + "\"";
			} else if (this.comments.length() > 0 || comments.length() > 0) {
				// Handles an unquoted stored value, such as the empty string. Nothing changes when
				// both parts are empty.
				this.comments = "\"" + this.comments + comments.replaceAll("(?<!\\\\)\"", "\\\\\"") + "\"";
			}
		} catch (Exception ex) {
		}
	}
	/**
	 * @return the countTimeout
	 */
	public Double getCountTimeout() {
		return countTimeout;
	}
	/**
	 * @param countTimeout the countTimeout to set
	 */
	public void setCountTimeout(Double countTimeout) {
		this.countTimeout = countTimeout;
	}

	/**
	 * @return the countType
	 */
	public CountType getCountType() {
		return countType;
	}
	/**
	 * @param countType the countType to set
	 */
	public void setCountType(CountType countType) {
		this.countType = countType;
	}
	/**
	 * @return the dataOfInterest
	 */
	public DataOfInterest getDataOfInterest() {
		return dataOfInterest;
	}
	/**
	 * @param dataOfInterest the dataOfInterest to set
	 */
	public void setDataOfInterest(DataOfInterest dataOfInterest) {
		this.dataOfInterest = dataOfInterest;
	}
	/**
	 * @return the numPoints
	 */
	public long getNumPoints() {
		return numPoints;
	}
	/**
	 * @param numPoints the numPoints to set
	 */
	public void setNumPoints(long numPoints) {
		this.numPoints = numPoints;
	}
	/**
	 * @return the prefactor
	 */
	public double getPrefactor() {
		return prefactor;
	}
	/**
	 * @param prefactor the prefactor to set
	 */
	public void setPrefactor(double prefactor) {
		this.prefactor = prefactor;
	}
	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}
	/**
	 * @param prefix the prefix to set
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	/**
	 * @return the submissionID
	 */
	public String getSubmissionID() {
		return submissionID;
	}
	/**
	 * @param submissionID the submissionID to set
	 */
	public void setSubmissionID(String submissionID) {
		this.submissionID = submissionID;
	}
	/**
	 * @return the type
	 */
	public ScanType getScanType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setScanType(ScanType type) {
		this.type = type;
	}

	public Double getFixedEnergy() {
		return fixedEnergy;
	}


	public void setFixedEnergy(Double fixedEnergy) {
		this.fixedEnergy = fixedEnergy;
	}


	public FixedEnergy getFixedEnergyDevice() {
		return fixedEnergyDevice;
	}


	public void setFixedEnergyDevice(FixedEnergy fixedEnergyDevice) {
		this.fixedEnergyDevice = fixedEnergyDevice;
	}


	public Double getPointHold() {
		return pointHold;
	}


	public void setPointHold(Double pointHold) {
		this.pointHold = pointHold;
	}

	public Double getPreScanHold() {
		return preScanHold;
	}


	public void setPreScanHold(Double preHold) {
		this.preScanHold = preHold;
	}

	public Double gettempSetPoint() {
		return tempSetPoint;
	}


	public void settempSetPoint(Double temp) {
		this.tempSetPoint = temp;
	}
	
	public Double gettempTolerance() {
		return tempTolerance;
	}


	public void settempTolerance(Double temp) {
		tempTolerance = temp;
	}
	
	public Double gettempToleranceBT() {
		return tempToleranceBT;
	}


	public void settempToleranceBT(Double temp) {
		tempToleranceBT = temp;
	}
	
	public Double gettempMaxWaitTime() {
		return tempMaxWaitTime;
	}


	public void settempMaxWaitTime(Double temp) {
		tempMaxWaitTime = temp;
	}

	public Double getmagSetPoint() {
		return magSetPoint;
	}


	public void setmagSetPoint(Double mag) {
		this.magSetPoint = mag;
	}

	public Double getmagTolerance() {
		return magTolerance;
	}


	public void setmagTolerance(Double mag) {
		this.magTolerance = mag;
	}

	/**
	 * Compared with INITIAL_STEP and INITIAL_FINAL in getContents; see the constants above.
	 */
	public int getRangeMode() {
		return rangeMode;
	}

	public void setRangeMode(int rangeMode) {
		this.rangeMode = rangeMode;
	}

	/* (non-Javadoc)
	 * @see ice.data.Resource#getContents()
	 */
	@Override
	public String getContents() {
		// The string starts with " Scan", and each setting is added as ":Key=value". FIXED is 0
		// for monochromator, 1 for analyzer, and left out for nothing. Doubles print in Java form,
		// such as 1.0. The two enum settings print their constant names, such as detector and
		// monitor.
		String contents = " Scan";
		contents += ":Title="+this.getName();
		contents += ":SubID="+this.getSubmissionID();
		contents += ":JTYPE="+this.getScanType().getName();
		if ( this.getFixedEnergyDevice() == FixedEnergy.monochromator ) {
			contents += ":FIXED=0";
		} else if ( this.getFixedEnergyDevice() == FixedEnergy.analyzer ) {
			contents += ":FIXED=1";
		}
		if ( this.getFixedEnergy() != null ) {
			contents += ":FIXEDE="+this.getFixedEnergy();
		}
		if ( this.getPrefix() != null ) {
			contents += ":Filename="+this.getPrefix();
		}
		contents += ":Npts="+this.getNumPoints();
		contents += ":Counts="+this.getBaseCount();
		contents += ":Prefac="+this.getPrefactor();
		contents += ":DetectorType="+this.getDataOfInterest();
		contents += ":CountType="+this.getCountType();
		if ( this.getCountTimeout() != null ) {
			contents += ":Timeout="+this.getCountTimeout();
		}
		if( this.getPreScanHold() != null ) {
			contents += ":HoldScan="+this.getPreScanHold();
		}
		if ( this.getPointHold() != null ) {
			contents += ":HoldPoint="+this.getPointHold();
		}
		String modestr = "";
		if ( this.getRangeMode() == INITIAL_STEP ) {
			modestr = "I";
		} else if ( this.getRangeMode() == INITIAL_FINAL ) {
			modestr = "S";
		}
		// HashMap iteration order is unspecified, so the order of the Range entries in the output
		// can vary between scans with the same devices.
		HashMap<String,Range> ranges = this.getDeviceRanges();
		Set<String> devnames = ranges.keySet();
		Iterator riter = devnames.iterator();
		Double h1=null;
		Double k1=null;
		Double l1=null;
		Double h2=null;
		Double k2=null;
		Double l2=null;
		// Holds the partner device already written by the pairing step, so the outer loop skips
		// it. Only the most recent partner is remembered.
		String pairedDev = null;

		while ( riter.hasNext() ) {
			String dev = (String)riter.next();
			if ( dev.equals(pairedDev) ) {
				continue;
			}
			// H, K and L are captured rather than written here. They are written as one Q range
			// afterwards, and only if all three are present.
			if ( dev.compareToIgnoreCase("H") == 0 ) {
				h1 = new Double(ranges.get(dev).getFirstValue());
				h2 = new Double(ranges.get(dev).getSecondValue());

			} else if ( dev.compareToIgnoreCase("K") == 0 ) {
				k1 = new Double(ranges.get(dev).getFirstValue());
				k2 = new Double(ranges.get(dev).getSecondValue());

			} else if ( dev.compareToIgnoreCase("L") == 0 ) {
				l1 = new Double(ranges.get(dev).getFirstValue());
				l2 = new Double(ranges.get(dev).getSecondValue());
			} else {
				// Example: device a4 with range 10 to 1 and rangeMode 0 gives ":Range=a4=10.0 1.0
				// ". The trailing space remains when the mode suffix is empty.
				contents += ":Range="+dev+"="+ranges.get(dev).getFirstValue()+" "+ranges.get(dev).getSecondValue()+" "+modestr;
				// Temperature controllers and magnet devices trigger preset-property output. The
				// loop below looks for a second such device to pair with this one.
				if(dev.toUpperCase().equals("DUMMYTEMP") || dev.toUpperCase().equals("LAKESHORE331") || dev.toUpperCase().equals("LAKESHORE340") ||
						dev.toUpperCase().equals("OXFORDTEMP") || dev.toUpperCase().equals("EUROFURNACE") || dev.toUpperCase().equals("FURNACE") || 
						dev.toUpperCase().equals("TEMP") || dev.toUpperCase().equals("LAKESHORE7T") || dev.toUpperCase().equals("LAKESHORE7SHORT") ||
						dev.toUpperCase().equals("OXFORD11T") || dev.toUpperCase().equals("OXFORD7T") || dev.toUpperCase().equals("OXFORD11TEST") ||
						dev.toUpperCase().equals("OXFORD11SHORT") || dev.toUpperCase().equals("MAGFIELD")){
					// Stays true unless a partner is found and written together with this device.
					boolean oneEnvDevice = true;
					// starts just after dev in its own iterator; a paired device is skipped by the outer loop
					Iterator anotherEnvDevice = devnames.iterator();
					while(!dev.equals(anotherEnvDevice.next()));
					// Only devices after dev in iteration order are checked. Pairing also needs
					// all four of temperature tolerance, toleranceDT, maximum wait time and magnet
					// tolerance; if any is null, nothing is paired.
					while(anotherEnvDevice.hasNext()){
						String dev2 = (String)anotherEnvDevice.next();
						if(dev2.toUpperCase().equals("DUMMYTEMP") || dev2.toUpperCase().equals("LAKESHORE331") || dev2.toUpperCase().equals("LAKESHORE340") ||
								dev2.toUpperCase().equals("OXFORDTEMP") || dev2.toUpperCase().equals("EUROFURNACE") || dev2.toUpperCase().equals("FURNACE") ||
								dev2.toUpperCase().equals("TEMP")){
							if(this.gettempTolerance() != null && this.gettempToleranceBT() != null && this.gettempMaxWaitTime() != null && this.getmagTolerance() != null){
								contents += ":Range="+dev2+"="+ranges.get(dev2).getFirstValue()+" "+ranges.get(dev2).getSecondValue()+" "+modestr;
								// The partner is a temperature device: the temperature settings go
								// with the partner, and the magnet tolerance goes with dev. The
								// two halves are joined by "|".
								contents += ":presetdevicesproperties=" + dev2 + " tolerance " + this.gettempTolerance() + " " + "toleranceDT "+  this.gettempToleranceBT() + " timeout " + this.gettempMaxWaitTime() + "|" + dev + " tolerance " + this.getmagTolerance();
								oneEnvDevice = false;
								pairedDev = dev2;
								break;
							}
						}
						else if(dev2.toUpperCase().equals("LAKESHORE7T") || dev2.toUpperCase().equals("LAKESHORE7SHORT") || dev2.toUpperCase().equals("OXFORD11T") ||
								dev2.toUpperCase().equals("OXFORD7T") || dev2.toUpperCase().equals("OXFORD11TEST") || dev2.toUpperCase().equals("OXFORD11SHORT") ||
								dev2.toUpperCase().equals("MAGFIELD")){
							// The partner is a magnet device: dev gets the temperature settings,
							// and the partner gets the magnet tolerance.
							if(this.gettempTolerance() != null && this.gettempToleranceBT() != null && this.gettempMaxWaitTime() != null && this.getmagTolerance() != null){
								contents += ":Range="+dev2+"="+ranges.get(dev2).getFirstValue()+" "+ranges.get(dev2).getSecondValue()+" "+modestr;
								contents += ":presetdevicesproperties=" + dev + " tolerance " + this.gettempTolerance() + " " + "toleranceDT "+  this.gettempToleranceBT() + " timeout " + this.gettempMaxWaitTime() + "|" + dev2 + " tolerance " + this.getmagTolerance();
								oneEnvDevice = false;
								pairedDev = dev2;
								break;
							}
						}
					}
					// The device is alone and only temperature settings exist. The entry names
					// dev, except that MAGFIELD is written as Temp.
					if(this.gettempTolerance() != null && this.gettempToleranceBT() != null && this.gettempMaxWaitTime() != null && oneEnvDevice && this.getmagTolerance() == null){
						if(dev.toUpperCase().equals("MAGFIELD"))
							contents += ":presetdevicesproperties=Temp"  + " tolerance " + this.gettempTolerance() + " " + "toleranceDT "+  this.gettempToleranceBT() + " timeout " + this.gettempMaxWaitTime();
						else
							contents += ":presetdevicesproperties="+ dev  + " tolerance " + this.gettempTolerance() + " " + "toleranceDT "+  this.gettempToleranceBT() + " timeout " + this.gettempMaxWaitTime();
					}
					else if(this.getmagTolerance() != null && oneEnvDevice && this.gettempTolerance() == null && this.gettempToleranceBT() == null && this.gettempMaxWaitTime() == null){
						// Only the magnet tolerance exists. The entry names dev, except that TEMP
						// is written as MagField.
						if(dev.toUpperCase().equals("TEMP"))
							contents += ":presetdevicesproperties=MagField"  + " tolerance " + this.getmagTolerance();
						else
							contents += ":presetdevicesproperties="+ dev  + " tolerance " + this.getmagTolerance();
					}
					else if(this.gettempTolerance() != null && this.getmagTolerance() != null){
						// Both kinds of setting exist but no partner was found. A combined
						// Temp|MagField entry is added, but only if no presetdevicesproperties
						// entry is in the string yet, so it appears at most once.
						CharSequence containsPreset = "presetdevicesproperties";
						if(!contents.contains(containsPreset))
							contents += ":presetdevicesproperties=Temp"  + " tolerance " + this.gettempTolerance() + " " + "toleranceDT "+  this.gettempToleranceBT() + " timeout " + this.gettempMaxWaitTime() + "|" + "MagField" + " tolerance " + this.getmagTolerance();
					}
				}		
			}
		}	
		// Example: H 1 to 2, K 0 to 0, L 0 to 0 with INITIAL_STEP gives ":Range=Q=1.0~0.0~0.0
		// 2.0~0.0~0.0 I". If any of the three is missing, all of their ranges are left out.
		if ( h1 != null && k1 != null && l1 != null && h2 != null && k2 != null && l2 != null ) {
			contents += ":Range=Q="+h1+"~"+k1+"~"+l1+" "+h2+"~"+k2+"~"+l2+" "+modestr;
		}
		if ( this.getComments() != null ) {
			// Uses the decoded text from getComments, without its outer quotes or escapes.
			contents += ":Comment="+this.getComments();
		}
		return contents;
	}

	/* (non-Javadoc)
	 * @see ice.data.Resource#getExtension()
	 */
	@Override
	public String getExtension() {
		return null;
	}

	/* (non-Javadoc)
	 * @see ice.data.Resource#getFileType()
	 */
	@Override
	public IceFileType getFileType() {
		// Derived from the current scan type on every call, so it follows setScanType.
		return IceFileType.valueOf(type.toString());
	}

	/**
	 * Gets the device ranges.
	 *
	 * @return the device ranges
	 */
	public HashMap<String, Range> getDeviceRanges() {
		// Returns the live map, so changes made through it show up in getContents.
		return deviceRanges;
	}

	/**
	 * Sets the device ranges.
	 *
	 * @param deviceRanges the device ranges
	 */
	public void setDeviceRanges(HashMap<String,Range> deviceRanges) {
		// Replaces the map reference. A null map makes the add, remove and getContents methods
		// throw NullPointerException.
		this.deviceRanges = deviceRanges;
	}

	/* (non-Javadoc)
	 * @see ice.data.Resource#getType()
	 */
	@Override
	public IceFileType getType() {
		return IceFileType.valueOf(type.toString());
	}
	
	/**
	 * Add a preset device property to the preset device properties list.
	 * 
	 * @param device name of device
	 * @param property name of the property
	 * @param value value of the property
	 */
	public void addPresetDeviceProperty(String device, String property, String value) {
		// No duplicate check: repeated device and property pairs pile up, and lookups return the
		// first one.
		DeviceProperty pair = new DeviceProperty(device,property,value);
		presetProperties.add(pair);
	}
	
	/**
	 * Get the preset device property with the given device and property name.
	 * 
	 * @param device device name
	 * @param prop property name
	 * @return the matching property, or null if there is none
	 */
	public DeviceProperty getPresetDeviceProperty(String device, String prop) {
		// Matches device and property names ignoring case, scans in insertion order, and returns
		// null when nothing matches.
		DeviceProperty devProperty = null;
		Iterator<DeviceProperty> pIter = presetProperties.iterator();
		while ( pIter.hasNext() ) {
			DeviceProperty property = pIter.next();
			String deviceName = property.getDeviceName();              
			String propName= property.getPropertyName();
			if ( deviceName.equalsIgnoreCase(device) && propName.equalsIgnoreCase(prop) ) {
				devProperty = property;
				break;
			}
		}
		return devProperty;
	}

	public String getPresetDevicePropertyValue(String device, String prop) {
		// "N/A" is returned when no property matches; a matching property's own value, which may
		// be null, is returned as is.
		String value = "N/A";
		DeviceProperty devProperty = getPresetDeviceProperty(device,prop);
		if ( devProperty != null ) {
			value = devProperty.getValue();
		}
		return value;
	}
	
	/**
	 * Get the preset device properties as an arraylist.
	 * 
	 * @return arraylist containing all the preset device properties for all devices
	 */
	public ArrayList<DeviceProperty> getPresetDeviceProperties() {
		// Returns the live list, not a copy.
		return presetProperties;
	}

	/**
	 * Update the existing preset device properties to reflect the properties given by the passed in arraylist
	 * 
	 * @param presetDeviceProperties the preset device properties to be updated
	 */
	public void updatePresetDeviceProperties(ArrayList<DeviceProperty> presetDeviceProperties) {
		// The own list is cleared before the argument is read. If the argument is the list
		// returned by getPresetDeviceProperties, the result is empty. Otherwise each entry is
		// copied into a new DeviceProperty.
		presetProperties.clear();
		Iterator<DeviceProperty> pIter = presetDeviceProperties.iterator();
		while ( pIter.hasNext() ) {
			DeviceProperty property = pIter.next();
			String deviceName = property.getDeviceName();
			String propertyName = property.getPropertyName();
			String value = property.getValue();
			DeviceProperty newProperty = new DeviceProperty(deviceName,propertyName,value);
			presetProperties.add(newProperty);
		}		
	}

}// end of Base Scan Class
