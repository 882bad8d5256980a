/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend.gen;

import coins.backend.Function;
import coins.backend.Module;
import coins.backend.SyntaxError;
import coins.backend.Type;
import coins.backend.lir.LirFactory;
import coins.backend.lir.LirIconst;
import coins.backend.lir.LirNode;
import coins.backend.lir.LirSymRef;
import coins.backend.util.BiLink;
import coins.backend.util.BiList;
import coins.backend.util.ImList;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * A target's code generator, and the host's part of running it: for each function, every
 * instruction is rewritten in the "late" phase (FRAME references through rewriteFrame), labelled,
 * and emitted by the rules that cover it. No register allocation and no optimisation: a rule with
 * code gets a fresh register for $0.
 */
public abstract class CodeGenerator {
    static final int I8 = Type.I8, I16 = Type.I16, I32 = Type.I32, I64 = Type.I64;

    LirFactory lir;
    Function func;
    Module module;
    FunctionAttr funcAttr;
    boolean optSpeed = true;
    /** Nodes rewriteTree must not rewrite again. */
    Set disableRewrite = new HashSet();

    /**
     * What the target keeps for one function.
     */
    static class FunctionAttr {
        final Function func;

        FunctionAttr(Function func) {
            this.func = func;
        }
    }

    /**
     * A rule of the machine description. Its subgoals are the nonterminals of its operands $1,
     * $2...: the node itself for a chain rule, kid i otherwise. Bit n of eqregs set: $n takes
     * $0's register.
     */
    static class Rule {
        final int id;
        final boolean isChain;
        final boolean isDerived;
        final int lhs;
        final String text;
        final ImList code;
        final ImList value;
        final ImList clobber;
        final int eqregs;
        final boolean useAfterDef;
        final boolean hasDelaySlot;
        final int[] subgoals;
        final String[] regsets;

        Rule(int id, boolean isChain, boolean isDerived, int lhs, String text, ImList code,
             ImList value, ImList clobber, int eqregs, boolean useAfterDef, boolean hasDelaySlot,
             int[] subgoals, String[] regsets) {
            this.id = id;
            this.isChain = isChain;
            this.isDerived = isDerived;
            this.lhs = lhs;
            this.text = text;
            this.code = code;
            this.value = value;
            this.clobber = clobber;
            this.eqregs = eqregs;
            this.useAfterDef = useAfterDef;
            this.hasDelaySlot = hasDelaySlot;
            this.subgoals = subgoals;
            this.regsets = regsets;
        }
    }

    abstract FunctionAttr newFunctionAttr(Function func);
    abstract void initLabeling(LirFactory lir);
    abstract String showLabel(LirNode t);
    abstract void labelTree(LirNode t);
    abstract Rule getRule(LirNode t, int goal);
    abstract int getCost1(LirNode t, int goal);
    abstract int getCost2(LirNode t, int goal);
    abstract int startNT();
    abstract void initRewriteLabeling();
    abstract LirNode rewriteTree(LirNode tree, String phase, BiList pre, BiList post);
    abstract Object expandBuildMacro(ImList form);
    abstract String defaultRegsetForType(int type);
    abstract Object quiltLir(LirNode node);
    abstract String emitList(ImList form, boolean topLevel);
    abstract String emitLir(LirNode node);
    abstract LirNode rewritePrologue(LirNode node, BiList post);
    abstract LirNode rewriteEpilogue(LirNode node, BiList post);
    abstract LirNode rewriteFrame(LirNode node);
    abstract LirNode rewriteCall(LirNode node, BiList pre, BiList post);
    abstract void emitComment(PrintWriter out, String comment);

    Object quiltLirDefault(LirNode node) {
        return node;
    }

    /**
     * A leaf's register name, symbol, label or constant.
     */
    String emitLirDefault(LirNode node) {
        if (node instanceof LirSymRef) {
            return ((LirSymRef) node).symbol.name;
        } else if (node instanceof LirIconst) {
            return String.valueOf(((LirIconst) node).value);
        }
        return node.toString();
    }

    /**
     * Tab, mnemonic, tab, the operands joined by commas.
     */
    String emitListDefault(ImList form, boolean topLevel) {
        StringBuffer buf = new StringBuffer("\t" + emitObject(form.elem()));
        String separator = "\t";
        for (ImList p = form.next(); !p.atEnd(); p = p.next()) {
            buf.append(separator).append(emitObject(p.elem()));
            separator = ",";
        }
        return buf.toString();
    }

    String emitObject(Object x) {
        if (x instanceof ImList) {
            return emitList((ImList) x, false);
        } else if (x instanceof LirNode) {
            return emitLir((LirNode) x);
        }
        return String.valueOf(x);
    }

    /**
     * The kids labelled: all but the CLOBBERs of a PARALLEL.
     */
    int nActualOperands(LirNode node) {
        int n = node.nKids();
        if (node.opCode == LirNode.PARALLEL) {
            while (n > 0 && node.kid(n - 1).opCode == LirNode.CLOBBER) {
                n--;
            }
        }
        return n;
    }

    LirNode noRescan(LirNode node) {
        disableRewrite.add(node.id);
        return node;
    }

    boolean isComplex(LirNode node) {
        return node.nKids() > 0;
    }

    /**
     * Writes the module's assembly: each function's label, then its instructions.
     */
    public void generate(Module module, PrintWriter out) throws SyntaxError {
        this.module = module;
        this.lir = module.lir;
        for (BiLink f = module.functions.first(); !f.atEnd(); f = f.next()) {
            func = (Function) f.elem();
            funcAttr = newFunctionAttr(func);
            initRewriteLabeling();
            BiList code = new BiList();
            for (BiLink p = func.instructions.first(); !p.atEnd(); p = p.next()) {
                BiList pre = new BiList();
                BiList post = new BiList();
                LirNode node = rewriteTree(rewriteFrames((LirNode) p.elem()), "late", pre, post);
                code.concatenate(pre);
                code.add(node);
                code.concatenate(post);
            }
            initLabeling(lir);
            out.println(func.name + ":");
            for (BiLink p = code.first(); !p.atEnd(); p = p.next()) {
                LirNode node = (LirNode) p.elem();
                if (node.opCode == LirNode.PROLOGUE) {
                    out.println(emitList(ImList.list("prologue", func), true));
                } else if (node.opCode == LirNode.EPILOGUE) {
                    String type = node.nKids() > 1 ? Type.toString(node.kid(1).type) : "void";
                    out.println(emitList(ImList.list("epilogue", func, type), true));
                } else if (node.opCode == LirNode.DEFLABEL) {
                    out.println(((LirSymRef) node).symbol.name + ":");
                } else {
                    labelTree(node);
                    emit(node, startNT(), out);
                }
            }
        }
        out.flush();
    }

    private LirNode rewriteFrames(LirNode node) {
        if (node.opCode == LirNode.FRAME) {
            return rewriteFrame(node);
        }
        for (int i = 0; i < node.nKids(); i++) {
            node.setKid(i, rewriteFrames(node.kid(i)));
        }
        return node;
    }

    /**
     * Emits the code of the rule that derives goal from node, after its operands'; returns the
     * value it gives.
     */
    private String emit(LirNode node, int goal, PrintWriter out) throws SyntaxError {
        Rule rule = getRule(node, goal);
        if (rule == null) {
            throw new SyntaxError("no rule covers " + node + " " + showLabel(node));
        }
        String[] values = new String[rule.subgoals.length + 1];
        for (int i = 0; i < rule.subgoals.length; i++) {
            values[i + 1] = emit(rule.isChain ? node : node.kid(i), rule.subgoals[i], out);
        }
        if (rule.code == null) {
            return rule.subgoals.length == 0 ? emitLir(node) : values[1];
        }
        values[0] = module.newRegister(I16).name;
        for (int n = 1; n < values.length; n++) {
            if ((rule.eqregs & (1 << n)) != 0) {
                out.println(emitList(ImList.list("mov", ImList.list("prereg", values[0]),
                                                 ImList.list("prereg", values[n])), true));
                values[n] = values[0];
            }
        }
        for (ImList p = rule.code; !p.atEnd(); p = p.next()) {
            out.println(emitList((ImList) substitute(p.elem(), values), true));
        }
        return values[0];
    }

    /**
     * The form with each "$k" replaced by values[k].
     */
    private Object substitute(Object x, String[] values) {
        if (x instanceof ImList) {
            BiList list = new BiList();
            for (ImList p = (ImList) x; !p.atEnd(); p = p.next()) {
                list.add(substitute(p.elem(), values));
            }
            return list.toImList();
        } else if (x instanceof String && ((String) x).matches("\\$\\d+")) {
            return values[Integer.parseInt(((String) x).substring(1))];
        }
        return x;
    }
}
