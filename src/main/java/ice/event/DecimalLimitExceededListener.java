package ice.event;

/**
 * Objects implementing this interface want to be notified when the number of
 * decimal places for hkl Display is changed.
 */
public interface DecimalLimitExceededListener
{
    /**
     * Called once for each change to the hkl display decimal places.
     */
    public void decimalExceeded(DecimalLimitExceededEvent dle);
}
