/* Stand-in for the COINS compiler (no registry serves COINS): only what WalletDriver calls. */
package coins.backend;

import coins.driver.CompileSpecification;

/**
 * The backend's settings. The stand-in's backend reads its target from the specification when it
 * compiles, so there is nothing to set here.
 */
public class Root {
    public static void init(CompileSpecification spec) {
    }
}
