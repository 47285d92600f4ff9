/*
 * Mutable box for one int that a called method can overwrite.
 */
package ice.primitive;

public class IntRef	{
	
	public int value;
}
