/*
 * Builds the text of one empty XML element, with each attribute value quoted and escaped so that
 * XMLParser reads the same value back.
 */
package net.cydelix.mjlib.xml;

/**
 * Writing side of XMLParser.
 */
public class XMLUtil {
    /**
     * One empty element: ("label", {"label","main","offset","0"}) gives
     * &lt;label label="main" offset="0"/&gt;.
     */
    public static String toElementString(String name, String[] namesAndValues) {
        StringBuffer buf = new StringBuffer("<" + name);
        // The loop takes names and values in pairs; an odd last name with no value is dropped.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            buf.append(" " + namesAndValues[i] + "=\"" + escape(namesAndValues[i + 1]) + "\"");
        }
        return buf.append("/>").toString();
    }

    private static String escape(String s) {
        // "&" is replaced first, so the ampersands of the entities added after it are not escaped
        // again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;");
    }
}
