/* Stand-in for the COINS compiler backend (no registry serves COINS): only what CodeGenerator_simpleprocessor calls. */
package coins.backend;

/**
 * LIR that cannot be read or covered.
 */
public class SyntaxError extends Exception {
    public SyntaxError(String message) {
        super(message);
    }
}
