/*
 * Runnable with no state: its constructor and its run method both have empty bodies.
 */
package ice.gui.tas.bt7.sampleAlignment.ubMatrix.runable;

class AddPeakSetRowRunnable implements Runnable {

	public AddPeakSetRowRunnable() {
	}

	public void run() {
	}

}
