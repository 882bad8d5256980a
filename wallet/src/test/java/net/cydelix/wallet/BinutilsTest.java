/*
 * Tests assembling and linking from start to end. assemble runs AssemblerDriver with
 * SimpleAssembler over source text into a temporary object file. link passes the object files to
 * SimpleLinker with the 32-bit simpleprocessor table and returns the binary's bytes, which word
 * reads back. The tests expect failures in link to come as an IOException and failures in assemble
 * as an AssemblerException.
 */
package net.cydelix.wallet;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import net.cydelix.wallet.binutils.AssemblerDriver;
import net.cydelix.wallet.binutils.AssemblerException;
import net.cydelix.wallet.binutils.SimpleAssembler;
import net.cydelix.wallet.binutils.SimpleLinker;
import net.cydelix.wallet.binutils.simpleprocessor.SimpleProcessor32InstructionTable;

import org.junit.Test;

public class BinutilsTest {
    static File assemble(String source) throws Exception {
        File object = File.createTempFile("prog", ".o");
        object.deleteOnExit();
        new AssemblerDriver(new SimpleAssembler()).go(new ByteArrayInputStream(source.getBytes()),
                                                      new FileOutputStream(object));
        return object;
    }

    static byte[] link(File... objects) throws Exception {
        File out = File.createTempFile("prog", ".bin");
        out.deleteOnExit();
        SimpleLinker.go(objects, out, SimpleProcessor32InstructionTable.getInstance());
        return Files.readAllBytes(out.toPath());
    }

    static int word(byte[] b, int i) {
        // Reads four bytes as one big-endian word; masking with 0xff keeps negative bytes from
        // spreading their sign bits.
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }

    @Test
    public void assemblesAndLinksBehindTheBootstrap() throws Exception {
        byte[] bin = link(assemble("main:\n\tmovi\tr1,5\n\tADD\tr2,r1,r1 ; twice\n\t.constant c_10\n"
                                   + "\tmovi\tr3,c_10\n\tret\n\t.section \".data\"\ntable:\n"
                                   + "\t.long\t_main\n\t.space\t4\n\t.long\t_table\n"));
        // 80 bytes: 12 words ahead of main, five text words (four instructions and the word for
        // c_10) and 12 data bytes (.long, .space 4, .long).
        assertEquals(12 * 4 + 5 * 4 + 12, bin.length);
        assertEquals(0x01000000, word(bin, 0));
        assertEquals(0x65003000, word(bin, 40));
        assertEquals(0x51010005, word(bin, 48));
        assertEquals(0x10020101, word(bin, 52));
        assertEquals(0x51030040, word(bin, 56));
        // Word 64 holds 10 for c_10. main starts at 48, so _main gives 48; the data starts at 68,
        // so _table gives 68, and the .space between them reads as 0.
        assertEquals(10, word(bin, 64));
        assertEquals(48, word(bin, 68));
        assertEquals(0, word(bin, 72));
        assertEquals(68, word(bin, 76));
    }

    @Test
    public void labelsResolveAcrossObjects() throws Exception {
        // main's two instructions fill 48 and 52, so f's ret from the second object is checked at
        // 56.
        byte[] bin = link(assemble("main:\n\tcalli\t_f\n\thalt\n"), assemble("f:\n\tret\n"));
        assertEquals(0x65003800, word(bin, 48));
        assertEquals(0x66000000, word(bin, 56));
    }

    @Test
    public void unknownNamesAreErrorsThatNameThem() throws Exception {
        // Each failure must name its cause; foo is expected as FOO because ProgramCode upper-cases
        // mnemonics.
        String[][] cases = {{"main:\n\tfoo\tr1\n", "FOO"}, {"main:\n\tjmpi\t_nowhere\n", "_nowhere"},
                            {"main:\n\tmovi\tr1,c_x\n", "c_x"}};
        for (int i = 0; i < cases.length; i++) {
            try {
                link(assemble(cases[i][0]));
                fail(cases[i][1]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(cases[i][1]));
            }
        }
        // These fail at assemble time: four arguments exceed ProgramCode's three slots, and an
        // instruction in the data section reaches DataRegion.addData.
        String[] bad = {"main:\n\tadd\tr1,r2,r3,r4\n", "main:\n\tadd r1, r2\n", ".section \".data\"\n\tmovi\tr1,1\n"};
        for (int i = 0; i < bad.length; i++) {
            try {
                assemble(bad[i]);
                fail(bad[i]);
            } catch (AssemblerException e) {
            }
        }
    }
}
