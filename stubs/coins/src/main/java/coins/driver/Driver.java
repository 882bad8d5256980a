/* Stand-in for the COINS compiler driver (no registry serves COINS): only what its callers use. */
package coins.driver;

import coins.IoRoot;
import coins.PassException;
import coins.backend.Module;
import coins.backend.SyntaxError;
import coins.backend.gen.CodeGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

/**
 * The passes CompilerDriver runs, each overridable. The stand-in compiles LIR only; it has no C
 * preprocessor, no C front end, no assembler and no linker of its own: those refuse with a
 * PassException.
 */
public class Driver {
    protected Properties defaultSettings = new Properties();

    public void preprocess(File sourceFile, Suffix suffix, OutputStream out, IoRoot io)
        throws IOException, PassException {
        throw new PassException("preprocess", "the C preprocessor is not part of the COINS stand-in");
    }

    /**
     * LIR input goes to the code generator of the -b target, loaded by name; C is refused.
     */
    public void compile(File sourceFile, Suffix suffix, InputStream in, OutputStream out, IoRoot io)
        throws IOException, PassException {
        if (!suffix.getSuffix().equals("lir")) {
            throw new PassException("compile", "the C front end is not part of the COINS stand-in");
        }
        String target = io.getCompileSpecification().getTarget();
        try {
            CodeGenerator generator = (CodeGenerator) Class.forName("coins.backend.gen.CodeGenerator_" + target)
                .getDeclaredConstructor().newInstance();
            generator.generate(Module.read(new InputStreamReader(in)), new PrintWriter(out));
        } catch (ReflectiveOperationException e) {
            throw new PassException("compile", "no code generator for " + target);
        } catch (SyntaxError e) {
            throw new PassException("compile", e.getMessage());
        }
    }

    public void assemble(File sourceFile, Suffix suffix, InputStream in, File out, IoRoot io)
        throws IOException, PassException {
        throw new PassException("assemble", "no assembler for this target in the COINS stand-in");
    }

    public void link(File out, IoRoot io) throws IOException, PassException {
        throw new PassException("link", "no linker for this target in the COINS stand-in");
    }

    /**
     * Adds -I for the include folder of the library folder, when -coins:libdir names one.
     */
    public void setSystemIncludePathOptions(CompileSpecification spec, List options) {
        File libDir = spec.getCoinsOptions().getLibDir();
        if (libDir != null) {
            options.add("-I" + new File(libDir, "include").getPath());
        }
    }
}
