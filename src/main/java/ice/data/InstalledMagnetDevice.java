/*
 * Extends the environment device with upper and lower tilt limits, a persistence mode and a
 * separate persistence flag, each reported to listeners under its own field-name string.
 * isMagnetPSFlag is overridden to return the stored flag instead of the parent's constant false.
 * The flag is not a constructor argument, so it starts false until setMagnetPSFlag is called.
 */
package ice.data;

public class InstalledMagnetDevice extends InstalledEnvDevice {

    public static final String maxUpperTiltFieldName = "maxUpperTilt";
    public static final String maxLowerTiltFieldName = "maxLowerTilt";
    public static final String persistenceModeFieldName = "persistenceMode";
    public static final String persistenceFlagFieldName = "persistenceFlag";

    /**
     * The tilts are primitive doubles, unlike the inherited Double limits, so they are never null
     * and default to 0.0.
     */
    protected double maxUpperTilt;
    protected double maxLowerTilt;
    protected boolean persistenceMode;
    /**
     * Changed only through setMagnetPSFlag, whose notifications use the persistenceFlag name.
     */
    protected boolean magnetPSFlag;


    public InstalledMagnetDevice (String newName, 
                                  String newUnits, 
                                  String alias, 
                                  Integer channel,
                                  String currValue,
                                  String hardwareValue,
                                  Double tolerance,
                                  InstalledDevice.Type type,
                                  Double upperLimit, 
                                  Double lowerLimit, 
                                  InstalledDevice.Status status,
                                  boolean fixed,
                                  boolean undefined,
                                  boolean busy,
                                  double maxUpperTilt,
                                  double maxLowerTilt,
                                  boolean persistenceMode,
                                  Double timeout) {
        super (newName,
               newUnits,
               alias,
               channel,
               currValue,
               hardwareValue,
               tolerance,
               type,
               upperLimit,
               lowerLimit,
               status,
               fixed,
               undefined,
               busy,
               timeout);
        this.maxUpperTilt = maxUpperTilt;
        this.maxLowerTilt = maxLowerTilt;
        this.persistenceMode = persistenceMode;
    }


    /**
     * The three-argument parent constructor takes no timeout, so it is assigned afterwards; alias,
     * channel and limits stay null and type is unknown.
     */
    public InstalledMagnetDevice (String newName, String newUnits, String currValue, 
                                  double maxUpperTilt, double maxLowerTilt,
                                  boolean persistenceMode,
                                  Double timeout) {

        super (newName, newUnits, currValue);
        this.maxUpperTilt = maxUpperTilt;
        this.maxLowerTilt = maxLowerTilt;
        this.persistenceMode = persistenceMode;
        this.timeout = timeout;
    }


    public double getMaxLowerTilt() {
        return maxLowerTilt;
    }

    /**
     * Stored as given, with no range check or ordering check against maxUpperTilt.
     */
    public void setMaxLowerTilt(double newMaxLowerTilt) {
        double oldMaxLowerTilt = maxLowerTilt;
        maxLowerTilt = newMaxLowerTilt;
        notifyValueChangeListeners(maxLowerTiltFieldName, oldMaxLowerTilt, maxLowerTilt);
    }

    public double getMaxUpperTilt() {
        return maxUpperTilt;
    }


    public void setMaxUpperTilt(double newMaxUpperTilt) {
        double oldMaxUpperTilt = maxUpperTilt;
        maxUpperTilt = newMaxUpperTilt;
        notifyValueChangeListeners(maxUpperTiltFieldName, oldMaxUpperTilt, maxUpperTilt);
    }


    public boolean isPersistenceMode() {
        return persistenceMode;
    }


    /**
     * Persistence mode and the PS flag are separate fields with separate notification names;
     * setting one leaves the other unchanged.
     */
    public void setPersistenceMode(boolean newPersistenceMode) {
        boolean oldPersistenceMode = persistenceMode;
        persistenceMode = newPersistenceMode;
        notifyValueChangeListeners(persistenceModeFieldName, oldPersistenceMode, persistenceMode);
    }

    public void setMagnetPSFlag(boolean magnetPSFlag) {
        boolean oldPersistenceFlag = this.magnetPSFlag;
        this.magnetPSFlag = magnetPSFlag;
        notifyValueChangeListeners(persistenceFlagFieldName, oldPersistenceFlag, this.magnetPSFlag);
    }


    /**
     * Replaces the parent's constant false, so callers asking any environment device get this
     * magnet's stored flag.
     */
    public boolean isMagnetPSFlag() {
        return magnetPSFlag;
    }
}
