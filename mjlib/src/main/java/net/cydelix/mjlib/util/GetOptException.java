package net.cydelix.mjlib.util;

/**
 * An option that takes a value was given without one.
 */
public class GetOptException extends Exception {
    public GetOptException(String s) {
        super(s);
    }
}
