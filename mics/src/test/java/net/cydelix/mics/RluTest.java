/*
 * Tests the RLU configuration assembler and the reconfigurable unit, each in a fresh copy of the
 * example files so that generated .cnf files never land in examples. The assembler is run both as
 * a child process and in-process. Its output is then loaded by the Mics shell or by a
 * ReconfigurableUnit built directly from a small XML element.
 */
package net.cydelix.mics;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import net.cydelix.mics.processor.rlu.ConfigDataAssembler;

import org.junit.Test;

public class RluTest {
    /**
     * Each call makes a new temporary folder and copies adder.txt, rlu.xml and input.bin into it.
     */
    static File examples() throws Exception {
        File dir = Files.createTempDirectory("rlu").toFile();
        for (String name : new String[] {"adder.txt", "rlu.xml", "input.bin"}) {
            Files.copy(new File(MicsTest.EXAMPLES, name).toPath(), new File(dir, name).toPath());
        }
        return dir;
    }

    @Test
    public void assemblerLaysOutFourBytesAUnit() throws Exception {
        File dir = examples();
        String out = MicsTest.run(dir, "", "net.cydelix.mics.processor.rlu.ConfigDataAssembler", "adder.txt");
        assertTrue(out, out.contains("adder.txt -> adder.cnf\n"));
        // Sixteen bytes is four units of four bytes each, the same rate that gives 36 bytes for
        // the 3x3 grid below.
        assertArrayEquals(new byte[] {1, 0x40, 4, 4, 0, 0, 0, 0, 0, 0x44, 0, 0, 0, 0, 0, 0},
                          Files.readAllBytes(new File(dir, "adder.cnf").toPath()));
        Files.write(new File(dir, "bad.txt").toPath(), ".size 2\n0:0 ADD NONE NONE 2:0:0 2:0:1 1:1\n".getBytes());
        Process bad = MicsTest.start(dir, "net.cydelix.mics.processor.rlu.ConfigDataAssembler", "bad.txt");
        assertTrue(new String(bad.getInputStream().readAllBytes()).contains("syntax error: bad.txt at line 2"));
        // waitFor is called only after the output has been read to its end, and exit status 1
        // marks the failure.
        assertEquals(1, bad.waitFor());
        // With no file argument, the whole output is exactly this one line.
        assertEquals("no input file\n", MicsTest.run(dir, "", "net.cydelix.mics.processor.rlu.ConfigDataAssembler"));
    }

    @Test
    public void unitComputesFromMemoryInputUntilNothingChanges() throws Exception {
        File dir = examples();
        // Assembled in-process so that adder.cnf exists before Mics loads rlu.xml.
        new ConfigDataAssembler().parser(new File(dir, "adder.txt"));
        String out = MicsTest.run(dir, "write 0 input.bin\nrun\nstatus\nshow rlu\nreset\nstatus\nquit\n",
                                  "net.cydelix.mics.Mics", "rlu.xml");
        assertTrue(out, out.contains("Execution Cycle: 6 "));
        assertTrue(out, out.contains("0:0 ADD   NN out 0x0000 0x0008 (8)"));
        assertTrue(out, out.contains("1:0 NOP   LN out 0x0000 0x0010 (16)"));
        // The same unit line after reset shows 0.
        assertTrue(out, out.contains("1:0 NOP   LN out 0x0000 0x0000 (0)"));
        // "rror" matches both "Error" and "error".
        assertFalse(out, out.contains("rror"));
    }

    @Test
    public void sourcesOutsideTheGridAndNeighbourDirections() throws Exception {
        File dir = examples();
        // 3x3: the centre unit reads its upper-left and lower-right neighbours
        StringBuilder txt = new StringBuilder(".size 3\n1:1 ADD NONE NONE 0:0:0 2:2:1\n0:0 OR NONE NONE 1:1:0 3:2:0\n");
        Files.write(new File(dir, "grid.txt").toPath(), txt.toString().getBytes());
        new ConfigDataAssembler().parser(new File(dir, "grid.txt"));
        byte[] cnf = Files.readAllBytes(new File(dir, "grid.cnf").toPath());
        org.w3c.dom.Node node = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new java.io.ByteArrayInputStream("<e config=\"grid.cnf\" memory=\"m\"/>".getBytes())).getDocumentElement();
        net.cydelix.mics.processor.rlu.ReconfigurableUnit unit = new net.cydelix.mics.processor.rlu.ReconfigurableUnit();
        unit.initialize_base(null, dir.getPath(), "rlu", node);
        // Size 3 gives 3 x 3 = 9 units.
        assertEquals(9, unit.size());
        // Unit 4 is the centre, row 1 column 1 (1*3+1). Its source 0:0:0 is upper-left and gives
        // direction 0; 2:2:1 is lower-right and gives direction 7, register 1.
        assertEquals(0, unit.getInputSrcDir(0, 4));
        assertEquals(7, unit.getInputSrcDir(1, 4));
        assertEquals(1, unit.getInputSrcRegister(4, 1));
        assertEquals(7, unit.getInputSrcDir(0, 0));
        // Unit 0's second source, 3:2:0, lies outside the 3x3 grid and gives -1.
        assertEquals(-1, unit.getInputSrcDir(1, 0));
        assertEquals(36, cnf.length);
        // Byte 3 of the first unit is overwritten with 12, which the unit must reject on load with
        // a ConfigErrorException.
        cnf[3] = 12;
        Files.write(new File(dir, "grid.cnf").toPath(), cnf);
        try {
            new net.cydelix.mics.processor.rlu.ReconfigurableUnit().initialize_base(null, dir.getPath(), "rlu", node);
            fail();
        } catch (ConfigErrorException e) {
            assertTrue(e.getMessage().contains("no such source 12"));
        }
    }
}
