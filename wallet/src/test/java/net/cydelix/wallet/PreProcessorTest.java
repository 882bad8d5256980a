/*
 * Checks the preprocessor through its command-line entry point and its go method. The main helper
 * swaps System.in and System.out for in-memory streams, runs PreProcessor.main, and returns
 * whatever it printed. The tests cover macro expansion, includes, conditionals and comment
 * removal, and they expect a PreProcessorException for an include it cannot find and for an
 * unterminated string literal.
 */
package net.cydelix.wallet;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import net.cydelix.wallet.preprocessor.PreProcessor;
import net.cydelix.wallet.preprocessor.PreProcessorException;

import org.junit.Test;

public class PreProcessorTest {
    /**
     * Writes text to a new file in dir and returns that file, so a test can pass its path or
     * include it by name.
     */
    static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * Returns the preprocessor's printed output for the given arguments, feeding stdin as its
     * standard input.
     */
    static String main(String[] args, String stdin) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(stdin.getBytes()));
        System.setOut(new PrintStream(buf, true));
        try {
            PreProcessor.main(args);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void expandsMacrosIncludesAndConditionals() throws Exception {
        File dir = Files.createTempDirectory("pp").toFile();
        write(dir, "h.h", "int helper(int x);\n");
        // Covers a quoted macro body, an include, a block comment and a trailing line comment,
        // plus MAX inside string and character literals.
        String source = "#define MAX 10\n#define NAME  \"max\"\n#include \"h.h\"\n"
            + "/* dropped */int main() {\n  int  a = MAX;\t// MAX\n#ifdef MAX\n  char *s = \"MAX\", c = 'M';\n"
            + "#endif\n#ifndef MAX\n  gone();\n#endif\n  return a+MAX; NAME\n}\n";
        // Each directive line becomes an empty line, so line counts match the source. Comments are
        // dropped but the tab before the line comment stays. MAX is replaced only outside quotes.
        String expected = "\n\nint helper(int x);\n\nint main() {\n  int  a = 10;\t\n\n"
            + "  char *s = \"MAX\", c = 'M';\n\n\n\n\n  return a+10; \"max\"\n}\n";
        assertEquals(expected, main(new String[] {write(dir, "prog.c", source).getPath()}, ""));
        // With no file arguments, input comes from stdin. Since B is undefined, the #ifndef body
        // is kept and A becomes 10.
        assertEquals("\n\nx 10\n\n", main(new String[0], "#define A 10\n#ifndef B\nx A\n#endif\n"));
        String t = "#define DECL unsigned int\n#ifdef DEBUG\n#define LEVEL 3\n#endif\nDECL x = LEVEL;\n";
        // DEBUG is undefined here, so LEVEL is never defined and stays as written, while DECL
        // still expands to two words.
        assertEquals("\n\n\n\nunsigned int x = LEVEL;\n", main(new String[0], t));
        // The extra #define DEBUG line adds one empty line to the output and makes LEVEL expand to
        // 3.
        assertEquals("\n\n\n\n\nunsigned int x = 3;\n", main(new String[0], "#define DEBUG\n" + t));
    }

    @Test
    public void missingIncludeEndsInPreProcessorException() throws Exception {
        // An include inside a false #ifdef is skipped, so the missing file causes no error.
        assertEquals("\n\n\n", main(new String[0], "#ifdef NONE\n#include <missing.h>\n#endif\n"));
        try {
            // Calling go directly with a null first argument must throw for the missing include,
            // and the message must name the file.
            new PreProcessor().go(null, new ByteArrayInputStream("#include <missing.h>\n".getBytes()),
                                  new ByteArrayOutputStream());
            fail();
        } catch (PreProcessorException e) {
            assertTrue(e.getMessage().contains("missing.h"));
        }
        try {
            // An unterminated string literal must throw, though its message is not checked.
            new PreProcessor().go(null, new ByteArrayInputStream("char *s = \"open\n".getBytes()),
                                  new ByteArrayOutputStream());
            fail();
        } catch (PreProcessorException e) {
        }
    }
}
