/*
 * Checked failure for assembling and linking, carrying a message or a cause.
 */
package net.cydelix.wallet.binutils;

public class AssemblerException extends Exception {

    public AssemblerException() {
    }

    public AssemblerException(String e) {
        super(e);
    }

    public AssemblerException(Throwable t) {
        super(t);
    }
}
