/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend.util;

/**
 * Doubly linked list, for instructions and symbols.
 */
public class BiList {
    private BiLink end = new BiLink();

    public BiList() {
        end.elem = end;
        end.next = end;
        end.prev = end;
    }

    public void add(Object elem) {
        BiLink link = new BiLink();
        link.elem = elem;
        link.prev = end.prev;
        link.next = end;
        end.prev.next = link;
        end.prev = link;
    }

    public BiLink first() {
        return end.next;
    }

    /**
     * Moves every element of other to the end of this list.
     */
    public void concatenate(BiList other) {
        for (BiLink p = other.first(); !p.atEnd(); p = p.next()) {
            add(p.elem());
        }
        other.end.next = other.end;
        other.end.prev = other.end;
    }

    public int length() {
        int n = 0;
        for (BiLink p = first(); !p.atEnd(); p = p.next()) {
            n++;
        }
        return n;
    }

    public ImList toImList() {
        Object[] elems = new Object[length()];
        int i = 0;
        for (BiLink p = first(); !p.atEnd(); p = p.next()) {
            elems[i++] = p.elem();
        }
        return ImList.list(elems);
    }
}
