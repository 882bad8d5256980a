/*
 * Queries for classifying assembly lines and splitting them into labels, commands and argument
 * items.
 */
package net.cydelix.wallet.binutils;

public interface Parser {
    public String getSectionName(String str);
    public boolean isSection(String str);
    public boolean isLabel(String str);
    public boolean isComment(String str);
    public String getLabelStr(String str);
    public boolean isAssemblerCommand(String str);
    public String getLineArgument(String str);
    public String[] getArgumentItems(String str);
    public String[] getLineItems(String str);
}
