/*
 * Stores an analyzer's d-spacing and notifies registered AnalyzerPropertyChangedListeners through
 * an ICEListenerList each time it is set. The event carries DSpacingFieldName with the old and new
 * values.
 */
package ice.data.tas.bt7;

import ice.event.AnalyzerPropertyChangedEvent;
import ice.event.AnalyzerPropertyChangedListener;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import org.apache.log4j.Logger;

/**
 * Analyzer
 * Holds information about the Analyzer
 *
 *
 */


public class Analyzer {

  private static Logger logger;

  static {
    logger = Logger.getLogger("DataLogger.AnalyzerLogger");
  }

  /**
   * Each entry is a label and a value joined by '='; nothing in this class reads these strings.
   */
  public final static String[] materials = {"PG002=3.35416", "PG004=1.67708", "Ge111=3.2658", "Ge311=1.7055"};

  public final static String DSpacingFieldName = "DSpacing";

  /**
   * Starts at 0.0, so the first setDSpacing event reports 0.0 as the old value.
   */
  private double dSpacing;

  private ICEListenerList<AnalyzerPropertyChangedListener, AnalyzerPropertyChangedEvent> changeListeners
    = new ICEListenerList<AnalyzerPropertyChangedListener, AnalyzerPropertyChangedEvent> ();

  public double getDSpacing () {
    return dSpacing;
  }

  public void setDSpacing (double spacing) {
    // The old value is captured before assignment so the event can carry both; listeners are
    // notified on every call, even when the value does not change.
    double oldDSpacing = dSpacing;
    dSpacing = spacing;
    logger.debug("setAnaDSpacing");
    notifyPropertyChangeListeners (DSpacingFieldName, oldDSpacing, dSpacing);
  }

  //Property Change Listener stuff

  public void addPropertyChangeListener (
      AnalyzerPropertyChangedListener pcl) throws ICEListenerListExceptionBase {
    changeListeners.addListener(pcl);
  }

  public void removePropertyChangeListener (AnalyzerPropertyChangedListener pcl) {
    changeListeners.removeListener(pcl);
  }

  /**
   * Public, so callers can fire an event under any property name, not only DSpacingFieldName; the
   * doubles from setDSpacing arrive boxed as Double.
   */
  public void notifyPropertyChangeListeners (String propertyName, Object oldValue, Object newValue) {
    AnalyzerPropertyChangedEvent pce;

    pce = new AnalyzerPropertyChangedEvent(this, propertyName, oldValue, newValue);
    changeListeners.notifyListeners(pce);
  }

}
