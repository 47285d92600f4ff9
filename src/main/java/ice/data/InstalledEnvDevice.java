/*
 * Adds an optional timeout to the installed device, reported under its own field name, and a
 * magnet power-supply flag query that answers false here, so callers can ask any environment
 * device without checking its class. The full constructor starts both broken states false and
 * extras null.
 */
package ice.data;

public class InstalledEnvDevice extends InstalledDevice {
    
    public static final String timeOutFieldName = "timeout";
    /**
     * Null means no timeout is set; the three-argument constructor leaves it null.
     */
    protected Double timeout = null;

    public InstalledEnvDevice (String newName, 
                               String newUnits, 
                               String alias, 
                               Integer channel,
                               String currValue,
                               String hardwareValue,
                               Double tolerance,
                               Type type,
                               Double upperLimit, 
                               Double lowerLimit, 
                               Status status,
                               boolean fixed,
                               boolean undefined,
                               boolean busy,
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
               false,  // brokenState
               false,  // oldBrokenState
               null);  // extras
        this.timeout = timeout;
    }



    /**
     * Uses the minimal parent constructor, so type is unknown, status normal and timeout stays
     * null.
     */
    public InstalledEnvDevice (String newName, String newUnits,  String currValue) {
        
        super (newName, newUnits, currValue);
        timeout = timeout;
    }

    public Double getTimeout() {
        return timeout;
    }

    public void setTimeout(Double timeout) {
        Double oldTimeOut = this.timeout;
        this.timeout = timeout;
        notifyValueChangeListeners (timeOutFieldName, oldTimeOut, this.timeout);
    }


    /**
     * Subclasses that keep the flag override this.
     */
    public boolean isMagnetPSFlag() {
        return false;
    }
}
