/* Stand-in for the COINS compiler backend (no registry serves COINS): only what CodeGenerator_simpleprocessor calls. */
package coins.backend;

public class CantHappenException extends RuntimeException {
    public CantHappenException() {
    }

    public CantHappenException(String message) {
        super(message);
    }
}
