package net.cydelix.wallet.binutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * Assembles one source into an ObjectData, and writes it as an object file.
 */
public class AssemblerDriver {
    private Parser parser;
    /**
     * The object built by the last doParse.
     */
    public ObjectData data;

    public AssemblerDriver(Parser parser) {
        this.parser = parser;
    }

    public void go(InputStream in, OutputStream out) throws AssemblerException, IOException {
        doParse(new InputStreamReader(in));
        PrintWriter writer = new PrintWriter(out);
        data.outputAsXML(writer);
        writer.close();
    }

    /**
     * Each line goes to the current section, the text until a .section names another.
     */
    public void doParse(Reader reader) throws IOException, AssemblerException {
        data = new ObjectData();
        Section section = data.text;
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            if (parser.isComment(line)) {
                continue;
            } else if (parser.isSection(line)) {
                section = parser.getSectionName(line).equals(".text") ? (Section) data.text : data.data;
            } else if (parser.isLabel(line)) {
                section.addLabel(parser.getLabelStr(line));
            } else if (parser.isAssemblerCommand(line)) {
                section.execCommand(parser, line.trim());
            } else {
                section.addData(parser, line);
            }
        }
    }
}
