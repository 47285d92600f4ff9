// Stand-in for hep.aida.IFunctionFactory (AIDA 3, as in FreeHEP JAIDA), which is not in a public Maven repository.
// A plain class here (an interface in AIDA), with only the members the client calls.
package hep.aida;

public class IFunctionFactory {

    /** model is a sum of terms such as "G + P1"; see IFunction. The path is not kept. */
    public IFunction createFunctionByName(String path, String model) {
        return new IFunction(model);
    }
}
