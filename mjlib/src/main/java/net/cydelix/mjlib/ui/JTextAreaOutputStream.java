package net.cydelix.mjlib.ui;

import java.io.OutputStream;

import javax.swing.JTextArea;

public class JTextAreaOutputStream extends OutputStream {
    /**
     * Text area the output is written to.
     */
    protected JTextArea textarea;

    /**
     * Pending output not yet appended to the text area.
     */
    
    private StringBuffer buf;
    
    /**
     * Creates an output stream that writes into the given text area.
     */
    public JTextAreaOutputStream(JTextArea t) {
	    this.textarea=t;
        buf=new StringBuffer();
    }

    /**
     * Flush the additional input
     */
    public void close() {
        // Pending text is flushed before the buffer is dropped.
        flush();
        buf=null;
    }

    /**
     * Set additional input to Textarea
     */
    public void flush() {
        // Nothing reaches the text area until flush; the caret is then moved to the end so the
        // newest output stays visible.
        textarea.append(buf.toString());
        buf=new StringBuffer();
        textarea.setCaretPosition(textarea.getText().length());
    }

    /**
     * Buffers len bytes from the byte array b starting at offset off.
     * @param b - the data.
     * @param off - the start offset in the data.
     * @param len - the number of bytes to write.
     */
    public void write(byte b[], int off, int len) {
        buf.append((new String(b,off,len)));
    }
    
    /**
     * Write an array of byte
     * @param b - byte array
     */
    public void write(byte b[]) {
        // Decoded with the platform default charset.
        buf.append((new String(b)));
    }
    
    /**
     * Write one byte
     * @param b - byte
     */
    
    public void write(int b) {
	    // Each byte becomes one char in 0..255, so multi-byte encodings are not decoded on this
	    // path.
	    buf.append((char)(b & 0xFF));
    }

    
}
