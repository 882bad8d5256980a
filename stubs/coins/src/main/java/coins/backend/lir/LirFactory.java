/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend.lir;

import coins.backend.Function;
import coins.backend.Module;
import coins.backend.SyntaxError;
import coins.backend.Type;
import coins.backend.sym.Symbol;
import coins.backend.util.ImList;

/**
 * Makes LIR nodes, numbering them from 0 up.
 */
public class LirFactory {
    private int nextId = 0;

    public LirNode node(int op, int type, LirNode... kids) {
        return new LirNode(nextId++, op, type, kids, null);
    }

    public LirNode operator(int op, int type, LirNode kid0, LirNode kid1, LirNode kid2, ImList opt) {
        return new LirNode(nextId++, op, type, new LirNode[] {kid0, kid1, kid2}, opt);
    }

    public LirNode iconst(int type, long value) {
        return new LirIconst(nextId++, type, value);
    }

    public LirNode symRef(Symbol symbol) {
        return new LirSymRef(nextId++, symbol.opCode, symbol.type, symbol);
    }

    /**
     * One greater than every number given so far.
     */
    public int idBound() {
        return nextId;
    }

    /**
     * A node from its S-expression, as Module.read describes it.
     */
    public LirNode decodeLir(ImList form, Function func, Module module) throws SyntaxError {
        int op = java.util.Arrays.asList(LirNode.NAMES).indexOf(form.elem());
        if (op < 0) {
            throw new SyntaxError("unknown operator: " + form);
        }
        ImList p = form.next();
        int type = 0;
        if (!p.atEnd() && p.elem() instanceof String && ((String) p.elem()).matches("[IF]\\d+")) {
            type = Type.decode((String) p.elem());
            p = p.next();
        }
        try {
            switch (op) {
            case LirNode.INTCONST:
                return iconst(type, Long.parseLong((String) p.elem()));
            case LirNode.REG:
            case LirNode.STATIC:
                return new LirSymRef(nextId++, op, type, module.globalSymtab.get((String) p.elem()));
            case LirNode.FRAME:
                Symbol var = func.localSymtab.get((String) p.elem());
                if (var == null) {
                    throw new SyntaxError("no frame variable: " + form);
                }
                return new LirSymRef(nextId++, op, type, var);
            case LirNode.LABEL:
            case LirNode.DEFLABEL:
                return new LirSymRef(nextId++, op, type, new Symbol((String) p.elem(), op, type));
            }
            LirNode[] kids = new LirNode[p.length()];
            for (int i = 0; i < kids.length; i++, p = p.next()) {
                kids[i] = decodeLir((ImList) p.elem(), func, module);
            }
            return node(op, type, kids);
        } catch (RuntimeException e) {
            throw new SyntaxError("bad node: " + form);
        }
    }
}
