package net.cydelix.mjlib.ui;

/**
 * What AWTOptionPane.main shows: the text field dialog, the text it gave, then the error dialog.
 */
public class AWTOptionPaneTest {
    public void go() {
        String s = AWTOptionPane.showTextFieldDialog(null, "AWTOptionPane",
                                                     "Input some text", "text");
        System.out.println("result: " + s);
        AWTOptionPane.showErrorDialog(null, "AWTOptionPane", "This is an error dialog.");
    }
}
