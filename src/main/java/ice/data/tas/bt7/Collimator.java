/*
 * Keeps a private copy of a collimator's mode names and the index of the current mode, which
 * defaults to 0 and has no setter after construction.
 */
package ice.data.tas.bt7;

/**
 * Collimator
 * Contains the possible states (modes) of a collimator, and tracks which
 * is the current state.
 *
 *
 */

public class Collimator {

  private String[] allModes;
  private int currMode;

  public Collimator(String[] allModes) {
    init(allModes, 0);
  }

  public Collimator(String[] allModes, int currMode) {
    init(allModes, currMode);
  }

  private void init(String[] allModes, int currMode)
      throws IllegalArgumentException {

    int length = allModes.length;

    // An empty array is rejected here; a null array fails earlier, with a NullPointerException
    // when its length is read.
    if (length == 0) {
      throw new IllegalArgumentException(
          "Array of modes (first parameter) must have at least one element.");
    }

    this.allModes = new String[length];

    for (int i = 0; i < length; i++) {
      this.allModes[i] = allModes[i];
    }

    // Not range-checked, so it must lie within the array for getCurrModeAsString to work.
    this.currMode = currMode;
  }

  public String[] getModes() {
    // Returns a clone so callers cannot alter the stored modes.
    return allModes.clone();
  }

  public String getCurrModeAsString() {
    return allModes[currMode];
  }

  public int getCurrMode() {
    return currMode;
  }

}
