/*
 * Presents a fixed column-major array as a read-only Swing table, taking column types from each
 * column's first cell; listeners are not stored, so tables get no change notifications.
 */
package net.cydelix.mics.util;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class MicsTableModel implements TableModel {
	private String[] columns; 
	// indexed as data[column][row]
	private Object[][] data;

	public MicsTableModel(String[] columns, Object[][] data) {
		this.columns = columns;
		this.data = data;
	}

	public void addTableModelListener(TableModelListener l) {
	}
	public Class getColumnClass(int columnIndex) {
		// Needs at least one row and a non-null first cell in the column, or this call fails.
		return data[columnIndex][0].getClass();
	}
	public int getColumnCount() {
		return columns.length;
	}
	public String getColumnName(int columnIndex) {
		return columns[columnIndex];
	}
	public int getRowCount() {
		// The row count comes from column 0, so all columns must be the same length.
		if (data!=null) return data[0].length;
		return 0;
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		return data[columnIndex][rowIndex];
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	public void removeTableModelListener(TableModelListener l) {
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		data[columnIndex][rowIndex]=value;
	}
}
