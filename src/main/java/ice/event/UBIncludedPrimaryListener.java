package ice.event;

/**
 * This is an event listener that accompanies the state changes that can occur
 * within a UBMatrix.  A UBMatrix can undergo state changes from a UBMatrixPanel,
 * and needs to communicate with that UBMatrixPanel. 
 */
public interface UBIncludedPrimaryListener {
	/**
	 * The UBMatrix has changed its "includedInCrystal" state for one of the
	 * contained UBMtrixes.
	 */
	public void numIncludedChanged();
	/**
	 * A primary UBMatrix has been selected and can be used.
	 */
	public void primarySelected();
	/**
	 * There is no primary UBMatrix selected in this UBMatrix.
	 */
	public void noPrimarySelected();
}
