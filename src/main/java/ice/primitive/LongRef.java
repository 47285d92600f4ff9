/*
 * Mutable box for one long that a called method can overwrite.
 */
package ice.primitive;

public class LongRef	{

	public long value;
}
