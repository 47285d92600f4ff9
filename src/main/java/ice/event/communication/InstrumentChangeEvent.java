/*
 * Carries a snapshot of instrument settings (focus modes, the phi angle, analyzer and
 * monochromator d-spacings, detector and analyzer modes, UB mode, default sample changer and
 * sample holder positions) to instrument change listeners. The constructor fills every field once,
 * and afterwards only the sample holder positions can be replaced, through the setter that the
 * constructor also uses.
 */
package ice.event.communication;

import ice.data.tas.bt7.Instrument;
import ice.util.ICEListenerList.ICEEvent;

/**
 * Report back a change in the information regarding the instrument
 * that is present at the ICE server.
 * 
 */
public class InstrumentChangeEvent extends ICEEvent {
    
    private Instrument.HorizontalFocusMode horizontalFocus;
    private Instrument.VerticalFocusMode verticalFocus;
    private double phi; //twotheta
    private double analyzerDSpacing;
    private double monochromatorDSpacing;
    //Under SICS, these are attainable from the monochromator and analyzer
    private Instrument.DetectorMode detectorMode;
    private Instrument.AnalyzerMode analyzerMode;
    /**
     * Unlike the other settings this flag is protected, so subclasses can read and change it
     * directly.
     */
    protected boolean ubMode;
        
    private String defaultSampleChanger;
    /**
     * Holds whatever array the constructor or setter last received, possibly null, with no check
     * on its length or contents.
     */
    private String[] sampleHolderPositions;
            
            
    public InstrumentChangeEvent(Object source,
            Instrument.HorizontalFocusMode horizontalFocus,
            Instrument.VerticalFocusMode verticalFocus,
            double phi,//two theta
            double analyzerdSpacing,
            double monochromatorDSpacing,
            Instrument.DetectorMode detectorMode,
            Instrument.AnalyzerMode analyzerMode,
            boolean ubMode,
            String defaultSampleChanger,
            String[] sampleHolderPositions) {
        super(source);
        this.horizontalFocus = horizontalFocus;
        this.verticalFocus = verticalFocus;
        this.phi = phi;
        this.analyzerDSpacing = analyzerdSpacing;
        this.monochromatorDSpacing = monochromatorDSpacing;
        this.detectorMode = detectorMode;
        this.analyzerMode = analyzerMode;
        this.ubMode = ubMode;        
        this.defaultSampleChanger = defaultSampleChanger;
        // The array is kept by reference rather than copied, so changes the caller later makes to
        // its elements show through getSampleHolderPositions.
        setSampleHolderPositions(sampleHolderPositions);
    }
    /**
     * getAnalyzerDSpacing
     * @return analyzerDSpacing
     */
    public double getAnalyzerDSpacing() {
        return analyzerDSpacing;
    }
    
    public Instrument.HorizontalFocusMode getHorizontalFocus() {
        return horizontalFocus;
    }

    /**
     * getMonochromatorDSpacing
     * @return monochromatorDSpacing
     */
    public double getMonochromatorDSpacing() {
        return monochromatorDSpacing;
    }
    
    /**
     * Returns the angle exactly as it was passed to the constructor, with no conversion.
     */
    public double getPhi() {
        return phi;
    }

    public Instrument.VerticalFocusMode getVerticalFocus() {
        return verticalFocus;
    }
    
    public Instrument.DetectorMode getDetectorMode() {
        return detectorMode;
    }
    
    public Instrument.AnalyzerMode getAnalyzerMode() {
        return analyzerMode;
    }
    
    public boolean isUbMode() {
        return ubMode;
    }
    
    public String getDefaultSampleChanger() {
        return defaultSampleChanger;
    }

    /**
     * Replaces the positions without copying or validation, and it is the only way the event's
     * contents can change after construction.
     */
    public void setSampleHolderPositions(String[] sampleHolderPositions) {
        this.sampleHolderPositions = sampleHolderPositions;
    }
    
    public String[] getSampleHolderPositions() {
        return sampleHolderPositions;
    }

}
