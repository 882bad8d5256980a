/*
 * Drives a JGDBWindow the way a user does, by dispatching events to its menu items, which the test
 * reaches by reflecting on private fields. choose fires each menu action on a separate thread, so
 * while any modal dialog is open the test thread can find it and answer with text or a file. The
 * test checks the messages given before gdb is connected, reconnection, target selection, and a
 * load-break-run-step sequence read back from the text area and the register table.
 */
package net.cydelix.jgdb;

import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Drives the window's menus as a user does; needs a display (xvfb-run). */
public class JGDBWindowTest {
    JGDBWindow window;

    /**
     * getDeclaredField sees only fields declared by the object's own class, not inherited ones.
     */
    Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Chooses a menu item; a dialog it opens is answered with text, or with file for a FileDialog. */
    void choose(String item, final String text, final File file) throws Exception {
        // The field holds a MenuItem, such as runGDBMenuItem.
        final MenuItem menuItem = (MenuItem) field(window, item);
        // The action runs on its own thread because a modal dialog would block it until answered.
        Thread user = new Thread() {
            public void run() {
                menuItem.dispatchEvent(new ActionEvent(menuItem, ActionEvent.ACTION_PERFORMED, menuItem.getLabel()));
            }
        };
        user.start();
        // Polls only when an answer is supplied, at most 400 passes, while the action thread is
        // still alive.
        for (int i = 0; user.isAlive() && (text != null || file != null) && i < 400; i++) {
            for (Window w : Window.getWindows()) {
                // FileDialog is tested first because it is also a Dialog and would otherwise be
                // handed text.
                if (w instanceof FileDialog && w.isShowing()) {
                    // The pause lets the dialog finish showing before its fields are set.
                    Thread.sleep(300);
                    ((FileDialog) w).setDirectory(file.getParent());
                    ((FileDialog) w).setFile(file.getName());
                    w.setVisible(false);
                } else if (w instanceof Dialog && w.isShowing()) {
                    Thread.sleep(300);
                    // The first direct TextField child is filled in, and an ACTION_PERFORMED event
                    // then submits it as Enter would.
                    TextField field = (TextField) find((Container) w, TextField.class);
                    field.setText(text);
                    field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
                }
            }
            Thread.sleep(50);
        }
        // Waits at most 20 seconds for the action to finish.
        user.join(20000);
    }

    /**
     * Searches only the direct children of c and returns the first component of the type, or null
     * when none matches.
     */
    static Component find(Container c, Class type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return k;
            }
        }
        return null;
    }

    @Test
    public void menusDriveTheStandInGdb() throws Exception {
        PrintStream out = System.out;
        window = new JGDBWindow();
        try {
            window.go();
            Frame frame = null;
            // go shows the frame asynchronously, so the test polls until the private frame field
            // is set and showing.
            while (frame == null || !frame.isShowing()) {
                Thread.sleep(100);
                frame = (Frame) field(window, "frame");
            }
            choose("runGDBMenuItem", null, null);
            choose("stepGDBMenuItem", null, null);
            String before = ((TextArea) field(window, "textArea")).getText();
            // Four pieces means exactly three "please connect gdb" messages while no gdb is
            // connected.
            assertEquals(before, 4, before.split("please connect gdb", -1).length);
            choose("connectFileMenuItem", GDBMIInterfaceTest.STANDIN, null);
            GDBMIInterface first = (GDBMIInterface) window.gdb();
            choose("connectFileMenuItem", GDBMIInterfaceTest.STANDIN, null);
            // Connecting a second time must end the first gdb's process within 5 seconds.
            assertTrue(first.getProcess().waitFor(5, java.util.concurrent.TimeUnit.SECONDS));
            Menu types = ((JGDBWindow.CheckboxMenuItemList) field(window, "gdbTargetTypeList")).menu();
            assertEquals("remote", types.getItem(0).getLabel());
            final CheckboxMenuItem sim = (CheckboxMenuItem) types.getItem(1);
            sim.setState(true);
            // The ItemEvent is dispatched on the event thread and waited for, so the target is set
            // before the file is loaded.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    sim.dispatchEvent(new ItemEvent(sim, ItemEvent.ITEM_STATE_CHANGED, "sim", ItemEvent.SELECTED));
                }
            });
            choose("loadFileMenuItem", null, GDBMIInterfaceTest.listing());
            choose("addBreakGDBMenuItem", "main", null);
            choose("runGDBMenuItem", null, null);
            choose("stepGDBMenuItem", null, null);
            choose("registerWindowItem", null, null);
            JTable table = (JTable) field(field(window, "register"), "table");
            assertEquals("r1", table.getValueAt(1, 0));
            assertEquals("0x5", table.getValueAt(1, 1));
            String text = ((TextArea) field(window, "textArea")).getText();
            assertTrue(text, text.contains("set target as sim"));
            // Five pieces means exactly four lines that begin with OK.
            assertEquals(text, 5, text.split("\nOK", -1).length);
            assertTrue(text, text.contains("reason=\"end-stepping-range\""));
            window.gdb().doQuit();
        } finally {
            // System.out is saved at the start and put back here, so anything the window does to
            // it does not carry past the test.
            System.setOut(out);
        }
    }
}
