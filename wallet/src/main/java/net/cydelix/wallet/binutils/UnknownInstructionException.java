/*
 * Thrown by InstructionTable.toInstructionCode, and caught by any handler for AssemblerException.
 */
package net.cydelix.wallet.binutils;

public class UnknownInstructionException extends AssemblerException {
    public UnknownInstructionException() {
    }

    public UnknownInstructionException(String s) {
        super(s);
    }

    public UnknownInstructionException(Throwable t) {
        super(t);
    }
}
