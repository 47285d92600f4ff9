// Stand-in for hep.aida.ITreeFactory (AIDA 3, as in FreeHEP JAIDA), which is not in a public Maven repository.
// A plain class here (an interface in AIDA), with only the members the client calls.
package hep.aida;

public class ITreeFactory {

    public ITree create() {
        return new ITree();
    }
}
