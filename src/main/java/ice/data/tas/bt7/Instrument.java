package ice.data.tas.bt7;

import ice.Global;
import ice.data.InstalledDevice;
import ice.event.communication.InstrumentChangeEvent;
import ice.event.communication.InstrumentChangeListener;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.event.communication.StatusChangeEvent;
import ice.event.communication.StatusChangeListener;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Instrument.java
 * 
 * Singleton model of a TAS instrument, updated from status and instrument
 * change events.
 * 
 */
public class Instrument implements InstrumentChangeListener, StatusChangeListener {
	/**
	 * Each constant carries a display name apart from its constant name. The constructor starts
	 * the instrument at unknown until an instrument event supplies a value.
	 */
	public enum AnalyzerMode {
		flat("Flat"), energy("Energy"), unknown("Unknown");
		private String name;

		private AnalyzerMode(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public enum DetectorMode {
		SINGLEDETECTOR,
		DIFFRACTIONDETECTOR, POSITIONSENSITIVEDETECTOR,
		UNKNOWN
	}

	public enum FixedEnergy {
		initialEnergy, finalEnergy
	}

	public enum HorizontalFocusMode {
		energy, flat, point, venetian, unknown
	}

	/**
	 * scan and busy share the display name "Busy", so getName cannot tell them apart. Compare the
	 * constants themselves when the difference matters.
	 */
	public enum State {
		busy("Busy"), idle("Idle"), pause("Pause"), scan("Busy"), unknown("Unknown");
		private String name;

		private State(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public enum VerticalFocusMode {
		flat, sagittal, unknown
	}

	private static Logger logger = Logger.getLogger("ICE.instrument");

	public static final String nameFieldName = "name";
	public static final String devicesFieldName = "devices";
	public static final String stateFieldName = "state";
	public static final String currentScanFieldName = "currentScan";
	public static final String currentScanPointFieldName = "currScanPnt";
	public static final String totalScanPointsFieldName = "totalScanPnts";
	public static final String timeFieldName = "time";
	public static final String fixedEnergyFieldName = "fixedEnergy";
	public static final String verticalFocusModeFieldName = "verticalFocusMode";
	public static final String horizontalFocusModeFieldName = "horizontalFocusMode";
	public static final String phiFieldName = "phi";
	public static final String monochromatorFieldName = "monochromator";
	public static final String analyzerFieldName = "analyzer";
	public static final String filterModesFieldName = "filterModes";
	public static final String preMonochromatorCollimatorFieldName = "preMonoCollimator";
	public static final String postMonochromatorCollimatorFieldName = "postMonoCollimator";
	public static final String preAnalyzerCollimatorFieldName = "preAnalCollimator";
	public static final String postAnalyzerCollimatorFieldName = "postAnalCollimator";
	public static final String detectorModeFieldName = "detectorMode";
	public static final String currentOwnerFieldName = "currentOwner";
	public static final String ubModeFieldName = "ubMode";
	public static final String analyzerModeFieldName = "analyzerMode";
	public static final String pathFieldName = "path";
	public static final String defaultSampleChangerFieldName = "defaultSampleChanger";
	
	/**
	 * Each flag is set by the first event of its kind and is never cleared here. Only a new
	 * instance from destroyInstance/getInstance starts them at false again.
	 */
	private boolean statusInitialized = false;
	private boolean instrumentInitialized = false;
	/**
	 * True only after at least one statusChanged and at least one actionPerformed call have
	 * completed.
	 */
	public boolean isInitialized() {
		if(statusInitialized && instrumentInitialized) {
			return true;
		}
		return false;
	}
	
	private String name;
	/** The instrument path */
	private String path;
	private State state;
	/** The name of the current scan */
	private String currentScan;
	/** The current owner of the instrument */
	private String currentOwner;

	private long currScanPnt;
	private long totalScanPnts;
	private Date time;
	private FixedEnergy fixedEnergy;
	private Instrument.VerticalFocusMode verticalFocusMode;
	private Instrument.HorizontalFocusMode horizontalFocusMode;
	private double phi;
	/** The monochromator */
	private Monochromator monochromator;
	/** The analyzer */
	private Analyzer analyzer;
	/**
	 * The filterModes from the beam, posible values are "In" (all filters in
	 * beam) and "Out" (no filters in beam)
	 */
	private String[] filterModes;
	/**
	 * The preMonoCollimator - i.e. the one which can be in the beam between the
	 * shutter and the monochromator.
	 */
	private Collimator preMonoCollimator;
	/**
	 * The postMonoCollimator - i.e. the one which can be in the beam between the
	 * monochromator and the sample
	 */
	private Collimator postMonoCollimator;
	/**
	 * The preAnalCollimator - i.e. the one which can be in the beam between the
	 * sample and the analyzer
	 */
	private Collimator preAnalCollimator;
	/**
	 * The postAnalCollimator - i.e. the one which can be in the beam between the
	 * analyzer and the detector
	 */
	private Collimator postAnalCollimator;
	/** The detector mode */
	private DetectorMode detectorMode;

	private AnalyzerMode analyzerMode;
	/**
	 * If the experiment should be using permanent ub matricies and initial ei,
	 * or Q and E mode and setInfo blocks.
	 */
	protected boolean ubMode;
	
	private String defaultSampleChanger;

	private String[] sampleHolderPositions;

	/** The devices installed on the instrument */
	private ArrayList<InstalledDevice> devices = new ArrayList<>();

	/**
	 * The capacity is bounded to 1000 in the constructor.
	 */
	protected ICEListenerList<InstrumentValueChangedListener, InstrumentValueChangedEvent> changeListeners = new ICEListenerList<>();

	/**
	 * We bound the capacity of the changeListeners to hold at most 1000
	 * listeners
	 * <p>
	 * The analyzerMode starts as unknown until a value is received.
	 */
	protected Instrument() {
		// The bound is set before any listener can be added, because the constructor is protected
		// and getInstance hands out the instance only after construction.
		changeListeners.setMaxCapacity(1000);
		this.monochromator = new Monochromator();
		this.analyzer = new Analyzer();
		// Always two entries, "In" and "Out". getFilterModes hands out a copy, so this array never
		// changes after construction.
		this.filterModes = new String[2];
		this.filterModes[0] = "In";
		this.filterModes[1] = "Out";
		// Only the pre-monochromator list has no "Undefined" entry. Every other collimator list
		// starts with it.
		String[] preMonoCollModes = { "Open", "10Min", "25Min", "50Min" };
		String[] postMonoCollModes = { "Undefined", "Open", "10Min", "25Min", "50Min", "1 inch", "1.625 inches" };
		String[] preAnalModes = { "Undefined", "Open", "20Min", "40Min", "80Min" };
		String[] postAnalModes = { "Undefined", "Open", "20Min", "40Min", "180Min" };
		preMonoCollimator = new Collimator(preMonoCollModes);
		postMonoCollimator = new Collimator(postMonoCollModes);
		preAnalCollimator = new Collimator(preAnalModes);
		postAnalCollimator = new Collimator(postAnalModes);
		// state, path, currentScan, currentOwner, time, fixedEnergy and both focus modes are left
		// null until set. Listeners can therefore see null as the old value in their first event.
		detectorMode = DetectorMode.UNKNOWN;
		analyzerMode = AnalyzerMode.unknown;
		ubMode = false;
		// Must be non-null: actionPerformed calls equals on it before comparing with each incoming
		// event.
		defaultSampleChanger = "N/A";
		name = "";
		
		// Null until the first instrument event supplies positions.
		setSampleHolderPositions(null);
	}

	/** The singleton instance. */
	private static Instrument instance = null;

	/**
	 * Returns the only instance of this class (singleton).
	 * 
	 * @return the instance
	 */
	public static Instrument getInstance() {
		// Created on the first call and reused until destroyInstance clears it.
		if (instance == null) {
			instance = new Instrument();
		}
		return instance;
	}
	/** Destroy the singleton instance**/
	public static void destroyInstance() {	
		// The next getInstance builds a fresh instance with default values, no listeners and both
		// initialization flags false. Code still holding the old reference keeps using the old
		// object.
		instance = null;
	}

	/** ************************* change listener support *************************** */
	/**
	 * Add a PropertyChangeListener to the listener list.The listener is
	 * registered for all properties.
	 * 
	 * @param pcl the propertychangelistener to add
	 * @exception ICEListenerListExceptionBase list exception
	 */
	public void addPropertyChangeListener(InstrumentValueChangedListener pcl) throws ICEListenerListExceptionBase {
		changeListeners.addListener(pcl);
	}

	/**
	 * Remove the PropertyChangeListener from the listener list.
	 * 
	 * @param pcl the property change listener to remove
	 */
	public void removePropertyChangeListener(InstrumentValueChangedListener pcl) {
		changeListeners.removeListener(pcl);
	}

	/**
	 * Send a PropertyChangeEvent to all registered listeners.
	 * 
	 * @param propertyName name of the property
	 * @param oldValue old value
	 * @param newValue new value
	 */
	public void notifyPropertyChangeListeners(String propertyName, Object oldValue,	Object newValue) {
		// Fired on every setter call, even when the old and new values are equal. actionPerformed
		// filters out unchanged values itself; statusChanged does not.
		InstrumentValueChangedEvent pce = new InstrumentValueChangedEvent(this, propertyName,oldValue,newValue);
		changeListeners.notifyListeners(pce);
	}

	public String getCurrentScan() {
		return currentScan;
	}

	/**
	 * @param currentScan the currentScan to set
	 */
	public void setCurrentScan(String currentScan) {
		// The old value is captured before the overwrite so the event carries both values. Every
		// setter below follows the same order.
		String oldScan = this.currentScan;
		this.currentScan = currentScan;
		notifyPropertyChangeListeners(currentScanFieldName, oldScan, this.currentScan);
	}

	/**
	 * @return the devices
	 */
	public ArrayList<InstalledDevice> getDevices() {
		// Returns the live list, so changes made through it fire no event.
		return devices;
	}

	/**
	 * @param devices the devices to set
	 */
	public void setDevices(ArrayList<InstalledDevice> devices) {
		ArrayList<InstalledDevice> oldDevices = this.devices;
		// Stores the caller's list itself, not a copy.
		this.devices = devices;
		notifyPropertyChangeListeners(devicesFieldName, oldDevices, this.devices);
	}

	/**
	 * @return the fixedEnergy
	 */
	public FixedEnergy getEiOrEfFixed() {
		return fixedEnergy;
	}

	/**
	 * @param fixedEnergy the fixedEnergy to set
	 */
	public void setEiOrEfFixed(FixedEnergy fixedEnergy) {
		FixedEnergy oldFixedEnergy = this.fixedEnergy;
		this.fixedEnergy = fixedEnergy;
		notifyPropertyChangeListeners(fixedEnergyFieldName, oldFixedEnergy, this.fixedEnergy);
	}

	/**
	 * @return the horizontalFocusMode
	 */
	public HorizontalFocusMode getHorizontalFocusMode() {
		return horizontalFocusMode;
	}

	/**
	 * @param horizontalFocusMode the horizontalFocusMode to set
	 */
	public void setHorizontalFocusMode(HorizontalFocusMode horizontalFocusMode) {
		HorizontalFocusMode oldHorizFocusMode = this.horizontalFocusMode;
		this.horizontalFocusMode = horizontalFocusMode;
		notifyPropertyChangeListeners(horizontalFocusModeFieldName, oldHorizFocusMode, this.horizontalFocusMode);
	}

	/**
	 * @return the verticalFocusMode
	 */
	public VerticalFocusMode getVerticalFocusMode() {
		return verticalFocusMode;
	}

	/**
	 * @param verticalFocusMode the verticalFocusMode to set
	 */
	public void setVerticalFocusMode(VerticalFocusMode verticalFocusMode) {
		VerticalFocusMode oldVertFocusMode = this.verticalFocusMode;
		this.verticalFocusMode = verticalFocusMode;
		notifyPropertyChangeListeners(verticalFocusModeFieldName, oldVertFocusMode, this.verticalFocusMode);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		notifyPropertyChangeListeners(nameFieldName, oldName, this.name);
	}

	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		String oldPath = this.path;
		this.path = path;
		notifyPropertyChangeListeners(pathFieldName, oldPath, this.path);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		State oldState = this.state;
		this.state = state;
		notifyPropertyChangeListeners(stateFieldName, oldState, this.state);
	}

	/**
	 * @return the time
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(Date time) {
		Date oldTime = this.time;
		this.time = time;
		notifyPropertyChangeListeners(timeFieldName, oldTime, this.time);
	}

	/**
	 * @return the currScanPnt
	 */
	public long getCurrScanPnt() {
		return currScanPnt;
	}

	/**
	 * @param currScanPnt the currScanPnt to set
	 */
	public void setCurrScanPnt(long currScanPnt) {
		long oldCurrScanPnt = this.currScanPnt;
		this.currScanPnt = currScanPnt;
		// The long values are boxed to Long for the event, e.g. 5 becomes Long 5.
		notifyPropertyChangeListeners(currentScanPointFieldName, oldCurrScanPnt, this.currScanPnt);
	}

	/**
	 * @return the totalScanPnts
	 */
	public long getTotalScanPnts() {
		return totalScanPnts;
	}

	/**
	 * @param totalScanPnts the totalScanPnts to set
	 */
	public void setTotalScanPnts(long totalScanPnts) {
		long oldTotalScanPnts = this.totalScanPnts;
		this.totalScanPnts = totalScanPnts;
		notifyPropertyChangeListeners(totalScanPointsFieldName, oldTotalScanPnts, this.totalScanPnts);
	}

	/**
	 * @return the analyzer
	 */
	public Analyzer getAnalyzer() {
		// Changes to the analyzer and monochromator are announced on their own listener lists, not
		// on this instrument's list.
		return analyzer;
	}

	/**
	 * @return the monochromator
	 */
	public Monochromator getMonochromator() {
		return monochromator;
	}

	/**
	 * @return the filterModes
	 */
	public String[] getFilterModes() {
		// The copy keeps callers from replacing entries in the internal array. Its elements are
		// Strings, which cannot be altered.
		return filterModes.clone();
	}

	/**
	 * @return the postAnalCollimator
	 */
	public Collimator getPostAnalCollimator() {
		return postAnalCollimator;
	}

	/**
	 * @return the postMonoCollimator
	 */
	public Collimator getPostMonoCollimator() {
		return postMonoCollimator;
	}

	/**
	 * @return the preAnalCollimator
	 */
	public Collimator getPreAnalCollimator() {
		return preAnalCollimator;
	}

	/**
	 * @return the preMonoCollimator
	 */
	public Collimator getPreMonoCollimator() {
		return preMonoCollimator;
	}

	/**
	 * @return the phi
	 */
	public double getPhi() {
		return phi;
	}

	/**
	 * @param phi the phi to set
	 */
	public void setPhi(double phi) {
		double oldPhi = this.phi;
		this.phi = phi;
		notifyPropertyChangeListeners(phiFieldName, oldPhi,	this.phi);
	}

	/**
	 * @return the currentOwner
	 */
	public String getCurrentOwner() {
		return currentOwner;
	}

	/**
	 * @param currentOwner the currentOwner to set
	 */
	public void setCurrentOwner(String currentOwner) {
		String oldOwner = this.currentOwner;
		this.currentOwner = currentOwner;
		notifyPropertyChangeListeners(currentOwnerFieldName, oldOwner, this.currentOwner);
	}
	/**
	 * @return the detectorMode
	 */
	public DetectorMode getDetectorMode() {
		return detectorMode;
	}

	/**
	 * @param detectorMode the detectorMode to set
	 */
	public void setDetectorMode(DetectorMode detectorMode) {
		DetectorMode oldMode = this.detectorMode;
		this.detectorMode = detectorMode;
		notifyPropertyChangeListeners(detectorModeFieldName, oldMode, this.detectorMode);
	}

	
	/**
	 * @return the analyzerMode
	 */
	public AnalyzerMode getAnalyzerMode() {
		return analyzerMode;
	}

	/**
	 * @param analyzerMode the analyzerMode to set
	 */
	public void setAnalyzerMode(AnalyzerMode analyzerMode) {
		AnalyzerMode oldMode = this.analyzerMode;
		this.analyzerMode = analyzerMode;
		notifyPropertyChangeListeners(analyzerModeFieldName, oldMode, this.analyzerMode);
	}

	/**
	 * @return whether ub mode is active
	 */
	public boolean isUbMode() {
		return ubMode;
	}

	/**
	 * @param newUBMode the ub mode to set
	 */
	public void setUbMode(boolean newUBMode) {
		boolean oldUBMode = this.ubMode;
		this.ubMode = newUBMode;
		notifyPropertyChangeListeners(ubModeFieldName, oldUBMode, this.ubMode);
	}

	/**
	 * @see
	 * ice.event.communication.StatusChangeListener#statusChanged(ice.event.communication
	 * .StatusChangeEvent)
	 */
	@Override
	public void statusChanged(StatusChangeEvent sce) {
		// State is applied on every status event and always notifies. The other fields are applied
		// only when non-null, so a partial event leaves them unchanged.
		setState(sce.getState());
		if (sce.getInstrumentName() != null) {
			setName(sce.getInstrumentName());
			// Name and path are also mirrored into Global, so both places hold the same value
			// after each event.
			Global.setInstrumentName(sce.getInstrumentName());
		}
		if (sce.getInstrumentPath() != null) {
			setPath(sce.getInstrumentPath());
			Global.setInstrumentPath(sce.getInstrumentPath());
		}
		if (sce.getTime() != null) {
			setTime(sce.getTime());
		}
		if (sce.getScanPoint() != null) {
			setCurrScanPnt(sce.getScanPoint().intValue());
		}
		if (sce.getTotalScanPoints() != null) {
			setTotalScanPnts(sce.getTotalScanPoints().intValue());
		}
		// The first status event marks the status side initialized, whatever fields it carried.
		if(!statusInitialized) {
			logger.debug("Status initialized.");
			statusInitialized = true;
		}
	}

	@Override
	public synchronized void actionPerformed(InstrumentChangeEvent ice1) {
		// Each field is written only when it differs from the incoming value, so listeners see
		// events only for real changes. Enums are compared by identity.
		if (getVerticalFocusMode() != ice1.getVerticalFocus()) {
			setVerticalFocusMode(ice1.getVerticalFocus());
		}
		if (getHorizontalFocusMode() != ice1.getHorizontalFocus()) {
			setHorizontalFocusMode(ice1.getHorizontalFocus());
		}
		// The doubles are boxed so Global.equals can compare them.
		if(!Global.equals(Double.valueOf(getPhi()), Double.valueOf(ice1.getPhi()))) {
			setPhi(ice1.getPhi());
		}
		// Delegated to the analyzer, which notifies its own listeners rather than this
		// instrument's.
		if (!Global.equals(Double.valueOf(getAnalyzer().getDSpacing()), Double.valueOf(ice1.getAnalyzerDSpacing()))) {
			logger.debug("setting analyzer d-spacing");
			getAnalyzer().setDSpacing(ice1.getAnalyzerDSpacing());
		}
		if (!Global.equals(Double.valueOf(getMonochromator().getDSpacing()), Double.valueOf(ice1.getMonochromatorDSpacing()))) {
			getMonochromator().setDSpacing(ice1.getMonochromatorDSpacing());
		}
		if (getDetectorMode() != ice1.getDetectorMode()) {
			setDetectorMode(ice1.getDetectorMode());
		}
		if (getAnalyzerMode() != ice1.getAnalyzerMode()) {
			setAnalyzerMode(ice1.getAnalyzerMode());
		}
		if ( isUbMode() != ice1.isUbMode()) {
			setUbMode(ice1.isUbMode());
		}
		// Throws if defaultSampleChanger has become null. The constructor starts it at "N/A" to
		// keep this call valid.
		if ( !getDefaultSampleChanger().equals(ice1.getDefaultSampleChanger())) {
			setDefaultSampleChanger(ice1.getDefaultSampleChanger());
		}
		// Replaced on every event, with no comparison and no listener notification. A null from
		// the event is stored as is.
		setSampleHolderPositions(ice1.getSampleHolderPositions());
		// The flag is set only after every field from the event has been applied.
		if(!instrumentInitialized) {
			logger.debug("Instrument initialized.");
			instrumentInitialized = true;
		}
	}


	public void setDefaultSampleChanger(String block) {
		String oldBlock = defaultSampleChanger;
		this.defaultSampleChanger = block;
		notifyPropertyChangeListeners(defaultSampleChangerFieldName, oldBlock, this.defaultSampleChanger);
	}
	public String getDefaultSampleChanger() {
		return defaultSampleChanger;
	}

	public void setSampleHolderPositions(String[] sampleHolderPositions) {
		// Stores the caller's array itself, not a copy, and fires no event.
		this.sampleHolderPositions = sampleHolderPositions;
	}

	public String[] getSampleHolderPositions() {
		return sampleHolderPositions;
	}

}
