/*
 * Sorts DataElements in ascending order by subtracting their offsets.
 */
package net.cydelix.wallet.binutils;

import java.util.Comparator;

/**
 * Orders DataElements by offset.
 */
public class DataElementComparator implements Comparator {
    public int compare(Object a, Object b) {
        return ((DataElement) a).offset - ((DataElement) b).offset;
    }
}
