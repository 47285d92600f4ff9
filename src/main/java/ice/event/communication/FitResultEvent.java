package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

/**
 * Reports a fit procedure that has completed.
 * 
 */
public class FitResultEvent extends ICEEvent {

    /**
     * This is a primitive double, so the event cannot express an absent result.
     */
    private double fitResult;

    /**
     * @param source Object that initiated the creation of this object
     * @param fitResult result of the fitting
     */
    public FitResultEvent(Object source, double fitResult) {
        super(source);
        this.fitResult = fitResult;
    }

    /**
     * @return the fitResult
     */
    public double getFitResult() {
        return this.fitResult;
    }

}
