// Stand-in for hep.aida.IFitData (AIDA 3, as in FreeHEP JAIDA), which is not in a public Maven repository.
// A plain class here (an interface in AIDA), with only the members the client calls.
package hep.aida;

/** Binds a point set to a fit; the points are read when the fit runs. */
public class IFitData {

    IDataPointSet set;
    int xIndex;
    int valIndex;

    public void create1DConnection(IDataPointSet set, int xIndex, int valIndex) {
        this.set = set;
        this.xIndex = xIndex;
        this.valIndex = valIndex;
    }
}
