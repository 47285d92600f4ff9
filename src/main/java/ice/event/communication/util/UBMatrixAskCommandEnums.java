package ice.event.communication.util;

/**
 * This enum provides a list of different
 * possible UB Matrix Commands that can be
 * executed by the TAS remote tcp/ip interface.
 * 
 * @see UBMatrixAskCommandListenerUtil.java
 * @see UBMatrixAskCommandListener.java
 * 
 */
public enum UBMatrixAskCommandEnums {
	
	/**
	 * Names are sent as text and read back with valueOf, so renaming a constant breaks parsing of
	 * responses.
	 */
	CALCULATE,
	INCLUDE_REFLECTION,
	MAKE_REFLECTION_PRIMARY,
	PRINT_UB;	
}
