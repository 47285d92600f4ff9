/*
 * Orders events by ascending stop time; Double.compare sorts NaN stops last.
 */
package ice.profiling;

import java.util.Comparator;

public class EventStopTimeComparator  implements Comparator<IceProfilingEvent>	{

	public int compare(IceProfilingEvent o1, IceProfilingEvent o2) {
		return Double.compare(o1.getStopTimeDouble(), o2.getStopTimeDouble());
	}

}
