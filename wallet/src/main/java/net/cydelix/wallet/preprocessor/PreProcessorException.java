/*
 * Checked exception for preprocessing failures that carries a message or wraps an I/O or parse
 * cause.
 */
package net.cydelix.wallet.preprocessor;

public class PreProcessorException extends Exception {
    public PreProcessorException() {
    }

    public PreProcessorException(String msg) {
        super(msg);
    }

    public PreProcessorException(Throwable cause) {
        super(cause);
    }
}
