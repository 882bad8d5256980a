/* Stand-in for the COINS compiler driver (no registry serves COINS): only what its callers use. */
package coins.driver;

import java.io.File;
import java.util.Hashtable;

/**
 * The -coins:NAME[=VALUE] options. libdir names the folder of the default settings file.
 */
public class CoinsOptions {
    private Hashtable options = new Hashtable();

    void set(String option) {
        int pos = option.indexOf('=');
        if (pos < 0) {
            options.put(option, "");
        } else {
            options.put(option.substring(0, pos), option.substring(pos + 1));
        }
    }

    public File getLibDir() {
        String dir = (String) options.get("libdir");
        return dir == null ? null : new File(dir);
    }
}
