/*
 * Links objects into one flat image: go assembles the bootstrap first, then each object file is
 * read from XML. allocate places every text region back to back, followed by every data region.
 * outputDataStream writes them in that order, and text regions resolve operands through toValue
 * against all loaded objects.
 */
package net.cydelix.wallet.binutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import net.cydelix.mjlib.util.DataUtil;
import net.cydelix.mjlib.xml.XMLParser;
import net.cydelix.mjlib.xml.XMLParserException;

import org.w3c.dom.Node;

public class SimpleLinker implements Linker {
    /**
     * Objects in link order; go adds the bootstrap before doLink, so its text is placed first at
     * offset 0.
     */
    ArrayList data = new ArrayList();

    public SimpleLinker() {
    }
    
    /**
     * Assembler and XML errors become IOExceptions carrying only the message.
     */
    public void doLink(InstructionTable inst, File[] sources,
        OutputStream out) throws IOException {
        try {
            readObjectData(sources);
            allocate(data);
            outputDataStream(inst, out, data);
        } catch(AssemblerException e) {
            throw new IOException(e.getMessage());
        } catch(XMLParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void setBootStrap(Reader reader) throws IOException, AssemblerException {
        AssemblerDriver asm = new AssemblerDriver(new SimpleAssembler());
        asm.doParse(reader);
        data.add(asm.data);
    }

    private void readObjectData(File[] sources) throws XMLParserException {
        for (int i = 0; i < sources.length; i++) {
            File source = sources[i];
            Node top = XMLParser.getTopNode(source);
            data.add(ObjectData.readFromXML(top));
        }
    }

    /**
     * Each call's return value becomes the next start, so data regions continue after the last
     * text.
     */
    private void allocate(ArrayList data) {
        int offset = 0;
        int length = data.size();
        
        for (int i = 0; i < length; i++) {
            offset = ((ObjectData) data.get(i)).setTextRegionOffset(offset);
        }
        
        for (int i = 0; i < length; i++) {
            offset = ((ObjectData) data.get(i)).setDataRegionOffset(offset);
        }
    }

    private void outputDataStream(InstructionTable inst, OutputStream out, ArrayList data) throws AssemblerException, IOException {        
        int length = data.size();
        
        for (int i = 0; i < length; i++) {
            ((ObjectData) data.get(i)).text.genByteStream(this, inst).writeTo(out);
        }

        for (int i = 0; i < length; i++) {
            ((ObjectData) data.get(i)).data.genByteStream(this).writeTo(out);
        }
    }

    /**
     * The first object in link order wins, so a duplicated name resolves to the earliest; -1 means
     * not found.
     */
    private int getValue(String key) {
        int value = -1;
        int length = data.size();
        
        for (int i = 0; i < length; i++) {
            ObjectData object = (ObjectData) data.get(i);
            value = object.getLabelValue(key);
            
            if (value >= 0) {
                break;
            }
        }
        
        return value;
    }

    static Pattern digitPattern = Pattern.compile("\\-?\\d+");
    static Pattern hexDigitPattern = Pattern.compile("0x[0-9a-fA-F]+");
    
    /**
     * Tried in order: decimal with optional minus, 0x hex, r plus a register number ("r3" gives
     * 3), an underscore label, or a c_/f_ constant. Unresolved names, other forms and bad numbers
     * raise AssemblerException.
     */
    public int toValue(String s) throws AssemblerException {
        int val = 0;

        try {
            if (s == null || s.equals("")) {
                throw new AssemblerException("argument error: " + s);
            }

            if (digitPattern.matcher(s).matches()) {
                val = DataUtil.parseInt(s);
            } else if(hexDigitPattern.matcher(s).matches()) {
                val = DataUtil.parseInt(s);
            } else if (s.charAt(0) == 'r') {
                val = DataUtil.parseInt(s.substring(1));
            } else if (s.charAt(0) == '_') {
                val = getValue(s);
                if (val < 0) {
                    throw new AssemblerException("argument error: " + s);
                }
            } else if (s.startsWith("c_") || s.startsWith("f_")) {
                val = getValue(s);
                
                if (val < 0) {
                    throw new AssemblerException("argument error: " + s);
                }
            } else {
                throw new AssemblerException("argument error: " + s);
            }

            return val;
        } catch(NumberFormatException e) {
            throw new AssemblerException("argument error: " + s);
        }
    }

    /**
     * Assembler errors are reported as IOException.
     */
    public static void go(File[] sources, File out, InstructionTable inst) throws IOException {
        try (FileOutputStream ostream = new FileOutputStream(out)) {
            Linker linker = new SimpleLinker();
            linker.setBootStrap(toStringReader(inst.getDefaultBootStrap()));
            linker.doLink(inst, sources, ostream);
            ostream.flush();
            ostream.close();
        } catch(AssemblerException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Adds a newline after every line, the last included.
     */
    public static StringReader toStringReader(String[] lines) {
        String tmp = "";
        
        for (int i = 0; i < lines.length; i++) {
            tmp += lines[i] + "\n";
        }

        return new StringReader(tmp);
    }
}
