/* Stand-in for the COINS compiler backend (no registry serves COINS): only what CodeGenerator_simpleprocessor calls. */
package coins.backend;

import coins.backend.lir.LirNode;
import coins.backend.sym.SymTab;
import coins.backend.util.BiList;

/**
 * One function: its name, its frame variables (localSymtab) and its instructions.
 */
public class Function {
    public final String name;
    public final SymTab localSymtab = new SymTab();
    public final BiList instructions = new BiList();
    private Module module;

    public Function(Module module, String name) {
        this.module = module;
        this.name = name.intern();
    }

    /**
     * A register not used before.
     */
    public LirNode newTemp(int type) {
        return module.lir.symRef(module.newRegister(type));
    }
}
