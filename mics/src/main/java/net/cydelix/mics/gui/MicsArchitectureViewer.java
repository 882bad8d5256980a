/*
 * Draws the elements of one composite on a canvas in an AWT frame and lets a click open an element
 * that can show itself. The frame is built on the first show and then kept, and paint and clicks
 * both take element positions from elementBounds, so what is drawn and what is clickable always
 * match.
 */
package net.cydelix.mics.gui;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import net.cydelix.mics.MicsCompositeElement;
import net.cydelix.mics.MicsElement;
import net.cydelix.mics.MicsViewable;

/**
 * Window of one composite: each element a box with its id, at its appearance x/y/width/height
 * (in a row where those are absent), with its image when that file exists. A click on an element
 * that is MicsViewable shows it. The window is made on first show.
 */
public class MicsArchitectureViewer
{
    private MicsCompositeElement composite;
    private Frame frame;

    public MicsArchitectureViewer(MicsCompositeElement composite)
    {
        this.composite = composite;
    }

    public void show()
    {
        // Built only once; later calls just show and repaint the same frame.
        if (frame == null)
        {
            frame = new Frame("MICS Architecture (" + composite.id() + ")");
            frame.addWindowListener(new WindowAdapter()
            {
                // Closing hides the frame rather than disposing it, so a later show can bring it
                // back.
                public void windowClosing(WindowEvent e)
                {
                    frame.setVisible(false);
                }
            });
            final Canvas canvas = new Canvas()
            {
                public void paint(Graphics g)
                {
                    // The array is read on every paint, so the drawing follows the composite's
                    // current elements.
                    MicsElement[] elements = composite.getMicsElementArray();
                    for (int i = 0; i < elements.length; i++)
                    {
                        Rectangle r = elementBounds(i, elements[i]);
                        String image = elements[i].getAppearance().image;
                        // The image is drawn only when the file exists, and the box and id are
                        // drawn after it, so they stay on top.
                        if (image != null && new File(image).exists())
                        {
                            Image img = Toolkit.getDefaultToolkit().getImage(image);
                            g.drawImage(img, r.x, r.y, r.width, r.height, this);
                        }
                        // The id is written 5 px in and 15 px down from the box's top-left corner.
                        g.drawRect(r.x, r.y, r.width, r.height);
                        g.drawString(elements[i].id(), r.x + 5, r.y + 15);
                    }
                }
            };
            canvas.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    MicsElement[] elements = composite.getMicsElementArray();
                    for (int i = 0; i < elements.length; i++)
                    {
                        // Every viewable element whose box contains the click is shown, so
                        // overlapping boxes each open.
                        if (elements[i] instanceof MicsViewable
                            && elementBounds(i, elements[i]).contains(e.getPoint()))
                        {
                            ((MicsViewable) elements[i]).show();
                        }
                    }
                }
            });
            frame.add(canvas);
            // The 640×480 size fits four default boxes, which end at x 20, 160, 300 and 440 plus
            // 120.
            frame.setSize(640, 480);
        }
        // Showing and repainting on every call brings a hidden frame back with current contents.
        frame.setVisible(true);
        frame.repaint();
    }

    private Rectangle elementBounds(int i, MicsElement element)
    {
        MicsElement.Appearance a = element.getAppearance();
        // Any missing value takes a default: element i goes at x = 20 + 140·i, y = 40, 120×80, so
        // element 2 sits at (300, 40) with a 20 px gap between boxes.
        return new Rectangle(a.x != null ? a.x.intValue() : 20 + 140 * i,
                             a.y != null ? a.y.intValue() : 40,
                             a.width != null ? a.width.intValue() : 120,
                             a.height != null ? a.height.intValue() : 80);
    }
}
