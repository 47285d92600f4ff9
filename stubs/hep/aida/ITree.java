// Stand-in for hep.aida.ITree (AIDA 3, as in FreeHEP JAIDA), which is not in a public Maven repository.
// A plain class here (an interface in AIDA), with only the members the client calls.
package hep.aida;

/** An in-memory tree; nothing is stored in it. */
public class ITree {
}
