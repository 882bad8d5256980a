/*
 * Describes one SuperH instruction form: its name, the type code of each operand, and its state
 * and stage counts, plus separate DSP counts when built with the six-argument constructor.
 * getOpType turns an operand string into a type code, so a parsed instruction can be matched
 * against an entry with equals(name, types).
 */
package net.cydelix.mics.processor.gdb;

/**
 * SuperHの命令中のオペランドと状態数(int,dspのそれぞれ),段数
 * (int,dspの)それぞれの情報を保持するデータクラス。
 */
class InstInfo {

    public static final int no_op = -1;
    public static final int imm   =  0;
    public static final int reg   =  1;
    public static final int value =  2;
    /**
     * label shares code 2 with value, so a label is matched and printed as value.
     */
    public static final int label =  2;
    public static final int pr    =  4;

    String name;
    int[]  operand;
    int    state;
    int    stage;
    int    state_dsp;
    int    stage_dsp;
    boolean dsp_modifier = false;
    
    InstInfo (String name,int[] operand,int state,int stage) {
	this.name    = name;
	this.operand = operand;
	this.state   = state;
	this.stage   = stage;
    }
    
    InstInfo (String name,int[] operand,int state,int state_dsp,int stage,int stage_dsp) {
	this(name,operand,state,stage);
	dsp_modifier = true;
	this.state_dsp = state_dsp;
	this.stage_dsp = stage_dsp;
    }
    
    public int getState () { return state; }
    public int getStage () { return stage; }
    
    /**
     * An overload, not an override of Object.equals: it needs an exact name and the same type
     * codes in the same order.
     */
    public boolean equals (String name,int[] operand) {
	if(!this.name.equals(name)) return false;
	if(operand.length != this.operand.length) return false;
	for(int i = 0;i < operand.length;i++) {
	    if(operand[i] != this.operand[i]) return false;
	}
	return true;
    }

    public String toString () {
	String buffer = ""+name+":";
	String operand_str = "";
	for(int i = 0;i < operand.length;i++) {
	    operand_str += ","+getOpTypeString(operand[i]);
	}
	if(operand_str.length() > 1) {
	    buffer += operand_str.substring(1);
	}
	buffer += "  [";
	buffer += "states = "+state;
	// Both DSP counts are printed only when state_dsp is positive.
	if(state_dsp > 0) {
	    buffer += "("+state_dsp+")";
	}
	buffer += ",stages = "+stage;
	if(state_dsp > 0) {
	    buffer += "("+stage_dsp+")";
	}
	buffer += "]";
	
	return buffer;
    }
    
    public static String getOpTypeString (int opType) {
	String string = "unknown";
	switch(opType) {
	case no_op:
	    string = "none";
	    break;
	case imm:
	    string = "imm";
	    break;
	case reg:
	    string = "reg";
	    break;
	case value:
	    string = "value";
	    break;
	case pr:
	    string = "pr";
	    break;
	}
	return string;
    }
    
    /**
     * Tested on the first character in order: "#4" is imm, "r3" reg, "@(8,gbr)" or "0x1000" value;
     * only a lowercase 'r' counts as a register, "pr" in any case is pr, and null, empty or
     * anything else is no_op.
     */
    public static int getOpType (String operand) {
	int result = no_op;
	
	if(operand == null || operand.equals("")) {
	    return no_op;
	} else if(operand.charAt(0) == '#') {
	    result = imm;
	} else if(operand.charAt(0) == 'r'){
	    result = reg;
	} else if(operand.charAt(0) == '@') {
	    result = value;
	} else if(operand.charAt(0) == '0') {
	    result = value;
	} else if(operand.toLowerCase().equals("pr")) {
	    result = pr;
	}
	return result;
    }
}
