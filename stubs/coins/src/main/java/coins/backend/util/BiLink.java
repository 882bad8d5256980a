/* Stand-in for the COINS compiler backend (no registry serves COINS): what CodeGenerator_simpleprocessor calls, and the host part that runs it. */
package coins.backend.util;

/**
 * A place in a BiList. The list's own end is a link too: atEnd() there.
 */
public class BiLink {
    Object elem;
    BiLink next;
    BiLink prev;

    public boolean atEnd() {
        return elem == this;
    }

    public BiLink next() {
        return next;
    }

    public Object elem() {
        return elem;
    }
}
