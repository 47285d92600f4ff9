package ice.event.communication;

import ice.data.InstalledDevice;
import ice.util.ICEListenerList.ICEEvent;

import java.util.HashMap;

/**
 * Describes that a device's state has changed.
 */
public class DeviceChangeEvent extends ICEEvent {
    
    /**
     * Changing this breaks reading back instances serialized with the current value.
     */
    private static final long serialVersionUID = 2346718906234858239L;
    
    private String name;
    private InstalledDevice.Type type;
    private String units;
    private Double lowerLimit;
    private Double upperLimit;
    private Boolean busy; 
    private Boolean fixed; 
    private String softwareValue;
    private String hardwareValue;
    private String parent;
    private Double tolerance;
    private Integer channel;
    private Double timeout;
    private HashMap<String, String> extras = null;
    // peel out the magnet variables
    public enum EnvType {TEMPERATURE, MAGNET, PRESSURE, MISCELLANEOUS};
    protected EnvType environmentType;
    protected Integer sampleChannel;
    protected Integer controlChannel;
    protected Double maxUpperTilt;
    protected Double maxLowerTilt;
    protected Boolean magnetPSFlag;
    protected Boolean persistenceMode;
    protected Integer numChannels;
    
    protected Boolean brokenState;
    protected Boolean oldBrokenState;
    
            
    public DeviceChangeEvent(Object source,
            String name,
            InstalledDevice.Type type,
            String units,
            Double lowerLimit,
            Double upperLimit,
            Boolean busy, 
            Boolean fixed,
            String softwareValue,
            String hardwareValue,
            String parent,
            Double tolerance,
            Integer channel) {
        // This passes null for every environment field, the timeout, both broken states and
        // extras.
        this(source, name, type, units, lowerLimit, upperLimit, busy, fixed, softwareValue, hardwareValue, parent,
                tolerance, channel, null, null, null, null, null, null, null, null, null, null, null, null);
    }
    
    /**
     * Every value is a wrapper type, so null means the value was not reported.
     */
    public DeviceChangeEvent(Object source,
            String name,
            InstalledDevice.Type type,
            String units,
            Double lowerLimit,
            Double upperLimit,
            Boolean busy, 
            Boolean fixed,
            String softwareValue,
            String hardwareValue,
            String parent,
            Double tolerance,
            Integer channel,
            EnvType envType,
            Integer sampleChannel,
            Integer controlChannel,
            Double maxUpperTilt,
            Double maxLowerTilt,
            Boolean persistenceFlag,
            Boolean persistenceMode,
            Integer numChannels,
            Double timeout, 
            Boolean brokenState, 
            Boolean oldBrokenState, 
            HashMap<String, String> extras) {
        super(source);
        this.name = name;
        this.type = type;
        this.units = units;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        this.busy = busy;
        this.fixed = fixed;
        this.softwareValue = softwareValue;
        this.hardwareValue = hardwareValue;
        this.parent = parent;
        this.tolerance = tolerance;
        this.channel = channel;
        this.environmentType = envType;
        this.sampleChannel = sampleChannel;
        this.controlChannel = controlChannel;
        this.maxUpperTilt = maxUpperTilt;
        this.maxLowerTilt = maxLowerTilt;
        // The persistenceFlag parameter is stored as magnetPSFlag and read back with
        // getmagnetPSFlag.
        this.magnetPSFlag = persistenceFlag;
        this.persistenceMode = persistenceMode;
        this.numChannels = numChannels;
        this.timeout = timeout;
        // The map is stored by reference, so changes made by the caller show through
        // getAdditionalProperties.
        this.extras = extras;
        this.brokenState = brokenState;
        this.oldBrokenState = oldBrokenState;
    }
    /**
     * Returns of this device is currently busy
     * @return true if busy, false otherwise
     */ 
    public Boolean isBusy() {
        // This may return null. Unboxing it in a boolean test then throws NullPointerException,
        // and the same holds for isFixed, isBroken and wasBroken.
        return busy;
    }
    
    /**
     * Returns if this device is fixed
     * @return true if fixed, false otherwise
     */
    public Boolean isFixed() {
        return fixed;
    }

    /**
     * Returns the value of the hardware device
     * @return value of the device
     */
    public String getHardwareValue() {
        return hardwareValue;
    }
    
    /**
     * Returns the value of the software value for this device
     * @return the software device's value
     */
    public String getSoftwareValue() {
        return softwareValue;
    }

    /**
     * Returns the lower limit of the deviec
     * @return the lower limit for the device
     */
    public Double getLowerLimit() {
        return lowerLimit;
    }
    
    /**
     * Returns the name of the device
     * @return the name of the device
     */
    public String getName() {
        return name;
    }
    
    /**
     * Returns the parent device's name.  
     * @return the parent device's name.  May return null if the parent is null.
     */
    public String getParent() {
        return parent;
    }
    
    /**
     * Returns the type of the device
     * @return enum type of this device
     */
    public InstalledDevice.Type getType() {
        return type;
    }
    
    /**
     * Returns the units of measure of the device's value
     * @return string describing the units of measure for the value
     */
    public String getUnits() {
        return units;
    }
    
    /**
     * Returns the upper limit of this device.
     * @return upper limit
     */
    public Double getUpperLimit() {
        return upperLimit;
    }
    
    /**
     * Returns the hardware tolerance of the device
     * @return
     */
    public Double getTolerance() {
        return tolerance;
    }
    
    public Integer getChannel() {
        return channel;
    }
    
    // peel out magnet specific details
    public EnvType getEnvironmentType() {
        // This is null when built with the short constructor.
        return environmentType;
    }
    
    public Integer getControlChannel() {
        return controlChannel;
    }
    
    public Double getMaxLowerTilt() {
        return maxLowerTilt;
    }
    
    public Double getMaxUpperTilt() {
        return maxUpperTilt;
    }
    
    public Boolean getmagnetPSFlag() {
        return magnetPSFlag;
    }
    
    public Boolean getPersistenceMode() {
        return persistenceMode;
    }
    
    public Integer getSampleChannel() {
        return sampleChannel;
    }
    
    public Integer getNumChannels() {
        return numChannels;
    }
    
    public Double getTimeout() {
        return timeout;
    }
    
    /**
     * Sets the additional properties that are associated with this device.
     * These additional properties re typically the ones that have a semicolon in
     * front of them.
     * @param extras Mapping from the additional properties (minus the semicolon)
     * to their values.
     */
    public void setAdditionalProperties(HashMap<String, String> extras) {
        this.extras = extras;
    }
    
    public HashMap<String, String> getAdditionalProperties() {
        return extras;
    }

    /**
     * If the broken property is set upstream, then obtain that value here.
     * @return 
     */
    public Boolean isBroken() {
        return brokenState;
    }

    /**
     * Remember if we were set as broken earlier
     * @return 
     */
    public Boolean wasBroken() {
        return oldBrokenState;
    }
}
