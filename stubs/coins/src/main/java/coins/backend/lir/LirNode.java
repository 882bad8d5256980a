/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend.lir;

import coins.backend.Type;
import coins.backend.util.ImList;

/**
 * A LIR node: operator, type, a number unique in its factory, and kids.
 */
public class LirNode {
    public static final int INTCONST = 2, STATIC = 4, FRAME = 5, REG = 6, LABEL = 8, ADD = 10,
        SUB = 11, MUL = 12, DIVS = 13, MODS = 15, CONVIT = 19, BAND = 27, BOR = 28, LSHS = 31,
        RSHS = 33, TSTEQ = 35, TSTNE = 36, TSTLTS = 37, TSTLES = 38, TSTGTS = 39, TSTGES = 40,
        MEM = 47, SET = 48, JUMP = 49, JUMPC = 50, CALL = 53, PROLOGUE = 54, EPILOGUE = 55,
        PARALLEL = 56, CLOBBER = 57, DEFLABEL = 58, LIST = 61;
    static final String[] NAMES = new String[64];
    static {
        String[] names = {"INTCONST", "STATIC", "FRAME", "REG", "LABEL", "ADD", "SUB", "MUL", "DIVS",
                          "MODS", "CONVIT", "BAND", "BOR", "LSHS", "RSHS", "TSTEQ", "TSTNE",
                          "TSTLTS", "TSTLES", "TSTGTS", "TSTGES", "MEM", "SET", "JUMP", "JUMPC",
                          "CALL", "PROLOGUE", "EPILOGUE", "PARALLEL", "CLOBBER", "DEFLABEL", "LIST"};
        int[] codes = {INTCONST, STATIC, FRAME, REG, LABEL, ADD, SUB, MUL, DIVS, MODS, CONVIT,
                       BAND, BOR, LSHS, RSHS, TSTEQ, TSTNE, TSTLTS, TSTLES, TSTGTS, TSTGES, MEM,
                       SET, JUMP, JUMPC, CALL, PROLOGUE, EPILOGUE, PARALLEL, CLOBBER, DEFLABEL,
                       LIST};
        for (int i = 0; i < codes.length; i++) {
            NAMES[codes[i]] = names[i];
        }
    }

    public final int opCode;
    public final int type;
    public final int id;
    private LirNode[] kids;
    /** Options of an operator node, such as a CALL's. */
    public final ImList opt;

    LirNode(int id, int opCode, int type, LirNode[] kids, ImList opt) {
        this.id = id;
        this.opCode = opCode;
        this.type = type;
        this.kids = kids;
        this.opt = opt;
    }

    public LirNode kid(int i) {
        return kids[i];
    }

    public int nKids() {
        return kids.length;
    }

    public void setKid(int i, LirNode node) {
        kids[i] = node;
    }

    /**
     * The node as it is written in a .lir file.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("(" + NAMES[opCode]);
        if (type != 0) {
            buf.append(" " + Type.toString(type));
        }
        buf.append(leaf());
        for (int i = 0; i < kids.length; i++) {
            buf.append(" " + kids[i]);
        }
        return buf.append(")").toString();
    }

    String leaf() {
        return "";
    }
}
