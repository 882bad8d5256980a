/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend.lir;

/**
 * An INTCONST leaf.
 */
public class LirIconst extends LirNode {
    public final long value;

    LirIconst(int id, int type, long value) {
        super(id, INTCONST, type, new LirNode[0], null);
        this.value = value;
    }

    String leaf() {
        return " " + value;
    }
}
