/* Stand-in for the COINS compiler driver (no registry serves COINS): only what its callers use. */
package coins.driver;

import java.io.File;

/**
 * The kind of an input file, by its suffix: c, i, lir, s or o.
 */
public class Suffix {
    private String suffix;

    public Suffix(File file) {
        String name = file.getName();
        suffix = name.substring(name.lastIndexOf('.') + 1);
    }

    public String getSuffix() {
        return suffix;
    }
}
