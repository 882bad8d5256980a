/*
 * Tests WalletDriver by starting it in a separate JVM on the current classpath. Its merged output
 * is captured, and its exit status is kept in a static field that each test reads right after the
 * call. dir() creates a fresh temporary directory holding assembly and C sources plus a copy of
 * the example LIR file. The tests check assembling and linking, object files, preprocessing, LIR
 * code generation and error reporting. The last test opens the window, sets its private controls
 * by reflection and clicks Compile.
 */
package net.cydelix.wallet;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class WalletDriverTest {
    /**
     * Assembly source with a main label and three instructions, shared by every test through
     * dir().
     */
    static final String SOURCE = "main:\n\tmovi\tr1,5\n\tadd\tr2,r1,r1\n\tret\n";

    /** Exit status of the last WalletDriver run by main. */
    static int exitStatus;

    /** WalletDriver's standard output and error, run as a process as its users run it. */
    static String main(String... args) throws Exception {
        // The child JVM gets the test's own classpath, so it runs the same compiled classes.
        ArrayList<String> cmd = new ArrayList<String>(Arrays.asList(
            "java", "-cp", System.getProperty("java.class.path"), "net.cydelix.wallet.WalletDriver"));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so the returned string includes error
        // messages.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so a child that writes a lot cannot block on a full
        // pipe.
        String out = new String(p.getInputStream().readAllBytes());
        exitStatus = p.waitFor();
        return out;
    }

    static File dir() throws Exception {
        File dir = Files.createTempDirectory("wallet").toFile();
        Files.write(new File(dir, "prog.s").toPath(), SOURCE.getBytes());
        Files.write(new File(dir, "prog.c").toPath(), "#define N 5\nint x = N;\n".getBytes());
        // The path is relative to the working directory, so the tests need to run from the module
        // root.
        Files.copy(new File("examples/prog.lir").toPath(), new File(dir, "prog.lir").toPath());
        return dir;
    }

    @Test
    public void compileDriverRunsEachPassOfTheToolChain() throws Exception {
        File dir = dir();
        String p = dir.getPath() + "/prog";
        // Assembles and links prog.s straight into prog.bin. The checks that follow pin the exact
        // size and two byte values of the result.
        main("-g", "-b", "simpleprocessor32", "-o", p + ".bin", p + ".s");
        assertEquals(0, exitStatus);
        byte[] bin = Files.readAllBytes(new File(p + ".bin").toPath());
        assertEquals(48 + 12, bin.length);
        assertEquals(0x65, bin[40] & 0xff);
        assertEquals(0x51, bin[48] & 0xff);

        // -c writes prog.o beside the source. Its text carries an <object> marker, and linking it
        // must give a binary byte-identical to the direct build.
        main("-g", "-b", "simpleprocessor32", "-c", p + ".s");
        assertTrue(new String(Files.readAllBytes(new File(p + ".o").toPath())).contains("<object>"));
        main("-g", "-b", "simpleprocessor32", "-o", p + "2.bin", p + ".o");
        assertArrayEquals(bin, Files.readAllBytes(new File(p + "2.bin").toPath()));

        // -E writes prog.i: the directive line becomes empty and N becomes 5.
        main("-g", "-b", "simpleprocessor32", "-E", p + ".c");
        assertEquals("\nint x = 5;\n", new String(Files.readAllBytes(new File(p + ".i").toPath())));

        // A C source without -E is rejected with exit status 1.
        assertTrue(main("-g", "-b", "simpleprocessor32", p + ".c").contains("compile: the C front end is not part of the COINS stand-in"));
        assertEquals(1, exitStatus);
        Files.write(new File(p + "bad.s").toPath(), "main:\n\tbogus\tr1,5\n".getBytes());
        // The unknown mnemonic is reported in upper case, and the exit status is nonzero.
        assertTrue(main("-g", "-b", "simpleprocessor32", "-o", p + "bad.bin", p + "bad.s").contains("unknown instruction BOGUS"));
        assertNotEquals(0, exitStatus);
        // When -b has no value after it, the only output is the exact text "argument error.".
        assertEquals("argument error.\n", main("-g", "-b"));
        // The -x option must produce no output at all.
        assertTrue(main("-g", "-b", "simpleprocessor32", "-x", p + ".s").equals(""));
    }

    @Test
    public void lirGoesThroughTheSimpleprocessorCodeGenerator() throws Exception {
        File dir = dir();
        String p = dir.getPath() + "/prog";
        // -S stops after code generation and writes the assembly to prog.s.
        main("-g", "-b", "simpleprocessor", "-S", p + ".lir");
        String asm = new String(Files.readAllBytes(new File(p + ".s").toPath()));
        // The asm string is passed as the assertion message so the generated code shows up when a
        // check fails.
        assertTrue(asm, asm.startsWith("main:\n\tpush\tr30\n\tmov\tr30,r29\n"));
        assertTrue(asm, asm.contains("\tmovi\tr"));
        assertTrue(asm, asm.contains("\tstr\tr2,r1\n"));
        assertTrue(asm, asm.contains("\tcalli\t_f\n"));
        assertTrue(asm, asm.contains("\nf:\n"));
        assertTrue(asm, asm.endsWith("\tpop\tr30\t; restore fp\n\tret\n"));
        main("-g", "-b", "simpleprocessor", "-o", p + ".bin", p + ".lir");
        assertTrue(new File(p + ".bin").length() > 48);

        // Replaces the LIR with a SET whose I32 target takes an I16 comparison, a shape the code
        // generator must reject.
        Files.write(new File(p + ".lir").toPath(),
                    "(MODULE \"m\" (FUNCTION \"g\" (SET I32 (REG I32 \"%1\") (TSTEQ I16 (REG I16 \"%1\") (REG I16 \"%2\")))))".getBytes());
        assertTrue(main("-g", "-b", "simpleprocessor", "-S", p + ".lir").contains("compile: no rule covers (SET I32"));
    }

    @Test
    public void walletWindowCompilesTheChosenSource() throws Exception {
        final File dir = dir();
        PrintStream out = System.out;
        PrintStream err = System.err;
        final WalletGUI gui = WalletGUI.getInstance();
        try {
            // invokeAndWait runs the steps on the event dispatch thread and waits for them, so the
            // assertions below see the finished compile.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    gui.openGUI();
                    try {
                        ((List) field(gui, "sourceList")).add(new File(dir, "prog.s").getPath());
                        ((Choice) field(gui, "outputTypeChoice")).select("binary");
                        Button compile = (Button) field(gui, "compileButton");
                        // The action event is delivered directly to the button as if it had been
                        // clicked.
                        compile.dispatchEvent(new ActionEvent(compile, ActionEvent.ACTION_PERFORMED, "Compile"));
                    } catch (Exception e) {
                        // Checked exceptions are wrapped because Runnable.run cannot throw them.
                        throw new RuntimeException(e);
                    }
                }
            });
            System.out.flush();
        } finally {
            // Restores the original streams in case the compile replaced them, so later tests
            // print normally.
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(new File(dir, "prog.bin").exists());
        java.awt.TextArea area = null;
        // Keeps the last TextArea among the frame's direct children. If there is none, area stays
        // null and the assertion below fails with an exception.
        for (java.awt.Component c : ((java.awt.Frame) field(gui, "frame")).getComponents()) {
            if (c instanceof java.awt.TextArea) {
                area = (java.awt.TextArea) c;
            }
        }
        assertTrue(area.getText(), area.getText().contains("status: 0"));
    }

    /**
     * Reads a private field by name. getDeclaredField looks only at the object's own class, not
     * its superclasses.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
