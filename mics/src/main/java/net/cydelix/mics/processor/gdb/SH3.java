/*
 * Steps an SH program in gdb one instruction at a time and sends the memory accesses that stop gdb
 * with SIGBUS or SIGEMT to elements reached through channels. init, or initialize, which also
 * reads the channel list, must run before stepping, since it creates the gdb client and loads the
 * target. exec_first parses the instruction at the PC into an OperationCode, which reads memory
 * addresses from the registers before the step, then steps. On those signals memoryHook turns a
 * store into a channel write and a load into a channel read, and writeback later fills
 * destRegister; a stop without a signal ends the program.
 */
package net.cydelix.mics.processor.gdb;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cydelix.jgdb.GDBClient;
import net.cydelix.jgdb.GDBMIInterface;
import net.cydelix.jgdb.GDBXMLClient;
import net.cydelix.mics.Channel;
import net.cydelix.mics.ChannelConnectable;
import net.cydelix.mics.ExecInfo;
import net.cydelix.mics.ExecutableElement;
import net.cydelix.mics.ExecutableElementException;
import net.cydelix.mics.MicsDataPacket;
import net.cydelix.mics.MicsElement;
import net.cydelix.mics.MicsException;
import net.cydelix.mics.memory.RandomAccessMemoryDataPacket;
import net.cydelix.mics.util.ChannelManager;
import net.cydelix.mjlib.util.DataUtil;
import net.cydelix.mjlib.xml.XMLParser;
import net.cydelix.mjlib.xml.XMLParserException;

import org.w3c.dom.Node;

/**
 * <p>SH3 Processor implementation using gnu gdb (<a href="http://sources.redhat.com/gdb/">http://sources.redhat.com/gdb/</a>).
 */
public class SH3 extends MicsElement implements ExecutableElement, ChannelConnectable {

    /**
     * Created by init as a local gdb MI interface or an XML-RPC client, depending on the
     * configured type.
     */
    private GDBClient gdb;
    private ChannelManager channelManager;
    /**
     * Destination register of the last load sent by memoryHook; writeback writes the returned data
     * into it.
     */
    String destRegister;
    int    destWidth;
    /**
     * Set when gdb stops without a signal and cleared by reset; once set, exec_first no longer
     * touches gdb and execAll stops looping.
     */
    private boolean terminatedFlag;
    private String targetFilePath, targetGdbPath, targetGdbHostName;
    private int targetGdbPort; 

    private OperationCode lastCode;

    /**
     * One disassembled instruction: mnemonic, typed operands, the matching InstInfo, the access
     * width in bytes and the addresses of its memory operands.
     */
    class OperationCode {
	String op_name;
	Operand[] operand;
	InstInfo info;
	int width;
	/**
	 * Indexed like operand; only entries for value-type operands are filled, the rest stay 0.
	 */
	int[] preOperandValue;

	class Operand {
	    int type;
	    String value;
	    
	    public Operand (int type,String value) {
		this.type = type;
		this.value = value;
	    }

	    public String toString () { return value+"%"+InstInfo.getOpTypeString(type); }
	}

	/**
	 * "MOV.L" gives 4, "MOV.B" gives 1, and ".W" or no suffix gives 2; since only these three
	 * values occur, memoryHook always finds a matching case.
	 */
	public int getOperandWidth (String op_name) {
	    int width = 2;
	    if(op_name.indexOf(".W") > 0) {
		width = 2;
	    } else if(op_name.indexOf(".L") > 0){
		width = 4;
	    } else if(op_name.indexOf(".B") > 0){
		width = 1;
	    }

	    return width;
	}

	private Pattern codePattern = Pattern.compile("(\\S+)\\s*(.*)\\s*");
	
	public OperationCode (String codeString) throws Exception {
	    Matcher matcher = codePattern.matcher(codeString);
	    if(!matcher.matches()) {
		throw new Exception("syntax error");
	    }

	    op_name = matcher.group(1).toUpperCase();
	    width = getOperandWidth(op_name);
	    
	    operand = parseOperand(matcher.group(2));
	    info    = SHInstList.getInstance().getInstInfo(op_name,getType());
	    // exec_first builds the OperationCode before stepInstruction, so these addresses use the
	    // register values from before the instruction.
	    preOperandValue = new int[operand.length];
	    for(int i = 0;i < operand.length;i++) {
		if(operand[i].type == InstInfo.value) {
		    preOperandValue[i] = getAccessAddress(i);
		}
	    }
	}

	private int[] getType () {
	    int[] type = new int[operand.length];
	    for(int i = 0;i < type.length;i++) {
		type[i] = operand[i].type;
	    }
	    return type;
	}

	/**
	 * Commas inside parentheses are rejoined: "@(8,gbr),r0" splits into "@(8", "gbr)", "r0" and
	 * becomes the operands "@(8,gbr)" and "r0"; pos counts the rejoined operands.
	 */
	private Operand[] parseOperand (String operandString) {
	    Operand[] retval;
	    if(operandString.equals("")) {
		retval = new Operand[0];
	    } else {
		String [] operand_tmp = operandString.split(",");
		String [] operand_str = new String[operand_tmp.length];
		
		int pos = 0;
		for(int i = 0;i < operand_tmp.length;i++,pos++) {
		    // @(8,gbr)のようなケースに対応
		    if(operand_tmp[i].indexOf('(')>0) {
			operand_str[pos] = operand_tmp[i]+","+operand_tmp[i+1];
			i++;
		    } else {
			operand_str[pos] = operand_tmp[i];
		    }
		}
		
		retval = new Operand[pos];
		for(int i = 0;i < retval.length;i++) {
		    retval[i] = new Operand(InstInfo.getOpType(operand_str[i]),operand_str[i]);
		}
	    }
	    return retval;
	}

	public String toString () {
	    String buffer = "[OperationCode] "+op_name;
	    for(int i = 0;i < operand.length;i++) {
		buffer+= " "+operand[i];
	    }
	    return buffer;
	}

	public int getOperandSize () { return operand.length; }
	private Pattern dispRegPattern = Pattern.compile("@\\((\\d+),(.+)\\)");

	public int getAccessAddress (int pos) {
	    Matcher matcher = null;
	    String sva = operand[pos].value;
	    
	    if(sva.startsWith("@r")) {
		if(sva.endsWith("+")) {
		    return DataUtil.parseInt(gdb.readRegister(sva.substring(1,sva.length()-1)));
		} else {
		    return DataUtil.parseInt(gdb.readRegister(sva.substring(1)));
		}
	    } else if(sva.startsWith("@-r")) {
		return DataUtil.parseInt(gdb.readRegister(sva.substring(2)));
	    } else if(sva.startsWith("@(r0,")) {
		String[] tmp = sva.substring(2,sva.length()-1).split(",");
		String r0 = gdb.readRegister(tmp[0]);
		String regValue = gdb.readRegister(tmp[1]);
		return DataUtil.parseInt(r0)+DataUtil.parseInt(regValue);
	    } else if(sva.startsWith("@")) {
		matcher = dispRegPattern.matcher(sva);
		if(matcher.matches()) {
		    int disp  = DataUtil.parseInt(matcher.group(1));
		    return DataUtil.parseInt(gdb.readRegister(matcher.group(2)))+disp;
		} else {
		    System.out.println("unsupported access: "+sva);
		    return 0;
		}
	    } else if(sva.charAt(0)=='0') {
		return DataUtil.parseInt(sva.split("\\s+")[0]);
	    } else {
		System.out.println("unsupported access: "+sva);
		return 0;
	    }
	}

    }
    
    /**
     * Handles only two-operand moves: register to memory sends a write with the source register's
     * value read after the step, memory to register sends a read whose result writeback stores;
     * other forms are only printed. Packet addresses are relative to the found channel, e.g.
     * 0x1004 on a channel with offset 0x1000 gives 4.
     */
    private void memoryHook (OperationCode code) throws ExecutableElementException {
	if(code.operand.length == 2 && code.operand[0].type == InstInfo.reg &&
	   code.operand[1].type == InstInfo.value) {
	    int value = DataUtil.parseInt(gdb.readRegister(code.operand[0].value));
	    // The store, like the load, uses the address captured before the step.
	    int addr  = code.preOperandValue[1];
	    ChannelManager.Element eb = channelManager.search(addr);

	    try {
		MicsDataPacket packet = null; 
		byte bv[] = DataUtil.toByteArray(value);
		// Width 1 sends bv[3], width 2 sends bv[2] and bv[3], and width 4 sends all of bv.
		switch(code.width) {
		case 1: // write byte
		    packet = RandomAccessMemoryDataPacket.writePacket(addr-eb.offset,1,8,new byte[]{bv[3]});
		    break;
		case 2: // write int
		    packet = RandomAccessMemoryDataPacket.writePacket(addr-eb.offset,1,16,new byte[]{bv[2],bv[3]});
		    break;
		case 4: // write 2int
		    packet = RandomAccessMemoryDataPacket.writePacket(addr-eb.offset,2,16,bv);
		    break;
		}
		eb.getChannel().writeRequest(this,packet);
	    } catch (MicsException e) {
		System.out.println("SH3 memory hook exception: "+e.getMessage());
		throw new ExecutableElementException(e);
	    }
	} else if(code.operand.length == 2 && code.operand[0].type == InstInfo.value &&
		  code.operand[1].type == InstInfo.reg) {
	    destRegister = code.operand[1].value;
	    destWidth    = code.width;
	    
	    int    addr = code.preOperandValue[0];
	    ChannelManager.Element eb = channelManager.search(addr);
	    
	    try {
		MicsDataPacket packet = RandomAccessMemoryDataPacket.readPacket(addr-eb.offset,code.width,8);
		eb.getChannel().readRequest(this,packet);
	    } catch (MicsException e) {
		throw new ExecutableElementException(e);
	    }
	} else {
	    System.out.println("unsupported data transfer instruction:"+code);
	}
    }
   
    /**
     * Puts the read data into the register remembered by memoryHook, adding gdb's "$" prefix and
     * passing the data as a big-endian value string.
     */
    public void writeback (MicsDataPacket packet) {
	RandomAccessMemoryDataPacket rmp = (RandomAccessMemoryDataPacket)packet;
	gdb.setValueToRegister("$"+destRegister,
			       DataUtil.toBigEndianValueString(rmp.data));
    }
    
    public int getChannelOffset (Channel channel) {
	return channelManager.search(channel);
    }

    /**
     * The text after the colon-and-blanks separator of the disassembly line is parsed, and the
     * cycle count is that instruction's InstInfo state. A stop with a signal is handled and
     * resumed past the instruction; a stop without one ends the program.
     */
    public ExecInfo exec_first () throws ExecutableElementException {
	// Not terminatable while the program runs; the end of the program sets it below.
	ExecInfo info = new ExecInfo(false, 0);
	if(terminatedFlag) {
	    info.setTerminatableFlag(true);
	} else {
	    try {
		String pccode = gdb.readPCCode();
		String[] tmp = pccode.split(":\\s+");
		OperationCode opcode = new OperationCode(tmp[1]);
		gdb.stepInstruction();
		lastCode = opcode;
		info.setCycle(lastCode.info.getState());
		if(gdb.isStopped()) {
		    String signal;
		    if((signal = gdb.getSignal()) != null) {
			if(signal.startsWith("SIGBUS") ||
			   signal.startsWith("SIGEMT")) {
			    memoryHook(opcode);
			} else {
			    System.out.println("signal:"+signal);
			}
			// Every SH instruction is 2 bytes, so this skips the instruction that raised the
			// signal, whatever the signal was.
			gdb.setValueToRegister("$pc","$pc+2");
		    } else {
			terminatedFlag = true;
			info.setTerminatableFlag(true);
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
		throw new ExecutableElementException(e);
	    }
	}
	return info;
    }

    /**
     * The second phase does no work and returns a default ExecInfo.
     */
    public ExecInfo exec_second () throws ExecutableElementException { return new ExecInfo(); }

    /**
     * Reloads the target and restarts at main; before init there is no gdb, so only the flag is
     * cleared.
     */
    public void reset () { 
	if(gdb != null) {
	    gdb.doInit(new File(targetFilePath),"main");
	}
	terminatedFlag = false;
    }

    /**
     * type "local" or "xmlrpc" chooses the client and the gdb string goes to its constructor; any
     * other type throws, and an IOException from the client becomes a MicsException.
     */
    public void init (String type,String target,String gdb) throws MicsException {
	targetGdbPath  = gdb;
	targetFilePath = target;
	try {
	    if(type.equals("local")) {
		this.gdb = new GDBMIInterface(gdb);
	    } else if(type.equals("xmlrpc")) {
		this.gdb = new GDBXMLClient(gdb);
	    } else {
		throw new MicsException("illetal type value: "+type);
	    }
	} catch (IOException e) {
	    throw new MicsException("cannot initialize net.cydelix.mics.processor.gdb.SH3");
	}
	this.gdb.doInit(new File(target),"main");
    }

    /**
     * Reads the target, gdb and type attributes and calls init, then registers each "channel"
     * child under its id with its offset as base address; a bad number or XML error becomes a
     * MicsException.
     */
    public void initialize (String basedir,Node conf) throws MicsException {
	channelManager = new ChannelManager(composite);
	
	try {
	    String buffer_target = XMLParser.getAttribute(conf,"target").getNodeValue();
	    String buffer_gdb    = XMLParser.getAttribute(conf,"gdb").getNodeValue();
	    String buffer_type   = XMLParser.getAttribute(conf,"type").getNodeValue();
	    init(buffer_type,buffer_target,buffer_gdb);
	    
	    Node[] channels = XMLParser.getNamedNodeArray(conf,"channel");
	    for(int i = 0;i < channels.length;i++) {
		Node channel = channels[i];
		String channelId  = XMLParser.getAttribute(channel,"id").getNodeValue();
		int    baseAddress= DataUtil.parseInt(XMLParser.getAttribute(channel,"offset").getNodeValue());
		channelManager.add(channelId,baseAddress);
	    }
	} catch(NumberFormatException e) {
	    throw new MicsException("configuration syntax error: net.cydelix.mics.processor.gdb");
	} catch(XMLParserException e) {
	    throw new MicsException("configuration syntax error: net.cydelix.mics.processor.gdb");
	}
    }

    /**
     * One step as exec_first takes it: memoryHook only for a SIGBUS or SIGEMT stop, and the end of
     * the program sets terminatedFlag.
     */
    public void execStepCode() throws Exception {
	exec_first();
    }

    /**
     * Steps at least once and until terminatedFlag is set, stopping early on any exception; the
     * rate divides steps by milliseconds, so 5000 steps in 100 ms print 50.0 kHz.
     */
    public void execAll () {
	Calendar cal = Calendar.getInstance();
	System.out.println("start execution at "+cal.getTime());
	long slatency = cal.getTimeInMillis();
	int count  = 0;
	try {
	    do {
		execStepCode();
		count++;
	    } while(!terminatedFlag);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	cal = Calendar.getInstance();
	System.out.println("stop execution at "+cal.getTime());
	long elatency = cal.getTimeInMillis();
	long latency  = elatency-slatency;
	System.out.print("exec cycles: "+count);
	if(latency > 0) {
	    System.out.println(" C/S: "+((double)count/latency)+"kHz");
	} else {
	    System.out.println("");
	}
    }

    public void shutdown () {
	gdb.doQuit();
    }
 
    public static void main (String[] argv)  throws Exception {
	SH3 sh3 = new SH3();
	sh3.init("local","l:\\a.out","sh-hitachi-elf-gdb");
	sh3.execAll();
	sh3.shutdown();
    }

    public String[] getConnectedElements () { return channelManager.getConnectedElements(); }
    
    /**
     * One line each for id, class, gdb, host, port and target, then one line per channel with its
     * id and offset.
     */
    public String getInfo () {
	String buffer = "";
	buffer += "id: "+super.id()+"\n";
	buffer += "class: "+getClass().getName()+"\n";
	buffer += "gdb: "+targetGdbPath+"\n";
	buffer += "host: "+targetGdbHostName+"\n";
	buffer += "port: "+targetGdbPort+"\n";
	buffer += "target: "+targetFilePath+"\n";
	ChannelManager.Element ebs[] = channelManager.array();
	for(int i = 0;i < ebs.length;i++) {
	    ChannelManager.Element eb = ebs[i];
	    buffer += "  Channel ID: "+eb.id+",";
	    buffer += " offset = "+(eb.offset)+"\n";
	}
	return buffer;
    }

    public String toString () {
	return getInfo()+(lastCode == null ? "" : lastCode.toString());
    }

    public String getImagePath () { return "superh.png"; }
}
