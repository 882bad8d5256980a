/*
 * Resolves operand strings, loads a bootstrap from assembly text and links object files into a
 * stream.
 */
package net.cydelix.wallet.binutils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

public interface Linker {
    public int toValue(String str) throws AssemblerException;
    public void doLink(InstructionTable inst, File[] sources, OutputStream output) throws IOException, AssemblerException;
    public void setBootStrap(Reader input) throws IOException, AssemblerException;
}
