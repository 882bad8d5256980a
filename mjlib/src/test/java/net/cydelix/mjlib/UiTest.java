/*
 * Drives AWT dialogs the way a user would and checks the text-area output streams. answer starts a
 * thread that waits for a showing dialog, fills in its text field and presses OK. The main test
 * runs AWTOptionPane.main on its own thread, because its modal dialogs block, and arms one answer
 * for each dialog in turn.
 */
package net.cydelix.mjlib;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;

import net.cydelix.mjlib.ui.AWTOptionPane;
import net.cydelix.mjlib.ui.JTextAreaOutputStream;
import net.cydelix.mjlib.ui.TextAreaOutputStream;

import org.junit.Test;

/** Needs a display (xvfb-run). */
public class UiTest {
    /** Answers the next modal dialog as a user would: the text typed, then the OK button. */
    static void answer(final String text) {
        new Thread() {
            public void run() {
                try {
                    // Polls at most 1200 times, 50 ms apart, about a minute, then gives up without
                    // failing.
                    for (int i = 0; i < 1200; i++) {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof Dialog && w.isShowing()) {
                                // Waits 200 ms after the dialog shows before touching its
                                // components.
                                Thread.sleep(200);
                                if (text != null) {
                                    ((TextField) find(w, TextField.class)).setText(text);
                                }
                                Button ok = (Button) find(w, Button.class);
                                // The ActionEvent is dispatched straight to the button instead of
                                // a simulated mouse click.
                                ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
                                return;
                            }
                        }
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                }
            }
        }.start();
    }

    /**
     * Depth-first search of the component tree; it returns the first match, or null when there is
     * none.
     */
    static Component find(Container c, Class type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return k;
            }
            if (k instanceof Container && find((Container) k, type) != null) {
                return find((Container) k, type);
            }
        }
        return null;
    }

    @Test
    public void mainShowsTheTextDialogThenTheErrorDialog() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            answer("typed text");
            Thread second = new Thread() {
                public void run() {
                    AWTOptionPane.main(new String[0]);
                }
            };
            second.start();
            // "result" is printed only after the text dialog has closed, so the second answer can
            // only meet the error dialog.
            while (!buf.toString().contains("result")) {
                Thread.sleep(50);
            }
            answer(null);
            // Waits up to 20 seconds; if main is still running, the error dialog was never
            // answered.
            second.join(20000);
            assertFalse(second.isAlive());
        } finally {
            System.setOut(out);
        }
        assertEquals("result: typed text\n", buf.toString());
    }

    @Test
    public void outputStreamsWriteIntoTheirTextAreas() throws Exception {
        TextArea area = new TextArea();
        // Autoflush makes println flush the stream, which is the only time TextAreaOutputStream
        // appends to the area.
        PrintStream awt = new PrintStream(new TextAreaOutputStream(area), true, "UTF-8");
        awt.println("gdb: 日本");
        assertEquals("gdb: 日本\n", area.getText());
        JTextArea jarea = new JTextArea();
        PrintStream swing = new PrintStream(new JTextAreaOutputStream(jarea), true);
        swing.println("h\u00e9llo \u20ac42");
        assertEquals("h\u00e9llo \u20ac42\n", jarea.getText());
    }
}
