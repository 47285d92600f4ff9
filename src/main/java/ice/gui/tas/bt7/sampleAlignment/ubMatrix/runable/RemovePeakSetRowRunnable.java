/*
 * Runnable that stores the PeakSet passed to its constructor in a protected field; its run method
 * has an empty body.
 */
package ice.gui.tas.bt7.sampleAlignment.ubMatrix.runable;

import ice.data.tas.bt7.PeakSet;

public class RemovePeakSetRowRunnable implements Runnable {

	protected PeakSet peakSet = null;

	public RemovePeakSetRowRunnable(PeakSet peakSet) {
		this.peakSet = peakSet;
	}

	public void run() {
	}

}
