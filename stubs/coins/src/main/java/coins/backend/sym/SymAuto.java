/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend.sym;

import coins.backend.lir.LirNode;

/**
 * A frame variable at an offset from the frame pointer.
 */
public class SymAuto extends Symbol {
    private int offset;

    public SymAuto(String name, int type, int offset) {
        super(name, LirNode.FRAME, type);
        this.offset = offset;
    }

    public int offset() {
        return offset;
    }
}
