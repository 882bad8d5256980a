/* Stand-in for the COINS compiler driver (no registry serves COINS): only what WalletDriver calls. */
package coins;

import coins.driver.CompileSpecification;

/**
 * What a pass gets from the driver: the compile specification.
 */
public class IoRoot {
    private CompileSpecification spec;

    public IoRoot(CompileSpecification spec) {
        this.spec = spec;
    }

    public CompileSpecification getCompileSpecification() {
        return spec;
    }
}
