/*
 * Checks PrintFormat through its command-line main, with System.out captured, and through print
 * called directly. Both paths cover padding, "%%" and numbers given as strings, and the test
 * expects FormatException for bad formats.
 */
package net.cydelix.mjlib;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.cydelix.mjlib.print.FormatException;
import net.cydelix.mjlib.print.PrintFormat;

import org.junit.Test;

public class PrintFormatTest {
    static String mainOutput(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // An autoflushing stream captures main's output. The old System.out is restored in
        // finally, even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            PrintFormat.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void commandLineFormatsItsArguments() throws Exception {
        assertEquals("00042 ab ff\n", mainOutput("%05d %s %x", "42", "ab", "255"));
        assertEquals("50% of total\n", mainOutput("%d%% of %s", "50", "total"));
        assertEquals("%5\n", mainOutput("%%%d", "5"));
        // The minus sign comes before the zero padding, and the width of 5 counts it.
        assertEquals("-0005\n", mainOutput("%05d", "-5"));
        // With no arguments, main's output starts with the version line.
        assertTrue(mainOutput().startsWith(PrintFormat.version + "\n"));
    }

    @Test
    public void conversionsByArgumentType() throws Exception {
        assertEquals("ab   |", PrintFormat.print("%5s|", "ab"));
        // The string "0x1F" is read as a hexadecimal number: %x gives 1f and %d gives 31.
        assertEquals("1f 31", PrintFormat.print("%x %d", "0x1F", "0x1F"));
        // The byte -128 prints as two hex digits, 80, not as a sign-extended int.
        assertEquals("80", PrintFormat.print("%x", (byte) -128));
        assertEquals("100%", PrintFormat.print("%d%%", 100));
        assertEquals("ffffffffff", PrintFormat.print("%x", 0xffffffffffL));
    }

    @Test
    public void badFormatsThrowFormatException() {
        // In order: an unknown conversion, too few arguments, a non-number for %d, and a format
        // that ends after its width.
        String[][] bad = {{"%q", "1"}, {"%d %d", "1"}, {"%d", "x"}, {"%5", "1"}};
        for (int i = 0; i < bad.length; i++) {
            try {
                PrintFormat.print(bad[i][0], new Object[] {bad[i][1]});
                fail(bad[i][0]);
            } catch (FormatException e) {
            }
        }
    }
}
