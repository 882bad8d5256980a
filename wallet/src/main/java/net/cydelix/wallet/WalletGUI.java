/*
 * Builds one AWT window, held as an eager singleton, that gathers source paths, a processor name,
 * an output type and the no-align flag, and runs a compile on them. openGUI builds the widgets on
 * its first call, and every later call shows the same frame again with its contents kept. The
 * first build also sends System.out and System.err to the window's text area, so everything
 * printed from then on lands there, including the compile's own messages. Both buttons report to
 * actionPerformed, which tells them apart by identity: Add appends a chosen path to the list, and
 * Compile fills a WalletOptionSpec and prints the status that WalletDriver.doCompile returns.
 */
package net.cydelix.wallet;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;

import net.cydelix.mjlib.ui.TextAreaOutputStream;

/**
 * Wallet window: source files, processor, output type and the no-align check, and a Compile
 * button that runs WalletDriver.doCompile on them. Messages and the status go to the window.
 */
public class WalletGUI implements ActionListener {
    /**
     * Created when the class loads, but no widget exists until openGUI calls makeGUI.
     */
    private static WalletGUI instance = new WalletGUI();

    /** Closing the window ends the program when set, and only hides it otherwise. */
    public boolean standaloneFlag = false;

    /**
     * Parallel to outputTypes: the Choice gets these labels in this order, so its selected index
     * picks the type at the same position, and a label added here needs its type at the same index
     * there.
     */
    private static final String[] outputTypeLabels = {"asm", "LIR", "HIR", "snapshot", "binary"};
    private static final int[] outputTypes = {
        WalletOptionSpec.outputTypeAsm, WalletOptionSpec.outputTypeLIR,
        WalletOptionSpec.outputTypeHIR, WalletOptionSpec.outputTypeSnapShot,
        WalletOptionSpec.outputTypeBin
    };

    private Frame frame;
    private List sourceList;
    private TextField processorField;
    private Choice outputTypeChoice;
    private Checkbox noAlignCheckbox;
    private Button addButton;
    private Button compileButton;

    public static WalletGUI getInstance() {
        return instance;
    }

    private WalletGUI() {
    }

    public void openGUI() {
        // Built only once; a closed window is only hidden, so opening it again keeps the listed
        // files and the earlier output.
        if (frame == null) {
            makeGUI();
        }
        frame.setVisible(true);
    }

    private void makeGUI() {
        frame = new Frame("Wallet");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // In standalone mode closing ends the whole JVM; otherwise the frame is only
                // hidden.
                if (standaloneFlag) {
                    System.exit(0);
                }
                frame.setVisible(false);
            }
        });
        sourceList = new List(4);
        addButton = makeButton("Add Source...");
        Panel sources = new Panel(new BorderLayout());
        sources.add(new Label("Source files"), BorderLayout.NORTH);
        sources.add(sourceList, BorderLayout.CENTER);
        Panel p = new Panel();
        p.add(addButton);
        sources.add(p, BorderLayout.SOUTH);

        processorField = new TextField("simpleprocessor", 16);
        outputTypeChoice = new Choice();
        for (int i = 0; i < outputTypeLabels.length; i++) {
            outputTypeChoice.add(outputTypeLabels[i]);
        }
        // The name has to match a label exactly; "binary" is index 4, which maps to outputTypeBin.
        outputTypeChoice.select("binary");
        noAlignCheckbox = new Checkbox("no-align", true);
        compileButton = makeButton("Compile");
        Panel options = new Panel();
        options.add(new Label("Processor"));
        options.add(processorField);
        options.add(new Label("Output"));
        options.add(outputTypeChoice);
        options.add(noAlignCheckbox);
        options.add(compileButton);

        Panel top = new Panel(new BorderLayout());
        top.add(sources, BorderLayout.CENTER);
        top.add(options, BorderLayout.SOUTH);
        frame.add(top, BorderLayout.NORTH);

        TextArea textArea = new TextArea(12, 72);
        // Autoflush is on, so each println shows in the area at once.
        PrintStream out = new PrintStream(new TextAreaOutputStream(textArea), true);
        // Both swaps apply to the whole process and happen on the first openGUI, so output printed
        // before that goes to the old streams.
        System.setOut(out);
        System.setErr(out);
        frame.add(textArea, BorderLayout.CENTER);
        frame.pack();
    }

    private Button makeButton(String label) {
        Button button = new Button(label);
        // Every button shares this listener.
        button.addActionListener(this);
        return button;
    }

    /**
     * Runs the compile on the chosen files and prints its status.
     */
    private void compile() {
        String[] files = sourceList.getItems();
        // With no files nothing is built or run, and only the message is printed.
        if (files.length == 0) {
            System.out.println("no source file");
            return;
        }
        WalletOptionSpec spec = new WalletOptionSpec();
        spec.setFileName(files);
        spec.setProcessor(processorField.getText().trim());
        // The selected index goes through the parallel array, e.g. "LIR" at index 1 gives
        // outputTypeLIR.
        spec.setOutputType(outputTypes[outputTypeChoice.getSelectedIndex()]);
        spec.setCheckNoAlign(noAlignCheckbox.getState());
        // Only the first listed file is passed here, with "bin".
        spec.setOutputFileName(files[0], "bin");
        // The spec's coins arguments are echoed, joined by spaces, before the compile runs.
        System.out.println("compile " + String.join(" ", spec.getCoinsArgs()));
        // Each compile uses a new WalletDriver.
        System.out.println("status: " + new WalletDriver().doCompile(spec));
    }

    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == addButton) {
            // The LOAD dialog is modal, so setVisible blocks until the user picks a file or
            // cancels.
            FileDialog dialog = new FileDialog(frame, "Source file", FileDialog.LOAD);
            dialog.setVisible(true);
            // getFile is null on cancel, so nothing is added; picking the same file twice lists it
            // twice.
            if (dialog.getFile() != null) {
                sourceList.add(new File(dialog.getDirectory(), dialog.getFile()).getPath());
            }
        } else if (obj == compileButton) {
            compile();
        }
    }
}
