/*
 * Runs the Mics shell and other main classes as child JVMs with the test's class path, writes
 * their commands to standard input and checks the merged output text. start builds each process in
 * a given folder with ../stubs put first on PATH. run writes all the input, closes it, reads the
 * output to its end and then waits. sh3Dir gives a test its own listing and a copy of sh3.xml.
 * Tests that need timing, such as stopping a run or waiting for a server, call start directly.
 */
package net.cydelix.mics;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Runs the programs as their users do, in the examples folder. Windows need a display. */
public class MicsTest {
    /**
     * Resolved once against the test JVM's working folder, so the path stays valid when a child
     * process runs in another folder.
     */
    static final File EXAMPLES = new File("examples").getAbsoluteFile();

    static Process start(File dir, String... args) throws Exception {
        // The child gets the same class path as the test, so it loads the classes under test.
        List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so assertions also see error messages and
        // one read drains everything.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        // ../stubs is resolved against the test's working folder and put ahead of the inherited
        // PATH, so commands found there win; ':' is the Unix path separator.
        pb.environment().put("PATH", new File("../stubs").getAbsolutePath() + ":" + System.getenv("PATH"));
        return pb.start();
    }

    /** The program's output for the given standard input. */
    static String run(File dir, String input, String... args) throws Exception {
        Process p = start(dir, args);
        OutputStream in = p.getOutputStream();
        in.write(input.getBytes());
        // Closing standard input gives the child end of input; a program that reads to the end
        // would otherwise wait forever.
        in.close();
        InputStream out = p.getInputStream();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe;
        // bytes are decoded with the platform charset.
        String text = new String(out.readAllBytes());
        p.waitFor();
        return text;
    }

    @Test
    public void sh3ProgramRunsAgainstMicsMemory() throws Exception {
        File dump = File.createTempFile("dump", ".bin");
        String out = run(EXAMPLES, "status\nrun\nprint 64 8\nstatus\ninfo sh3\nreset\nstep\nwrite 0 input.bin\nprint 0 4\n"
                         + "dump 64 8 " + dump + "\ninfo nosuch\nshow\nquit\n",
                         "net.cydelix.mics.Mics", "sh3.xml");
        assertTrue(out, out.contains("Execution Cycle: "));
        // Checks order as well as presence: the target line must come before the first cycle
        // count.
        assertTrue(out, out.indexOf("target: prog.lst") < out.indexOf("Execution Cycle: "));
        assertTrue(out, out.contains("0x00000040: 00 00 00 2a 00 00 00 54"));
        assertTrue(out, out.contains("gdb: ../../stubs/sh-hitachi-elf-gdb"));
        assertTrue(out, out.contains("[OperationCode] NOP"));
        assertTrue(out, out.contains("mics> running"));
        assertTrue(out, out.contains("0x00000000: 00 05 00 03"));
        assertTrue(out, out.contains("no such element: nosuch"));
        // A line ending in "Exception" would point to a stack trace in the output.
        assertFalse(out, out.contains("Exception\n"));
        // The dump file must hold the same eight bytes that print showed at 64: 0x2a is 42 and
        // 0x54 is 84.
        assertArrayEquals(new byte[] {0, 0, 0, 42, 0, 0, 0, 84}, Files.readAllBytes(dump.toPath()));
    }

    /** A folder with sh3.xml, its gdb named by absolute path, running the given listing. */
    static File sh3Dir(String listing) throws Exception {
        File dir = Files.createTempDirectory("mics").toFile();
        Files.write(new File(dir, "prog.lst").toPath(), listing.getBytes());
        // The relative stub path in sh3.xml is made absolute, because the temporary folder does
        // not sit beside examples.
        Files.write(new File(dir, "sh3.xml").toPath(), new String(Files.readAllBytes(new File(EXAMPLES, "sh3.xml").toPath()))
                    .replace("../../stubs", new File("../stubs").getAbsolutePath()).getBytes());
        return dir;
    }

    @Test
    public void stopEndsARunningEngine() throws Exception {
        StringBuilder loop = new StringBuilder("main:\n");
        // Adding 100000 instructions keeps the run going past the one-second sleep, so stop meets
        // a running engine.
        for (int i = 0; i < 100000; i++) {
            loop.append("\tadd\t#1,r1\n");
        }
        File dir = sh3Dir(loop.toString());
        Process p = start(dir, "net.cydelix.mics.Mics", "sh3.xml");
        OutputStream in = p.getOutputStream();
        in.write("run\n".getBytes());
        // Flushing sends "run" to the child before the sleep starts.
        in.flush();
        Thread.sleep(1000);
        in.write("stop\nstatus\nquit\n".getBytes());
        in.close();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(out, out.contains("engine is stopped at "));
        assertFalse(out, out.contains("Program Terminated"));
    }

    @Test
    public void aFailedRunLeavesTheEngineUsable() throws Exception {
        // The test expects tas.b to be reported as unsupported and the store to address 1000 as
        // out of memory.
        File dir = sh3Dir("main:\n\tmov\t#5,r1\n\ttas.b\t@r1\n\tmov\t#1000,r2\n\tmov.l\tr1,@r2\n");
        String xml = new String(Files.readAllBytes(new File(dir, "sh3.xml").toPath()));
        // typo.xml differs from sh3.xml only in the memory channel's id.
        Files.write(new File(dir, "typo.xml").toPath(), xml.replace("channel id=\"memory\"", "channel id=\"nosuch\"").getBytes());
        String out = run(dir, "run\nreset\nrun\nload typo.xml\nrun\nquit\n", "net.cydelix.mics.Mics", "sh3.xml");
        assertTrue(out, out.contains("unsupported data transfer instruction:[OperationCode] TAS.B"));
        assertTrue(out, out.contains("out of memory memory: 1000+4"));
        assertFalse(out, out.contains("cannot reset"));
        // With limit -1, split keeps trailing empty parts, so a length of 4 means exactly three
        // starts, one for each "run" command, even though the first and last runs fail.
        assertEquals(out, 4, out.split("Starting of Execution All", -1).length);
        assertTrue(out, out.contains("no such channel: nosuch"));
    }

    @Test
    public void sh3OverXmlRpcGivesTheSameMemory() throws Exception {
        // Port 0 makes the system pick a free port. The socket is closed so the server can bind
        // that port.
        ServerSocket s = new ServerSocket(0);
        // The option goes before the class name, so each child JVM reads it as a system property.
        String port = "-Dnet.cydelix.xmlgdb.port=" + s.getLocalPort();
        s.close();
        Process server = start(EXAMPLES, port, "net.cydelix.jgdb.GDBXMLServer");
        try {
            // Gives the server time to start listening before the client runs.
            Thread.sleep(1500);
            String out = run(EXAMPLES, "run\nprint 64 8\nquit\n", port, "net.cydelix.mics.Mics", "sh3-xmlrpc.xml");
            assertTrue(out, out.contains("0x00000040: 00 00 00 2a 00 00 00 54"));
        } finally {
            // In finally, so the server process does not outlive a failed assertion.
            server.destroy();
        }
    }

    @Test
    public void brokenArchitecturesAreReportedAndTheShellGoesOn() throws Exception {
        File dir = Files.createTempDirectory("mics").toFile();
        String rlu = new String(Files.readAllBytes(new File(EXAMPLES, "rlu.xml").toPath()));
        // broken.xml names a class that does not exist. noconfig.xml is rlu.xml unchanged, in a
        // folder that holds only these two files.
        Files.write(new File(dir, "broken.xml").toPath(), rlu.replace("memory.RandomAccessMemory", "memory.NoSuch").getBytes());
        Files.write(new File(dir, "noconfig.xml").toPath(), rlu.getBytes());
        String out = run(dir, "load noconfig.xml\nstatus\nbogus\n", "net.cydelix.mics.Mics", "broken.xml");
        assertTrue(out, out.contains("no such class: net.cydelix.mics.memory.NoSuch"));
        assertTrue(out, out.contains("cannot read config file: "));
        assertTrue(out, out.contains("no architecture loaded"));
        assertTrue(out, out.contains("unknown command: bogus"));
    }

    @Test
    public void sh3MainRunsTheListingItNames() throws Exception {
        File dir = Files.createTempDirectory("sh3").toFile();
        // The name contains a colon and a backslash; on Unix it is an ordinary file name in the
        // folder. The three instructions match the expected "exec cycles: 3".
        Files.write(new File(dir, "l:\\a.out").toPath(), "main:\n\tmov\t#5,r1\n\tadd\t#37,r1\n\tnop\n".getBytes());
        String out = run(dir, "", "net.cydelix.mics.processor.gdb.SH3");
        assertTrue(out, out.contains("exec cycles: 3"));
        assertFalse(out, out.contains("unsupported"));
    }
}
