// Stand-in for hep.aida.IDataPointSetFactory (AIDA 3, as in FreeHEP JAIDA), which is not in a public Maven repository.
// A plain class here (an interface in AIDA), with only the members the client calls.
package hep.aida;

public class IDataPointSetFactory {

    /** A set of points with dimension coordinates each; path and title are not kept. */
    public IDataPointSet create(String path, String title, int dimension) {
        return new IDataPointSet(dimension);
    }
}
