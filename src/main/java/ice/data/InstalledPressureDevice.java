/*
 * An environment device subclass that adds no fields or methods; both constructors pass their
 * arguments straight to InstalledEnvDevice, so timeout handling, change notification and the false
 * isMagnetPSFlag answer all come from there.
 */
package ice.data;

public class InstalledPressureDevice extends InstalledEnvDevice {



    /**
     * Full form; the parent fixes both broken states to false and extras to null.
     */
    public InstalledPressureDevice (String newName, 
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
    }

    /**
     * Minimal form leaves alias, channel, limits and timeout null, with type unknown and status
     * normal.
     */
    public InstalledPressureDevice (String newName, String newUnits, String currValue) {
        super (newName, newUnits, currValue);
    }

}
