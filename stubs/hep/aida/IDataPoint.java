// Stand-in for hep.aida.IDataPoint (AIDA 3, as in FreeHEP JAIDA), which is not in a public Maven repository.
// A plain class here (an interface in AIDA), with only the members the client calls.
package hep.aida;

public class IDataPoint {

    private final IMeasurement[] coordinates;

    IDataPoint(int dimension) {
        coordinates = new IMeasurement[dimension];
        for (int i = 0; i < dimension; i++) {
            coordinates[i] = new IMeasurement();
        }
    }

    public IMeasurement coordinate(int coordinate) {
        return coordinates[coordinate];
    }
}
