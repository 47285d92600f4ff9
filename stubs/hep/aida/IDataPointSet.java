// Stand-in for hep.aida.IDataPointSet (AIDA 3, as in FreeHEP JAIDA), which is not in a public Maven repository.
// A plain class here (an interface in AIDA), with only the members the client calls.
package hep.aida;

import java.util.ArrayList;
import java.util.List;

public class IDataPointSet {

    private final int dimension;
    private final List<IDataPoint> points = new ArrayList<IDataPoint>();

    IDataPointSet(int dimension) {
        this.dimension = dimension;
    }

    public void clear() {
        points.clear();
    }

    /** Appends a point whose coordinates are all 0. */
    public void addPoint() {
        points.add(new IDataPoint(dimension));
    }

    public IDataPoint point(int index) {
        return points.get(index);
    }

    int size() {
        return points.size();
    }
}
