package net.cydelix.wallet.binutils;

/**
 * Parser for simpleprocessor assembly: `.section ".text"`, `name:` labels, `.constant`, `.align`,
 * `.long` and `.space` commands, and instructions such as `movi	r29,28672` whose arguments are
 * one comma-separated field. `;`, `#` and `/*` start comments.
 */
public class SimpleAssembler implements Parser {
    public SimpleAssembler() {
    }

    /**
     * `.section ".text"` gives .text.
     */
    public String getSectionName(String str) {
        return getLineArgument(str).replace("\"", "");
    }

    public boolean isSection(String str) {
        return str.trim().startsWith(".section");
    }

    public boolean isLabel(String str) {
        return str.trim().matches("[\\w.$]+:");
    }

    /**
     * Blank lines count as comments too.
     */
    public boolean isComment(String str) {
        String s = str.trim();
        return s.equals("") || s.startsWith(";") || s.startsWith("#") || s.startsWith("/*");
    }

    public String getLabelStr(String str) {
        String s = str.trim();
        return s.substring(0, s.length() - 1);
    }

    public boolean isAssemblerCommand(String str) {
        return str.trim().startsWith(".");
    }

    /**
     * What follows the first word: `.align 4` gives 4.
     */
    public String getLineArgument(String str) {
        String[] items = str.trim().split("\\s+", 2);
        return items.length > 1 ? items[1].trim() : "";
    }

    public String[] getArgumentItems(String str) {
        String[] items = str.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    public String[] getLineItems(String str) {
        return str.trim().split("\\s+");
    }
}
