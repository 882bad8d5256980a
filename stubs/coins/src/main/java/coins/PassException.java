/* Stand-in for the COINS compiler driver (no registry serves COINS): only what WalletDriver calls. */
package coins;

/**
 * A pass that failed; the driver prints the pass and the message.
 */
public class PassException extends Exception {
    private String pass;

    public PassException(String pass, String message) {
        super(message);
        this.pass = pass;
    }

    public String getPass() {
        return pass;
    }
}
