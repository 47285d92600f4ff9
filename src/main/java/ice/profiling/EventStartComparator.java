/*
 * Orders events by ascending start time; Double.compare sorts NaN starts last.
 */
package ice.profiling;

import java.util.Comparator;

public class EventStartComparator  implements Comparator<IceProfilingEvent>	{

	public int compare(IceProfilingEvent o1, IceProfilingEvent o2) {
		return Double.compare(o1.getStartTimeDouble(), o2.getStartTimeDouble());
	}

}
