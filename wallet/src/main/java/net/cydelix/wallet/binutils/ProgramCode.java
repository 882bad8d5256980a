/*
 * Holds one instruction or data command as a mnemonic and up to three argument strings, and moves
 * it to and from a code XML element with an inst attribute and arg0 to arg2 attributes. The
 * regions store and emit these objects.
 */
package net.cydelix.wallet.binutils;

import java.io.PrintWriter;
import java.util.ArrayList;

import net.cydelix.mjlib.xml.XMLParser;
import net.cydelix.mjlib.xml.XMLParserException;
import net.cydelix.mjlib.xml.XMLUtil;

import org.w3c.dom.Node;

/**
 * One instruction: its mnemonic in upper case and three argument slots, null where absent.
 */
public class ProgramCode {
    public String inst;
    public String[] args = new String[3];

    /**
     * Used only by inputFromXML, which sets inst from the attribute as it stands, without
     * upper-casing it.
     */
    private ProgramCode() {
    }

    public ProgramCode(String inst, String[] args) throws AssemblerException {
        this.inst = inst.toUpperCase();
        if (args != null) {
            // Four or more arguments are rejected; fewer leave the later slots null, and a null
            // array leaves all three null.
            if (args.length > this.args.length) {
                throw new AssemblerException("too many arguments: " + inst);
            }
            System.arraycopy(args, 0, this.args, 0, args.length);
        }
    }

    /**
     * A code element: inst, then arg0 to arg2 where present.
     */
    public void outputAsXML(PrintWriter out) {
        ArrayList attrs = new ArrayList();
        attrs.add("inst");
        attrs.add(inst);
        for (int i = 0; i < args.length; i++) {
            // Null slots are left out of the element, and inputFromXML reads a missing attribute
            // back as null.
            if (args[i] != null) {
                attrs.add("arg" + i);
                attrs.add(args[i]);
            }
        }
        out.println(XMLUtil.toElementString("code", (String[]) attrs.toArray(new String[attrs.size()])));
    }

    public static ProgramCode inputFromXML(Node node) throws XMLParserException {
        ProgramCode code = new ProgramCode();
        code.inst = XMLParser.getAttribute(node, "inst").getNodeValue();
        for (int i = 0; i < code.args.length; i++) {
            Node arg = node.getAttributes().getNamedItem("arg" + i);
            code.args[i] = arg == null ? null : arg.getNodeValue();
        }
        return code;
    }
}
