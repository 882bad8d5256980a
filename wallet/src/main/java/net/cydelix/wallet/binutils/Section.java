/*
 * An assembled section that gathers labels, directives and data, resolves label values once an
 * offset is set, and writes itself as XML.
 */
package net.cydelix.wallet.binutils;

import java.io.IOException;
import java.io.PrintWriter;

public interface Section {
    public void addLabel(String label);
    public void execCommand(Parser parser, String str) throws AssemblerException;
    public void addData(Parser parser, String str) throws AssemblerException;
    public int getLabelValue(String label);
    public void setOffset(int offset);
    public int size();
    
    public void outputAsXML(PrintWriter out) throws IOException;
}
