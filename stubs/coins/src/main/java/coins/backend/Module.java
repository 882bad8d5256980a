/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend;

import coins.backend.lir.LirFactory;
import coins.backend.lir.LirNode;
import coins.backend.sym.SymAuto;
import coins.backend.sym.Symbol;
import coins.backend.sym.SymTab;
import coins.backend.util.BiList;
import coins.backend.util.ImList;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * A LIR module, read from a .lir file in this subset of S-expressions (";" starts a comment):
 * <pre>
 * (MODULE "name"
 *   (FUNCTION "main"
 *     (SYMTAB ("x" I32 0) ...)        frame variables: name, type, offset from %fp
 *     (PROLOGUE (LIST) (REG I32 "%1") ...)     frame, then the parameter registers
 *     (SET I32 (REG I32 "%1") (INTCONST I32 5))
 *     (SET I32 (MEM I32 (FRAME I32 "x")) (REG I32 "%1"))
 *     (CALL (STATIC I32 "f") (LIST) (LIST))     callee, arguments, results
 *     (DEFLABEL "L1") (JUMP (LABEL I32 "L1"))
 *     (EPILOGUE (LIST) (REG I32 "%0"))))
 * </pre>
 * A node is (OPERATOR [TYPE] kids...); the leaves are (REG TYPE "name") for "%n", "%sp" and
 * "%fp", (INTCONST TYPE value), (FRAME TYPE "var"), (STATIC TYPE "symbol"), (LABEL TYPE "name").
 * Registers and static symbols live in globalSymtab, frame variables in each function's
 * localSymtab.
 */
public class Module {
    public final String name;
    public final LirFactory lir = new LirFactory();
    public final SymTab globalSymtab = new SymTab() {
            /** Registers and static symbols are made on first use. */
            public Symbol get(String name) {
                Symbol symbol = super.get(name);
                if (symbol == null) {
                    symbol = add(name.startsWith("%") ? new Symbol(name, LirNode.REG, Type.I16)
                                 : new Symbol(name, LirNode.STATIC, Type.I32));
                    if (name.matches("%\\d+")) {
                        nextRegister = Math.max(nextRegister, Integer.parseInt(name.substring(1)) + 1);
                    }
                }
                return symbol;
            }
        };
    public final BiList functions = new BiList();
    private int nextRegister = 0;

    public Module(String name) {
        this.name = name;
    }

    /**
     * A register numbered past every register in use, and past the 32 of the machine (%sp and
     * %fp among them), since nothing allocates registers.
     */
    public Symbol newRegister(int type) {
        nextRegister = Math.max(nextRegister, 32);
        return globalSymtab.add(new Symbol("%" + nextRegister++, LirNode.REG, type));
    }

    public static Module read(Reader reader) throws IOException, SyntaxError {
        StreamTokenizer in = new StreamTokenizer(reader);
        in.resetSyntax();
        in.wordChars(33, 126);
        in.whitespaceChars(0, 32);
        in.ordinaryChar('(');
        in.ordinaryChar(')');
        in.quoteChar('"');
        in.commentChar(';');
        in.nextToken();
        ImList top = (ImList) readForm(in);
        if (!"MODULE".equals(top.elem())) {
            throw new SyntaxError("no MODULE: " + top);
        }
        Module module = new Module((String) top.elem(1));
        for (ImList p = top.next().next(); !p.atEnd(); p = p.next()) {
            ImList f = (ImList) p.elem();
            if (!"FUNCTION".equals(f.elem())) {
                throw new SyntaxError("no FUNCTION: " + f);
            }
            Function func = new Function(module, (String) f.elem(1));
            for (ImList q = f.next().next(); !q.atEnd(); q = q.next()) {
                ImList form = (ImList) q.elem();
                if ("SYMTAB".equals(form.elem())) {
                    for (ImList s = form.next(); !s.atEnd(); s = s.next()) {
                        ImList var = (ImList) s.elem();
                        func.localSymtab.add(new SymAuto((String) var.elem(0), Type.decode((String) var.elem(1)),
                                                         Integer.parseInt((String) var.elem(2))));
                    }
                } else {
                    func.instructions.add(module.lir.decodeLir(form, func, module));
                }
            }
            module.functions.add(func);
        }
        return module;
    }

    /**
     * Lists become ImLists, atoms interned Strings.
     */
    private static Object readForm(StreamTokenizer in) throws IOException, SyntaxError {
        if (in.ttype == '(') {
            BiList elems = new BiList();
            while (in.nextToken() != ')') {
                if (in.ttype == StreamTokenizer.TT_EOF) {
                    throw new SyntaxError("missing ) at line " + in.lineno());
                }
                elems.add(readForm(in));
            }
            return elems.toImList();
        } else if (in.ttype == StreamTokenizer.TT_WORD || in.ttype == '"') {
            return in.sval.intern();
        }
        throw new SyntaxError("unexpected " + (char) in.ttype + " at line " + in.lineno());
    }
}
