/*
 * Callback pair for requests to change a PeakSet's HKL or to delete it.
 */
package ice.event.tas.bt7;

import ice.data.tas.bt7.PeakSet;

public interface PeakSetChangeRequestListener {

  public void changePeakSetHKL(PeakSet peakSet);

  public void deletePeakSet(PeakSet peakSet);
}
