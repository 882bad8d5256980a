/* Stand-in for the COINS compiler driver (no registry serves COINS): only what its callers use. */
package coins.driver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What to compile, and how: inputs, target, output, the pass to stop after, and the options of
 * the preprocessor, the linker and COINS itself. CommandLine fills it.
 */
public class CompileSpecification {
    protected List sourceFiles = new ArrayList();
    protected List preprocessorOptions = new ArrayList();
    protected List linkerOptions = new ArrayList();
    protected CoinsOptions coinsOptions = new CoinsOptions();
    protected String target;
    protected File outputFile;
    /**
     * "E", "S" or "c", or null to go on to the link.
     */
    protected String stopPass;
    private Warning warning = new Warning();

    public List getSourceFiles() {
        return sourceFiles;
    }

    public List getPreprocessorOptions() {
        return preprocessorOptions;
    }

    public List getLinkerOptions() {
        return linkerOptions;
    }

    public CoinsOptions getCoinsOptions() {
        return coinsOptions;
    }

    public String getTarget() {
        return target;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public String getStopPass() {
        return stopPass;
    }

    public Warning getWarning() {
        return warning;
    }

    public static class Warning {
        public void warning(String message) {
            System.err.println("warning: " + message);
        }
    }
}
