/*
 * One cell of the reconfigurable grid. load copies three inputs from the providers and register
 * offsets that the owning unit's configuration names for this id; exec computes a result from
 * them; getData lets other units read it. load must therefore run before exec for exec to see
 * current inputs. The result is split into a high and a low char in output slots 0 and 1, and slot
 * 2 passes input 2 through unchanged. Static lookups turn the assembler's mnemonics into
 * instruction and shift codes.
 */
package net.cydelix.mics.processor.rlu;

import net.cydelix.mics.ConfigErrorException;
import net.cydelix.mics.MicsException;
import net.cydelix.mjlib.util.DataUtil;
import net.cydelix.wallet.binutils.UnknownInstructionException;

public class LogicUnit implements DataProvider {

	public static final int major_version = 0;
	public static final int minor_version = 1;
	
	public static final int INST_NOP  = 0x00;
	public static final int INST_ADD  = 0x01;
	public static final int INST_SUB  = 0x02;
	public static final int INST_AND  = 0x03;
	public static final int INST_OR   = 0x04;
	public static final int INST_MUL0 = 0x05;
	public static final int INST_MULT = 0x06;
	
	public static final int SHIFT_NONE  = 0x00;
	public static final int SHIFT_LEFT  = 0x01;
	public static final int SHIFT_RIGHT = 0x02;
	
	/**
	 * Slots 0 and 1 are the two operands, and slot 2 is a value carried along from source 0's slot
	 * 2; the outputs use the same layout.
	 */
	private char [] input = new char[3];
	private char [] output = new char[3];
	
	private int id;
	private ReconfigurableUnit unit;
	
	public LogicUnit(ReconfigurableUnit unit,int id) {
		this.id = id;
		this.unit = unit;
		reset();
	}
	
	public void reset() {
		input[0] = 0;
		input[1] = 0;
		input[2] = 0;
		output[0] = 0;
		output[1] = 0;
		output[2] = 0;
	}
	
	/**
	 * Valid positions are 0 to 2, the same offsets GlobalDataProvider accepts.
	 */
	public char getData(int pos) {
		return output[pos];
	}
	
	public void load() throws MicsException {
		input[0] = unit.getInputSrcLogicUnit(id,0).getData(unit.getInputSrcRegister(id,0));
		input[1] = unit.getInputSrcLogicUnit(id,1).getData(unit.getInputSrcRegister(id,1));
		// Offset 2 is always read from the source-0 provider, whatever register was configured.
		input[2] = unit.getInputSrcLogicUnit(id,0).getData(2);
	}

	private int shifter(int ldrc,int dat) throws ConfigErrorException {
		switch(ldrc) {
		case SHIFT_NONE:
			break;
		case SHIFT_LEFT:
			dat = dat << 1;
			break;
		case SHIFT_RIGHT:
			// Arithmetic shift keeps the sign of a negative SUB result, so -4 becomes -2.
			dat = dat >> 1;
			break;
		default:
			throw new ConfigErrorException();
		}
		return dat;
	}
	
	public void exec() throws ConfigErrorException {
		int dat;
		// Only NOP always keeps this combined, pre-shifted value. The other instructions replace
		// it, except MULT when input 1's low bit is 0.
		dat = DataUtil.toInteger(input[0],input[1]);
		dat = shifter(unit.getLogicUnitPreShift(id),dat);

		switch(unit.getLogicUnitInst(id)) {
		case INST_NOP:
			break;
		case INST_ADD:
			// Operands are unsigned 16-bit chars, so ADD can reach 0x1FFFE and SUB can go negative
			// before the post-shift.
			dat = input[0] + input[1];
			break;
		case INST_SUB:
			dat = input[0] - input[1];
			break;
		case INST_AND:
			dat = input[0] & input[1];
			break;
		case INST_OR:
			dat = input[0] | input[1];
			break;
		case INST_MUL0:
			// An odd input 1 puts the low char of input 0 beside input 1; an even input 1 puts a
			// zero char there.
			if((input[1] & 0x01) == 1) {
				dat = DataUtil.toInteger(DataUtil.toCharL(input[0]),input[1]);
			} else {
				dat = DataUtil.toInteger('\0',input[1]);
			}
			break;
		case INST_MULT:
			if((input[1] & 0x01) == 1) {
				// Adds input 2 to input 0 before taking the low char; with an even input 1, dat
				// keeps its pre-shifted value.
				dat = DataUtil.toInteger(DataUtil.toCharL(input[0]+input[2]),input[1]);
			}
			break;
		default:
			throw new ConfigErrorException();
		}
		dat = shifter(unit.getLogicUnitPostShift(id),dat);
		// High and low chars of the post-shifted 32-bit result.
		output[0] = DataUtil.toCharH(dat);
		output[1] = DataUtil.toCharL(dat);
		output[2] = input[2];
	}
	
	/**
	 * Two letters, pre-shift then post-shift: N, L or R, or E for an unknown code; LEFT then NONE
	 * gives "LN".
	 */
	public String getShiftOpString() {
		int preShift=unit.getLogicUnitPreShift(id);
		int postShift=unit.getLogicUnitPostShift(id);
		String opstr="";
		
		switch(preShift) {
		case SHIFT_NONE:
			opstr += "N";
			break;
		case SHIFT_LEFT:
			opstr += "L";
			break;
		case SHIFT_RIGHT:
			opstr += "R";
			break;
		default:
			opstr += "E";
			break;
		}
		
		switch(postShift) {
		case SHIFT_NONE:
			opstr += "N";
			break;
		case SHIFT_LEFT:
			opstr += "L";
			break;
		case SHIFT_RIGHT:
			opstr += "R";
			break;
		default:
			opstr += "E";
			break;
		}
		return opstr;
	}
	
	/**
	 * Every name is padded to five characters, and unknown codes give "ERROR".
	 */
	public String getLogicUnitInstString() {
		switch(unit.getLogicUnitInst(id)) {
		case INST_NOP:
			return "NOP  ";
		case INST_ADD:
			return "ADD  ";
		case INST_SUB:
			return "SUB  ";
		case INST_AND:
			return "AND  ";
		case INST_OR:
			return "OR   ";
		case INST_MUL0:
			return "MUL0 ";
		case INST_MULT:
			return "MULT ";
		default:
			return "ERROR";
		}
	}
	
	/**
	 * Matches exact upper-case mnemonics only; a null, empty or unknown string throws
	 * UnknownInstructionException.
	 */
	public static int getInstructionCode(String str) throws UnknownInstructionException {
		if(str == null || str.equals("")) { 
			throw new UnknownInstructionException();
		}
		if(str.equals("NOP")) {
			return INST_NOP;
		} else if(str.equals("ADD")) {
			return INST_ADD;
		} else if(str.equals("SUB")) {
			return INST_SUB;
		} else if(str.equals("AND")) {
			return INST_AND;
		} else if(str.equals("OR")) {
			return INST_OR;
		} else if(str.equals("MUL0")) {
			return INST_MUL0;
		} else if(str.equals("MULT")) {
			return INST_MULT;
		} else {
			throw new UnknownInstructionException();
		}
	}

	/**
	 * The codes 0 to 2 fit in two bits, which the assembler packs as pre-shift in bits 3-2 and
	 * post-shift in bits 1-0; null, empty or unknown names throw.
	 */
	public static int getShiftOpCode(String str) throws UnknownInstructionException {
		if(str == null || str.equals("")) { 
			throw new UnknownInstructionException();
		}
		if(str.equals("RIGHT")) {
			return SHIFT_RIGHT;
		} else if(str.equals("LEFT")) {
			return SHIFT_LEFT;
		} else if(str.equals("NONE")) {
			return SHIFT_NONE;
		} else {
			throw new UnknownInstructionException();
		}
	}
	/**
	 * Five-character names for the shift codes; any other code gives "ERROR".
	 */
	public String getShiftStr(int shift) {
		switch(shift) {
		case SHIFT_NONE:
			return "NONE ";
		case SHIFT_LEFT:
			return "LEFT ";
		case SHIFT_RIGHT:
			return "RIGHT";
		default:
			return "ERROR";
		}
	}
}
