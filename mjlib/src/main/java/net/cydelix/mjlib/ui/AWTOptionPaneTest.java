package net.cydelix.mjlib.ui;

import java.awt.Frame;

/**
 * What AWTOptionPane.main shows: the text field dialog, the text it gave, then the error dialog.
 */
public class AWTOptionPaneTest {
    public void go() {
        String s = AWTOptionPane.showTextFieldDialog((Frame)null, "AWTOptionPane",
                                                     "Input some text", "text");
        System.out.println("result: " + s);
        AWTOptionPane.showErrorDialog((Frame)null, "AWTOptionPane", "This is an error dialog.");
    }
}
