/*
 * Holds one fixed table of instruction forms and answers lookups by mnemonic and operand type
 * codes. The static field builds the single instance when the class loads, and its private
 * constructor fills the table through initInstInfo. getInstance hands out that instance, and
 * getInstInfo walks the rows in insertion order, returning the first InstInfo whose equals(name,
 * opTypes) accepts the query. When nothing matches, getInstInfo throws a checked Exception whose
 * message renders each code through InstInfo.getOpTypeString. The operand code constants imm, reg,
 * value, pr and no_op come from InstInfo through the static import.
 */
package net.cydelix.mics.processor.gdb;

import static net.cydelix.mics.processor.gdb.InstInfo.*;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shared table of instruction forms, each a mnemonic plus operand type codes and trailing int
 * values, searched by getInstInfo. There is exactly one instance, so every caller sees the same
 * entries in the same order.
 */
class SHInstList {
    /**
     * Package-visible and mutable, and held by the single shared instance, so any change made
     * through it affects every later lookup. Every element is cast to InstInfo during a scan, so
     * anything else stored here throws ClassCastException once the scan reaches it.
     */
    ArrayList list;
    /**
     * Built eagerly during class initialisation, which the JVM runs once and publishes to all
     * threads. getInstance therefore never returns null and needs no locking, and the table is
     * never rebuilt.
     */
    private static SHInstList instance = new SHInstList();

    /**
     * Private, so getInstance is the only way to reach the table.
     */
    private SHInstList() {
        // The field is assigned only after initInstInfo returns, so the field stays null while the
        // table is built and then receives the finished list as a whole. initInstInfo builds into
        // its own local list, which shadows this field.
        list = initInstInfo();
    }

    /**
     * Every caller gets the same object and therefore the same list reference. Nothing is copied
     * here, so a caller that edits the list through the package-visible field changes what every
     * other caller sees.
     */
    public static SHInstList getInstance() {
        return instance;
    }
    /**
     * Finds the entry for a mnemonic and its operand type codes by walking the whole list, so each
     * call costs time proportional to the table size. It throws when no entry matches.
     */
    public InstInfo getInstInfo(String name, int[] opTypes) throws Exception {
        // The list itself is iterated, not a copy. If the list is structurally changed while a
        // scan is running, ArrayList's fail-fast iterator can throw
        // ConcurrentModificationException.
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
            // A null element in the list would make the equals call below throw
            // NullPointerException, because the call is made on the element itself.
            InstInfo info = (InstInfo) iter.next();
            // The scan returns the first entry that equals accepts, so table order decides which
            // entry wins when several could match. A later row with the same mnemonic and codes is
            // reached only if equals rejects every earlier one.
            if(info.equals(name, opTypes)) return info;
        }
        // The message starts from the mnemonic exactly as passed in. If the name is null and no
        // row accepted it, string concatenation renders it as the text null rather than throwing.
        String result = name;
        // The failure message appends one getOpTypeString result per code, each after a space. For
        // example, name "ADD" with codes {1, 1} gives the mnemonic followed by two rendered codes.
        // With a zero-length array the message holds only the mnemonic. A null array reaching this
        // loop throws NullPointerException instead of the message below.
        for(int i = 0; i < opTypes.length; i++) {
            // Each pass creates a new String through concatenation. The cost is small because rows
            // in this table carry at most three codes.
            result += " " + InstInfo.getOpTypeString(opTypes[i]);
        }
        // A miss is reported as a plain checked Exception, so callers must catch or declare it
        // rather than test for null.
        throw new Exception("No Such Instruction : " + result);
    }
    /**
     * Builds the table in lookup order, and that order matters because lookups stop at the first
     * match. Each row passes either two or four trailing ints, which select different InstInfo
     * constructors. A new row appended at the end is reachable only if no earlier row with the
     * same mnemonic and codes would be accepted first.
     */
    private ArrayList initInstInfo() {
        ArrayList list = new ArrayList();

        //
        // Each entry: mnemonic, operand type codes (see InstInfo.getOpTypeString), timing values
        //
        // Type data Move Instructions
        list.add(new InstInfo("MOV", new int[]{imm, reg}, 1, 5));
        // MOV has two forms that differ only in the first code, imm or reg. A lookup therefore
        // picks between them by the codes it passes, not by their position in the table.
        list.add(new InstInfo("MOV", new int[]{reg, reg}, 1, 5));
        // MOVA has a single form in the table, taking value then reg.
        list.add(new InstInfo("MOVA", new int[]{value, reg}, 1, 5));
        // MOVT is listed with one code only. Whether a query with a different number of codes can
        // match it depends on InstInfo.equals, which receives the whole code array.
        list.add(new InstInfo("MOVT", new int[]{reg}, 1, 5));
        list.add(new InstInfo("SWAP.B", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("SWAP.W", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("XTRCT", new int[]{reg, reg}, 1, 5));

        // The MOV.W, MOV.L and MOV.B rows below repeat identical codes and values. Each repeat
        // after the first of its name is reached only if equals rejects the earlier one.
        list.add(new InstInfo("MOV.W", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.L", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.B", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.W", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.L", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.B", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.W", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.L", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.B", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.W", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.L", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.B", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.W", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.L", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.B", new int[]{value, reg}, 1, 5));
        list.add(new InstInfo("MOV.W", new int[]{value, reg}, 1, 5));
        // In the value-then-reg block, MOV.W and MOV.L each appear six times and MOV.B five times.
        // When equals accepts the first row of a name, that row answers every query for that name
        // and codes.
        list.add(new InstInfo("MOV.L", new int[]{value, reg}, 1, 5));

        // This block reverses the code order to reg then value, so these rows form separate
        // entries from the value-then-reg rows above. It holds four rows each of MOV.B, MOV.W and
        // MOV.L, and all of them carry 4 as the second trailing int.
        list.add(new InstInfo("MOV.B", new int[]{reg, value}, 1, 4));
        list.add(new InstInfo("MOV.W", new int[]{reg, value}, 1, 4));
        list.add(new InstInfo("MOV.L", new int[]{reg, value}, 1, 4));
        list.add(new InstInfo("MOV.B", new int[]{reg, value}, 1, 4));
        list.add(new InstInfo("MOV.W", new int[]{reg, value}, 1, 4));
        list.add(new InstInfo("MOV.L", new int[]{reg, value}, 1, 4));
        list.add(new InstInfo("MOV.B", new int[]{reg, value}, 1, 4));
        list.add(new InstInfo("MOV.W", new int[]{reg, value}, 1, 4));
        list.add(new InstInfo("MOV.L", new int[]{reg, value}, 1, 4));
        list.add(new InstInfo("MOV.B", new int[]{reg, value}, 1, 4));
        list.add(new InstInfo("MOV.W", new int[]{reg, value}, 1, 4));
        list.add(new InstInfo("MOV.L", new int[]{reg, value}, 1, 4));
        // These three rows carry 5 where the rows above carry 4, but they have the same mnemonics
        // and codes {1, 2}. A lookup reaches the earlier rows first, so editing only these values
        // may not change what callers get.
        list.add(new InstInfo("MOV.B", new int[]{reg, value}, 1, 5));
        list.add(new InstInfo("MOV.W", new int[]{reg, value}, 1, 5));
        list.add(new InstInfo("MOV.L", new int[]{reg, value}, 1, 5));

        // PREF is the first row that passes four trailing ints and so uses the longer InstInfo
        // constructor. It takes a single value code.
        list.add(new InstInfo("PREF", new int[]{value}, 1, 2, 4, 4));

        // Fixed-Point Transfer Instructions
        list.add(new InstInfo("ADD", new int[]{reg, reg}, 1, 5));
        // ADD lists the reg, reg form before the imm, reg form. The two rows differ in their first
        // code, so their order matters only if equals accepts both for the same query.
        list.add(new InstInfo("ADD", new int[]{imm, reg}, 1, 5));
        list.add(new InstInfo("EXTS.B", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("EXTS.W", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("EXTU.B", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("EXTU.W", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("NEG", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("SUB", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("ADDC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("ADDV", new int[]{reg, reg}, 1, 5));
        // CMP/EQ lists its imm form first, which is the reverse of the order used for ADD. The
        // other CMP/ rows take either two reg codes or, for PL and PZ, a single reg code.
        list.add(new InstInfo("CMP/EQ", new int[]{imm, reg}, 1, 5));
        list.add(new InstInfo("CMP/EQ", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("CMP/HS", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("CMP/GE", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("CMP/HI", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("CMP/GT", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("CMP/PL", new int[]{reg}, 1, 5));
        list.add(new InstInfo("CMP/PZ", new int[]{reg}, 1, 5));
        // The table has no slash spelling of this mnemonic. The underscore form is the only one
        // these rows can match.
        list.add(new InstInfo("CMP_STR", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("DIV1", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("DIVOS", new int[]{reg, reg}, 1, 5));
        // DIVOU takes a zero-length code array, so it is matched by a query that carries no
        // operand codes.
        list.add(new InstInfo("DIVOU", new int[]{}, 1, 5));
        list.add(new InstInfo("DT", new int[]{reg}, 1, 5));
        list.add(new InstInfo("NEGC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("SUBC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("SUBV", new int[]{reg, reg}, 1, 5));
        // Both MAC rows take two value codes and four trailing ints, 2, 5, 8, 8. The DMULS.L and
        // DMULU.L rows below repeat that same set of ints.
        list.add(new InstInfo("MAC.W", new int[]{value, value}, 2, 5, 8, 8));
        list.add(new InstInfo("MAC.L", new int[]{value, value}, 2, 5, 8, 8));
        // The three multiply rows share the trailing ints 1, 3, 6, 6 and each takes two reg codes.
        list.add(new InstInfo("MULS.W", new int[]{reg, reg}, 1, 3, 6, 6));
        list.add(new InstInfo("MULU.W", new int[]{reg, reg}, 1, 3, 6, 6));
        list.add(new InstInfo("MUL.L", new int[]{reg, reg}, 1, 3, 6, 6));
        list.add(new InstInfo("DMULS.L", new int[]{reg, reg}, 2, 5, 8, 8));
        list.add(new InstInfo("DMULU.L", new int[]{reg, reg}, 2, 5, 8, 8));
        // Logical-Operation Instructions
        list.add(new InstInfo("AND", new int[]{reg, reg}, 1, 5));
        // AND, OR, XOR and TST each come as a pair: reg, reg first, then imm, reg. The shared
        // mnemonic stays distinct only through the first code.
        list.add(new InstInfo("AND", new int[]{imm, reg}, 1, 5));
        // NOT has only the reg, reg form, with no imm variant.
        list.add(new InstInfo("NOT", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("OR", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("OR", new int[]{imm, reg}, 1, 5));
        list.add(new InstInfo("XOR", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("XOR", new int[]{imm, reg}, 1, 5));
        list.add(new InstInfo("TST", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("TST", new int[]{imm, reg}, 1, 5));

        // The byte-sized logical rows take imm then value and share 3 as the first trailing int.
        // Only TST.B differs in the second int, carrying 7 instead of 6.
        list.add(new InstInfo("AND.B", new int[]{imm, value}, 3, 6));
        list.add(new InstInfo("OR.B", new int[]{imm, value}, 3, 6));
        list.add(new InstInfo("XOR.B", new int[]{imm, value}, 3, 6));
        list.add(new InstInfo("TST.B", new int[]{imm, value}, 3, 7));

        // TAS.B takes a single value code and uses the four-int constructor with 3, 4, 7, 7.
        list.add(new InstInfo("TAS.B", new int[]{value}, 3, 4, 7, 7));
        // Shift Instruction
        list.add(new InstInfo("SHLL2", new int[]{reg}, 1, 5));
        // The shift rows take a single reg code each. SHAD and SHLD are the two rows here that
        // take two reg codes.
        list.add(new InstInfo("SHLR2", new int[]{reg}, 1, 5));
        list.add(new InstInfo("SHLL8", new int[]{reg}, 1, 5));
        list.add(new InstInfo("SHLR8", new int[]{reg}, 1, 5));
        list.add(new InstInfo("SHLL16", new int[]{reg}, 1, 5));
        list.add(new InstInfo("SHLR16", new int[]{reg}, 1, 5));
        list.add(new InstInfo("SHAD", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("SHLD", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("ROTL", new int[]{reg}, 1, 5));
        list.add(new InstInfo("ROTR", new int[]{reg}, 1, 5));
        list.add(new InstInfo("ROTCL", new int[]{reg}, 1, 5));
        list.add(new InstInfo("ROTCR", new int[]{reg}, 1, 5));
        list.add(new InstInfo("SHAL", new int[]{reg}, 1, 5));
        list.add(new InstInfo("SHAR", new int[]{reg}, 1, 5));
        list.add(new InstInfo("SHLL", new int[]{reg}, 1, 5));
        list.add(new InstInfo("SHLR", new int[]{reg}, 1, 5));
        // Branch Instructions
        list.add(new InstInfo("BF", new int[]{value}, 3, 1, 3, 3));
        // BF and BT carry 3, 1, 3, 3. Their delayed forms below differ only in the first int,
        // carrying 2.
        list.add(new InstInfo("BT", new int[]{value}, 3, 1, 3, 3));
        list.add(new InstInfo("BF/S", new int[]{value}, 2, 1, 3, 3));
        // The slash and dot spellings of the delayed conditional branches carry identical codes
        // and values, so either spelling leads to the same timing.
        list.add(new InstInfo("BF.S", new int[]{value}, 2, 1, 3, 3));
        list.add(new InstInfo("BT/S", new int[]{value}, 2, 1, 3, 3));
        list.add(new InstInfo("BT.S", new int[]{value}, 2, 1, 3, 3));
        // BRA, BRAF, JMP and RTS share 2, 3, while BSR, BSRF and JSR share 2, 5. Within each
        // group, the F-suffixed row takes a reg code where the others take value. RTS takes no
        // codes.
        list.add(new InstInfo("BRA", new int[]{value}, 2, 3));
        list.add(new InstInfo("BRAF", new int[]{reg}, 2, 3));
        list.add(new InstInfo("JMP", new int[]{value}, 2, 3));
        list.add(new InstInfo("RTS", new int[]{}, 2, 3));
        list.add(new InstInfo("BSR", new int[]{value}, 2, 5));
        list.add(new InstInfo("BSRF", new int[]{reg}, 2, 5));
        list.add(new InstInfo("JSR", new int[]{value}, 2, 5));
        // System Control Instructions
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 1, 3, 5, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 1, 3, 5, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 1, 3, 5, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 1, 3, 5, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 3, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 3, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 3, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 1, 3, 5, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 1, 3, 5, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 1, 3, 5, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 1, 3, 5, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 1, 3, 5, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 1, 3, 5, 5));
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 1, 3, 5, 5));
        // SETRC is listed with codes {1}, {0} and {2}, each a separate form. The two {2} rows are
        // identical, so the first one answers a lookup before the second is reached.
        list.add(new InstInfo("SETRC", new int[]{reg}, 3, 5));
        list.add(new InstInfo("SETRC", new int[]{imm}, 3, 5));

        list.add(new InstInfo("SETRC", new int[]{value}, 3, 5));
        list.add(new InstInfo("SETRC", new int[]{value}, 3, 5));
        // This LDS form takes reg, pr. The pr code appears only in LDS, STS, LDS.L and STS.L rows,
        // which keeps these rows apart from the LDS reg, reg rows further down.
        list.add(new InstInfo("LDS", new int[]{reg, pr}, 1, 5));
        // There are sixteen identical STC reg, reg rows, so whichever one equals accepts first
        // answers every query of that shape.
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STC", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STS", new int[]{pr, reg}, 1, 5));
        // This is the only row in the table that uses the no_op code. It is what separates this
        // STS form from the pr, reg form just above.
        list.add(new InstInfo("STS", new int[]{no_op, reg}, 1, 5));
        // CLRS, CLRT, SETS, SETT, LDTLB and NOP all take zero-length code arrays. They differ only
        // in mnemonic and trailing ints.
        list.add(new InstInfo("CLRS", new int[]{}, 1, 5));
        list.add(new InstInfo("CLRT", new int[]{}, 1, 5));
        list.add(new InstInfo("SETS", new int[]{}, 1, 5));
        list.add(new InstInfo("SETT", new int[]{}, 1, 5));
        list.add(new InstInfo("LDTLB", new int[]{}, 1, 4));
        list.add(new InstInfo("NOP", new int[]{}, 1, 3));
        // System Control Instructions 2
        list.add(new InstInfo("LDC", new int[]{reg, reg}, 7, 7));
        // This is the first of sixteen LDC.L value, reg rows, so when equals accepts it, its 7, 7
        // answers ahead of the later LDC.L rows. Rows 265 to 267 below use the two-int constructor
        // with 5, 5, and the others use 1, 5, 5, 5.
        list.add(new InstInfo("LDC.L", new int[]{value, reg},7, 7));
        // LDS.L and STS.L here pair pr with value, in opposite orders. That keeps them distinct
        // from the LDS.L value, reg and STS.L reg, value rows in the later sections.
        list.add(new InstInfo("LDS.L", new int[]{value, pr},1, 5));
        list.add(new InstInfo("STS.L", new int[]{pr, value},1, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        list.add(new InstInfo("LDC.L", new int[]{value, reg},1, 5, 5, 5));
        // The sixteen STC.L reg, value rows use three shapes: five rows with 1, 2, 5, 5, three
        // with 2, 5, and eight with 2, 6. The first row is the one a scan reaches first.
        list.add(new InstInfo("STC.L", new int[]{reg, value},1, 2, 5, 5));
        list.add(new InstInfo("STC.L", new int[]{reg, value},1, 2, 5, 5));
        list.add(new InstInfo("STC.L", new int[]{reg, value},1, 2, 5, 5));
        list.add(new InstInfo("STC.L", new int[]{reg, value},1, 2, 5, 5));
        list.add(new InstInfo("STC.L", new int[]{reg, value},1, 2, 5, 5));
        list.add(new InstInfo("STC.L", new int[]{reg, value},2, 5));
        list.add(new InstInfo("STC.L", new int[]{reg, value},2, 5));
        list.add(new InstInfo("STC.L", new int[]{reg, value},2, 5));
        list.add(new InstInfo("STC.L", new int[]{reg, value},2, 6));
        list.add(new InstInfo("STC.L", new int[]{reg, value},2, 6));
        list.add(new InstInfo("STC.L", new int[]{reg, value},2, 6));
        list.add(new InstInfo("STC.L", new int[]{reg, value},2, 6));
        list.add(new InstInfo("STC.L", new int[]{reg, value},2, 6));
        list.add(new InstInfo("STC.L", new int[]{reg, value},2, 6));
        list.add(new InstInfo("STC.L", new int[]{reg, value},2, 6));
        list.add(new InstInfo("STC.L", new int[]{reg, value},2, 6));
        // System Control Instructions 3
        list.add(new InstInfo("CLRMAC", new int[]{}, 1, 6));
        // Eight LDS reg, reg rows with 1, 6 come before another eight with 1, 4 in the next
        // section. Since the codes are identical, the earlier rows are tried first.
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 6));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 6));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 6));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 6));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 6));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 6));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 6));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 6));
        // These eight LDS.L rows take value, reg, unlike the value, pr row above. Two more rows
        // with the same codes and ints follow in the next section.
        list.add(new InstInfo("LDS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("LDS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("LDS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("LDS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("LDS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("LDS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("LDS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("LDS.L", new int[]{value, reg},1, 4));
        // Eight STS reg, reg rows with 1, 5 appear here, and another eight with identical codes
        // and ints come in the next section.
        list.add(new InstInfo("STS", new int[]{reg, reg},1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg},1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg},1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg},1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg},1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg},1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg},1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg},1, 5));
        // These STS.L reg, value rows carry 1, 5, while the eight matching rows in the next
        // section carry 1, 4. The rows here come first in lookup order.
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 5));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 5));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 5));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 5));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 5));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 5));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 5));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 5));
        // RTE is repeated in the next section with the same 4, 5, so both entries agree whichever
        // one is returned.
        list.add(new InstInfo("RTE", new int[]{}, 4, 5));
        // TRAPA here uses the four-int constructor with 6, 8, 6, 8, and the next section repeats
        // it with the two-int form 8, 9. The same contrast applies to SLEEP, listed here as 4, 6
        // and below as 3, 3.
        list.add(new InstInfo("TRAPA", new int[]{imm}, 6, 8, 6, 8));
        list.add(new InstInfo("SLEEP", new int[]{}, 4, 6));
        // System Control Instructions 4
        list.add(new InstInfo("CLRMAC", new int[]{}, 1, 4));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 4));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 4));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 4));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 4));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 4));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 4));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 4));
        list.add(new InstInfo("LDS", new int[]{reg, reg},1, 4));
        list.add(new InstInfo("LDS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("LDS.L", new int[]{value, reg},1, 4));
        // DS.L is used only by these six rows, and no other row in the table shares the mnemonic.
        list.add(new InstInfo("DS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("DS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("DS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("DS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("DS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("DS.L", new int[]{value, reg},1, 4));
        list.add(new InstInfo("STS", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STS", new int[]{reg, reg}, 1, 5));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 4));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 4));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 4));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 4));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 4));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 4));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 4));
        list.add(new InstInfo("STS.L", new int[]{reg, value},1, 4));
        list.add(new InstInfo("RTE", new int[]{}, 4, 5));
        list.add(new InstInfo("TRAPA", new int[]{imm}, 8, 9));
        list.add(new InstInfo("SLEEP", new int[]{}, 3, 3));
        // Single-Precision Floating-Point Instructions
        list.add(new InstInfo("NOPX",   new int [] { }, 1, 5));
        list.add(new InstInfo("MOVX.W", new int [] { value, reg}, 1, 5));
        list.add(new InstInfo("MOVX.W", new int [] { value, reg}, 1, 5));
        list.add(new InstInfo("MOVX.W", new int [] { value, reg}, 1, 5));

        list.add(new InstInfo("MOVX.W", new int [] { reg, value}, 1, 4));
        list.add(new InstInfo("MOVX.W", new int [] { reg, value}, 1, 4));
        list.add(new InstInfo("MOVX.W", new int [] { reg, value}, 1, 4));

        list.add(new InstInfo("NOPY",   new int [] { }, 1, 5));
        list.add(new InstInfo("MOVY.W", new int [] { value, reg}, 1, 5));
        list.add(new InstInfo("MOVY.W", new int [] { value, reg}, 1, 5));
        list.add(new InstInfo("MOVY.W", new int [] { value, reg}, 1, 5));

        list.add(new InstInfo("MOVY.W", new int [] { reg, value}, 1, 4));
        list.add(new InstInfo("MOVY.W", new int [] { reg, value}, 1, 4));
        list.add(new InstInfo("MOVY.W", new int [] { reg, value}, 1, 4));

        // MOVS.W has eight value, reg rows and four reg, value rows, all with 1, 5.
        list.add(new InstInfo("MOVS.W", new int [] { value, reg}, 1, 5));
        list.add(new InstInfo("MOVS.W", new int [] { value, reg}, 1, 5));
        list.add(new InstInfo("MOVS.W", new int [] { value, reg}, 1, 5));
        list.add(new InstInfo("MOVS.W", new int [] { value, reg}, 1, 5));
        list.add(new InstInfo("MOVS.W", new int [] { value, reg}, 1, 5));
        list.add(new InstInfo("MOVS.W", new int [] { value, reg}, 1, 5));
        list.add(new InstInfo("MOVS.W", new int [] { value, reg}, 1, 5));
        list.add(new InstInfo("MOVS.W", new int [] { value, reg}, 1, 5));

        list.add(new InstInfo("MOVS.W", new int [] { reg, value}, 1, 5));
        list.add(new InstInfo("MOVS.W", new int [] { reg, value}, 1, 5));
        list.add(new InstInfo("MOVS.W", new int [] { reg, value}, 1, 5));
        list.add(new InstInfo("MOVS.W", new int [] { reg, value}, 1, 5));

        // The table has no MOVS.L row with value, reg codes. Only these four reg, value rows use
        // that mnemonic.
        list.add(new InstInfo("MOVS.L", new int [] { reg, value}, 1, 5));
        list.add(new InstInfo("MOVS.L", new int [] { reg, value}, 1, 5));
        list.add(new InstInfo("MOVS.L", new int [] { reg, value}, 1, 5));
        list.add(new InstInfo("MOVS.L", new int [] { reg, value}, 1, 5));

        // Parallel Data Move & Operation Instructions
        list.add(new InstInfo("PADD",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PADD",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PADD",  new int [] { reg, reg, reg}, 1, 5));

        list.add(new InstInfo("PSUB",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PSUB",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PSUB",  new int [] { reg, reg, reg}, 1, 5));

        // PCOPY, PDMSB, PINC, PNEG and PDEC take two reg codes and repeat six, five, six, six and
        // six times respectively. PMBSB has one row.
        list.add(new InstInfo("PCOPY", new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PCOPY", new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PCOPY", new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PCOPY", new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PCOPY", new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PCOPY", new int [] { reg, reg}, 1, 5));

        list.add(new InstInfo("PDMSB", new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PDMSB", new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PDMSB", new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PDMSB", new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PDMSB", new int [] { reg, reg}, 1, 5));

        list.add(new InstInfo("PMBSB", new int [] { reg, reg}, 1, 5));

        list.add(new InstInfo("PINC",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PINC",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PINC",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PINC",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PINC",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PINC",  new int [] { reg, reg}, 1, 5));

        list.add(new InstInfo("PNEG",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PNEG",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PNEG",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PNEG",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PNEG",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PNEG",  new int [] { reg, reg}, 1, 5));

        list.add(new InstInfo("PDEC",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PDEC",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PDEC",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PDEC",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PDEC",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PDEC",  new int [] { reg, reg}, 1, 5));

        // PCLR is the one-operand row in this group, repeated three times.
        list.add(new InstInfo("PCLR",  new int [] { reg}, 1, 5));
        list.add(new InstInfo("PCLR",  new int [] { reg}, 1, 5));
        list.add(new InstInfo("PCLR",  new int [] { reg}, 1, 5));

        // PADDC, PSUBC and PCMP each appear once. PABS follows with two identical rows.
        list.add(new InstInfo("PADDC", new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PSUBC", new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PCMP",  new int [] { reg, reg}, 1, 5));

        list.add(new InstInfo("PABS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PABS",  new int [] { reg, reg}, 1, 5));

        // These two are the only mnemonics in the table containing lower-case letters, and each
        // appears once with a single reg code.
        list.add(new InstInfo("PRNDSx", new int [] { reg}, 1, 5));
        list.add(new InstInfo("PRNDSy", new int [] { reg}, 1, 5));

        // POR, PAND and PXOR each have three identical three-reg rows, and PSHA has four.
        list.add(new InstInfo("POR",   new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("POR",   new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("POR",   new int [] { reg, reg, reg}, 1, 5));

        list.add(new InstInfo("PAND",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PAND",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PAND",  new int [] { reg, reg, reg}, 1, 5));

        list.add(new InstInfo("PXOR",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PXOR",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PXOR",  new int [] { reg, reg, reg}, 1, 5));

        list.add(new InstInfo("PSHA",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PSHA",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PSHA",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PSHA",  new int [] { reg, reg, reg}, 1, 5));

        list.add(new InstInfo("PSHL",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PSHL",  new int [] { reg, reg, reg}, 1, 5));
        list.add(new InstInfo("PSHL",  new int [] { reg, reg, reg}, 1, 5));
        // This PSHL row has two codes while the rows above have three, so it is a separate form
        // distinguished by operand count.
        list.add(new InstInfo("PSHL",  new int [] { imm, reg}, 1, 5));

        // PMULS has a single three-reg row.
        list.add(new InstInfo("PMULS", new int [] { reg, reg, reg}, 1, 5));

        // PSTS and PLDS close the table with six identical reg, reg rows each. Any row appended
        // after them is tried last in every scan.
        list.add(new InstInfo("PSTS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PSTS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PSTS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PSTS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PSTS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PSTS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PLDS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PLDS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PLDS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PLDS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PLDS",  new int [] { reg, reg}, 1, 5));
        list.add(new InstInfo("PLDS",  new int [] { reg, reg}, 1, 5));

        // The local list is returned whole, and the constructor stores it in the field. There is
        // no later call that adds rows.
        return list;
    }
}
