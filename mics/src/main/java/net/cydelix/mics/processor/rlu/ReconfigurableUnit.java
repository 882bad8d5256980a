package net.cydelix.mics.processor.rlu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.cydelix.mics.ConfigErrorException;
import net.cydelix.mics.DataBuffer;
import net.cydelix.mics.ExecInfo;
import net.cydelix.mics.ExecutableElement;
import net.cydelix.mics.MicsElement;
import net.cydelix.mics.MicsException;
import net.cydelix.mics.MicsViewable;
import net.cydelix.mjlib.util.DataUtil;

import org.w3c.dom.Node;

/**
 * Reconfigurable logic unit: a square grid of LogicUnits configured from the .cnf file that
 * ConfigDataAssembler writes (attribute "config", relative to the architecture's folder), 4 bytes
 * a unit: instruction; shifts (pre-shift bits 3-2, post-shift 1-0, bit 7 and 6 the source
 * registers); source 0; source 1. A source inside the grid is that unit; the row just past the
 * grid is global input word c, read from the data buffer named by attribute "memory".
 */
public class ReconfigurableUnit extends MicsElement implements ExecutableElement, MicsViewable {
	private byte[] config;
	private int side;
	private LogicUnit[] units;
	private DataProvider[][] sources;
	private String memoryId;
	private ConfigDataViewer viewer;

	public void initialize(String basedir, Node node) throws MicsException {
		String file = getAttributeAsString(node, "config");
		memoryId = getAttributeAsString(node, "memory");
		if (file == null || memoryId == null) {
			throw new ConfigErrorException("config and memory are needed for " + id());
		}
		try {
			config = Files.readAllBytes(new File(basedir, file).toPath());
		} catch (IOException e) {
			throw new ConfigErrorException("cannot read config file: " + new File(basedir, file));
		}
		side = (int)Math.sqrt(size());
		if (side * side != size() || config.length % 4 != 0) {
			throw new ConfigErrorException("config is no square grid: " + file);
		}
		units = new LogicUnit[size()];
		for (int i = 0; i < units.length; i++) {
			units[i] = new LogicUnit(this, i);
		}
		sources = new DataProvider[size()][2];
		for (int i = 0; i < units.length; i++) {
			for (int n = 0; n < 2; n++) {
				int src = getInputSrc(i, n);
				if (src < size()) {
					sources[i][n] = units[src];
				} else if (src < size() + side) {
					sources[i][n] = new GlobalDataProvider(this, 4 * (src - size()));
				} else {
					throw new ConfigErrorException("no such source " + src + " for logic unit " + i);
				}
			}
		}
	}

	/**
	 * The number of logic units.
	 */
	public int size() {
		return config.length / 4;
	}

	public int getLogicUnitInst(int id) {
		return config[id * 4] & 0xff;
	}

	public int getLogicUnitPreShift(int id) {
		return (config[id * 4 + 1] >> 2) & 0x03;
	}

	public int getLogicUnitPostShift(int id) {
		return config[id * 4 + 1] & 0x03;
	}

	private int getInputSrc(int id, int n) {
		return config[id * 4 + 2 + n] & 0xff;
	}

	public DataProvider getInputSrcLogicUnit(int id, int n) {
		return sources[id][n];
	}

	/**
	 * The register input n reads of its source: bit 7 of the shift byte for source 0, bit 6 for
	 * source 1.
	 */
	public int getInputSrcRegister(int id, int n) {
		return (config[id * 4 + 1] >> (7 - n)) & 0x01;
	}

	/**
	 * 0-7 over the 3x3 neighbourhood row by row, skipping the centre; -1 for a source that is no
	 * neighbour.
	 */
	public int getInputSrcDir(int n, int id) {
		int src = getInputSrc(id, n);
		int row = src / side - id / side;
		int col = src % side - id % side;
		if (src >= size() || Math.abs(row) > 1 || Math.abs(col) > 1 || (row == 0 && col == 0)) {
			return -1;
		}
		int dir = (row + 1) * 3 + (col + 1);
		return dir > 4 ? dir - 1 : dir;
	}

	/**
	 * The 16-bit value at addr of the memory.
	 */
	public char getInputData(int addr) throws MicsException {
		DataBuffer memory = composite.getDataBuffer(memoryId);
		if (memory == null || !memoryId.equals(memory.id())) {
			throw new ConfigErrorException("no such memory: " + memoryId);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		memory.dump(addr, 2, out);
		byte[] b = out.toByteArray();
		return DataUtil.toChar(b[0], b[1]);
	}

	public String getLogicUnitInstString(int id) {
		return units[id].getLogicUnitInstString();
	}

	public String getLogicUnitShift(int id) {
		return units[id].getShiftOpString();
	}

	/**
	 * Every unit reads its inputs before any unit computes.
	 */
	public ExecInfo exec_first() throws MicsException {
		for (int i = 0; i < units.length; i++) {
			units[i].load();
		}
		return new ExecInfo();
	}

	/**
	 * Terminatable once a step changed no unit's output.
	 */
	public ExecInfo exec_second() throws MicsException {
		boolean changed = false;
		for (int i = 0; i < units.length; i++) {
			char high = units[i].getData(0);
			char low = units[i].getData(1);
			units[i].exec();
			changed |= high != units[i].getData(0) || low != units[i].getData(1);
		}
		if (viewer != null) {
			viewer.repaint();
		}
		return new ExecInfo(!changed, 0);
	}

	public void reset() {
		for (int i = 0; i < units.length; i++) {
			units[i].reset();
		}
	}

	public void show() {
		if (viewer == null) {
			viewer = new ConfigDataViewer();
		}
		viewer.setReconfigurableUnit(this);
	}

	/**
	 * One line a unit: row:col, instruction, shifts, and its output words.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer("[" + id() + "]");
		for (int i = 0; i < units.length; i++) {
			buf.append(String.format("\n%d:%d %s %s out 0x%04x 0x%04x (%d)", i / side, i % side,
									 getLogicUnitInstString(i), getLogicUnitShift(i),
									 (int)units[i].getData(0), (int)units[i].getData(1),
									 DataUtil.toInteger(units[i].getData(0), units[i].getData(1))));
		}
		return buf.toString();
	}

	public String[] getConnectedElements() {
		return new String[] {memoryId};
	}

	public String getImagePath() {
		return "rlu.png";
	}
}
