/* Stand-in for the COINS compiler driver (no registry serves COINS): only what its callers use. */
package coins.driver;

import coins.IoRoot;
import coins.PassException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Runs the passes of a Driver on each input by its suffix: .c is preprocessed, compiled and
 * assembled; .i and .lir compiled and assembled; .s assembled; .o goes to the link. -E, -S and -c
 * stop after their pass and write beside the input with the next suffix, or to -o. Otherwise the
 * objects are linked into -o (a.out by default).
 */
public class CompilerDriver {
    private CompileSpecification spec;

    public CompilerDriver(CompileSpecification spec) {
        this.spec = spec;
    }

    /**
     * Returns 0, or 1 after printing the pass that failed.
     */
    public int go(Driver driver) {
        IoRoot io = new IoRoot(spec);
        try {
            for (Iterator it = spec.getSourceFiles().iterator(); it.hasNext();) {
                File source = (File) it.next();
                File file = source;
                String suffix = new Suffix(file).getSuffix();
                if (suffix.equals("c")) {
                    File out = output(source, "i", "E");
                    driver.preprocess(file, new Suffix(file), new FileOutputStream(out), io);
                    if ("E".equals(spec.getStopPass())) {
                        continue;
                    }
                    file = out;
                    suffix = "i";
                }
                if (suffix.equals("i") || suffix.equals("lir")) {
                    File out = output(source, "s", "S");
                    InputStream in = new FileInputStream(file);
                    OutputStream os = new FileOutputStream(out);
                    try {
                        driver.compile(file, new Suffix(file), in, os, io);
                    } finally {
                        in.close();
                        os.close();
                    }
                    if ("S".equals(spec.getStopPass())) {
                        continue;
                    }
                    file = out;
                    suffix = "s";
                }
                if (suffix.equals("s")) {
                    File out = output(source, "o", "c");
                    InputStream in = new FileInputStream(file);
                    try {
                        driver.assemble(file, new Suffix(file), in, out, io);
                    } finally {
                        in.close();
                    }
                    if ("c".equals(spec.getStopPass())) {
                        continue;
                    }
                    file = out;
                    suffix = "o";
                }
                if (!suffix.equals("o")) {
                    throw new PassException("driver", "unknown file type: " + file.getName());
                }
                spec.getLinkerOptions().add(file.getPath());
            }
            if (spec.getStopPass() == null) {
                File out = spec.getOutputFile();
                driver.link(out != null ? out : new File("a.out"), io);
            }
            return 0;
        } catch (PassException e) {
            System.err.println(e.getPass() + ": " + e.getMessage());
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
        return 1;
    }

    /**
     * Where a pass writes: -o or beside the input when the run stops after it, else a
     * temporary file.
     */
    private File output(File input, String suffix, String stopPass) throws IOException {
        if (!stopPass.equals(spec.getStopPass())) {
            File tmp = File.createTempFile("coins", "." + suffix);
            tmp.deleteOnExit();
            return tmp;
        }
        if (spec.getOutputFile() != null) {
            return spec.getOutputFile();
        }
        String name = input.getPath();
        return new File(name.substring(0, name.lastIndexOf('.') + 1) + suffix);
    }
}
