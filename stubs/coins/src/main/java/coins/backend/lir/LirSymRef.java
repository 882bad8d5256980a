/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend.lir;

import coins.backend.sym.Symbol;

/**
 * A leaf naming a symbol: REG, STATIC, FRAME, LABEL or DEFLABEL.
 */
public class LirSymRef extends LirNode {
    public final Symbol symbol;

    LirSymRef(int id, int opCode, int type, Symbol symbol) {
        super(id, opCode, type, new LirNode[0], null);
        this.symbol = symbol;
    }

    String leaf() {
        return " \"" + symbol.name + "\"";
    }
}
