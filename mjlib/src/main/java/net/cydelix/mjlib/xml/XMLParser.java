package net.cydelix.mjlib.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * DOM helpers. Every lookup looks at the direct children of a node only.
 */
public class XMLParser {
    /**
     * Parses the file and returns its document element.
     */
    public static Node getTopNode(File file) throws XMLParserException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(file).getDocumentElement();
        } catch (ParserConfigurationException e) {
            throw new XMLParserException(e);
        } catch (SAXException e) {
            throw new XMLParserException(e);
        } catch (IOException e) {
            throw new XMLParserException(e);
        }
    }

    /**
     * The first child element named name.
     */
    public static Node getNamedNode(Node node, String name) throws XMLParserException {
        Node[] nodes = getNamedNodeArray(node, name);
        if (nodes.length == 0) {
            throw new XMLParserException("no such node: " + name);
        }
        return nodes[0];
    }

    /**
     * All child elements named name, in document order; empty when there is none.
     */
    public static Node[] getNamedNodeArray(Node node, String name) {
        ArrayList list = new ArrayList();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                list.add(n);
            }
        }
        return (Node[]) list.toArray(new Node[list.size()]);
    }

    /**
     * The attribute node named name.
     */
    public static Node getAttribute(Node node, String name) throws XMLParserException {
        Node attr = null;
        if (node.getAttributes() != null) {
            attr = node.getAttributes().getNamedItem(name);
        }
        if (attr == null) {
            throw new XMLParserException("no such attribute: " + name);
        }
        return attr;
    }
}
