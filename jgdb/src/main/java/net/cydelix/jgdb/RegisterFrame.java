/*
 * Shows register names and values in a two-column read-only `JTable` inside its own frame.
 * `update` pulls both arrays from the parent window's current client into the inner model and then
 * forces a redraw. Because the model ignores listeners, the table learns of new data only through
 * the explicit `revalidate`, `repaint` and `pack` calls. Closing the window only hides it, so the
 * same frame and model are shown again later.
 */
package net.cydelix.jgdb;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Display Register
 */
public class RegisterFrame {
    /** Swing Frame */
    JFrame frame;
    /** Table */
    private JTable table;
    /** Data Model Class */
    private RegisterTableModel dm;
    /** Parent Frame */
    JGDBWindow parent;

    public RegisterFrame(JGDBWindow parent) {
        this.parent = parent;
        this.frame = new JFrame("Register Panel");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Hiding rather than disposing keeps the table and its model alive for the next
                // `setVisible(true)`.
                frame.setVisible(false);
            }
        });
        dm = new RegisterTableModel();
        table = new JTable(dm);
        frame.getContentPane().add(new JScrollPane(table));
        frame.pack();
        frame.setVisible(false);
    }

    public void setVisible(boolean f){
        frame.setVisible(f);
    }
    /**
     * update gdb register name and value
     */
    public void update(){
        // Requires `parent.gdb()` to be non-null; `JGDBWindow` calls this only after checking for
        // a client. Names and values are fetched in two separate calls and stored as they are
        // returned.
        dm.setRegNameList(parent.gdb().getRegNameList());
        dm.setRegValueList(parent.gdb().getRegValueList());
        repaint();
    }
    /**
     * repaint for Data Model
     */
    public void repaint(){
        // No model events are fired, so the table is revalidated and repainted by hand, and `pack`
        // resizes the frame to fit the new row count.
        table.revalidate();
        table.repaint();
        frame.pack();
        frame.repaint();
    }
    /**
     * return Data Model
     */
    public RegisterTableModel getDataModel(){
        return this.dm;
    }
    /**
     * Data model for Register Table
     */
    class RegisterTableModel implements TableModel {

        private String columns[] = {
                "name", "value"
        };

        private String[] regNameList;
        private String[] regValueList;

        public RegisterTableModel() {
            super();
        }

        public void addTableModelListener(TableModelListener l) {
            // no use
        }

        public Class getColumnClass(int columnIndex) {
            // Every column reports `String` as its class.
            return "".getClass();
        }

        public int getColumnCount() {
            return columns.length;
        }

        public String getColumnName(int columnIndex) {
            return columns[columnIndex];
        }

        /**
         * The row count comes from the names alone, so the values array must be at least as long;
         * otherwise `getValueAt` throws for the extra rows.
         */
        public int getRowCount() {
            if(regNameList != null) {
                return regNameList.length;
            }
            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 returns the name; every other column index returns the value.
            if(columnIndex == 0) {
                return regNameList[rowIndex];
            }else {
                return regValueList[rowIndex];
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public void removeTableModelListener(TableModelListener l) {
            // no use
        }

        public void setRegNameList(String[] regNameList) {
            this.regNameList = regNameList;
        }

        public void setRegValueList(String[] regValueList) {
            this.regValueList = regValueList;
        }

        /**
         * Writes straight into the arrays handed to the setters. The table never calls this for
         * edits, because `isCellEditable` always returns false.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if(columnIndex == 0) {
                if(rowIndex < getRowCount()) {
                    regNameList[rowIndex] = (String)aValue;
                }
            }else {
                if(rowIndex < getRowCount()) {
                    regValueList[rowIndex] = (String)aValue;
                }
            }
        }
    }
}
