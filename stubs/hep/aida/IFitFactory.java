// Stand-in for hep.aida.IFitFactory (AIDA 3, as in FreeHEP JAIDA), which is not in a public Maven repository.
// A plain class here (an interface in AIDA), with only the members the client calls.
package hep.aida;

public class IFitFactory {

    public IFitData createFitData() {
        return new IFitData();
    }

    /** Only least squares ("LS", any case) is available. */
    public IFitter createFitter(String method) {
        if (!"LS".equalsIgnoreCase(method)) {
            throw new IllegalArgumentException("Unsupported fit method: " + method);
        }
        return new IFitter();
    }
}
