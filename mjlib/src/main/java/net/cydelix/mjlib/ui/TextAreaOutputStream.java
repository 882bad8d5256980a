package net.cydelix.mjlib.ui;

import java.awt.TextArea;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * AWT counterpart of JTextAreaOutputStream: output into a java.awt.TextArea.
 */
public class TextAreaOutputStream extends OutputStream {
    /**
     * Text area the output is written to.
     */
    protected TextArea textarea;

    /**
     * Pending output not yet appended to the text area.
     */
    private ByteArrayOutputStream buf;

    public TextAreaOutputStream(TextArea t) {
        this.textarea=t;
        buf=new ByteArrayOutputStream();
    }

    public void close() {
        flush();
    }

    /**
     * Nothing reaches the text area until flush; the caret then moves to the end.
     */
    public synchronized void flush() {
        textarea.append(buf.toString());
        buf.reset();
        textarea.setCaretPosition(textarea.getText().length());
    }

    public synchronized void write(int b) {
        buf.write(b);
    }
}
