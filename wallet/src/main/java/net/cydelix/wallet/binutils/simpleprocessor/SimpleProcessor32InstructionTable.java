/*
 * Maps assembler mnemonics to numeric opcodes through one shared table, and supplies default
 * startup code for an assembler to use. The single instance is built when the class loads. Its
 * private constructor fills the Hashtable once, and later calls only read it. toInstructionCode
 * does the lookup: an exact, case-sensitive key match returns the code, and anything else raises
 * UnknownInstructionException.
 */
package net.cydelix.wallet.binutils.simpleprocessor;

import java.util.Hashtable;

import net.cydelix.mjlib.util.DataUtil;
import net.cydelix.wallet.binutils.InstructionTable;
import net.cydelix.wallet.binutils.UnknownInstructionException;

public class SimpleProcessor32InstructionTable implements InstructionTable {

    /**
     * Startup source lines, one assembler statement per element: a text section header, eight
     * nops, register setup, a call to _main and a halt. The movi operand is computed once, when
     * the class loads.
     */
    private static String defaultBootStrap[] = {
        ".section \".text\"",
        "nop", "nop", "nop", "nop", "nop", "nop", "nop", "nop",
        "movi\tr29," + DataUtil.parseInt("0x7000"),
        "mov\tr30,r29",
        "calli\t_main",
        "halt"
    };

    private static SimpleProcessor32InstructionTable instance = 
        new SimpleProcessor32InstructionTable();

    /**
     * Keys are upper-case mnemonic strings and values are boxed Integer codes; the table is filled
     * once in the constructor and not changed afterwards.
     */
    private Hashtable instTable;

    public static SimpleProcessor32InstructionTable getInstance() {
        return instance;
    }

    private SimpleProcessor32InstructionTable() {
        initInstTable();
    }

    private void instTablePut(String mnemonic, int code) {
        instTable.put(mnemonic, new Integer(code));
    }

    private void initInstTable() {
        instTable = new Hashtable();
        // Codes cluster by their high hex digit, with gaps such as 0x62, 0x63 and the whole 0x7x
        // range left unassigned; each mnemonic and each code appears only once.
        instTablePut("HALT", 0x00);
        instTablePut("NOP", 0x01);
        instTablePut("ADD", 0x10);
        instTablePut("SUB", 0x11);
        instTablePut("MULT", 0x12);
        instTablePut("DIV", 0x13);
        instTablePut("ADDI", 0x14);
        instTablePut("SUBI", 0x15);
        instTablePut("MOD", 0x16);
        instTablePut("LSHS", 0x17);
        instTablePut("RSHS", 0x18);
        instTablePut("NEG", 0x19);

        instTablePut("OR", 0x20);
        instTablePut("AND", 0x21);
        instTablePut("JMP", 0x30);
        instTablePut("JMPI", 0x31);
        instTablePut("JCC", 0x32);
        instTablePut("JCCI", 0x33);
        instTablePut("EQ", 0x40);
        instTablePut("NEQ", 0x41);
        instTablePut("LT", 0x42);
        instTablePut("GT", 0x43);
        instTablePut("LEQ", 0x44);
        instTablePut("GEQ", 0x45);
        instTablePut("MOV", 0x50);
        instTablePut("MOVI", 0x51);
        instTablePut("MOVIL", 0x52);
        instTablePut("MOVIH", 0x53);
        instTablePut("POP", 0x60);
        instTablePut("PUSH", 0x61);
        instTablePut("CALL", 0x64);
        instTablePut("CALLI", 0x65);
        instTablePut("RET", 0x66);
        instTablePut("LDA", 0x67);
        instTablePut("STA", 0x68);
        instTablePut("LDR", 0x80);
        instTablePut("STR", 0x81);
        instTablePut("LDR8", 0x82);
        instTablePut("STR8", 0x83);
        instTablePut("LDR32", 0x84);
        instTablePut("STR32", 0x85);
        instTablePut("LDRF", 0x86);

        instTablePut("SIN", 0x90);
        instTablePut("COS", 0x91);
        instTablePut("SINF", 0x92);
        instTablePut("COSF", 0x93);
        instTablePut("SQRT", 0x94);
        instTablePut("SQRTF", 0x95);
    }

    public int toInstructionCode(String operation)
        throws UnknownInstructionException {
        // The match is exact, so "ADDI" yields 0x14 (20) while "addi" throws; callers must pass
        // upper-case mnemonics.
        if (instTable.containsKey(operation)) {
            return ((Integer)instTable.get(operation)).intValue(); 
        } else {
            throw new UnknownInstructionException("unknown instruction " + 
                                                  operation);
        }
    }

    public String[] getDefaultBootStrap() {
        // Returns the shared static array itself, so a caller that changes an element changes it
        // for every later caller.
        return defaultBootStrap;
    }
}
