/*
 * Assembles a text description of a square grid of logic units into a binary configuration file
 * with the extension .cnf. main passes each named file to parser, which reads every line through
 * parseLine: '.' lines set the grid side, and other non-comment lines become ConfigData records in
 * the programs list. After the whole file is read, getObjectCode lays the records out as four
 * bytes per grid cell, and the bytes are written next to the input. The programs list and the grid
 * side are instance state shared across the files of one run.
 */
package net.cydelix.mics.processor.rlu;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import net.cydelix.wallet.binutils.AssemblerException;
import net.cydelix.wallet.binutils.UnknownInstructionException;

public class ConfigDataAssembler {
	
	/**
	 * Parsed records of the current file, in source order; a later line with the same cell id
	 * overwrites the earlier one's bytes in getObjectCode.
	 */
	private ArrayList programs = new ArrayList();
	private String currentFile;

	public ConfigDataAssembler() {
	}
	
	/**
	 * Any failure prints the exception and ends the JVM with status 1, so later files in the same
	 * run are not assembled. The list is cleared so each file's output holds only its own units.
	 */
	public void parser(String filename) throws IOException, FileNotFoundException {
		try {
			currentFile = filename;
			programs.clear();
			File file = parser(new File(filename));
		    System.out.println(filename + " -> " + file.getPath());			
		}catch (Exception e) {
			System.out.println(e);
			System.exit(1);
		}
	}
		
	public File parser(File file) throws UnknownInstructionException,AssemblerException, IOException, FileNotFoundException {
		
		try (BufferedReader br = new BufferedReader(
				new FileReader(file) )) {

			String srcline = "";
			int linenum = 0;
			while ( (srcline=br.readLine()) != null ) {
				linenum++;
				parseLine(srcline,linenum);
			}
		}
		
		File outputFile;
		FileOutputStream fo;
		ByteArrayOutputStream bo = getObjectCode();
		
		// A file name without a dot keeps its whole name.
		int pos = file.getName().lastIndexOf('.');
		if (pos < 0) {
			pos = file.getName().length();
		}
		
		// Writes into the input's directory, so "adder.rlu" becomes "adder.cnf" and any existing
		// file of that name is overwritten.
		outputFile = new File(file.getParent(),file.getName().substring(0,pos) + ".cnf");
		fo = new FileOutputStream(outputFile);
		bo.writeTo(fo);
		fo.flush();
		fo.close();
		bo.close();
		return outputFile;
	}
	
	/**
	 * Grid side set by the .size directive. It is read only when the output is built, so the last
	 * .size in a file wins, and it is not reset between files.
	 */
	private int programsize;
	private ByteArrayOutputStream getObjectCode() throws IOException {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Four bytes per cell for side*side cells; .size 4 gives 64 bytes, and cells that no line
		// mentions stay zero.
		byte code[] = new byte[programsize*programsize*4];
		
		int pos=0;
		ConfigData prog;
		for(int i=0;i<programs.size();i++) {
			prog = (ConfigData)programs.get(i);
			// Row-major cell index from the "row:col" id; with side 4, id 1:2 gives index 6 and
			// bytes 24 to 27.
			pos = programsize * prog.id[0] + prog.id[1]; 
			code[pos*4]   = prog.inst;
			code[pos*4+1] = prog.shiftOp;
			// Each source cell is packed into one byte as row*side+col; its register number goes
			// into shiftOp bits 7 and 6 instead.
			code[pos*4+2] = (byte)((prog.src0[0] * programsize) + prog.src0[1]);
			code[pos*4+3] = (byte)((prog.src1[0] * programsize) + prog.src1[1]);
		}
		os.write(code,0,code.length);
		os.flush();
		return os;
	}
	
	private void parseAssemblerIndicate(String line) throws AssemblerException {
		StringTokenizer st = new StringTokenizer(line," ");
		String[] param = new String[st.countTokens()];
		for(int i=0;i<param.length;i++) {
			param[i] = st.nextToken();
		}
	
		if(".size".equals(param[0])) {
			try {
				programsize = Integer.parseInt(param[1]);
			} catch(NumberFormatException nfe) {
				throw new AssemblerException("syntax error");
			}
			return;
		}
		throw new AssemblerException("Unknown parameter: " + param[0]);
	}
	
	private Pattern linePattern = Pattern.compile("[, ]+");

	/**
	 * Fields may be separated by commas, spaces or both, and a unit line needs exactly six: id,
	 * instruction, pre-shift, post-shift, source 0 and source 1, e.g. "1:2, ADD, LEFT, NONE,
	 * 1:1:0, 0:2:1".
	 */
	private void parseLine(String line, int pos) throws UnknownInstructionException,
	  AssemblerException {
		if (line.equals("")) return;
		
	    String[] param = linePattern.split(line);
	    
	    // コメント行
		if(param[0].charAt(0) == '#') {
			return;
		} else if(param[0].charAt(0) == '.') {
			try {
				parseAssemblerIndicate(line);
			} catch(AssemblerException e) {
				// Adds the file name and line number, which parseAssemblerIndicate does not know.
				throw new AssemblerException(e.getMessage() + " " + currentFile + " at line " + pos);
			}
			return;
		}		
		
		int inputparam=6;
		if(param.length != inputparam) { 
			throw new AssemblerException("syntax error: " + currentFile + " at line " + pos);
		}
		
		programs.add(new ConfigData(param));
	
	}
	
	class ConfigData {
		
		public int[] id;
		public byte inst;
		public byte shiftOp;
		public int[] src0;
		public int[] src1;
		
		public ConfigData(String[] param) throws UnknownInstructionException {
			
			// Mnemonics are upper-cased first, so "add" and "ADD" assemble alike.
			inst = (byte)(LogicUnit.getInstructionCode( param[1].toUpperCase()));
			src0 = getLogicUnitID(param[4]);
			src1 = getLogicUnitID(param[5]);	
			id   = getLogicUnitID(param[0]);
			int preop  = LogicUnit.getShiftOpCode(param[2].toUpperCase());
			int postop = LogicUnit.getShiftOpCode(param[3].toUpperCase());
			// Pre-shift takes bits 3-2 and post-shift bits 1-0; LEFT then RIGHT gives (1<<2)+2 =
			// 6.
			shiftOp = (byte)((preop<<2)+postop);

			// Register 1 sets bit 7 for source 0, and bit 6 for source 1 below; any number other
			// than 0 or 1 rejects the line. So 6 with source 0 on register 1 becomes 0x86.
			if(src0[2] == 0) {
			} else if(src0[2] == 1) {
				shiftOp |= 0x80;
			} else {
				throw new UnknownInstructionException("Illegal source register id = " + src0[2] + " for logic unit(0)");
			}

			if(src1[2] == 0) {
			} else if(src1[2] == 1) {
				shiftOp |= 0x40;
			} else {
				throw new UnknownInstructionException("Illegal source register id = " + src1[2] + " for logic unit(1)");
			}			
		}
		
		private Pattern argPattern = Pattern.compile(":");

		/**
		 * Splits on ':' and parses each part as an int; a non-numeric part throws
		 * NumberFormatException, which parser(String) prints before exiting. Source fields need
		 * three parts, since the constructor reads element 2.
		 */
		private int[] getLogicUnitID(String value) throws UnknownInstructionException {
			
			String[] id = argPattern.split(value);
			int output[] = new int[id.length];
			for(int i=0;i<id.length;i++) {
				output[i] = Integer.parseInt(id[i]);
			}

			return output; 
		}
	}
	
	/**
	 * ConfigDataAssembler main method.<br>
	 * @param args input file names
	 */
	public static void main(String[] args) throws Exception {
		if(args.length == 0) {
			System.out.println("no input file");
			System.exit(0);
		}
		
		ConfigDataAssembler assembler = new ConfigDataAssembler();
		// Files are assembled in argument order, and the first one that fails ends the run.
		for(int n=0;n<args.length;n++) {
			assembler.parser(args[n]);
		}
	}
}
