package net.cydelix.mjlib;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import net.cydelix.mjlib.util.GetOpt;
import net.cydelix.mjlib.util.GetOptException;
import net.cydelix.mjlib.xml.XMLParser;
import net.cydelix.mjlib.xml.XMLParserException;
import net.cydelix.mjlib.xml.XMLUtil;

import org.junit.Test;
import org.w3c.dom.Node;

public class UtilTest {
    @Test
    public void getOptReadsItsLettersAndPassesOverTheRest() throws Exception {
        // In "gb:", g is a flag and b takes a value. -o and -coins:x start with letters that are
        // not in opts, so they are skipped, along with the plain arguments a.out and f.c.
        GetOpt opt = new GetOpt("gb:", "", new String[] {"-g", "-o", "a.out", "-bsimple", "-coins:x", "f.c"});
        assertTrue(opt.flag("g"));
        assertEquals("simple", opt.getValue("b"));
        assertFalse(opt.flag("o"));
        // With nothing after -b in the same argument, the value comes from the next argument.
        assertEquals("sp32", new GetOpt("gb:", "", new String[] {"-b", "sp32"}).getValue("b"));
        try {
            // -b is the last argument, so there is no value for it and the constructor throws.
            new GetOpt("gb:", "", new String[] {"-g", "-b"});
            fail();
        } catch (GetOptException e) {
        }
    }

    @Test
    public void xmlLookupsSeeDirectChildrenOnly() throws Exception {
        File f = File.createTempFile("arch", ".xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        // The inner element and "other" test that only direct children of top count. The label
        // value tests that escaped special characters survive a round trip through the parser.
        w.write("<top><element id=\"a\"><element id=\"inner\"/></element><other/><element id=\"b\"/>"
                + XMLUtil.toElementString("label", new String[] {"label", "<&\">", "offset", "3"})
                + "</top>");
        w.close();
        Node top = XMLParser.getTopNode(f);
        Node[] elements = XMLParser.getNamedNodeArray(top, "element");
        assertEquals(2, elements.length);
        assertEquals("b", XMLParser.getAttribute(elements[1], "id").getNodeValue());
        assertEquals("<&\">", XMLParser.getAttribute(XMLParser.getNamedNode(top, "label"), "label").getNodeValue());
        assertEquals(0, XMLParser.getNamedNodeArray(top, "none").length);
        try {
            // Element b has no child elements, so getNamedNode throws.
            XMLParser.getNamedNode(elements[1], "element");
            fail();
        } catch (XMLParserException e) {
        }
        try {
            // top has no attributes at all, so the lookup throws.
            XMLParser.getAttribute(top, "id");
            fail();
        } catch (XMLParserException e) {
        }
    }
}
