/*
 * Reports an instrument state to listeners, together with the instrument name and path, a time,
 * and scan progress given as the current point, a progress value and the total number of points.
 * The constructor fixes every value and there are no setters.
 */
package ice.event.communication;

import ice.data.tas.bt7.Instrument;
import ice.util.ICEListenerList.ICEEvent;

import java.util.Date;

public class StatusChangeEvent extends ICEEvent {


	private Instrument.State state;
	private String instrumentPath;
	private String instrumentName;
	private Date time;
	private Integer scanPoint;
	private Float scanProgress;
	private Integer totalScanPoints;
	

	/**
	 * The name parameter comes before the path, while the fields are declared path first. Both are
	 * Strings, so swapping them compiles without error.
	 */
	public StatusChangeEvent(Object source, Instrument.State state, String instrumentName,String instrumentPath,Date time,Integer scanPoint,Float scanProgress,Integer totalScanPoints) {
		super(source);
		this.state=state;
		this.instrumentName=instrumentName;
		this.instrumentPath=instrumentPath;
		this.time=time;
		this.scanPoint=scanPoint;
		this.scanProgress=scanProgress;
		this.totalScanPoints=totalScanPoints;
		
	}

	public String getInstrumentName() {
		return instrumentName;
	}

	public String getInstrumentPath() {
		return instrumentPath;
	}

	public Integer getScanPoint() {
		return scanPoint;
	}

	public Float getScanProgress() {
		return scanProgress;
	}

	public Instrument.State getState() {
		return state;
	}

	public Date getTime() {
		return time;
	}

	public Integer getTotalScanPoints() {
		return totalScanPoints;
	}

    /**
     * Always returns null; this event carries no sample changer value.
     */
    public String getDefaultSampleChanger()
    {
    	return null;
    }
    
}
