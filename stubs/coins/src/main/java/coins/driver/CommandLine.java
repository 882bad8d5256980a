/* Stand-in for the COINS compiler driver (no registry serves COINS): only what its callers use. */
package coins.driver;

import java.io.File;
import java.text.ParseException;

/**
 * A CompileSpecification from the command line: -g, -b TARGET, -o FILE, -S, -E, -c,
 * -coins:OPTION[=VALUE], -I and -D (preprocessor), -l and -L (linker), and input files.
 */
public class CommandLine extends CompileSpecification {
    public CommandLine(String[] args) throws ParseException {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("-b") || arg.equals("-o")) {
                if (++i >= args.length) {
                    throw new ParseException("missing value of " + arg, i);
                }
                if (arg.equals("-b")) {
                    target = args[i];
                } else {
                    outputFile = new File(args[i]);
                }
            } else if (arg.equals("-E") || arg.equals("-S") || arg.equals("-c")) {
                stopPass = arg.substring(1);
            } else if (arg.startsWith("-coins:")) {
                coinsOptions.set(arg.substring("-coins:".length()));
            } else if (arg.matches("-[IDlL].*")) {
                String option = arg;
                if (arg.length() == 2) {
                    if (++i >= args.length) {
                        throw new ParseException("missing value of " + arg, i);
                    }
                    option += args[i];
                }
                (arg.matches("-[ID].*") ? preprocessorOptions : linkerOptions).add(option);
            } else if (arg.equals("-g")) {
                // debugging information: nothing to do here
            } else if (arg.startsWith("-")) {
                throw new ParseException("unknown option " + arg, i);
            } else {
                sourceFiles.add(new File(arg));
            }
        }
    }
}
