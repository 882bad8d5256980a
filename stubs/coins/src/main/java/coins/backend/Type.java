/* Stand-in for the COINS compiler backend (no registry serves COINS): only what CodeGenerator_simpleprocessor calls. */
package coins.backend;

/**
 * Types are numbers: bits << 4 | tag, tag 2 for integers and 4 for floats; I32 is 514.
 */
public class Type {
    public static final int INT = 2;
    public static final int FLOAT = 4;
    public static final int I8 = 130, I16 = 258, I32 = 514, I64 = 1026;

    public static int tag(int type) {
        return type & 15;
    }

    public static int bytes(int type) {
        return (type >> 4) / 8;
    }

    /**
     * "I32" gives 514, "F64" 1028.
     */
    public static int decode(String name) throws SyntaxError {
        if (!name.matches("[IF]\\d+")) {
            throw new SyntaxError("no type: " + name);
        }
        return Integer.parseInt(name.substring(1)) << 4 | (name.charAt(0) == 'I' ? INT : FLOAT);
    }

    public static String toString(int type) {
        return (tag(type) == FLOAT ? "F" : "I") + (type >> 4);
    }
}
