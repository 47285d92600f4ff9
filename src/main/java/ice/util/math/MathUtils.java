package ice.util.math;

/**
 * Number parsing helpers.
 */
public class MathUtils {

	private MathUtils() {
	}

	/**
	 * Parses the trimmed text as an int, e.g. " 240 " gives 240. Null, empty text (a missing XML
	 * attribute) or text that is not an int gives defaultValue.
	 */
	public static int parseAsInteger(String s, int defaultValue) {
		if (s == null)
			return defaultValue;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
