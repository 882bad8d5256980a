/*
 * Selects instructions for a small register machine, rewrites LIR trees before selection, and
 * prints assembly text. labelTree walks each tree children first, and State.label plus
 * State.record fill, for every nonterminal, the cheapest rule and its two costs; getRule then
 * reads the chosen rule for a goal out of stateVec and the static rulev table, which rrinit0 fills
 * when the class is loaded. A separate pass, rewriteTree, drives RewrState over trees; it folds a
 * constant added to an ADD that already ends in a constant, and in the "late" phase it expands
 * CALL, PROLOGUE and EPILOGUE into stack stores, register loads and stack-pointer adjustments.
 * emitList turns rule templates into text, mapping %fp and %sp to r30 and r29 and prefixing labels
 * with an underscore.
 */
package coins.backend.gen;

import coins.backend.CantHappenException;
import coins.backend.Function;
import coins.backend.SyntaxError;
import coins.backend.Type;
import coins.backend.lir.LirFactory;
import coins.backend.lir.LirNode;
import coins.backend.lir.LirSymRef;
import coins.backend.sym.SymAuto;
import coins.backend.util.BiLink;
import coins.backend.util.BiList;
import coins.backend.util.ImList;
import coins.backend.util.Misc;

import java.io.PrintWriter;

/**
 * Target-specific subclass: the labeler tables, the rewrite rules, the call and frame expansion,
 * and the text emitter all sit in this one class and share its lir, func and module fields.
 */
public class
CodeGenerator_simpleprocessor extends CodeGenerator
{

/**
 * Returns the subclass below, so each function's attribute object has room for the extra
 * per-function fields.
 */
@Override
CodeGenerator.FunctionAttr
newFunctionAttr(Function func)
{
    return new SimpleProcessorAttr(func);
}

/**
 * Per-function data kept on top of what the base attribute holds; the code here only creates it.
 */
static class SimpleProcessorAttr extends CodeGenerator.FunctionAttr
{
    String bitmask;		/* callee-saves */
    int argc;			/* increment of stack pointer to pop args */
    int numCall;	/* Number of non-leaf calls */
    int stackRequired;	/* Memory size required for stack frame */

    SimpleProcessorAttr(Function func)
    {
	// All construction is left to the base class; the four fields start at their Java defaults
	// (null and 0).
	super(func);
    }

}

	/** State stores result of labeling which tells how each node of
	    the Lir tree should be matched against the pattern of Lir machine
	    description.
	*/
class
State
{
	/** Number of nonterminal symbols which label sub-trees of Lir */

    static final int NNONTERM = 14;

	/** Number of rules of machine description loaded */

    static final int NRULES = 61;

	/** Start non terminal */

    static final int START_NT = 7;

	/** Values of nonterminal symbols which label sub-trees of Lir */

    static final int
    NT__ = 0,
    NT_reg = 1,
    NT_xreg = 2,
    NT_const = 3,
    NT_stackpointer = 4,
    NT_stack = 5,
    NT__1 = 6,
    NT_void = 7,
    NT_addr = 8,
    NT_fun = 9,
    NT__2 = 10,
    NT__3 = 11,
    NT__4 = 12,
    NT_label = 13;

	/** Return name of nonterminal labeled on a Lir node */

    String
    nontermName(int nt)
    {
	// Gives the names that toString prints for each NT_ value; a number outside 0..13 gives null.
	switch (nt) {
	case NT__: return "_";
	case NT_reg: return "reg";
	case NT_xreg: return "xreg";
	case NT_const: return "const";
	case NT_stackpointer: return "stackpointer";
	case NT_stack: return "stack";
	case NT__1: return "_1";
	case NT_void: return "void";
	case NT_addr: return "addr";
	case NT_fun: return "fun";
	case NT__2: return "_2";
	case NT__3: return "_3";
	case NT__4: return "_4";
	case NT_label: return "label";
	default: return null;
	}
    }

	/** If this matching is completed, rule[] (rule numbers) and
	    cost arrays are filled for each non-terminal.
	*/

    final int[] rule = new int[14];


	/** Composite cost -- cost1 and cost2.  optSpeed decides which of
	    them is compared first; the other one breaks ties.
	*/

    final int[] cost1 = new int[14];

    final int[] cost2 = new int[14];


	/** Associate the cost and rule for a nonterminal type with a node
	    or leaf in a Lir sub-tree.
	*/

    void
    record(int nt, int cost1, int cost2, int rule)
    {
		    /* If this is the first rule for this nt in this state,
		    or if this cost is better than what we found before
		    enter this cost and rule.
		    */
	    if (this.rule[nt] == 0
		|| (optSpeed
		    ? (cost1 < this.cost1[nt] ||
		       (cost1 == this.cost1[nt] &&
			cost2 < this.cost2[nt]))
		    : (cost2 < this.cost2[nt] ||
		       (cost2 == this.cost2[nt] &&
			cost1 < this.cost1[nt])))) {
	    // A better or first candidate overwrites all three slots together, so rule, cost1 and
	    // cost2 for one nonterminal always come from the same match.
	    this.cost1[nt] = cost1;
	    this.cost2[nt] = cost2;
	    this.rule[nt] = rule;
	// Chain rules: once a nonterminal gets a new best, every nonterminal reachable from it by a
	// one-symbol rule is offered the same costs plus the chain cost. The chains are const to reg,
	// xreg to reg, reg to addr and addr to fun, and none loops back, so the recursion ends.
	switch (nt) {
	    case 1:
		// Rule 40 lets any reg serve as an addr at no extra cost, and the recursive call then
		// reaches case 8, which offers fun as well.
		record(8, 0 + cost1, 0 + cost2, 40);
	    break;
	    case 2:
		// Rule 3 makes every xreg usable as a reg for free, so register leaves can feed all the
		// reg-operand patterns.
		record(1, 0 + cost1, 0 + cost2, 3);
	    break;
	    case 3:
		// Rule 42 turns a constant into a reg at one extra unit. For an INTCONST leaf, const gets
		// 0/0, then reg 1/1 by rule 42, addr 1/1 by rule 40 and fun 1/1 by rule 41.
		record(1, 1 + cost1, 1 + cost2, 42);
	    break;
	    case 8:
		// Rule 41 offers addr as fun at no cost; the CALL case needs a fun in its first kid.
		record(9, 0 + cost1, 0 + cost2, 41);
	    break;
	    }
	}

    }

	/** Associate a cost and rule just as the previous one, but do
	    this for nodes and leaves of trees labeled with non-terminal
	    symbols based on rules.
	*/

    void
    label(LirNode t, State[] kids)
    {
	// The kids' states are filled before this runs, because labelTree labels the children first.
	// Each case checks the node type and whether each kid has a nonzero rule for the nonterminal
	// it needs; a zero rule means that kid cannot be that nonterminal.
	switch (t.opCode) {

	    case 2:  /* const:INTCONST */
	    // Every INTCONST becomes const with no type check; the chain in record then adds reg, addr
	    // and fun.
	    record(3, 0, 0, 4);
	    break;

	    case 4:  /* addr:STATIC */
		// Type 514 is the type that the text of rule 39 calls I32.
		if ((t.type == 514 )) {
		    record(8, 0, 0, 39);
		}
	    break;

	    case 6:  /* xreg:REG */
		// Type 258 is the I16 of rule 2's text. A register whose symbol name is "%sp" is also
		// offered as stackpointer, which lets stack-relative memory match the stack patterns.
		if ((t.type == 258 )) {
		    record(2, 0, 0, 2);
		    if ((((LirSymRef)t).symbol.name == "%sp" )) {
			record(4, 0, 0, 34);
		    }
		}
		// Same as above for I32 registers, using rules 1 and 33.
		if ((t.type == 514 )) {
		    record(2, 0, 0, 1);
		    if ((((LirSymRef)t).symbol.name == "%sp" )) {
			record(4, 0, 0, 33);
		    }
		}
	    break;

	    case 8:  /* label:LABEL */
		// A LABEL of any type becomes label, used by JUMP and JUMPC.
		record(13, 0, 0, 55);
	    break;

	    // Both reg+reg and reg+const are offered, and the cheaper one wins. For (ADD I16 (REG I16
	    // r) (INTCONST 5)), rule 14 costs 1+0+1=2, since the constant is a reg only at cost 1,
	    // while rule 31 costs 1+0+0=1, so addi is chosen.
	    case 10:  /* ADD */
		if ((t.type == 258 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 14);
		    }
		    if (kids[0].rule[1] != 0 && kids[1].rule[3] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[3], 1 + kids[0].cost2[1] + kids[1].cost2[3], 31);
		    }
		    if (kids[0].rule[4] != 0 && kids[1].rule[3] != 0) {
			// A stack pointer plus a constant is labeled _1 at no cost; it emits nothing itself
			// and is only used under MEM by rule 36.
			record(6, 0 + kids[0].cost1[4] + kids[1].cost1[3], 0 + kids[0].cost2[4] + kids[1].cost2[3], 35);
		    }
		}
		// The I32 forms have no stack-pointer alternative, only the two reg results.
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 5);
		    }
		    if (kids[0].rule[1] != 0 && kids[1].rule[3] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[3], 1 + kids[0].cost2[1] + kids[1].cost2[3], 29);
		    }
		}
	    break;

	    // Subtraction mirrors ADD, but with no stack-pointer case: sub for two regs, subi when the
	    // right kid is a constant.
	    case 11:  /* SUB */
		if ((t.type == 258 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 15);
		    }
		    if (kids[0].rule[1] != 0 && kids[1].rule[3] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[3], 1 + kids[0].cost2[1] + kids[1].cost2[3], 32);
		    }
		}
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 6);
		    }
		    if (kids[0].rule[1] != 0 && kids[1].rule[3] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[3], 1 + kids[0].cost2[1] + kids[1].cost2[3], 30);
		    }
		}
	    break;

	    // Multiplication, and the division, remainder, bitwise and shift cases below, accept only
	    // two reg operands and cost 1 plus the kids.
	    case 12:  /* MUL */
		if ((t.type == 258 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 16);
		    }
		}
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 7);
		    }
		}
	    break;

	    case 13:  /* DIVS */
		if ((t.type == 258 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 17);
		    }
		}
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 8);
		    }
		}
	    break;

	    case 15:  /* MODS */
		if ((t.type == 258 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 18);
		    }
		}
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 9);
		    }
		}
	    break;

	    case 19:  /* CONVIT */
		// Type 130 is the I8 that rule 60's text shows; the conversion is a register move costing
		// 1.
		if ((t.type == 130 )) {
		    if (kids[0].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1], 1 + kids[0].cost2[1], 60);
		    }
		}
	    break;

	    case 27:  /* BAND */
		if ((t.type == 258 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 19);
		    }
		}
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 10);
		    }
		}
	    break;

	    case 28:  /* BOR */
		if ((t.type == 258 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 20);
		    }
		}
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 11);
		    }
		}
	    break;

	    case 31:  /* LSHS */
		if ((t.type == 258 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 21);
		    }
		}
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 12);
		    }
		}
	    break;

	    case 33:  /* RSHS */
		if ((t.type == 258 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 22);
		    }
		}
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 13);
		    }
		}
	    break;

	    // Each comparison is matched only for type 514 and yields its result in a reg, which JUMPC
	    // can then test.
	    case 35:  /* TSTEQ */
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 23);
		    }
		}
	    break;

	    case 36:  /* TSTNE */
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 26);
		    }
		}
	    break;

	    case 37:  /* TSTLTS */
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 28);
		    }
		}
	    break;

	    case 38:  /* TSTLES */
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 25);
		    }
		}
	    break;

	    case 39:  /* TSTGTS */
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 27);
		    }
		}
	    break;

	    case 40:  /* TSTGES */
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0 && kids[1].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1] + kids[1].cost1[1], 1 + kids[0].cost2[1] + kids[1].cost2[1], 24);
		    }
		}
	    break;

	    // Each MEM width yields two labels: a free wrapper nonterminal (_4, _3 or _2) used only as
	    // the target of a store, and a reg load that costs 1 more than the address.
	    case 47:  /* MEM */
		if ((t.type == 130 )) {
		    if (kids[0].rule[1] != 0) {
			record(12, 0 + kids[0].cost1[1], 0 + kids[0].cost2[1], 47);
		    }
		    if (kids[0].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1], 1 + kids[0].cost2[1], 51);
		    }
		}
		if ((t.type == 258 )) {
		    // An I16 load from stack pointer plus constant, or from the bare stack pointer, also
		    // counts as stack, which SET turns into a push.
		    if (kids[0].rule[6] != 0) {
			record(5, 0 + kids[0].cost1[6], 0 + kids[0].cost2[6], 36);
		    }
		    if (kids[0].rule[4] != 0) {
			record(5, 0 + kids[0].cost1[4], 0 + kids[0].cost2[4], 37);
		    }
		    if (kids[0].rule[1] != 0) {
			record(11, 0 + kids[0].cost1[1], 0 + kids[0].cost2[1], 45);
		    }
		    if (kids[0].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1], 1 + kids[0].cost2[1], 50);
		    }
		}
		if ((t.type == 514 )) {
		    if (kids[0].rule[1] != 0) {
			record(10, 0 + kids[0].cost1[1], 0 + kids[0].cost2[1], 43);
		    }
		    if (kids[0].rule[1] != 0) {
			record(1, 1 + kids[0].cost1[1], 1 + kids[0].cost2[1], 49);
		    }
		}
	    break;

	    // A SET costs 1 plus its two kids, and the form of the left kid picks the instruction:
	    // str8 or str through the MEM wrappers, mov for a register, push for a stack slot.
	    case 48:  /* SET */
		if ((t.type == 130 )) {
		    if (kids[0].rule[12] != 0 && kids[1].rule[1] != 0) {
			record(7, 1 + kids[0].cost1[12] + kids[1].cost1[1], 1 + kids[0].cost2[12] + kids[1].cost2[1], 48);
		    }
		    if (kids[0].rule[2] != 0 && kids[1].rule[1] != 0) {
			record(7, 1 + kids[0].cost1[2] + kids[1].cost1[1], 1 + kids[0].cost2[2] + kids[1].cost2[1], 54);
		    }
		}
		if ((t.type == 258 )) {
		    // Example: (SET I16 (MEM I16 (ADD I16 (REG %sp) (INTCONST 0))) v) with v a reg of cost
		    // c. The path through stack by rule 38 costs 1+0+c. The path through _3 costs 1+1+c,
		    // because the address is an addi reg of cost 1, so push is chosen.
		    if (kids[0].rule[5] != 0 && kids[1].rule[1] != 0) {
			record(7, 1 + kids[0].cost1[5] + kids[1].cost1[1], 1 + kids[0].cost2[5] + kids[1].cost2[1], 38);
		    }
		    if (kids[0].rule[11] != 0 && kids[1].rule[1] != 0) {
			record(7, 1 + kids[0].cost1[11] + kids[1].cost1[1], 1 + kids[0].cost2[11] + kids[1].cost2[1], 46);
		    }
		    if (kids[0].rule[2] != 0 && kids[1].rule[1] != 0) {
			record(7, 1 + kids[0].cost1[2] + kids[1].cost1[1], 1 + kids[0].cost2[2] + kids[1].cost2[1], 53);
		    }
		}
		if ((t.type == 514 )) {
		    if (kids[0].rule[10] != 0 && kids[1].rule[1] != 0) {
			record(7, 1 + kids[0].cost1[10] + kids[1].cost1[1], 1 + kids[0].cost2[10] + kids[1].cost2[1], 44);
		    }
		    if (kids[0].rule[2] != 0 && kids[1].rule[1] != 0) {
			record(7, 1 + kids[0].cost1[2] + kids[1].cost1[1], 1 + kids[0].cost2[2] + kids[1].cost2[1], 52);
		    }
		}
	    break;

	    // An unconditional jump costs 1 plus its label kid, which costs 0.
	    case 49:  /* JUMP */
		if (kids[0].rule[13] != 0) {
		    record(7, 1 + kids[0].cost1[13], 1 + kids[0].cost2[13], 56);
		}
	    break;

	    // The condition must be in a reg; the label is the second kid.
	    case 50:  /* JUMPC */
		if (kids[0].rule[1] != 0 && kids[1].rule[13] != 0) {
		    record(7, 1 + kids[0].cost1[1] + kids[1].cost1[13], 1 + kids[0].cost2[1] + kids[1].cost2[13], 57);
		}
	    break;

	    case 53:  /* CALL */
		// A call costs 2 and is matched only when the target both labels as fun and is a STATIC or
		// MEM node.
		if (kids[0].rule[9] != 0
		   && (t.kid(0).opCode == 4  /*STATIC*/
		       || (t.kid(0).opCode == 47  /*MEM*/
		     ))) {
		    record(7, 2 + kids[0].cost1[9], 2 + kids[0].cost2[9], 59);
		}
	    break;

	    case 56:  /* PARALLEL */
		// Only a PARALLEL with exactly one actual operand is matched, and its cost is that of the
		// void operand.
		if (kids.length == 1 && kids[0].rule[7] != 0) {
		    record(7, 0 + kids[0].cost1[7], 0 + kids[0].cost2[7], 58);
		}
	    break;

	    }
    }

	/** Display the rule numbers and costs which matched a given
	    non-terminal symbol with a node or leaf of Lir tree
	*/

    @Override
    public String
    toString()
    {
	// For an INTCONST leaf this yields "State(reg:42[1.1],const:4[0.0],addr:40[1.1],fun:41[1.1])".
	// Nonterminals print in index order, and unmatched ones are left out.
	StringBuffer buf = new StringBuffer();
	buf.append("State(");
	boolean comma = false;
	for (int i = 0; i < State.NNONTERM; i++)
	    if (rule[i] != 0) {
	    if (comma)
		buf.append(",");
	    buf.append(nontermName(i) + ":" + rule[i] + "["
		       + cost1[i] + "." + cost2[i] + "]");
	    comma = true;
	}
	buf.append(")");
	return buf.toString();
    }

}

	/** Handle a list of State objects corresponding to each node of
	    Lir tree.
	*/
State[] stateVec;

	/** Allocate a State slot for every node id of the factory */

@Override
void
initLabeling(LirFactory lir)
{
	// Must run before labelTree, since node ids index this array directly; ids at or above idBound
	// would be out of range.
	stateVec = new State[lir.idBound()];
}

	/** Returns String for display of state of labeling of node t */

@Override
String
showLabel(LirNode t)
{
	// t must already be labeled; otherwise its slot is still null.
	return stateVec[t.id].toString();
}

	/** Label Lir tree with symbols of the machine description */

@Override
void
labelTree(LirNode t)
{
	// The non-null check makes labeling memoized by node id, so a subtree reached twice is labeled
	// once and keeps its first State.
	if (stateVec[t.id] == null) {
			LirNode s;
			int n = nActualOperands(t);
			int i;
			State [] kid = new State [n];
	    // Children are labeled first, and their states are gathered in order, because label reads
	    // kid costs by position.
	    for (i = 0; i < n; i ++) {
		s = t.kid(i);
		labelTree(s);
		kid[i] = stateVec[s.id];
	    }
	    State st = new State();
	    // The state is stored before label fills it; label works only on the kids array and does
	    // not look back into stateVec.
	    stateVec[t.id] = st;
	    st.label(t, kid);

	}
}

	/** Find rule number from node t and non-terminal symbol goal,
	    and return the Rule object with that number.
	*/

@Override
Rule
getRule(LirNode t, int goal)
{
	// For a goal the node never matched, rule[goal] is 0, and rrinit0 never fills rulev[0], so the
	// result is null.
	return rulev[stateVec[t.id].rule[goal]];
}

/**
 * Returns the cost1 of the cheapest match for goal, as kept by record; it is 0 for an unmatched
 * goal.
 */
@Override
int
getCost1(LirNode t, int goal)
{
	return stateVec[t.id].cost1[goal];
}

/**
 * The second cost component, under the same rules as getCost1.
 */
@Override
int
getCost2(LirNode t, int goal)
{
	return stateVec[t.id].cost2[goal];
}

@Override
int
startNT()	/** index of the start non-terminal */
{
	// 7 is NT_void, the same as State.START_NT, so a whole statement tree is matched for void.
	return 7;
}

	/** Array of rules indexed by rule number */
static private final Rule[] rulev = new Rule[61];

/**
 * Per-node state for the rewrite pass. Unlike State it keeps no costs, only whether a nonterminal
 * matched and whether the node was replaced.
 */
class RewrState
{

	/** Number of non-terminal symbols which label Lir sub-trees */
    static final int NNONTERM = 4;

	/** Number of rules loaded */
    static final int NRULES = 7;

	/** Start non-terminal */
    static final int START_NT = 2;

	/** Values representing non terminal symbols */
    static final int
    NT__ = 0,
    NT_const = 1,
    NT__rewr = 2,
    NT__1 = 3;

	/** Obtain name of non-terminal */
    String
    nontermName(int nt)
    {
	// Names used only by toString below.
	switch (nt) {
	case NT__: return "_";
	case NT_const: return "const";
	case NT__rewr: return "_rewr";
	case NT__1: return "_1";
	default: return null;
	}
    }

	/** Array of rule numbers which matched non-terminal symbols */
    final int[] rule = new int[4];

    /**
     * Set just before labelAndRewrite returns a replacement. rewriteTree treats a cached state
     * with this flag clear as a node that needs no further work.
     */
    boolean rewritten;	/** true iff we have been rewritten */

	/** Record the rule matched for a non-terminal symbol */
    void
    record(int nt, int rule)
    {
	// The first rule recorded for a nonterminal is kept, and later ones are ignored.
	if (this.rule[nt] == 0) {
	    this.rule[nt] = rule;
	}
    }

    /**
     * Returns a replacement tree, or null when no rewrite applies. Kids' states must already
     * describe the current kids, which rewriteTree sees to before calling.
     */
    LirNode
    labelAndRewrite(LirNode t, RewrState[] kids, String phase, BiList pre,
	BiList post)
{
	    switch (t.opCode) {
		case 2:  /* const:INTCONST */
			// Every integer constant is marked const, so parent ADDs can test their operands.
			this.record(NT_const, 1);
		break;

		case 10:  /* ADD */
			if ((t.type == 514 )) {
			    if (kids[1].rule[NT_const] != 0) {
				// An I32 ADD whose right operand is a constant is marked _1, so an enclosing ADD
				// can tell that this node already ends in a constant.
				this.record(NT__1, 2);
			    }
			    // Needs the left kid to be such an ADD and the right kid to be a constant as well.
			    if (kids[0].rule[NT__1] != 0
				&& kids[1].rule[NT_const] != 0) {
				rewritten = true;
				// Regroups the terms: (ADD (ADD x 3) 4) becomes (ADD x (ADD 3 4)), putting the two
				// constants together in the inner ADD. The old node's children are reused, not
				// copied.
				return lir.node(10, 514, t.kid(0).kid(0), lir.node(10, 514, t.kid(0).kid(1), t.kid(1)));
			    }
			}
		break;

		case 53:  /* CALL */
			// Calls are expanded only in the "late" phase; in any other phase the CALL is left as
			// it is.
			if ((phase == "late")) {
				rewritten = true;
				return rewriteCall(t, pre, post);
			}
		break;

		case 54:  /* PROLOGUE */
			if ((phase == "late")) {
				rewritten = true;
				// In the late phase the prologue expansion adds its extra SETs to post, and the
				// result is wrapped with noRescan.
				return noRescan(rewritePrologue(t, post));
			}
		break;

		case 55:  /* EPILOGUE */
			if ((phase == "late")) {
				rewritten = true;
				// The epilogue is handled the same way; rewriteEpilogue here adds nothing and
				// returns the node.
				return noRescan(rewriteEpilogue(t, post));
			}
		break;

		}
	    // Null tells rewriteTree that this node is final.
	    return null;
    }

    @Override
    public String
    toString()
    {
	// Prints only the names of matched nonterminals, such as "State(const)" for an integer
	// constant.
	StringBuffer buf = new StringBuffer();
	buf.append("State(");
	boolean comma = false;
	for (int i = 0; i < RewrState.NNONTERM; i++)
	    if (rule[i] != 0) {
	    if (comma)
		buf.append(",");
	    buf.append(nontermName(i));
	    comma = true;
	}
	buf.append(")");
	return buf.toString();
    }
}

@Override
void
initRewriteLabeling()
{
	// Starts empty; setRewrStates grows the array as node ids appear.
	rewrStates = new RewrState[0];
}

/**
 * Rewrite states indexed by node id; slots beyond the current length count as unlabeled.
 */
private RewrState rewrStates[];

private void
setRewrStates(int index, RewrState v)
{
	// When the index is past the end, the array is replaced by a larger one of Misc.clp2(index +
	// 1) slots, and the old entries are copied before the store.
	if (index >= rewrStates.length) {
			RewrState w[] = new RewrState[Misc.clp2(index + 1)];
	    for (int i = 0; i < rewrStates.length; i ++)
		w[i] = rewrStates[i];
	    rewrStates = w;
	}
	rewrStates[index] = v;
}

private RewrState
getRewrStates(int index)
{
	// An id beyond the array has no state yet, so this returns null.
	if (index < rewrStates.length)
	    return rewrStates[index];
	else
	    return null;
}

@Override
LirNode
rewriteTree(LirNode tree, String phase, BiList pre, BiList post)
{

	LirNode r;
	RewrState rs;

	/* If we've already labeled it and it was not rewritten, we're done */
	if ((rs = getRewrStates(tree.id)) != null && !rs.rewritten)
	    return tree;

	// Repeats on the same position until no rule fires. Each pass rewrites the children first and
	// then tries this node; a replacement tree goes through the whole loop again, so its new
	// children are processed too.
	for (;;) {
	    int n_kids = nActualOperands(tree);
	    RewrState kids[] = new RewrState[n_kids];
	    for (int i = 0; i < n_kids; i ++) {
		// Each child is rewritten recursively and replaced in place only when a different node
		// comes back.
		r = rewriteTree(tree.kid(i), phase, pre, post);
		if (r != tree.kid(i))
		    tree.setKid(i, r);
		// The state is read after any replacement, so it belongs to the child now in the tree.
		kids[i] = getRewrStates(tree.kid(i).id);
	    }
	    // A fresh state is made on every pass, because a replacement tree has a different id and
	    // different kids.
	    setRewrStates(tree.id, rs = new RewrState());
	    // A node id in disableRewrite keeps its fresh state but is never offered to
	    // labelAndRewrite.
	    if (disableRewrite.contains(tree.id)) break;
	    LirNode newTree = rs.labelAndRewrite(tree, kids, phase, pre, post);
	    // Null ends the loop; otherwise the loop goes round again with the new tree.
	    if (newTree == null) break;
	    else tree = newTree;
	}
	// Returns either the original tree, with children possibly replaced, or the last replacement;
	// callers must store it in place of the input.
	return tree;
}

/**
 * Fills rulev once, from the static initializer. Each Rule receives its own number, the number of
 * its left-hand nonterminal (shown in the trailing comment), its pattern text, an instruction
 * template or null, the nonterminals its kids must match, and register set names.
 */
private static void
rrinit0()
{
    // Rules 40, 3 and 41 are chains with no template; record gives them zero added cost.
    rulev[40] = new Rule(40, true, false, 8, /* addr */
			"40: addr -> reg",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg},
			new String[] { null,"*reg-I16*" });
    rulev[3] = new Rule(3, true, false, 1, /* reg */
			"3: reg -> xreg",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_xreg},
			new String[] { "*reg-I16*",null });
    // The one chain with a template: it loads constant $1 into register $0 with movi, and record
    // charges it 1.
    rulev[42] = new Rule(42, true, false, 1, /* reg */
			"42: reg -> const",
			ImList.list(
			    ImList.list("movi", ImList.list("prereg", "$0"), "$1")),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_const},
			new String[] { "*reg-I16*",null });
    rulev[41] = new Rule(41, true, false, 9, /* fun */
			"41: fun -> addr",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_addr},
			new String[] { null,null });
    // The leaf rules 4, 39, 2, 34, 1, 33 and 55 have no kid nonterminals and no template; label
    // records them at cost 0.
    rulev[4] = new Rule(4, false, false, 3, /* const */
			"4: const -> (INTCONST _)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {},new String[] { null });
    rulev[39] = new Rule(39, false, false, 8, /* addr */
			"39: addr -> (STATIC I32)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {},new String[] { null });
    rulev[2] = new Rule(2, false, false, 2, /* xreg */
			"2: xreg -> (REG I16)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {},new String[] { null });
    rulev[34] = new Rule(34, false, false, 4, /* stackpointer */
			"34: stackpointer -> (REG I16 \"%sp\")",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {},new String[] { null });
    rulev[1] = new Rule(1, false, false, 2, /* xreg */
			"1: xreg -> (REG I32)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {},new String[] { null });
    rulev[33] = new Rule(33, false, false, 4, /* stackpointer */
			"33: stackpointer -> (REG I32 \"%sp\")",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {},new String[] { null });
    rulev[55] = new Rule(55, false, false, 13, /* label */
			"55: label -> (LABEL _)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {},new String[] { null });
    // Register-register ALU rules put the result $0 first and the two operand registers after it,
    // each passed through prereg to get a machine register name.
    rulev[14] = new Rule(14, false, false, 1, /* reg */
			"14: reg -> (ADD I16 reg reg)",
			ImList.list(
			    ImList.list("add", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    // The addi template names only the result $0 and the constant $2. The I32 and subi forms below
    // share this shape and the same value 2 in the sixth argument.
    rulev[31] = new Rule(31, false, false, 1, /* reg */
			"31: reg -> (ADD I16 reg const)",
			ImList.list(
			    ImList.list("addi", 
				    ImList.list("prereg", "$0"), "$2")),
			null,
			null,
			2,
			false, false,
			new int[] {State.NT_reg,State.NT_const},
			new String[] { "*reg-I16*","*reg-I16*",null });
    // Rule 35, like 47, 45 and 43, has its second flag set and no register set array; the
    // nonterminals _1, _4, _3 and _2 appear only inside rules 36, 48, 46 and 44.
    rulev[35] = new Rule(35, false, true, 6, /* _1 */
			"35: _1 -> (ADD I16 stackpointer const)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_stackpointer,State.NT_const}, null);
    rulev[5] = new Rule(5, false, false, 1, /* reg */
			"5: reg -> (ADD I32 reg reg)",
			ImList.list(
			    ImList.list("add", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[29] = new Rule(29, false, false, 1, /* reg */
			"29: reg -> (ADD I32 reg const)",
			ImList.list(
			    ImList.list("addi", 
				    ImList.list("prereg", "$0"), "$2")),
			null,
			null,
			2,
			false, false,
			new int[] {State.NT_reg,State.NT_const},
			new String[] { "*reg-I16*","*reg-I16*",null });
    rulev[15] = new Rule(15, false, false, 1, /* reg */
			"15: reg -> (SUB I16 reg reg)",
			ImList.list(
			    ImList.list("sub", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[32] = new Rule(32, false, false, 1, /* reg */
			"32: reg -> (SUB I16 reg const)",
			ImList.list(
			    ImList.list("subi", 
				    ImList.list("prereg", "$0"), "$2")),
			null,
			null,
			2,
			false, false,
			new int[] {State.NT_reg,State.NT_const},
			new String[] { "*reg-I16*","*reg-I16*",null });
    rulev[6] = new Rule(6, false, false, 1, /* reg */
			"6: reg -> (SUB I32 reg reg)",
			ImList.list(
			    ImList.list("sub", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[30] = new Rule(30, false, false, 1, /* reg */
			"30: reg -> (SUB I32 reg const)",
			ImList.list(
			    ImList.list("subi", 
				    ImList.list("prereg", "$0"), "$2")),
			null,
			null,
			2,
			false, false,
			new int[] {State.NT_reg,State.NT_const},
			new String[] { "*reg-I16*","*reg-I16*",null });
    rulev[16] = new Rule(16, false, false, 1, /* reg */
			"16: reg -> (MUL I16 reg reg)",
			ImList.list(
			    ImList.list("mult", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[7] = new Rule(7, false, false, 1, /* reg */
			"7: reg -> (MUL I32 reg reg)",
			ImList.list(
			    ImList.list("mult", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[17] = new Rule(17, false, false, 1, /* reg */
			"17: reg -> (DIVS I16 reg reg)",
			ImList.list(
			    ImList.list("div", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[8] = new Rule(8, false, false, 1, /* reg */
			"8: reg -> (DIVS I32 reg reg)",
			ImList.list(
			    ImList.list("div", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[18] = new Rule(18, false, false, 1, /* reg */
			"18: reg -> (MODS I16 reg reg)",
			ImList.list(
			    ImList.list("mod", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[9] = new Rule(9, false, false, 1, /* reg */
			"9: reg -> (MODS I32 reg reg)",
			ImList.list(
			    ImList.list("mod", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    // Conversion to I8 is a plain mov from the source register $1 into $0.
    rulev[60] = new Rule(60, false, false, 1, /* reg */
			"60: reg -> (CONVIT I8 reg)",
			ImList.list(
			    ImList.list("mov", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*" });
    rulev[19] = new Rule(19, false, false, 1, /* reg */
			"19: reg -> (BAND I16 reg reg)",
			ImList.list(
			    ImList.list("and", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[10] = new Rule(10, false, false, 1, /* reg */
			"10: reg -> (BAND I32 reg reg)",
			ImList.list(
			    ImList.list("and", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[20] = new Rule(20, false, false, 1, /* reg */
			"20: reg -> (BOR I16 reg reg)",
			ImList.list(
			    ImList.list("or", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[11] = new Rule(11, false, false, 1, /* reg */
			"11: reg -> (BOR I32 reg reg)",
			ImList.list(
			    ImList.list("or", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[21] = new Rule(21, false, false, 1, /* reg */
			"21: reg -> (LSHS I16 reg reg)",
			ImList.list(
			    ImList.list("lshs", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[12] = new Rule(12, false, false, 1, /* reg */
			"12: reg -> (LSHS I32 reg reg)",
			ImList.list(
			    ImList.list("lshs", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[22] = new Rule(22, false, false, 1, /* reg */
			"22: reg -> (RSHS I16 reg reg)",
			ImList.list(
			    ImList.list("rshs", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[13] = new Rule(13, false, false, 1, /* reg */
			"13: reg -> (RSHS I32 reg reg)",
			ImList.list(
			    ImList.list("rshs", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    // Comparison rules emit eq, neq, lt, leq, gt or geq into a result register, in the same
    // three-operand form as arithmetic.
    rulev[23] = new Rule(23, false, false, 1, /* reg */
			"23: reg -> (TSTEQ I32 reg reg)",
			ImList.list(
			    ImList.list("eq", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[26] = new Rule(26, false, false, 1, /* reg */
			"26: reg -> (TSTNE I32 reg reg)",
			ImList.list(
			    ImList.list("neq", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[28] = new Rule(28, false, false, 1, /* reg */
			"28: reg -> (TSTLTS I32 reg reg)",
			ImList.list(
			    ImList.list("lt", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[25] = new Rule(25, false, false, 1, /* reg */
			"25: reg -> (TSTLES I32 reg reg)",
			ImList.list(
			    ImList.list("leq", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[27] = new Rule(27, false, false, 1, /* reg */
			"27: reg -> (TSTGTS I32 reg reg)",
			ImList.list(
			    ImList.list("gt", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[24] = new Rule(24, false, false, 1, /* reg */
			"24: reg -> (TSTGES I32 reg reg)",
			ImList.list(
			    ImList.list("geq", 
				    ImList.list("prereg", "$0"), 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*","*reg-I16*" });
    rulev[47] = new Rule(47, false, true, 12, /* _4 */
			"47: _4 -> (MEM I8 reg)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg}, null);
    // Load templates list $1, the address register, before $0, the destination.
    rulev[51] = new Rule(51, false, false, 1, /* reg */
			"51: reg -> (MEM I8 reg)",
			ImList.list(
			    ImList.list("ldr8", 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$0"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*" });
    // Stack slots need no template of their own; they are consumed by rule 38.
    rulev[36] = new Rule(36, false, false, 5, /* stack */
			"36: stack -> (MEM I16 _1)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {State.NT__1}, new String[] {null ,null ,null });
    rulev[37] = new Rule(37, false, false, 5, /* stack */
			"37: stack -> (MEM I16 stackpointer)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_stackpointer}, new String[] { null,null });
    rulev[45] = new Rule(45, false, true, 11, /* _3 */
			"45: _3 -> (MEM I16 reg)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg}, null);
    rulev[50] = new Rule(50, false, false, 1, /* reg */
			"50: reg -> (MEM I16 reg)",
			ImList.list(
			    ImList.list("ldr", 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$0"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*" });
    rulev[43] = new Rule(43, false, true, 10, /* _2 */
			"43: _2 -> (MEM I32 reg)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg}, null);
    rulev[49] = new Rule(49, false, false, 1, /* reg */
			"49: reg -> (MEM I32 reg)",
			ImList.list(
			    ImList.list("ldr", 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$0"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg},
			new String[] { "*reg-I16*","*reg-I16*" });
    // Store templates list $1, the address register taken from the MEM wrapper, then $2, the value
    // register.
    rulev[48] = new Rule(48, false, false, 7, /* void */
			"48: void -> (SET I8 _4 reg)",
			ImList.list(
			    ImList.list("str8", 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT__4,State.NT_reg}, new String[] {null ,"*reg-I16*","*reg-I16*" });
    rulev[54] = new Rule(54, false, false, 7, /* void */
			"54: void -> (SET I8 xreg reg)",
			ImList.list(
			    ImList.list("mov", 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_xreg,State.NT_reg}, new String[] { null,null ,"*reg-I16*" });
    // push names only the value $2; the stack address is implicit in the instruction.
    rulev[38] = new Rule(38, false, false, 7, /* void */
			"38: void -> (SET I16 stack reg)",
			ImList.list(
			    ImList.list("push", 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_stack,State.NT_reg}, new String[] {null ,null ,"*reg-I16*" });
    rulev[46] = new Rule(46, false, false, 7, /* void */
			"46: void -> (SET I16 _3 reg)",
			ImList.list(
			    ImList.list("str", 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT__3,State.NT_reg}, new String[] { null,"*reg-I16*","*reg-I16*" });
    rulev[53] = new Rule(53, false, false, 7, /* void */
			"53: void -> (SET I16 xreg reg)",
			ImList.list(
			    ImList.list("mov", 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_xreg,State.NT_reg}, new String[] { null,null ,"*reg-I16*" });
    rulev[44] = new Rule(44, false, false, 7, /* void */
			"44: void -> (SET I32 _2 reg)",
			ImList.list(
			    ImList.list("str", 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT__2,State.NT_reg}, new String[] { null,"*reg-I16*","*reg-I16*" });
    rulev[52] = new Rule(52, false, false, 7, /* void */
			"52: void -> (SET I32 xreg reg)",
			ImList.list(
			    ImList.list("mov", 
				    ImList.list("prereg", "$1"), 
				    ImList.list("prereg", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_xreg,State.NT_reg}, new String[] { null,null ,"*reg-I16*" });
    // The jump target passes through labelstr, so a label L prints as _L.
    rulev[56] = new Rule(56, false, false, 7, /* void */
			"56: void -> (JUMP _ label)",
			ImList.list(
			    ImList.list("jmpi", 
				    ImList.list("labelstr", "$1"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_label}, new String[] { null,null });
    rulev[57] = new Rule(57, false, false, 7, /* void */
			"57: void -> (JUMPC _ reg label)",
			ImList.list(
			    ImList.list("jcci", 
				    ImList.list("labelstr", "$2"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_reg,State.NT_label}, new String[] { null,"*reg-I16*",null });
    // Calls print the target through labelstr as well, so they need a symbolic target.
    rulev[59] = new Rule(59, false, false, 7, /* void */
			"59: void -> (CALL _ fun)",
			ImList.list(
			    ImList.list("calli", 
				    ImList.list("labelstr", "$1"))),
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_fun}, new String[] { null,null });
    // The PARALLEL wrapper emits nothing itself; its void kid carries the instruction.
    rulev[58] = new Rule(58, false, false, 7, /* void */
			"58: void -> (PARALLEL _ void)",
			null,
			null,
			null,
			0,
			false, false,
			new int[] {State.NT_void}, new String[] { null,null });
}

@Override
Object
expandBuildMacro(ImList form)
{
    // Reads the form's head but returns null for any form.
    String id = (String)form.elem();
    Object result = null;
    return result;
}

@Override
String
defaultRegsetForType(int type)
{
    // Both I16 (258) and I32 (514) values use the same register set, "*reg-I16*"; other types get
    // null.
    switch (type) {
	case 258:
	    return "*reg-I16*";
	case 514:
	    return "*reg-I16*";
	default:
	    return null;
    }
}

@Override
Object
quiltLir(LirNode node)
{
    // No opcode has special handling, so every node goes to the default path.
    switch (node.opCode) {
	default:
	    return quiltLirDefault(node);
    }
}

    /**
     * Wraps an operand in brackets; "r5" gives "[r5]".
     */
    String jmac1(String x) {
	return  "[" + x + "]";
    }

  /**
   * The prologue text pushes r30 and copies r29 into it, whatever the function.
   */
  String jmac2(Object function) {
	return  "\tpush\tr30\n\tmov\tr30,r29";
    }

  /**
   * The epilogue text undoes the prologue: it copies r30 back into r29, pops r30 and returns.
   */
  String jmac3(Object function, String rettype) {
	return  "\tmov\tr29,r30\t; fp->sp\n\tpop\tr30\t; restore fp\n\tret";
    }

@Override
String
emitList(ImList form, boolean topLevel)
{
    String id = (String)form.elem();

    // Dispatches on the template's head symbol; a head not listed here goes to emitListDefault.
    if (id == "mem") {
	return jmac1(emitObject(form.elem(1)));
    }
    else if (id == "prologue") {
	return jmac2(form.elem(1));
    }
    else if (id == "epilogue") {
	return jmac3(form.elem(1), emitObject(form.elem(2)));
    } 
    else if (id == "prereg") {
        // The register operand is printed first and then mapped to a machine register name by
        // jmac4.
        return jmac4((emitObject(form.elem(1) )));
   }

    else if (id == "labelstr") {
        // Label operands get the underscore prefix from jmac5.
        return jmac5((emitObject(form.elem(1) )));
   }


    
    return emitListDefault(form, topLevel);
    
}

    /**
     * "%fp" becomes "r30" and "%sp" becomes "r29"; any other name beginning with '%' has that
     * character replaced by 'r', so "%5" becomes "r5". Other names pass through unchanged.
     */
    String jmac4(String x) {
	String s = x.toString();
	if ("%fp".equals(s)) {
	    return "r30";
	} else if ("%sp".equals(s)) {
	    return "r29";
	} else if (s.charAt(0) == '%') {
	    s = "r" + s.substring(1);
	}
	return s;
    }

    /**
     * Prefixes an underscore, so "L3" gives "_L3".
     */
    String jmac5(String x) {
	String s = x.toString();
	return "_"+s;
    }


@Override
String
emitLir(LirNode node)
{
    // As with quiltLir, every opcode takes the default emitter.
    switch (node.opCode) {
	default:
	    return emitLirDefault(node);
    }
    
}

/**
 * Regsize is the step used for prologue argument offsets and for popping call arguments.
 */
static final int
Regsize = 2,
FirstArgument = 16,
NumRegArgument = 0;

static {
    // Runs at class load, so rulev is complete before any getRule call.
    rrinit0();
}

/**
 * Expands a prologue in two steps: it reserves space for locals by lowering the stack pointer,
 * then loads each of the node's kids from index 1 onward out of memory above the frame pointer.
 */
@Override
LirNode rewritePrologue(LirNode node, BiList post) {
    {
        // The count comes from every local symbol in the function's table. With three locals, the
        // first SET is sp = sp + (-12).
        int var_num = func.localSymtab.symbols().length();
        // SET I16 (REG %sp) (ADD I16 (REG %sp) (INT -4*var_num))
        LirNode rsp = regnode(I16, "%sp");
        // This SET goes to post, so it runs after the prologue node.
        post.add(lir.node(48, I16, rsp, lir.node(10, I16, rsp, lir.iconst(I16, -4*var_num))));

        // The first loaded kid comes from fp+4 and each later one from Regsize bytes further on:
        // fp+6, fp+8, and so on.
        int offset = 4;
        LirNode rfp = regnode(I16, "%fp"); 
        // Each kid is the destination of a load, SET kid (MEM I16 (ADD I16 %fp offset)), added to
        // post in kid order.
        for (int i = 1; i < node.nKids(); i++) {
            // SET I16 (REG Reg) (MEM I16 (ADD I16 (REG %fp) (INT offset)))
            LirNode n = lir.node(48, I16, node.kid(i), lir.node(47, I16,
                lir.node(10, I16, rfp, lir.iconst(I16, offset))));
            post.add(n);
            offset += Regsize;
        }
     }
     // The node itself is unchanged; all new work is in post.
     return node;
}

@Override
LirNode rewriteEpilogue(LirNode node, BiList post) {
    // Adds no instructions; the epilogue text comes from jmac3 when "epilogue" is emitted.
    return node;
}

@Override
LirNode rewriteFrame(LirNode node) {
     // A frame reference becomes an address relative to the frame pointer.
     LirNode R = regnode(I16, "%fp");
     // The offset is read from the local symbol; for an offset of 6 the result is (ADD I16 (REG
     // %fp) (INT 6)).
     int off = ((SymAuto)((LirSymRef)node).symbol).offset();

     return lir.node(10, I16, R, lir.iconst(I16, off));
}



 @Override
void emitComment(PrintWriter out, String comment) {
    // Assembly comments are written on their own line with a ";; " prefix.
    out.println(";; " + comment);
}

        //List of registers that are clobbered by a function call
ImList regCallClobbers = new ImList(ImList.list("REG", "I16", "%0"),
                              new ImList(ImList.list("REG", "I16", "%1"),
                                   new ImList(ImList.list("REG", "I16", "%2"),
                                        new ImList(ImList.list("REG", "I16", "%3"),
                                            new ImList(ImList.list("REG", "I16", "%4"),
                                                 new ImList(ImList.list("REG", "I16", "%5"),
                                                      new ImList(ImList.list("REG", "I16", "%6"),
                                                           new ImList(ImList.list("REG", "I16", "%7"),
                                                                new ImList(ImList.list("REG", "I16", "%8"),
                                                                     new ImList(ImList.list("REG", "I16", "%9"),
                                                                          new ImList(ImList.list("REG", "I16", "%10"),
                                                                              new ImList(ImList.list("REG", "I16", "%11"),
                                                                                   new ImList(ImList.list("REG", "I16", "%12"),
                                                                                      new ImList(ImList.list("REG", "I16", "%13"),
                                                                                         new ImList(ImList.list("REG", "I16", "%14"),
                                                                                             new ImList(ImList.list("REG", "I16", "%15"),
                                                                                                 new ImList(ImList.list("REG", "I16", "%16"),
                                                                                                     new ImList(ImList.list("REG", "I16", "%17"),
                                                                                                         new ImList(ImList.list("REG", "I16", "%18"),
                                                                                                             new ImList(ImList.list("REG", "I16", "%19"),
                                                                                                                 new ImList(ImList.list("REG", "I16", "%20"),
                                                                                                                     new ImList(ImList.list("REG", "I16", "%21"),
                                                                                                                         new ImList(ImList.list("REG", "I16", "%22"),
                                                                                                                             new ImList(ImList.list("REG", "I16", "%23"),
                                                                                                                                 ImList.list(ImList.list("REG", "I16", "%24"), 
                                                                                                                                     ImList.list("REG", "I16", "%25"), 
                                                                                                                                     ImList.list("REG", "I16", "%26"), 
                                                                                                                                     ImList.list("REG", "I16", "%27"), 
                                                                                                                                     ImList.list("REG", "I16", "%28"))
                                                                                                                             ))))))))))))))))))))))));

    /**
     * Expands a call: it copies the arguments into temps, stores them into stack slots, wraps the
     * call in a PARALLEL with a register clobber list, and after the call pops the arguments and
     * copies out the result.
     */
    @Override
 LirNode rewriteCall(LirNode node, BiList pre, BiList post) {
        BiList list1 = new BiList();
        BiList list2 = new BiList();

        // Kid 1 holds the argument list and kid 2 the result list; only the first result, if any,
        // is handled.
        LirNode args = node.kid(1);  //PARM-LIST or EMPTY
        LirNode ret = null; //RESULT-REG
        if (node.kid(2).nKids() > 0) {
            ret = node.kid(2).kid(0);
        }

        int paramCount = 0;
        boolean reta = false;
        // n arguments give n stack slots, and the post-call adjustment is n*Regsize.
        int n = args.nKids(); // Number of Parameter
        int[] types = new int[n + 1]; // type for each symbol(parameter)

        // The loop takes arguments from last to first, so the i-th store handles argument n-1-i.
        LirNode sp = regnode(I16, "%sp");
        for (int i = 0; i < n; i++) {
            // arguments are taken from last to first
            LirNode arg = args.kid(n-1-i);
            // The argument type decides which case of the switch below is used.
            int t = arg.type; 
            types[paramCount] = t;
            
            LirNode temp = func.newTemp(arg.type); 
            
            // The slot is MEM I16 at sp+i. With i=0 this is the stack-pointer-plus-constant shape
            // that the labeler matches as stack and emits as push.
            LirNode dest = lir.node(47, I16, lir.node(10, I16, sp, lir.iconst(I16, i))); 
            
            // Only type tags 2 and 4 are accepted; any other argument type throws
            // CantHappenException.
            switch (Type.tag(t)) {
            case 2:
            case 4:
                // dest is built with opcode 47, so this branch is taken: the value goes to a temp
                // in list1, and the temp is stored in list2.
                if (dest.opCode == 47 /* MEM */ || isComplex(arg)) {
                    list1.add(lir.node(48, temp.type, temp, arg)); 
                    list2.add(lir.node(48, dest.type, dest, temp));
                    
                } else {
                    // Stores the argument straight into its slot, with no temp.
                    list2.add(lir.node(48, dest.type, dest, arg));
                }
                break;
            default:
                throw new CantHappenException("Unexpected rewriteCALL");
            }
        }

        // The new argument vector holds the slot nodes, taken as kid 0 of each store in list2, in
        // the order the stores were made.
        LirNode[] newargv = new LirNode[n];
        int j = 0;
        for (BiLink p = list2.first(); ! p.atEnd(); p = p.next()) {
            LirNode ins = (LirNode) p.elem();
            newargv[j++] = ins.kid(0);
        }
        // The call becomes PARALLEL(CALL(target, LIST of slots, result list, extra), CLOBBER of
        // regCallClobbers). The clobber is parsed from list form, which is why SyntaxError must be
        // caught.
        try {
            node = lir.node(56 /* PARALLEL */, 0,
                            noRescan(lir.operator(53 /* CALL */, 0,
                                                  node.kid(0),
                                                  lir.node(61, 0,
                                                           newargv),
                                                  node.kid(2),
                                                  /* RESULT-REG */
                                                  (reta ? ImList.list("&reta", new Integer(Type.bytes(ret.type)))
                                                   : ImList.list()))),
                            /* CLOBBER */
                            lir.decodeLir(new ImList("CLOBBER", regCallClobbers), func, module));
        } catch (SyntaxError e) {
            // A parse failure of this fixed clobber list is reported as CantHappenException.
            throw new CantHappenException();
        }

        // All of list1 comes before any of list2, so every argument is computed into a temp before
        // any slot is written.
        pre.concatenate(list1);
        pre.concatenate(list2);

        
        // After the call the stack pointer is raised by n*Regsize; with 3 arguments that is sp =
        // sp + 6.
        post.add(lir.node(48, I16, sp, lir.node(10, I16, sp, lir.iconst(I16, n * Regsize)))); // SET I16 (REG %sp) (ADD I16 (REG %sp) (INT n*Regsize))
        
        // A result whose opcode is 5 is skipped, as is a call with no result.
        if (ret != null && ret.opCode != 5) {
            switch (Type.tag(ret.type)) {
            case 2:
            case 4:
                {
                    // For tags 2 and 4 the value goes from the return register into a fresh temp
                    // and then into the original result node, added to post in that order.
                    LirNode tmp = func.newTemp(ret.type);
                    LirNode reg = returnReg(ret.type); 
                    post.add(lir.node(48, ret.type, tmp, reg)); 
                    post.add(lir.node(48, ret.type, ret, tmp)); 
                    // kid(0) of the PARALLEL is the CALL, and its kid 2 is the result list, whose
                    // first entry becomes the machine return register.
                    node.kid(0).kid(2).setKid(0, reg);
                    break;
                }
            }
        }
        // Returns the new PARALLEL, while pre and post hold the code around it.
        return node;
     }


    private LirNode regnode(int type, String name) {
        // The register is found by name alone in the module's global symbol table, and a symbol
        // reference to it is returned.
        return lir.symRef(module.globalSymtab.get(name));
    }
    
 LirNode
 returnReg(int type) {
        // Tag 1 returns %0 as I64. Tag 2 returns %0 for sizes 1, 2, 4 and 8, and tag 4 returns %f0
        // for sizes 4 and 8; any other size or tag gives null.
        switch(Type.tag(type)) {
        case 1:
            return regnode(I64, "%0");
        case 2:
            switch (Type.bytes(type)) {
            case 1: case 2: case 4: case 8:
                return regnode(type, "%0");
            default:
                return null;
            }
        case 4:
            switch (Type.bytes(type)) {
            case 4: case 8:
                return regnode(type, "%f0");
            default:
                return null;
            }
        default:
            return null;
        }
    }

}
