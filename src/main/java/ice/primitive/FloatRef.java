/*
 * Mutable box for one float that a called method can overwrite.
 */
package ice.primitive;

public class FloatRef	{

	public float value;
}
