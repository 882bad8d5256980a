package net.cydelix.mics.processor.rlu;

import net.cydelix.mics.MicsException;

/**
 * Lets a logic unit read the reconfigurable unit's input data at a fixed address, as it would read
 * a neighbouring unit's output.
 */
class GlobalDataProvider implements DataProvider {

	private ReconfigurableUnit unit;
	private int addr;
	
	public GlobalDataProvider(ReconfigurableUnit unit,int addr) {
		super();
		this.unit = unit;
		this.addr = addr;
	}
	public char getData(int offset) throws MicsException {
		char out=0;
		// Offsets 0 and 2 read addr, offset 1 reads addr+2, and any other offset yields 0.
		switch(offset) {
		case 0: // first source register
			out = unit.getInputData(addr);
			break;
		case 1: // second source register
			out = unit.getInputData(addr + 2);
			break;
		case 2:
			out = unit.getInputData(addr);
			break;
		}
		return out;
	}
}
