/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend.util;

/**
 * Immutable list, the form of LIR S-expressions and of code templates. The empty list ends every
 * list.
 */
public class ImList {
    private Object head;
    private ImList tail;

    private ImList() {
    }

    public ImList(Object head, ImList tail) {
        this.head = head;
        this.tail = tail;
    }

    public static ImList list(Object... elems) {
        ImList list = new ImList();
        for (int i = elems.length - 1; i >= 0; i--) {
            list = new ImList(elems[i], list);
        }
        return list;
    }

    public boolean atEnd() {
        return tail == null;
    }

    public Object elem() {
        return head;
    }

    public ImList next() {
        return tail;
    }

    public Object elem(int i) {
        ImList p = this;
        for (; i > 0; i--) {
            p = p.tail;
        }
        return p.head;
    }

    public int length() {
        int n = 0;
        for (ImList p = this; !p.atEnd(); p = p.tail) {
            n++;
        }
        return n;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("(");
        for (ImList p = this; !p.atEnd(); p = p.tail) {
            buf.append(p == this ? "" : " ").append(p.head);
        }
        return buf.append(")").toString();
    }
}
