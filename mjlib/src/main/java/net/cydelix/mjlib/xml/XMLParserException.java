package net.cydelix.mjlib.xml;

/**
 * A missing node or attribute, or a parse or I/O error while reading a file.
 */
public class XMLParserException extends Exception {
    public XMLParserException(String s) {
        super(s);
    }

    public XMLParserException(Throwable e) {
        super(e);
    }
}
