/*
 * Mutable box for one String that a called method can overwrite.
 */
package ice.primitive;

public class StringRef	{
	
	public String value;
}
