package net.cydelix.wallet.binutils;

import java.io.IOException;
import java.io.PrintWriter;

import net.cydelix.mjlib.xml.XMLParser;
import net.cydelix.mjlib.xml.XMLParserException;

import org.w3c.dom.Node;

/**
 * One object: its text region and its data region. The object file is an object element holding
 * a text and a data element.
 */
public class ObjectData {
    public TextRegion text = new TextRegion();
    public DataRegion data = new DataRegion();

    /**
     * Returns the offset just past the text region.
     */
    public int setTextRegionOffset(int offset) {
        text.setOffset(offset);
        return offset + text.size();
    }

    public int setDataRegionOffset(int offset) {
        data.setOffset(offset);
        return offset + data.size();
    }

    /**
     * Negative when neither region knows the label.
     */
    public int getLabelValue(String label) {
        int value = text.getLabelValue(label);
        return value >= 0 ? value : data.getLabelValue(label);
    }

    public void outputAsXML(PrintWriter out) throws IOException {
        out.println("<object>");
        out.println("<text>");
        text.outputAsXML(out);
        out.println("</text>");
        out.println("<data>");
        data.outputAsXML(out);
        out.println("</data>");
        out.println("</object>");
    }

    public static ObjectData readFromXML(Node node) throws XMLParserException {
        ObjectData object = new ObjectData();
        object.text.inputFromXML(XMLParser.getNamedNode(node, "text"));
        object.data.inputFromXML(XMLParser.getNamedNode(node, "data"));
        return object;
    }
}
