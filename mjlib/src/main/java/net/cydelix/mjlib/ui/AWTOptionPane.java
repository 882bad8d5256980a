/*
 * Shows blocking AWT dialogs: a text prompt that returns what the user typed, and a message box
 * with a single OK button. Each call builds a fresh instance whose modal Dialog holds the message
 * on top and the controls below. The listeners store the outcome in the instance's result field
 * and dispose the dialog, which ends the blocking show(). The prompt then returns that field: the
 * text on Enter or OK, null on Cancel or window close.
 */
package net.cydelix.mjlib.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * オプションペインのAWT版
 *
 */

public class AWTOptionPane
{
    /**
     * Set by the listeners before they dispose the dialog and read only after the modal show() has
     * returned; null means the prompt was cancelled or closed.
     */
    String result;
    Dialog dialog;

    public static final int TextField=1;

    /**
     * The dialog is modal, and that is what makes show() in the static methods wait for the user.
     */
    private AWTOptionPane(Frame parent, String title) {
        dialog = new Dialog(parent,title,true);
    }

    public static String showTextFieldDialog(Frame parent, String title,
                                             String message, String preset) {
        // Uses a default field width of 40 columns.
        return showTextFieldDialog(parent,title,message,preset,40);
    }

    public static String showTextFieldDialog(Frame parent, String title,
                                      String message, String preset, int cols)
    {
        final AWTOptionPane pane = new AWTOptionPane(parent,title);
        pane.dialog.setLayout(new BorderLayout());

        Label label = new Label(message);
        pane.dialog.add(label,BorderLayout.NORTH);

        final TextField textfield = new TextField(cols);
        // A null preset leaves the field empty; otherwise the preset's leading and trailing spaces
        // are dropped.
        if(preset!=null)textfield.setText(preset.trim());
        pane.dialog.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent e) {
                    pane.result = null;
                    pane.dialog.dispose();
                }
            });


        // Pressing Enter in the field accepts the text just like OK.
        textfield.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    pane.result = textfield.getText();
                    pane.dialog.dispose();
                }
            });
        pane.dialog.add(textfield,BorderLayout.CENTER);

        // create button
        Button ok = new Button("OK");
        ok.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    pane.result = textfield.getText();
                    pane.dialog.dispose();
                }
            });

        Button cancel = new Button("Cancel");
        cancel.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    pane.result = null;
                    pane.dialog.dispose();
                }
            });
        Panel p=new Panel();
        p.add(ok);
        p.add(cancel);
        pane.dialog.add(p,BorderLayout.SOUTH);

        pane.dialog.pack();
        // Blocks until a listener calls dispose(), so result is already set when the next line
        // reads it.
        pane.dialog.show();

        return pane.result;
    }

    public static void showErrorDialog(Frame parent, String title, String message)
    {
        final AWTOptionPane pane= new AWTOptionPane(parent,title);

        pane.dialog.setLayout(new BorderLayout());

        Label label= new Label(message);
        pane.dialog.add(label,BorderLayout.NORTH);

        // Closing the window and pressing OK both only dispose the dialog; this method never reads
        // result.
        pane.dialog.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent e) {
                    pane.result= null;
                    pane.dialog.dispose();
                }
            });

        // create button
        Button ok= new Button("OK");
        ok.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    pane.dialog.dispose();
                }
            });

        Panel p= new Panel();
        p.add(ok);
        pane.dialog.add(p,BorderLayout.SOUTH);

        pane.dialog.pack();
        pane.dialog.show();

        return;
    }

    public static void main(String[] args) {
        AWTOptionPaneTest t=new AWTOptionPaneTest();
        t.go();
    }
}
