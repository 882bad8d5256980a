/*
 * Tests CodeGenerator_simpleprocessor end to end by wrapping a LIR fragment in a one-function
 * module, reading it with Module.read and comparing the emitted assembly text. It checks call
 * lowering, two-address arithmetic with constant folding into an immediate, jumps, and that bad or
 * uncoverable input is rejected with SyntaxError.
 */
package coins.backend.gen;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.PrintWriter;

import coins.backend.Module;
import coins.backend.SyntaxError;

import org.junit.Test;

public class CodeGeneratorSimpleprocessorTest {
    /**
     * The fragment becomes the body of function "g" in module "m", so every output begins with the
     * "g:" label.
     */
    static String generate(String function) throws Exception {
        StringWriter out = new StringWriter();
        new CodeGenerator_simpleprocessor().generate(
            Module.read(new StringReader("(MODULE \"m\" (FUNCTION \"g\" " + function + "))")),
            new PrintWriter(out));
        return out.toString();
    }

    @Test
    public void callsStoreArgumentsThenPopThemAndCopyTheResult() throws Exception {
        // Two arguments of 2 bytes each make the stack adjustment after calli an addi of 4 on r29.
        String asm = generate("(CALL (STATIC I32 \"f\") (LIST (REG I32 \"%1\") (INTCONST I32 7)) (LIST (REG I32 \"%3\")))");
        // arguments from last to first into temps, stored by push; %sp popped by 2 bytes each
        // after the call; the result copied out of %0 through a temp
        assertEquals("g:\n\tmovi\tr35,7\n\tmov\tr32,r35\n\tmov\tr33,r1\n\tpush\tr32\n\tpush\tr33\n"
                     + "\tcalli\t_f\n\tmov\tr41,r29\n\taddi\tr41,4\n\tmov\tr29,r41\n"
                     + "\tmov\tr34,r0\n\tmov\tr3,r34\n", asm);
    }

    @Test
    public void twoAddressRulesWorkOnACopyAndConstantsReassociate() throws Exception {
        String asm = generate("(SET I32 (REG I32 \"%1\") (ADD I32 (ADD I32 (REG I32 \"%2\") (INTCONST I32 3)) (INTCONST I32 5)))");
        // ADD(ADD(%2,3),5): the 3 is loaded into r32 and copied to r33 before addi adds 5, so r32
        // is left unchanged; only then is %2 added and the sum moved to r1.
        assertTrue(asm, asm.contains("\tmovi\tr32,3\n\tmov\tr33,r32\n\taddi\tr33,5\n\tadd\tr34,r2,r33\n\tmov\tr1,r34\n"));
        // Label definitions print bare ("L1:"), while jump targets get a leading underscore
        // ("_L1").
        String jumps = generate("(DEFLABEL \"L1\") (JUMPC (REG I32 \"%1\") (LABEL I32 \"L1\")) (JUMP (LABEL I32 \"L1\"))");
        assertEquals("g:\nL1:\n\tjcci\t_L1\n\tjmpi\t_L1\n", jumps);
    }

    @Test
    public void uncoveredNodesAndBadLirAreSyntaxErrors() throws Exception {
        // In order: TSTEQ at I16, an unknown operator, a FRAME naming an undeclared variable, and
        // an INTCONST that is not a number.
        String[] bad = {"(SET I16 (REG I16 \"%1\") (TSTEQ I16 (REG I16 \"%1\") (REG I16 \"%2\")))",
                        "(SET I32 (REG I32 \"%1\") (NOSUCH I32))", "(SET I32 (MEM I32 (FRAME I32 \"nox\")) (REG I32 \"%1\"))",
                        "(SET I32 (REG I32 \"%1\") (INTCONST I32 five))"};
        for (int i = 0; i < bad.length; i++) {
            try {
                generate(bad[i]);
                // fail throws AssertionError, which the SyntaxError catch does not take, so input
                // that is accepted fails the test.
                fail(bad[i]);
            } catch (SyntaxError e) {
            }
        }
    }
}
