/*
 * Tests GDBMIInterface against the gdb named by STANDIN, against the default gdb, and through its
 * main loop with standard input and output redirected. It also checks that GDBXMLClient reaches
 * the same calls through the GDBXMLServer gateway over XML-RPC. stepThrough is written against
 * GDBClient, so the local interface and the XML-RPC client both run the same step sequence.
 * listing writes a three-instruction program to a temporary file for the tests to load.
 */
package net.cydelix.jgdb;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import net.cydelix.mjlib.util.DataUtil;

import org.junit.Test;

public class GDBMIInterfaceTest {
    /**
     * Resolved to an absolute path so it still names the same executable whatever directory gdb
     * runs in.
     */
    static final String STANDIN = new File("../stubs/sh-hitachi-elf-gdb").getAbsolutePath();

    static File listing() throws Exception {
        File f = File.createTempFile("prog", ".lst");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("main:\n\tmov\t#5,r1\n\tmov.l\tr1,@r2\n\tadd\tr1,r1\n");
        w.close();
        return f;
    }

    /** What SH3 reads through any GDBClient: pc code, registers, and how each step stopped. */
    static void stepThrough(GDBClient gdb) throws Exception {
        // Loading the listing with entry "main" must leave the program stopped at its first
        // instruction.
        assertTrue(gdb.doInit(listing(), "main"));
        // The PC line reads "address:<spaces>instruction", so splitting on the colon gives the
        // address (0x1000) and the instruction text.
        String[] code = gdb.readPCCode().split(":\\s+");
        assertEquals("mov\t#5,r1", code[1]);
        assertEquals(0x1000, DataUtil.parseInt(code[0]));
        // Executes mov #5,r1: the program keeps running and r1 becomes 5.
        gdb.stepInstruction();
        assertFalse(gdb.isStopped());
        assertEquals(5, DataUtil.parseInt(gdb.readRegister("r1")));
        // The store through r2 stops the program with SIGBUS.
        gdb.stepInstruction();
        assertTrue(gdb.isStopped());
        assertEquals("SIGBUS", gdb.getSignal());
        // Moving pc on by 2 bytes, one SH instruction, skips the faulting store; the next step
        // runs add r1,r1, giving 5+5=10 with no signal.
        assertTrue(gdb.setValueToRegister("$pc", "$pc+2"));
        gdb.stepInstruction();
        assertTrue(gdb.isStopped());
        assertNull(gdb.getSignal());
        assertEquals(10, DataUtil.parseInt(gdb.readRegister("r1")));
    }

    @Test
    public void stepsAStandInProgramLocally() throws Exception {
        GDBMIInterface gdb = new GDBMIInterface(STANDIN);
        stepThrough(gdb);
        // Register names and values are parallel arrays: index 1 is r1, whose value after
        // stepThrough is 10 (0xa), and index 16 is pc.
        String[] names = gdb.getRegNameList();
        String[] values = gdb.getRegValueList();
        assertEquals("r1", names[1]);
        assertEquals("0xa", values[1]);
        assertEquals("pc", names[16]);
        assertEquals(names.length, values.length);
        assertTrue(gdb.doQuit());
    }

    @Test
    public void listsTargetsAndRefusesUnknownOnes() throws Exception {
        GDBMIInterface gdb = new GDBMIInterface(STANDIN);
        assertTrue(java.util.Arrays.asList(gdb.getTargetList()).contains("sim"));
        assertTrue(gdb.setTargetType("sim"));
        assertFalse(gdb.setTargetType("nosuch"));
        // doInit reports failure with false for a listing that does not exist; it does not throw.
        assertFalse(gdb.doInit(new File("/nonexistent.lst"), "main"));
        assertTrue(gdb.doQuit());
    }

    /**
     * Runs GDBMIInterface.main with the given text as standard input and returns everything it
     * printed.
     */
    static String mainOutput(String typed, String... args) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(typed.getBytes()));
        System.setOut(new PrintStream(buf, true));
        // The finally restores the real streams even when main throws, so later tests are not left
        // reading the fake input.
        try {
            GDBMIInterface.main(args);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void mainSendsTypedCommandsToTheRealGdb() throws Exception {
        String out = mainOutput("-gdb-version\nquit\n");
        assertTrue(out, out.contains("GNU gdb"));
        assertTrue(out.contains("^done"));
        // Splitting with limit -1 gives one more piece than there are matches, so 2 means the
        // version banner printed exactly once.
        assertEquals(out, 2, out.split("GNU gdb", -1).length);
    }

    @Test
    public void aProgramThatExitsNormallyLeavesGdbStopped() throws Exception {
        // /bin/true exits immediately, and gdb must then report the program as stopped.
        GDBMIInterface gdb = new GDBMIInterface();
        assertTrue(gdb.openFile("/bin/true"));
        assertTrue(gdb.doRun());
        assertTrue(gdb.isStopped());
        assertTrue(gdb.doQuit());
    }

    @Test
    public void memoryDataOfMoreThanFourBytes() {
        // The twelve hex digits after the address become six bytes in order.
        assertEquals(java.util.Arrays.asList((byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6),
                     GDBMIInterface.parseMemoryData("0x1000: 0x010203040506", 6));
    }

    @Test
    public void mainPrintsEachResultBeforeTheNextPrompt() throws Exception {
        // Splitting on the "<gdb> " prompt puts each command's reply in its own piece: piece 3
        // answers -exec-run, piece 4 the step, and piece 5 the register query.
        String[] replies = mainOutput("-file-exec-and-symbols " + listing() + "\n-break-insert main\n"
                + "-exec-run\n-exec-step-instruction\n-data-list-register-values x 1\nquit\n", STANDIN).split("<gdb> ");
        assertTrue(replies[3], replies[3].contains("*stopped,reason=\"breakpoint-hit\""));
        assertTrue(replies[4], replies[4].contains("*stopped,reason=\"end-stepping-range\""));
        // After one step from main, mov #5,r1 has set register 1 to 5.
        assertTrue(replies[5], replies[5].contains("value=\"0x5\""));
    }

    @Test
    public void gatewayServesTheSameCallsOverXmlRpc() throws Exception {
        // Binding port 0 picks a free port; closing it leaves that port unused, and the system
        // property points both client and gateway at it.
        ServerSocket s = new ServerSocket(0);
        System.setProperty("net.cydelix.xmlgdb.port", String.valueOf(s.getLocalPort()));
        s.close();
        try {
            new GDBXMLClient(STANDIN);
            fail("no gateway is listening");
        } catch (java.io.IOException e) {
            assertEquals("cannot connect gdb process", e.getMessage());
        }
        // getInstance brings the gateway up on the configured port, so the same client
        // construction now succeeds.
        GDBXMLServer.getInstance();
        try {
            GDBXMLClient client = new GDBXMLClient(STANDIN);
            // An unknown entry symbol makes doInit return false rather than throw.
            assertFalse(client.doInit(listing(), "nosuch"));
            stepThrough(client);
            assertTrue(client.doQuit());
        } finally {
            GDBXMLServer.getInstance().shutdown();
        }
    }

    /**
     * A port counts as listening when a TCP connection to it can be opened.
     */
    static boolean listening(int port) {
        try {
            new java.net.Socket("localhost", port).close();
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Test
    public void gatewayRefusesAddressesItDoesNotAccept() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        Process server = new ProcessBuilder("java", "-Dnet.cydelix.xmlgdb.port=" + port, "-Dnet.cydelix.xmlgdb.accept=127.0.0.2",
                                            "-cp", System.getProperty("java.class.path"), "net.cydelix.jgdb.GDBXMLServer").start();
        try {
            // Waits up to 50 × 100 ms, about 5 seconds, for the server to open its port.
            for (int i = 0; !listening(port) && i < 50; i++) {
                Thread.sleep(100);
            }
            // A refused call surfaces as IOException, which the catch treats as success; fail's
            // AssertionError is not caught.
            new org.apache.xmlrpc.XmlRpcClient("http://localhost:" + port + "/RPC2").execute("gdb.test", new java.util.Vector());
            fail("127.0.0.1 is not accepted");
        } catch (java.io.IOException e) {
        } finally {
            // destroy runs in every case, so the server JVM does not outlive the test.
            server.destroy();
        }
    }
}
