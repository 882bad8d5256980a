/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend.sym;

/**
 * A named thing a LIR leaf refers to: a register, a static symbol or a frame variable. Names are
 * interned, so they compare with ==.
 */
public class Symbol {
    public final String name;
    /** The operator of a reference to it: REG, STATIC or FRAME. */
    public final int opCode;
    public final int type;

    public Symbol(String name, int opCode, int type) {
        this.name = name.intern();
        this.opCode = opCode;
        this.type = type;
    }
}
