/*
 * Plugs a custom tool chain into the COINS compiler driver: doCompile stores the WalletOptionSpec,
 * builds a CompileSpecification, loads default settings, initialises Root and starts
 * CompilerDriver, which calls back into the preprocess, compile, assemble and link overrides here.
 * Preprocessing always uses the project's PreProcessor. Assembly and linking use SimpleAssembler
 * and SimpleLinker for the simpleprocessor and simpleprocessor32 names, and the base Driver
 * otherwise. assemble and link read walletSpec, so doCompile must run first. main picks a
 * command-line compile or the GUI.
 */
package net.cydelix.wallet;

import coins.IoRoot;
import coins.PassException;
import coins.backend.Root;
import coins.driver.CoinsOptions;
import coins.driver.CommandLine;
import coins.driver.CompileSpecification;
import coins.driver.CompilerDriver;
import coins.driver.Driver;
import coins.driver.Suffix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.cydelix.mjlib.util.GetOpt;
import net.cydelix.mjlib.util.GetOptException;
import net.cydelix.wallet.binutils.AssemblerDriver;
import net.cydelix.wallet.binutils.AssemblerException;
import net.cydelix.wallet.binutils.SimpleAssembler;
import net.cydelix.wallet.binutils.SimpleLinker;
import net.cydelix.wallet.binutils.simpleprocessor.SimpleProcessor32InstructionTable;
import net.cydelix.wallet.preprocessor.PreProcessor;
import net.cydelix.wallet.preprocessor.PreProcessorException;

public class WalletDriver extends Driver {
    /**
     * Set by doCompile; assemble and link read its processor name.
     */
    private WalletOptionSpec walletSpec;

    /**
     * Output goes to out, which is closed after a successful run. Preprocessor errors are printed
     * and rethrown as a PassException tagged "preprocess".
     */
    public void preprocess(File sourceFile, Suffix suffix, OutputStream out,
            IoRoot io) throws IOException, PassException {
        CompileSpecification spec = io.getCompileSpecification();
        List options = spec.getPreprocessorOptions();
        // Adds system include options and the source path to the specification's preprocessor
        // option list.
        setSystemIncludePathOptions(spec, options);
        options.add(sourceFile.getPath());
        spec.getCoinsOptions();

        PreProcessor pp = new PreProcessor();
        try (FileInputStream in = new FileInputStream(sourceFile)) {
            pp.go(sourceFile, in, new PrintStream(
                    out));
        } catch (PreProcessorException e) {
            System.err.println(e.getMessage());
            throw new PassException("preprocess", e.getMessage());
        }

        out.close();
    }

    /**
     * Fills the inherited defaultSettings from a file named settings in the COINS library
     * directory. A missing file leaves it empty, and a load failure only produces a warning.
     */
    private void loadDefaultSettings(CompileSpecification spec) {
        defaultSettings = new Properties();

        CoinsOptions coinsOptions = spec.getCoinsOptions();
        File libDir = coinsOptions.getLibDir();
        File settingFile = new File(libDir, "settings");
        if (settingFile.exists()) {
            try (FileInputStream in = new FileInputStream(settingFile)) {
                defaultSettings.load(in);
            } catch (IOException e) {
                spec
                        .getWarning()
                        .warning(
                                "Couldn't load the default setting file: "
                                        + settingFile.getPath());
            }
        }
    }

    /**
     * Only prints the failure message before rethrowing the same exception.
     */
    public void compile(File sourceFile, Suffix suffix, InputStream in,
            OutputStream out, IoRoot io) throws IOException, PassException {
        try {
            super.compile(sourceFile, suffix, in, out, io);
        } catch (IOException e) {
            System.err.println(e.getMessage());
            throw e;
        } catch (PassException e) {
            System.err.println(e.getMessage());
            throw e;
        }
    }

    /**
     * True only for these two exact names; null selects the base tool chain.
     */
    private boolean isUsingWalletToolChain(String value) {
        if (value != null
                && (value.equals("simpleprocessor32") || value
                        .equals("simpleprocessor"))) {
            return true;
        }
        return false;
    }

    /**
     * Assembler errors are printed and rethrown as a PassException tagged "assemble".
     */
    public void assemble(File sourceFile, Suffix suffix, InputStream in,
            File out, IoRoot io) throws IOException, PassException {
        if (isUsingWalletToolChain(walletSpec.getProcessor())) {
            try (FileOutputStream ostream = new FileOutputStream(out)) {
                AssemblerDriver asm = new AssemblerDriver(
                        new SimpleAssembler());
                asm.go(in, ostream);
            } catch (AssemblerException e) {
                System.err.println(e.getMessage());
                throw new PassException("assemble", e.getMessage());
            }
        } else {
            super.assemble(sourceFile, suffix, in, out, io);
        }
    }

    /**
     * Keeps only option strings naming existing files, so flags are dropped before linking.
     */
    private File[] getFileArray(List list) {
        ArrayList files = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            File file = new File((String) it.next());
            if (file.exists()) {
                files.add(file);
            }
        }

        return (File[]) files.toArray(new File[files.size()]);
    }

    /**
     * SimpleLinker links the existing files with the SimpleProcessor32InstructionTable and that
     * table's bootstrap.
     */
    public void link(File out, IoRoot io) throws IOException, PassException {
        if (isUsingWalletToolChain(walletSpec.getProcessor())) {
            CompileSpecification spec = io.getCompileSpecification();
            List options = spec.getLinkerOptions();
            SimpleLinker
                    .go(getFileArray(options), out, SimpleProcessor32InstructionTable
                            .getInstance());
        } else {
            super.link(out, io);
        }
    }

    /**
     * Arguments come from getCoinsArgs. A ParseException gives status 1; otherwise
     * CompilerDriver's status is returned.
     */
    public int doCompile(WalletOptionSpec walletSpec) {
        this.walletSpec = walletSpec;

        int status = 0;
        try {
            CompileSpecification spec = new CommandLine(walletSpec
                    .getCoinsArgs());

            loadDefaultSettings(spec);
            Root.init(spec);
            CompilerDriver driver = new CompilerDriver(spec);
            status = driver.go(this);
        } catch (ParseException e) {
            status = 1;
        }

        return status;
    }

    /**
     * Same sequence, but args are used as the COINS command line as given, including the -g flag.
     */
    public int doCompile(WalletOptionSpec walletSpec, String[] args) {
        this.walletSpec = walletSpec;

        int status = 0;
        try {
            CompileSpecification spec = new CommandLine(args);

            loadDefaultSettings(spec);
            Root.init(spec);
            CompilerDriver driver = new CompilerDriver(spec);
            status = driver.go(this);
        } catch (ParseException e) {
            status = 1;
        }

        return status;
    }

    /**
     * -g compiles from the command line with checkNoAlign set, and -b takes the processor name.
     * Without -g the GUI opens standalone.
     */
    public static void main(String[] args) {
        try {
            GetOpt opt = new GetOpt("gb:", "", args);
            if (opt.flag("g")) {
                WalletOptionSpec walletSpec = new WalletOptionSpec();
                walletSpec.setCheckNoAlign(true);
                if (opt.flag("b")) {
                    walletSpec.setProcessor(opt.getValue("b"));
                }

                WalletDriver driver = new WalletDriver();
                // The process exits with the compile status.
                System.exit(driver.doCompile(walletSpec, args));
            } else {
                WalletGUI.getInstance().standaloneFlag = true;
                WalletGUI.getInstance().openGUI();
            }
        } catch (GetOptException e) {
            System.out.println("argument error.");
        }
    }

}
