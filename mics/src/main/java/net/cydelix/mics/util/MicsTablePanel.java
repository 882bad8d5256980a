/*
 * Wraps any table model in a window with an Update button above a scrollable monospaced table. The
 * window starts hidden and only hides on close, so setVisible can show it again. Pressing Update
 * or calling update() revalidates the table and repacks the frame, so the table shows the model's
 * current contents.
 */
package net.cydelix.mics.util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class MicsTablePanel implements ActionListener {
	private JFrame frame;
	private JTable table;
	private JButton updateButton;

	
	public MicsTablePanel(String title, TableModel model) {
		super();
		frame=new JFrame(title);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing (WindowEvent e) {
				frame.setVisible(false);
			}
		});
		table=new JTable(model);
		table.setFont(new Font("MonoSpaced", Font.PLAIN, 12));

		frame.setLayout(new BorderLayout());
		
		JPanel buttonPanel=new JPanel();
		updateButton=new JButton("Update");
		updateButton.addActionListener(this);
		buttonPanel.add(updateButton);
		frame.getContentPane().add(buttonPanel, BorderLayout.NORTH);

		JPanel tablePanel=new JPanel();
		tablePanel.add(new JScrollPane(table));
		frame.getContentPane().add(tablePanel, BorderLayout.CENTER);

		frame.pack();
		// Built hidden; callers show it with setVisible(true).
		frame.setVisible(false);
	}

	public void setVisible(boolean visible) {
		frame.setVisible(visible);
	}

	public void update() {
		repaint();
	}

	public void repaint() {
		table.revalidate();
		table.repaint();

		// Repacking resizes the frame to the table's new preferred size, for example after the
		// model gains rows.
		frame.pack();
		frame.repaint();
	}

	public void actionPerformed(ActionEvent e) {
		Object source=e.getSource();
		if (source==null) return;
		if (source==updateButton) {
			repaint();
		}
	}

	public interface DataMode {}

}
