/*
 * Expands a small subset of C-style preprocessor directives in a text stream and writes the result
 * to an output stream. go reads the whole input and tokenizes it with PreProcessorParser. For each
 * token it either replaces a defined identifier, passes a directive to doDirectiveOperation, or
 * copies the text. The macro table, conditional stack and output are shared fields, so an included
 * file is handled by a recursive go call that sees and adds to the same macros and conditions.
 * Text inside a false conditional is suppressed except for newlines.
 */
package net.cydelix.wallet.preprocessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class PreProcessor {

    private Hashtable<String, String> defineTable;
    private ArrayList includeList = new ArrayList(); 
    private PrintStream out;
    private File baseDir;
    private IfStack ifStack = new IfStack();

    public PreProcessor() {
        defineTable = new Hashtable<String, String>();
    }

    /**
     * When a file is given, its directory is the base that #include paths resolve against; with
     * null they resolve against the current directory.
     */
    public void go(File file, InputStream in, OutputStream out) throws PreProcessorException {
        this.out = new PrintStream(out, true);
        if (file != null) {
            this.baseDir = file.getParentFile();
        } else {
            this.baseDir = new File(".");
        }
        try {
            // The whole input is decoded as EUC-JP and rejoined with "\n", so every line, the last
            // included, ends with exactly one line feed whatever the original line endings were.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "EUC-JP"));
            String line, source;
            source = "";
            while ((line = reader.readLine()) != null) {
                source += line + "\n";
            }
            PreProcessorParser.LexicalAnalyzer analyzer =
                new PreProcessorParser.Default.LexicalAnalyzer("test", source, 8);
            PreProcessorParser.Token token;
            while (true) {
                token = analyzer.next();
                String image;
                switch(token.getSymbolID()) {
                case PreProcessorParser.END_OF_INPUT:
                    return;
                case PreProcessorParser.LINE_FEED:
                    image = "\n";
                    break;
                // The directive's own terminating line feed is consumed inside
                // doDirectiveOperation, so one is emitted here to keep the line count.
                case PreProcessorParser.DIRECTIVE:
                    doDirectiveOperation(token.getImage(), analyzer);
                    image = "\n";
                    break;
                case PreProcessorParser.COMMENT: // dropped from the output
                    image = "";
                    break;
                // Replacement is a single pass: the body is printed as stored and never rescanned,
                // so after #define A B and #define B 1, A becomes B, not 1.
                case PreProcessorParser.IDENTIFIER: // subject to macro replacement
                    if (defineTable.containsKey(token.getImage())) {
                        image = defineTable.get(token.getImage());
                    } else {
                        image = token.getImage();
                    }
                    break;
                default:
                    image = token.getImage();
                }
                // While any enclosing conditional is false, only newlines pass through, so output
                // lines stay aligned with input lines.
                if (ifStack.status) {
                    this.out.print(image);
                } else {
                    if (image.equals("\n")) {
                        this.out.print(image);
                    }
                }
            }
        } catch (IOException e) {
            throw new PreProcessorException(e);
        } catch (PreProcessorParser.ParseException e) {
            throw new PreProcessorException(e);
        }
    }

    /**
     * Arguments are collected up to end of input, symbol 30 or a line feed. That terminator is
     * consumed here. The leading '#' is then stripped, and an unknown directive is only reported
     * on stderr. Inside a false conditional only #ifdef, #ifndef and #endif act.
     */
    private void doDirectiveOperation(String operation,
                                      PreProcessorParser.LexicalAnalyzer analyzer) throws PreProcessorException {
        try {
            ArrayList<String> args = new ArrayList<String>();
            PreProcessorParser.Token token;
            while(true) {
                token = analyzer.next();
                switch (token.getSymbolID()) {
                // these symbols terminate the directive line
                case PreProcessorParser.END_OF_INPUT:
                case 30:
                case PreProcessorParser.LINE_FEED:
                    operation = operation.substring(1);
                    operation = operation.trim();
                    if (operation.equals("define")) {
                        if (ifStack.status) {
                            doDefineOperation(args.toArray(new String[args.size()]));
                        }
                    } else if (operation.equals("ifdef")) {
                        doIfDefOperation(args.toArray(new String[args.size()]), true);
                    } else if (operation.equals("ifndef")) {
                        doIfDefOperation(args.toArray(new String[args.size()]), false);
                    } else if (operation.equals("endif")) {
                        ifStack.pop();
                    } else if (operation.equals("include")) {
                        if (ifStack.status) {
                            doIncludeOperation(args.toArray(new String[args.size()]));
                        }
                    } else {
                        System.err.println("unsupported directive: " + operation);
                    }
                    return;
                default:
                    args.add(token.getImage());
                }
            }
        } catch (PreProcessorParser.ParseException e) {
            throw new PreProcessorException(e);
        }
    }

    public void doIncludeOperation(String[] args) throws PreProcessorException {
        // The first and last characters are stripped, so "\"lib.h\"" and "<lib.h>" both give
        // lib.h; either form resolves against baseDir rather than a search path.
        String fileName = args[0].substring(1, args[0].length() - 1);
        if (args[0].charAt(0) != '"' && args[0].charAt(0) != '<') {
            throw new PreProcessorException("syntax error: #include " + args[0]);
        }
        File includeFile = new File(baseDir, fileName);
        // A missing file is named on stderr and then reported as the same syntax error.
        if (!includeFile.exists()) {
            System.err.println("file not found: " + includeFile.getName());
            throw new PreProcessorException("syntax error: #include " + args[0]);
        }
        // The recursive go call overwrites baseDir with the included file's directory, so the old
        // value is saved here and restored afterwards; nested includes therefore resolve relative
        // to the file that names them.
        File originalBaseDir = baseDir;
        try (FileInputStream in = new FileInputStream(includeFile)) {
            // Output goes to the same stream, and macros defined in the included file stay defined
            // for the rest of the including file.
            go(includeFile, in, out);
        } catch (IOException e) {
            throw new PreProcessorException(e);
        }
        baseDir = originalBaseDir;
        includeList.add(args[0]);
    }

    /**
     * The body is args after the name, blanks included, joined as they come and trimmed; with no
     * body the name maps to "". A repeated define replaces the earlier body.
     */
    private void doDefineOperation(String[] args) {
        String s = "";
        for (int i = 1; i < args.length; i++) {
            s += args[i];
        }
        defineTable.put(args[0], s.trim());
    }

    private void doIfDefOperation(String[] args, boolean f) {
        String d = args[0];
        // f is true for #ifdef and false for #ifndef, so #ifndef X with X undefined pushes true.
        // The push happens even inside a false region, which keeps each #endif paired with its own
        // #ifdef.
        ifStack.push(defineTable.containsKey(d) == f);
    }

    /**
     * Tracks the results of nested conditionals; status is true only when every entry on the stack
     * is true.
     */
    class IfStack {
        ArrayList<Boolean> stack = new ArrayList<Boolean>();

        boolean status = true;

        public IfStack() {
        }

        public void push(boolean value) {
            stack.add(new Boolean(value));
            // A push can only lower status, since one false level suppresses everything nested
            // inside it.
            if (!value) {
                status = false;
            }
        }

        public boolean pop() {
            boolean ret = stack.get(stack.size() - 1).booleanValue();
            stack.remove(stack.size() - 1);
            // Status is recomputed from the remaining entries: after pushing false and then true,
            // popping the true entry leaves status false.
            status = true;
            for (Iterator i = stack.iterator(); i.hasNext(); ) {
                boolean e = ((Boolean)i.next()).booleanValue();
                if (!e) {
                    status = false;
                    break;
                }
            }
            return ret;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            File file = new File(args[0]);
            new PreProcessor().go(file, new FileInputStream(file), System.out);
        } else {
            new PreProcessor().go(null, System.in, System.out);
        }
    }
}
