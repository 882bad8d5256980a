/*
 * Shows a reconfigurable unit's configuration in an AWT window as a square grid of cells. Each
 * cell box holds its instruction and shift text, and two coloured lines per cell point toward the
 * neighbouring cells that its two inputs use. setReconfigurableUnit hands the unit to the canvas,
 * retitles the window and shows it, and repaint redraws after the configuration changes.
 */
package net.cydelix.mics.processor.rlu;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfigDataViewer {
	/*
	 * 色について
	 * 青：ソースレジスタ0から入力
	 * 赤：それ以外のソースレジスタから入力
	 */
	
	class ConfigDataCanvas extends Canvas {
		
		private static final long serialVersionUID = 1L;
		private ReconfigurableUnit unit;
		
		private ConfigDataCanvas(){
			super();
			unit = null;
		}

		private void setReconfigurableUnit(ReconfigurableUnit unit) {
			this.unit = unit;
			repaint();
		}
		
		/**
		 * Cells are 60 pixels square and the grid starts 60 pixels from the top-left corner, so
		 * px(2) is 60+2*60 = 180.
		 */
		private int offset = 60;
		private int luwidth  = offset;
		private int luheight = offset;
		private int px(int val) {
			return offset + (val * luwidth);
		}
		private int py(int val) {
			return offset + (val * luheight);
		}

		/**
		 * Cell index is row*size+col, so with side 4 the cell at row 1, column 2 is index 6.
		 */
		private void paintLogicUnit(Graphics g,int size) {
			for(int row=0;row<size;row++) {
				for(int col=0;col<size;col++) {
					g.drawRect(px(col),py(row),luwidth,luheight);
					// Text sits 5 pixels in from the left, with the shift string 14 pixels below
					// the instruction.
					g.drawString(unit.getLogicUnitInstString(row*size+col),px(col)+5,py(row)+14);
					g.drawString(unit.getLogicUnitShift(row*size+col),px(col)+5,py(row)+28);
				}
			}
			
		}
		
		private void paintDirection(Graphics g,int size) {
			int dstX=0;
			int dstY=0;
			
			for(int row=0;row<size;row++) {
				for(int col=0;col<size;col++) {
					if(unit.getInputSrcRegister(row*size+col,0) == 0) {
						g.setColor(Color.blue);
					} else {
						g.setColor(Color.red);
					}
					// Codes 0 to 7 pick one of the eight neighbours, read left to right and top to
					// bottom with the cell itself skipped: 0 upper-left, 1 above, 2 upper-right, 3
					// left, 4 right, 5 lower-left, 6 below, 7 lower-right. Any other code gives a
					// zero-length line.
					switch(unit.getInputSrcDir(0,(row*size+col))) {
					case 0:
						dstX=-1;
						dstY=-1;
						break;
					case 1:
						dstX= 0;
						dstY=-1;
						break;
					case 2:
						dstX= 1;
						dstY=-1;
						break;
					case 3:
						dstX=-1;
						dstY= 0;
						break;
					case 4:
						dstX= 1;
						dstY= 0;
						break;
					case 5:
						dstX=-1;
						dstY= 1;
						break;
					case 6:
						dstX= 0;
						dstY= 1;
						break;
					case 7:
						dstX= 1;
						dstY= 1;
						break;
					default:
						dstX = 0;
						dstY = 0;
					}
					g.drawLine(px(col)+28,py(row)+28,px(col)+28+(dstX*luwidth),py(row)+28+(dstY*luheight)); 					
				}
			}
			dstX = 0;
			dstY = 0;
			
			// Same direction mapping as above, for the unit's second input.
			for(int row=0;row<size;row++) {
				for(int col=0;col<size;col++) {
					if(unit.getInputSrcRegister(row*size+col,1) == 0) {
						g.setColor(Color.blue);
					} else {
						g.setColor(Color.red);
					}
					switch(unit.getInputSrcDir(1,(row*size+col))) {
					case 0:
						dstX=-1;
						dstY=-1;
						break;
					case 1:
						dstX= 0;
						dstY=-1;
						break;
					case 2:
						dstX= 1;
						dstY=-1;
						break;
					case 3:
						dstX=-1;
						dstY= 0;
						break;
					case 4:
						dstX= 1;
						dstY= 0;
						break;
					case 5:
						dstX=-1;
						dstY= 1;
						break;
					case 6:
						dstX= 0;
						dstY= 1;
						break;
					case 7:
						dstX= 1;
						dstY= 1;
						break;
					default:
						dstX = 0;
						dstY = 0;
					}
					// Starts 4 pixels further in than the first input's lines, so the two stay
					// apart when both point the same way.
					g.drawLine(px(col)+32,py(row)+32,px(col)+32+(dstX*luwidth),py(row)+32+(dstY*luheight)); 					
				}
			}
			g.setColor(Color.black);			
		}

		public void paint(Graphics g) {
			if(unit == null) return;	
			// The side is the square root of the unit count, truncated; 16 units give a 4 by 4
			// grid.
			int size = (int)Math.sqrt(unit.size());
			// Lines are drawn first, so the cell boxes and text are painted over them.
			paintDirection(g,size);
			paintLogicUnit(g,size);	
		}


	}
	
	private ConfigDataCanvas canvas;
	private Frame frame = new Frame("Config Data Viewer");

	public ConfigDataViewer() {
		// Closing only hides the frame; the next setReconfigurableUnit shows it again with the
		// same canvas.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.setVisible(false);
			}
		});
		frame.setSize(600,600);
		canvas = new ConfigDataCanvas();
		frame.add(canvas);
		// Stays hidden until a unit is set.
		frame.setVisible(false);		
	}

	public void setReconfigurableUnit(ReconfigurableUnit unit) {
		canvas.setReconfigurableUnit(unit);
		frame.setTitle("Config Data Viewer (ID=" + unit.id() + ")");
		frame.setVisible(true);
	}

	public void repaint() {
		canvas.repaint();
	}
}
