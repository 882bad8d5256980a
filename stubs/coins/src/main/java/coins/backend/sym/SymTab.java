/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend.sym;

import coins.backend.util.BiList;

import java.util.Hashtable;

/**
 * Symbols by name, and in the order they were added.
 */
public class SymTab {
    private Hashtable table = new Hashtable();
    private BiList symbols = new BiList();

    public Symbol add(Symbol symbol) {
        table.put(symbol.name, symbol);
        symbols.add(symbol);
        return symbol;
    }

    /**
     * null when there is no such symbol.
     */
    public Symbol get(String name) {
        return (Symbol) table.get(name);
    }

    public BiList symbols() {
        return symbols;
    }
}
