package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * This class represents an event generated because of a data message.
 * 
 * See: SICS doc on dataMessageCallback for some clues as to what the
 * messages contain.
 *  
 * I am assuming you care only the messages started with SICS> so I start to 
 * talk about these  
 * 
 * when execute scan, Sics send following messages:  
 * 
 * 0. SICS>START TIME=DaysSince1970 TYPE=SCAN FILE=/path/to/dir NPTS=10 VARY=Omega Two_Theta 
 * This indicates a new scan starting 
 * 
 * 1. SCAN>PT=1 Omega=0.000 Two_Theta=0.000 
 * This gives the values for vary variables. You can notice a format like this. The first 
 * has the prefic "SCan>" the second contain the Pt number of the current point, the following 
 * two are value of the vary variable Omega and Two_Theta in point one d 
 * 
 * 2. SCAN>PT=1 slit1=1.000000 slit2=.500000 sample_T=80.000000 
 * This line contain the values of all variables read for point 1. They are written in the same format
 *  as in 1.  
 * 
 * 3. SICS>FINISH TIME=DaysSince1970
 *  This indicates that the scan has finished  
 * 
 */
public class DataMessageEvent extends ICEEvent {

    /**
     * ENUM used to give the current scan mode
     */
    public enum ScanType {SCAN, FINDPEAK, UNKNOWN}

    /**
     * Namespace for logging
     */
    private static Logger logger = Logger.getLogger("Ice.dataEvent");


    private String message;
    private boolean validParse = false;

    private String instrumentName;

    //New Start
    private boolean newStart = false;
    private int numPoints = -1;
    private String filename;
    private ArrayList<String> devices;
    private int pointNum = -1;
    //Data items
    private Map<String, Double> pointMap;
    private ScanType scanType = ScanType.UNKNOWN;
    //End if finished.
    private boolean hasFitData;
    private boolean hasFinished = false;

    private ArrayList<Double> fitPoints;

    //Timestamp
    private Date timestamp;

    private int commandId = 0;
    private int startPoint = 1;

    public DataMessageEvent(String message) {
        this(null, message, new Date());
    }

    public DataMessageEvent(String message, Date timestamp) {
        this(null, message, timestamp);
    }

    //Suck everything into memory by assuming the SICS Client is sending us what we want.
    public DataMessageEvent(Object source, String message, Date timestamp) {
        super(source);
        this.message = message;
        this.timestamp = timestamp;
        StringTokenizer outerTokenizer = new StringTokenizer(message);
        // This switches the tokenizer to tab delimiters, and StringTokenizer keeps that delimiter
        // for later nextToken() calls. So every field after this is a whole tab-separated field,
        // and a VARY field can hold names separated by spaces. An empty message makes this call
        // throw NoSuchElementException.
        String firstToken = outerTokenizer.nextToken("\t");
        // The message kind is decided only by contains() on the first field. START is tested
        // first, so a first field containing both START and END is handled as a start.
        if (firstToken.contains("START")) {
            newStart = true;
            filename = "N/A";
            devices = new ArrayList<>();
            // The instrument name is the text before the first colon of the first field. If there
            // is no colon, it is the whole field.
            instrumentName = firstToken.split(":", 2)[0];
            // These are the defaults kept when NPTS or TYPE is absent, unparseable or
            // unrecognised.
            numPoints = -1;
            scanType = ScanType.UNKNOWN;
            while (outerTokenizer.hasMoreTokens()) {
                String nextToken = outerTokenizer.nextToken();
                if (nextToken.startsWith("FILE=")) {
                    filename = nextToken.substring(5);
                } else if (nextToken.startsWith("VARY=")) {
                    String devicesString = nextToken.substring(5);
                    // The VARY value is split on spaces, e.g. "VARY=Omega Two_Theta" gives devices
                    // [Omega, Two_Theta] in that order.
                    StringTokenizer innerTokenizer = new StringTokenizer(devicesString, " ");
                    while (innerTokenizer.hasMoreTokens()) {
                        devices.add(innerTokenizer.nextToken());
                    }
                } else if (nextToken.startsWith("NPTS=")) {
                    try {
                        numPoints = Integer.parseInt(nextToken.substring(5));
                    } catch (NumberFormatException nfe) {
                        logger.error("Invalid number for number of points.  Ignoring.", nfe);
                    }
                } else if (nextToken.startsWith("TYPE=")) {
                    // TYPE is compared case-insensitively, e.g. "peakscan" gives FINDPEAK. Any
                    // other value leaves UNKNOWN.
                    String type = nextToken.substring(5).toUpperCase();
                    if (type.equals("SCAN")) {
                        scanType = ScanType.SCAN;
                    } else if (type.equals("PEAKSCAN")) {
                        scanType = ScanType.FINDPEAK;
                    }
                } else if (nextToken.startsWith("COMMAND=")) {
                    try {
                        // A non-numeric COMMAND value resets the id to 0, which getCommandId
                        // documents as no valid id.
                        commandId = Integer.valueOf(nextToken.substring("COMMAND=".length()));
                    } catch (NumberFormatException nfe) {
                        commandId = 0;
                    }
                }
            }
            // A start message is valid whichever of its fields were present.
            validParse = true;
            hasFinished = false;
        } else if (firstToken.contains("END") || firstToken.contains("FINISH")) {
            // Neither the FINISH nor the END path sets validParse, so both report isValidParse()
            // false and are told apart by hasFinished() and hasFitData().
            if (firstToken.contains("FINISH")) {

                hasFinished = true;
                //Try to get a command id if one is available.
                try {
                    while (outerTokenizer.hasMoreTokens()) {
                        // Each remaining field must be label=value. A field without '=' makes the
                        // second nextToken throw NoSuchElementException, which only
                        // NumberFormatException handling does not cover.
                        String nextToken = outerTokenizer.nextToken("\t");
                        StringTokenizer innerTokenizer = new StringTokenizer(nextToken);
                        String tokenLabel = innerTokenizer.nextToken("=");
                        String tokenValue = innerTokenizer.nextToken("=");
                        if (tokenLabel.equalsIgnoreCase("COMMAND")) {
                            commandId = Integer.valueOf(tokenValue);
                        }
                    }
                } catch (NumberFormatException nfe) {
                    commandId = 0;
                }

            } else if (firstToken.contains("END")) {
                // One further field after the first is skipped before the six fit values begin.
                outerTokenizer.nextToken();
                try {
                    fitPoints = new ArrayList<>();
                    // Each fit field loses its first seven characters and is trimmed before
                    // parsing, e.g. seven label characters followed by " 2.5" gives 2.5. The six
                    // values are kept in arrival order.
                    fitPoints.add(Double.valueOf(outerTokenizer.nextToken().substring(7).trim()));
                    fitPoints.add(Double.valueOf(outerTokenizer.nextToken().substring(7).trim()));
                    fitPoints.add(Double.valueOf(outerTokenizer.nextToken().substring(7).trim()));
                    fitPoints.add(Double.valueOf(outerTokenizer.nextToken().substring(7).trim()));
                    fitPoints.add(Double.valueOf(outerTokenizer.nextToken().substring(7).trim()));
                    fitPoints.add(Double.valueOf(outerTokenizer.nextToken().substring(7).trim()));
                    hasFitData = true;
                } catch (NumberFormatException nfe) {
                    logger.error("Invalid fit point number.  Aborting.", nfe);
                    validParse = false;
                    return;
                }
                //Try to get a command id if one is available.
                try {
                    // The optional command field must come directly after the six fit fields.
                    String nextToken = outerTokenizer.nextToken();
                    StringTokenizer innerTokenizer = new StringTokenizer(nextToken);
                    String tokenLabel = innerTokenizer.nextToken("=");
                    String tokenValue = innerTokenizer.nextToken("=");
                    if (tokenLabel.equalsIgnoreCase("COMMAND")) {
                        commandId = Integer.valueOf(tokenValue);
                    }
                } catch (NumberFormatException | java.util.NoSuchElementException nfe) {
                    commandId = 0;
                }
            }

        } else {
            // Any message that is not a start, end or finish is parsed as a data point.
            instrumentName = firstToken.split(":", 2)[0];
            String tokenLabel = null;
            String tokenValue = null;
            pointNum = -1;
            // A TreeMap keeps labels in natural String order, case-sensitive, and so does the
            // devices list that setFakeStartData builds from it.
            pointMap = new TreeMap<>();
            //Get points and their values for the devices.
            while (outerTokenizer.hasMoreTokens()) {
                try {
                    String nextToken = outerTokenizer.nextToken("\t");
                    StringTokenizer innerTokenizer = new StringTokenizer(nextToken);
                    tokenLabel = innerTokenizer.nextToken("=");
                    tokenValue = innerTokenizer.nextToken("=");
                    // Only the label is trimmed. Integer.parseInt rejects a value with surrounding
                    // spaces such as "PT= 1", and the outer catch then logs it and leaves pointNum
                    // at -1.
                    tokenLabel = tokenLabel.trim();
                    if (tokenLabel.equalsIgnoreCase("PT")) {
                        pointNum = Integer.parseInt(tokenValue);
                    } else if (tokenLabel.equalsIgnoreCase("COMMAND")) {
                        try {
                            commandId = Integer.valueOf(tokenValue);
                        } catch (NumberFormatException nfe) {
                            commandId = 0;
                        }
                    } else {
                        try {
                            pointMap.put(tokenLabel, Double.valueOf(tokenValue));
                        } catch (NumberFormatException e) {
                            // A non-numeric value still records the label, mapped to null, so the
                            // device stays listed.
                            pointMap.put(tokenLabel, null);
                        }
                    }

                } catch (Exception e) {
                    logger.error("No such number in a data message", e);
                }
            }
            //If there was no point found then just quit evaluating.
            if (pointNum == -1) {
                validParse = false;
                return;
            }
            validParse = true;
        }

    }

    /**
     * Returns the timestamp of when this event was created.
     * @return timestamp equals the time when this event was created.
     * May differ from the time on the SICS object; however, it should be far more accurate
     * as to the time when the event was en-queued.
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /** Returns the raw message text this event was parsed from. */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the filename for the start datastream.
     *
     * @return
     */
    public String getFilename() {
        // This is "N/A" for a start message without FILE and null for every other message kind.
        return filename;
    }

    /**
     * Return the name of the instrument
     * @return
     */
    public String getInstrumentName() {
        return instrumentName;
    }

    /**
     * Returns whether or not this points to the start of a scan
     *
     * @return
     */
    public boolean isNewStart() {
        return newStart;
    }


    /**
     * Returns the Map of devices codes and data points for those devices.
     * All data points are doubles for now.
     * @return
     */
    public Map<String, Double> getPointMap() {
        // This is null unless the message was parsed as a data point.
        return pointMap;
    }

    /**
     * Number of the point for this data event
     * @return
     */
    public int getPointNum() {
        return pointNum;
    }

    /**
     * Returns the List of devices being scanned in this data stream.
     *
     * @return
     */
    public ArrayList<String> getDevices() {
        // This is null unless the message was a start or setFakeStartData was called.
        return devices;
    }

    /**
     * Returns the number of points for the scan
     *
     * @return -1 if not a starting scan event, positive otherwise.
     */
    public int getNumPoints() {
        // This is also -1 on a start message whose NPTS was missing or unparseable.
        return numPoints;
    }

    /**
     * Sets the number of points that the scan will take
     *
     * @param numPoints
     */
    public void setNumPoints(int numPoints) {
        this.numPoints = numPoints;
    }

    public ArrayList<Double> getFitPoints() {
        // This is null unless the message was an END.
        return fitPoints;
    }

    public boolean hasFitData() {
        return hasFitData;
    }

    public boolean hasFinished() {
        return hasFinished;
    }

    public ScanType getScanType() {
        return scanType;
    }

    /**
     * Did this event get parsed ok?
     * @return
     */
    public boolean isValidParse() {
        return validParse;
    }

    /**
     * Returns the command ID of this parse event.
     * @return int greater than zero on success. 0 otherwise.
     * Assume that it IS NOT a valid ID if &le; 0.
     */
    public int getCommandId() {
        return commandId;
    }

    public int getStartPoint() {
        // This is 1 unless setFakeStartData replaced it with the point number.
        return startPoint;
    }

    /**
     * If there is a new subscription to this device, then the start event should indicate
     * an unknown scan with the devices and point number.
     */
    public void setFakeStartData() {
        // This turns a point event into a start event, e.g. for PT=5 numPoints and startPoint both
        // become 5. On an event without a point number both become -1.
        newStart = true;
        filename = "N/A";
        if (pointMap != null) {
            devices = new ArrayList<>(pointMap.keySet());
        } else {
            devices = new ArrayList<>();
        }
        scanType = ScanType.UNKNOWN;
        numPoints = pointNum;
        validParse = true;
        hasFinished = hasFinished();
        startPoint = pointNum;

    }

}
