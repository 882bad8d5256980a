/*
 * Holds one constant-pool entry and moves it to and from XML: its bytes are written as one
 * big-endian hex value, and reading parses that value back into bytes, two hex digits per byte.
 */
package net.cydelix.wallet.binutils;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import net.cydelix.mjlib.util.DataUtil;
import net.cydelix.mjlib.xml.XMLParser;
import net.cydelix.mjlib.xml.XMLParserException;
import net.cydelix.mjlib.xml.XMLUtil;

import org.w3c.dom.Node;

/**
 * One entry of a constant pool: its index, its type and its bytes.
 */
public class DataElement {
    public int offset;
    public int type;
    public ByteArrayOutputStream data = new ByteArrayOutputStream();

    public DataElement(int offset) {
        this.offset = offset;
    }

    /**
     * A data element with the bytes as one hex value, e.g. value="0x0000000a".
     */
    public void outputAsXML(PrintWriter out, String label) {
        out.println(XMLUtil.toElementString("data", new String[] {
                "label", label, "offset", String.valueOf(offset), "type", String.valueOf(type),
                "value", DataUtil.toBigEndianValueString(data.toByteArray())
        }));
    }

    public static DataElement inputFromXML(Node node) throws XMLParserException {
        DataElement element = new DataElement(
                DataUtil.parseInt(XMLParser.getAttribute(node, "offset").getNodeValue()));
        element.type = DataUtil.parseInt(XMLParser.getAttribute(node, "type").getNodeValue());
        String value = XMLParser.getAttribute(node, "value").getNodeValue();
        // Starts at 2 to pass over the "0x" and reads two digits per byte, so "0x0000000a" gives
        // 00 00 00 0a; when the digit count is odd the last digit is dropped, because i + 1 must
        // stay inside the string.
        for (int i = 2; i + 1 < value.length(); i += 2) {
            element.data.write(Integer.parseInt(value.substring(i, i + 2), 16));
        }
        return element;
    }
}
