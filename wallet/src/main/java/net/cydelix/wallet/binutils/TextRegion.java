/*
 * Holds the code part of one object: instructions as a mnemonic plus arguments, labels keyed to
 * instruction indexes, and constants. The assembler fills it via addLabel, addData and
 * execCommand, or inputFromXML rebuilds it. The linker then calls setOffset and genByteStream.
 * genByteStream writes each instruction as a 4-byte word, appends the constants and resolves
 * operands through the linker.
 */
package net.cydelix.wallet.binutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.cydelix.mjlib.util.DataUtil;
import net.cydelix.mjlib.xml.XMLParser;
import net.cydelix.mjlib.xml.XMLParserException;
import net.cydelix.mjlib.xml.XMLUtil;

import org.w3c.dom.Node;

public class TextRegion implements Section {
    private ArrayList programs = new ArrayList();
    /**
     * Label name without its underscore mapped to an instruction index.
     */
    private Hashtable labels = new Hashtable();
    /**
     * Constant name mapped to its DataElement; only the first definition counts.
     */
    private Hashtable constants = new Hashtable();
    private int offset;
    private int align;

    public TextRegion() {
    }

    /**
     * Offset and align are kept.
     */
    public void clear() {
        programs.clear();
        labels.clear();
        constants.clear();
    }

    /**
     * Anything not starting with r is immediate, so labels and constants are encoded as numbers.
     */
    private boolean isImmediate(String s) {
        if (s == null || s.equals("")) {
            return false;
        }

        if (s.charAt(0) == 'r') {
            return false;
        }

        return true;
    }

    public void addData(Parser parser, String value) throws AssemblerException {
        String[] parts = new String[2];
        int count = 0;

        String[] tokens = parser.getLineItems(value);
        for(int i = 0; i < tokens.length; i++) {
            if(tokens[i].equals("")) {
                continue;
            }
            
            if (tokens[i].charAt(0) == ';'
                || tokens[i].charAt(0) == '#'
                || tokens[i].startsWith("/*")) {
                break;
            }
            
            if (count >= 2) {
                throw new AssemblerException(value);
            }
            
            parts[count] = tokens[i];
            count++;
        }

        if (count > 0) {
            if (parts[1] != null) {
                programs.add(new ProgramCode(parts[0],
                        parser.getArgumentItems(parts[1])));
            } else {
                programs.add(new ProgramCode(parts[0], null));
            }
        }
    }

    /**
     * ".constant c_N" stores integer N, and "f_X" stores the float bits of X; a known name is
     * ignored. ".align" stores its argument.
     */
    public void execCommand(Parser parser, String value) throws AssemblerException {
        if (value.startsWith(".constant")) {
            String[] args = parser.getArgumentItems(parser.getLineArgument(value));
            try {
                if (!constants.containsKey(args[0])) {
                    // The constant count before insertion is passed in, and getLabelValue treats
                    // the element's offset as a word index after the code.
                    DataElement element = new DataElement(constants.size());

                    if (args[0].startsWith("c_")) {
                        element.type = 0;
                        element.data.write(DataUtil
                                .toByteArray(DataUtil.parseInt(args[0].substring(2))));
                    } else if (args[0].startsWith("f_")) {
                        element.type = 0;
                        element.data.write(DataUtil
                                .toByteArray(Float.floatToIntBits(Float.parseFloat(args[0]
                                        .substring(2)))));
                    }
                    
                    constants.put(args[0], element);
                }
            } catch (IOException e) {
                throw new AssemblerException(e.getMessage());
            }
        } else if (value.startsWith(".align")) {
            align = DataUtil.parseInt(parser.getLineArgument(value));
        }
    }

    /**
     * Points at the index the next instruction will get.
     */
    public void addLabel(String label) {
        labels.put(label, new Integer(programs.size()));
    }

    /**
     * One opcode byte, then per operand a zero byte if absent, a register byte, or two immediate
     * bytes; only 4 bytes are kept. E.g. an instruction with operands r1 and 100 gives opcode, 1
     * and two bytes of 100, and the trailing zero is cut.
     */
    private void writeProgramCode(ByteArrayOutputStream out, Linker linker,
            InstructionTable inst) throws AssemblerException, IOException {
        Iterator it = programs.iterator();
        
        while (it.hasNext()) {
            ProgramCode program = (ProgramCode) it.next();
            ByteArrayOutputStream tmp = new ByteArrayOutputStream();

            tmp.write((byte) (inst.toInstructionCode(program.inst) & 0xff));

            for (int i = 0; i < 3; i++) {
                if (program.args[i] == null) {
                    tmp.write(0);
                } else if (isImmediate(program.args[i])) {
                    tmp.write(DataUtil.toByteArray(linker.toValue(program.args[i]), 2));
                } else {
                    tmp.write((byte) linker.toValue(program.args[i]));
                }
            }

            out.write(tmp.toByteArray(), 0, 4);
        }
    }

    /**
     * Sorted with DataElementComparator rather than left in Hashtable order.
     */
    private void writeConstants(ByteArrayOutputStream out) throws IOException {
        ArrayList dataList = new ArrayList(constants.values());
        Collections.sort(dataList, new DataElementComparator());

        Iterator it = dataList.iterator();
        while (it.hasNext()) {
            DataElement element = (DataElement) it.next();
            out.write(element.data.toByteArray());
        }
    }

    public ByteArrayOutputStream genByteStream(Linker linker,
            InstructionTable inst) throws IOException, AssemblerException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        writeProgramCode(out, linker, inst);
        writeConstants(out);

        out.flush();

        return out;
    }

    /**
     * A label gives index*4 plus offset: index 3 at offset 16 is 28. A constant follows the code,
     * so with 5 instructions, constant offset 1 and region offset 0 it is (1+5)*4 = 24.
     */
    public int getLabelValue(String label) {
        int val = -1;

        if (label.startsWith("_") && labels.containsKey(label.substring(1))) {
            val = ((Integer) labels.get(label.substring(1))).intValue() * 4
                    + offset;
        } else if ((label.startsWith("c_") || label.startsWith("f_"))
                && constants.containsKey(label)) {
            val = (((DataElement) constants.get(label)).offset + programs
                    .size()) * 4
                    + offset;
        }

        return val;
    }
    
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Four bytes per instruction and per constant.
     */
    public int size() {
        return (programs.size() + constants.size()) * 4;
    }
    
    /**
     * Labels are written as instruction indexes, which inputFromXML reads back unchanged.
     */
    public void outputAsXML(PrintWriter writer) throws IOException {
        Iterator it = programs.iterator();
        
        while(it.hasNext()) {
            ProgramCode program = (ProgramCode) it.next();
            program.outputAsXML(writer);
        }

        it = labels.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.println(XMLUtil.toElementString("label", new String[] {
                    "label", (String) entry.getKey(), "offset", entry.getValue().toString()
            }));
        }

        it = constants.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            DataElement element = (DataElement) entry.getValue();
            element.outputAsXML(writer, (String) entry.getKey());
        }
    }

    public void inputFromXML(Node node) throws XMLParserException {
        Node[] nodes = XMLParser.getNamedNodeArray(node, "code");
        for(int i = 0; i < nodes.length; i++) {
            programs.add(ProgramCode.inputFromXML(nodes[i]));
        }
        
        nodes = XMLParser.getNamedNodeArray(node, "label");
        for(int i = 0; i < nodes.length; i++) {
            String label = XMLParser.getAttribute(nodes[i], "label").getNodeValue();
            int offset = DataUtil.parseInt(XMLParser.getAttribute(nodes[i], "offset").getNodeValue());
            labels.put(label, new Integer(offset));
        }
        
        nodes = XMLParser.getNamedNodeArray(node, "data");
        for(int i = 0; i < nodes.length; i++) {
            String label = XMLParser.getAttribute(nodes[i], "label").getNodeValue();
            constants.put(label, DataElement.inputFromXML(nodes[i]));
        }
    }
}
