package net.cydelix.mjlib.print;

/**
 * Thrown by PrintFormat when a format or its arguments cannot be converted.
 */
public class FormatException extends Exception {
    public FormatException() {
	super();
    }

    public FormatException(String s) {
	super(s);
    }
}
