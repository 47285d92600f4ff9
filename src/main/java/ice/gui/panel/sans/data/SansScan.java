/*
 * Holds one scan's named string values in three separate maps, for sample, scan and angle
 * settings, on top of the BaseScan state set by the constructor. Every add, get and contains
 * method upper-cases the name before it touches its map, so those lookups ignore case. The update
 * methods replace a whole map with the caller's entries exactly as keyed. The nested enums pair
 * constants with field names: SampleFields and ScanFields names are already upper case, while
 * AngleFields names are mixed case and rely on that upper-casing.
 */
package ice.gui.panel.sans.data;

import ice.data.BaseScan;

import java.util.HashMap;
import java.util.Set;

public class SansScan extends BaseScan {

    public enum DeviceType {
    		angle(),
    		sample(),
		property(),
		range(),
		preset_temp_tol(),
		preset_temp_timeout(),
		other(),
		preset_sans_magnet_voltage();
	}
    
    public enum SampleFields {
    	Thk("Thk".toUpperCase()),
    	Trans("Trans".toUpperCase());

    	private String name;
    	
    	 SampleFields(String name) {
    		this.name = name;
    	}
    	 
    	 public String getName() {
    		 return name;
    	 }
    }

    public enum ScanFields {
    	Sansstop("SANSSTOP"),
    	Status("STATUS"),
    	Pulses("SANSRHEOPULSES".toUpperCase());

    	private String name;
    	
    	 ScanFields(String name) {
    		this.name = name;
    	}
    	 
    	 public String getName() {
    		 return name;
    	 }
    }


    /**
     * Names here are mixed case, for example "BeamStopX"; passed to addAngleValue or getAngleValue
     * they become "BEAMSTOPX", so the stored and looked-up forms match.
     */
    public enum AngleFields {
    	Wavelength("Wavelength"),
    	WavelengthSpread("WavelengthSpread"),
    	Beamstop("BeamStop"),
    	BeamstopY("BeamStopY"),
    	BeamstopX("BeamStopX"),
    	DetectorOffset("DetectorOffset"),
    	DetectorDistance("DetectorPos"),
    	HuberRotation("HuberRotation"),
    	HuberTranslation("HuberTranslation"),
    	SampleRotation("SampleRotation"),
    	SamplePosition("SamplePosition"),
    	GuideTable("GuideTable"),
    	Guide01("Guide01"),
    	Guide02("Guide02"),
    	Guide03("Guide03"),
    	Guide04("Guide04"),
    	Guide05("Guide05"),
    	Guide06("Guide06"),
    	Guide07("Guide07"),
    	Guide08("Guide08"),
    	Guide09("Guide09"),
    	Guide10("Guide10"),
    	Attenuator("Attenuator"),
    	Temp("Temp"),
    	MagField("MagField"),
    	SansMagnetCurr("SANSMagnetVoltage"),
    	BeamCenterX("BeamCenterX"),
    	BeamCenterY("BeamCenterY");


    	private String name;
    	
    	 AngleFields(String name) {
    		this.name = name;
    	}
    	 
    	 public String getName() {
    		 return name;
    	 }
    }	    
	


	public SansScan(ScanType type, String submissionID) {
		super(type, submissionID);
		// Runs after the BaseScan constructor so all three maps exist before any getter or add
		// method can be called; without it each of those would throw NullPointerException.
		init();
		}



	private HashMap<String, String> sampleMap;
	private HashMap<String, String> scanMap;
	private HashMap<String, String> angleMap;
	
	private void init() {
		
		angleMap = new HashMap<String, String>();
		sampleMap = new HashMap<String, String>();
		scanMap = new HashMap<String, String>();
		}


	/**
	 * Returns the live map, not a copy, so entries a caller puts in directly skip the upper-casing
	 * done by addSampleValue.
	 */
	public HashMap<String, String> getSampleValues() {
		return sampleMap;
	}

	public HashMap<String, String> getScanValues() {
		return scanMap;
	}

	public HashMap<String, String> getAngleValues() {
		return angleMap;
	}

	public String getScanValue(String name) {
	    return scanMap.get(name.toUpperCase());
	}

	public String getSampleValue(String name) {
	    return sampleMap.get(name.toUpperCase());
	}

	public String getAngleValue(String name) {
	    return angleMap.get(name.toUpperCase());
	}


	public boolean containsAngle(String name) {
		return angleMap.containsKey( name.toUpperCase());
	}

	public boolean containsScan(String name) {
		return scanMap.containsKey( name.toUpperCase());
	}


	public void addSampleValue(String name, String value) {
		 sampleMap.put(name.toUpperCase(), value);
	}

	public void addAngleValue(String name, String value) {
		 angleMap.put(name.toUpperCase(), value);
	}
	public void addScanValue(String name, String value) {
		 scanMap.put(name.toUpperCase(), value);
	}
	
	/**
	 * Clears this scan's map and then copies every entry across with its key unchanged. Because
	 * getScanValue upper-cases its argument, an entry keyed "Status" here is never found, while
	 * "STATUS" is. Passing this scan's own map leaves it empty, since the clear happens before the
	 * copy.
	 */
	public void updateScanValues(HashMap<String, String> newScanMap){
		scanMap.clear();
		Set<String> scanSet = newScanMap.keySet();
		for (String scanProperty : scanSet) {
			String scanValue = newScanMap.get(scanProperty);
			scanMap.put(scanProperty, scanValue);
		}
	}

	public void updateSampleValues(HashMap<String, String> newSampleMap){
		sampleMap.clear();
		Set<String> scanSet = newSampleMap.keySet();
		for (String scanProperty : scanSet) {
			String scanValue = newSampleMap.get(scanProperty);
			sampleMap.put(scanProperty, scanValue);
		}
	}

	public void updateAngleValues(HashMap<String, String> newAngleMap){
		angleMap.clear();
		Set<String> scanSet = newAngleMap.keySet();
		for (String scanProperty : scanSet) {
			String scanValue = newAngleMap.get(scanProperty);
			angleMap.put(scanProperty, scanValue);
		}
	}

}
