package net.cydelix.mics.processor.rlu;

import net.cydelix.mics.MicsException;

/**
 * Source of char values read by offset; logic units fetch their inputs through it.
 */
public interface DataProvider {
	public char getData(int offset) throws MicsException;
}
