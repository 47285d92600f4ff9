// Stand-in for hep.aida.IFitResult (AIDA 3, as in FreeHEP JAIDA), which is not in a public Maven repository.
// A plain class here (an interface in AIDA), with only the members the client calls.
package hep.aida;

public class IFitResult {

    private final IFunction fitted;

    IFitResult(IFunction fitted) {
        this.fitted = fitted;
    }

    /** A function carrying the fitted parameters. */
    public IFunction fittedFunction() {
        return fitted;
    }
}
