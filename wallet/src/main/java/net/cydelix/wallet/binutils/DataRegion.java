/*
 * Keeps the data section as a list of .LONG and .SPACE items with a running byte size, so each
 * label records the size reached when it was defined. The linker sets the region's base with
 * setOffset, resolves labels through getLabelValue and then calls genByteStream. That writes the
 * items in the order they were added, so the bytes sit at the offsets that add counted. The XML
 * form lists the items and then the labels, and reading it back goes through add, which rebuilds
 * the size.
 */
package net.cydelix.wallet.binutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.cydelix.mjlib.util.DataUtil;
import net.cydelix.mjlib.xml.XMLParser;
import net.cydelix.mjlib.xml.XMLParserException;
import net.cydelix.mjlib.xml.XMLUtil;

import org.w3c.dom.Node;

/**
 * Data section: `.long VALUE` (4 bytes, big-endian) and `.space N` (N zero bytes). Values are
 * resolved by the linker, so numbers and _labels both work. Labels store byte offsets.
 */
public class DataRegion implements Section {
    /**
     * One ProgramCode a command, .LONG or .SPACE with its value.
     */
    private ArrayList items = new ArrayList();
    /**
     * Label name, without its underscore, mapped to its byte offset from the start of the region.
     */
    private Hashtable labels = new Hashtable();
    /**
     * Base address set by the linker and added to every label value.
     */
    private int offset;
    /**
     * Bytes counted so far, which is also the offset the next label gets.
     */
    private int size;

    public void addLabel(String label) {
        // A label takes the size reached so far, so it names the item that follows it; table in
        // the tests is stored as 0.
        labels.put(label, new Integer(size));
    }

    public void execCommand(Parser parser, String str) throws AssemblerException {
        // The mnemonic is the first word and the rest of the line is one argument; ProgramCode
        // upper-cases the mnemonic, so .long matches .LONG.
        add(new ProgramCode(parser.getLineItems(str)[0],
                            new String[] {parser.getLineArgument(str)}));
    }

    private void add(ProgramCode item) throws AssemblerException {
        // Unknown commands and unparsable sizes throw before items.add, so the item list and size
        // always stay in step.
        if (item.inst.equals(".LONG")) {
            size += 4;
        } else if (item.inst.equals(".SPACE")) {
            try {
                size += DataUtil.parseInt(item.args[0]);
            } catch (NumberFormatException e) {
                throw new AssemblerException("argument error: " + item.args[0]);
            }
        } else {
            throw new AssemblerException("unknown data command " + item.inst);
        }
        items.add(item);
    }

    public void addData(Parser parser, String str) throws AssemblerException {
        // In this section every line that is not a command is rejected, an instruction included.
        throw new AssemblerException("not a data command: " + str.trim());
    }

    /**
     * "_table" is looked up under "table"; -1 when unknown.
     */
    public int getLabelValue(String label) {
        // Stored 0 with offset 68 gives 68; -1 tells ObjectData to try the other region.
        if (label.startsWith("_") && labels.containsKey(label.substring(1))) {
            return ((Integer) labels.get(label.substring(1))).intValue() + offset;
        }
        return -1;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int size() {
        return size;
    }

    public ByteArrayOutputStream genByteStream(Linker linker) throws IOException, AssemblerException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            ProgramCode item = (ProgramCode) it.next();
            if (item.inst.equals(".LONG")) {
                // .LONG is resolved by the linker, so both numbers and _labels work; .SPACE writes
                // a new array, which is all zero bytes.
                out.write(DataUtil.toByteArray(linker.toValue(item.args[0])));
            } else {
                out.write(new byte[DataUtil.parseInt(item.args[0])]);
            }
        }
        return out;
    }

    public void outputAsXML(PrintWriter writer) throws IOException {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            ((ProgramCode) it.next()).outputAsXML(writer);
        }
        // The labels come from a Hashtable, so their order in the output is not fixed.
        it = labels.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.println(XMLUtil.toElementString("label", new String[] {
                    "label", (String) entry.getKey(), "offset", entry.getValue().toString()
            }));
        }
    }

    public void inputFromXML(Node node) throws XMLParserException {
        Node[] nodes = XMLParser.getNamedNodeArray(node, "code");
        try {
            for (int i = 0; i < nodes.length; i++) {
                // Going through add recomputes size; an AssemblerException comes out wrapped in an
                // XMLParserException.
                add(ProgramCode.inputFromXML(nodes[i]));
            }
        } catch (AssemblerException e) {
            throw new XMLParserException(e);
        }
        nodes = XMLParser.getNamedNodeArray(node, "label");
        for (int i = 0; i < nodes.length; i++) {
            // The stored offsets are taken as they are, not recounted.
            labels.put(XMLParser.getAttribute(nodes[i], "label").getNodeValue(),
                       new Integer(DataUtil.parseInt(XMLParser.getAttribute(nodes[i], "offset").getNodeValue())));
        }
    }
}
