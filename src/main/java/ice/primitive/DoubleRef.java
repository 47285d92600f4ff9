/*
 * Mutable box for one double that a called method can overwrite.
 */
package ice.primitive;

public class DoubleRef	{

	public double value;
}
