// Stand-in for com.artenum.jyconsole.python.JInteractiveInterpreter (Artenum JyConsole), which is
// not in a public Maven repository. The callers use only members inherited from Jython.
package com.artenum.jyconsole.python;

import org.python.core.PyObject;
import org.python.util.InteractiveInterpreter;

/** The console's interpreter. */
public class JInteractiveInterpreter extends InteractiveInterpreter {

    /** @param locals the namespace, or null for a new PyStringMap */
    public JInteractiveInterpreter(PyObject locals) {
        super(locals);
    }
}
