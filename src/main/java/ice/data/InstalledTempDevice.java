/*
 * Extends the environment device with a sample channel, a control channel, a channel count and
 * upper and lower tilt limits, each with a getter and a setter that notifies listeners under its
 * own field-name string. The tilt name strings equal those in InstalledMagnetDevice, so a listener
 * keyed on "maxUpperTilt" reacts to changes from both classes. These channel numbers are kept
 * apart from the inherited nullable channel field. Both constructors take timeout as a primitive
 * double and box it, so every device built here starts with a non-null timeout.
 */
package ice.data;

public class InstalledTempDevice extends InstalledEnvDevice {

    public static final String sampleChannelFieldName = "sampleChannel";
    public static final String controlChannelFieldName = "controlChannel";
    public static final String numChannelsFieldName = "numChannels";
    public static final String maxUpperTiltFieldName = "maxUpperTilt";
    public static final String maxLowerTiltFieldName = "maxLowerTilt";

    /**
     * Primitive ints and doubles, never null and 0 unless a constructor sets them.
     */
    protected int sampleChannel;
    protected int controlChannel;
    protected int numChannels;
    protected double maxUpperTilt;
    protected double maxLowerTilt;


    public InstalledTempDevice (String newName, 
                                String newUnits,
                                String alias, 
                                Integer channel,
                                String currValue, 
                                String hardwareValue,
                                Double tolerance,
                                InstalledDevice.Type type,
                                Double upperLimit, Double
                                lowerLimit, 
                                InstalledDevice.Status status,
                                boolean fixed,
                                boolean undefined,
                                boolean busy,
                                int sampleChannel, 
                                int controlChannel, 
                                int numChannels,
                                double maxUpperTilt, 
                                double maxLowerTilt,
                                double timeout) {

        // Double.valueOf boxes the primitive timeout for the parent's Double parameter.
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
               Double.valueOf (timeout));
        this.sampleChannel = sampleChannel;
        this.controlChannel = controlChannel;
        this.numChannels = numChannels;
        this.maxUpperTilt = maxUpperTilt;
        this.maxLowerTilt = maxLowerTilt;  
    }

    public InstalledTempDevice (String newName, 
                                String newUnits,
                                String currValue, 
                                int sampleChannel, 
                                int controlChannel,
                                int numChannels, 
                                double maxUpperTilt, 
                                double maxLowerTilt,
                                double timeout) {

        // The minimal parent constructor leaves timeout null, so it is set after the call, with
        // the double autoboxed.
        super (newName, newUnits, currValue);
        this.sampleChannel = sampleChannel;
        this.controlChannel = controlChannel;
        this.numChannels = numChannels;
        this.maxUpperTilt = maxUpperTilt;
        this.maxLowerTilt = maxLowerTilt;
        this.timeout = timeout;
    }




    public int getControlChannel() {
        return controlChannel;
    }

    /**
     * Any int is accepted; nothing checks it against numChannels or sampleChannel.
     */
    public void setControlChannel(int newControlChannel) {
        double oldControlChannel = controlChannel;
        controlChannel = newControlChannel;
        notifyValueChangeListeners(controlChannelFieldName, 
                                   oldControlChannel, controlChannel);
    }

    public double getMaxLowerTilt() {
        return maxLowerTilt;
    }

    public void setMaxLowerTilt(double lowerTilt) {
        double oldMaxLowerTilt = maxLowerTilt;
        maxLowerTilt = lowerTilt;
        notifyValueChangeListeners (maxLowerTiltFieldName,
                                    oldMaxLowerTilt, 
                                    maxLowerTilt);
    }


    public int getSampleChannel() {
        return sampleChannel;
    }

    /**
     * Any int is accepted; nothing checks it against numChannels or controlChannel.
     */
    public void setSampleChannel(int newSampleChannel) {
        int oldSampleChannel = sampleChannel;
        sampleChannel = newSampleChannel;
        notifyValueChangeListeners (sampleChannelFieldName,
                                    oldSampleChannel, 
                                    sampleChannel);
    }

    public double getMaxUpperTilt() {
        return maxUpperTilt;
    }

    public void setMaxUpperTilt(double newMaxUpperTilt) {
        double oldUpperTilt = maxUpperTilt;
        maxUpperTilt = newMaxUpperTilt;
        notifyValueChangeListeners (maxUpperTiltFieldName,
                                    oldUpperTilt, 
                                    maxUpperTilt);
    }

    public int getNumChannels() {
        return numChannels;
    }


    /**
     * Only the count is stored; the sample and control channels are left as they are, even if they
     * now fall outside the count.
     */
    public void setNumChannels(int numChannels) {
        int oldNumChannels = this.numChannels;
        this.numChannels = numChannels;
        notifyValueChangeListeners (numChannelsFieldName, 
            oldNumChannels, 
            this.numChannels);
    }
}
