/*
 * Maps mnemonics to opcodes and supplies default bootstrap assembly lines.
 */
package net.cydelix.wallet.binutils;

public interface InstructionTable {
    public int toInstructionCode(String inst) throws UnknownInstructionException;    
    public String[] getDefaultBootStrap();
}
