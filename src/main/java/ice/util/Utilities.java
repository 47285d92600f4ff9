/*
 * Prints JVM heap figures to standard output for quick diagnostics.
 */
package ice.util;

public class Utilities 
{
	public static void logMemory()
	{
		System.out.println("free mem = " + Runtime.getRuntime().freeMemory() );
		System.out.println("max mem = " + Runtime.getRuntime().maxMemory() );
		System.out.println("tot mem = " + Runtime.getRuntime().totalMemory() );
		
		// Used heap is total minus free. For example, 256 MB total with 64 MB free prints 192 MB.
		long used = Runtime.getRuntime().totalMemory() - 
					Runtime.getRuntime().freeMemory();
		System.out.println("use mem = " + used);
		System.out.println();
	}
}
