/*
 * Runs a small AWT front end for a GDB client. `main` calls `go`, which schedules `makeGUI` on the
 * Swing event thread. `makeGUI` builds the frame, the menus, a text area that takes over
 * `System.out`, and a hidden `RegisterFrame`. Every plain menu item reports to `actionPerformed`,
 * which tells them apart by object identity and runs the matching dialog helper; each helper
 * returns a `DialogStatus`, which is printed as "OK" or as its message. The shared `gdb` field
 * stays null until Connect succeeds, so GDB actions other than Connect only print a prompt before
 * then.
 */
package net.cydelix.jgdb;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import net.cydelix.mjlib.ui.AWTOptionPane;
import net.cydelix.mjlib.ui.TextAreaOutputStream;

/**
 * J-GDB Main window
 */
public class JGDBWindow implements ActionListener {

    /** main frame */
    private Frame frame;
    /** menubar */
    private MenuBar menubar;
    /** register frame */
    private RegisterFrame register;
    /** gdb client */
    private GDBClient gdb;
    /**
     * After `makeGUI` runs, everything printed through `System.out` is routed to a stream built on
     * this area.
     */
    private TextArea textArea;
    
    private MenuItem connectFileMenuItem;
    private MenuItem loadFileMenuItem;
    private MenuItem quitFileMenuItem;

    private MenuItem addBreakGDBMenuItem;
    private MenuItem stepGDBMenuItem;
    private MenuItem runGDBMenuItem;
    private MenuItem registerWindowItem;
    /**
     * Target-type checkboxes behave as a single-choice group; the list is rebuilt on every
     * successful connect.
     */
    private CheckboxMenuItemList gdbTargetTypeList;

    /**
     * `RegisterFrame.update` reads the client through this accessor; it returns null until a
     * connect succeeds.
     */
    public GDBClient gdb() {
        return gdb;
    }
    /**
    * 
    * Preparation of J-GDBWindow interface
    *
    */
    private void makeGUI() {
        frame = new Frame("J-GDB/MI");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Goes through `exit` so a connected client gets `doQuit` before the JVM stops.
                exit(0);
            }
        });
        frame.setSize(640, 480);
        //  menu
        menubar = new MenuBar();
        makeMenu(menubar);
        frame.setMenuBar(menubar);
        // text
        textArea = new TextArea();
        // Autoflush is on, so each `println` is flushed at once; this must precede the first
        // `println` below, or that text would go to the old stdout.
        System.setOut(new PrintStream(new TextAreaOutputStream(textArea), true));
        frame.add(textArea, BorderLayout.CENTER);

        // Created hidden; it keeps `this` so it can fetch the current client through `gdb()` on
        // each update.
        register = new RegisterFrame(this);

        frame.setVisible(true);
        System.out.println("At first, please connect gdb process");
    }

    /**
     * Sends `doQuit` only when a client exists, then ends the process with the given status.
     */
    final void exit(int stat) {
        if(gdb != null) {
            gdb.doQuit();
        }
        System.exit(stat);
    }
    /**
     * prepare MenuItem
     */
    private MenuItem makeMenuItem(Menu menu, String label) {

        MenuItem item = new MenuItem(label);
        // All items share this listener, which is why `actionPerformed` compares the event source
        // against the stored fields.
        item.addActionListener(this);
        menu.add(item);
        return item;

    }
    /**
     * prepare Menu
     */
    private void makeMenu(MenuBar menubar) {

        makeFileMenu(menubar);
        makeGDBMenu(menubar);
        makeWindowMenu(menubar);
    }
    /**
     * prepare file menu
     */
    private void makeFileMenu(MenuBar menubar) {

        Menu m = new Menu("File");

        // The File menu holds only Quit; the Connect and Load items, despite their field names,
        // are added to the GDB menu.
        quitFileMenuItem = makeMenuItem(m,"Quit");

        menubar.add(m);
    }
    /**
     * prepare GDB menu
     */
    private void makeGDBMenu(MenuBar menubar){
        Menu m = new Menu("GDB");
        connectFileMenuItem = makeMenuItem(m,"Connect");
        loadFileMenuItem = makeMenuItem(m,"Load");
        gdbTargetTypeList = new CheckboxMenuItemList(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                CheckboxMenuItem obj = (CheckboxMenuItem) e.getSource();
                String s = obj.getLabel();
                // `gdb` is non-null here because the submenu stays disabled until
                // `updateGDBTypeList` runs, which happens only after `gdb` is assigned.
                if(gdb.setTargetType(s)){
                    System.out.println("set target as " + s);
                    // Leaves the clicked item as the only checked one; on failure, passing null
                    // unchecks every item, including the one AWT just toggled.
                    gdbTargetTypeList.setSelectedCheckbox(obj);
                }else{
                    System.out.println("cannot set target as " + s);
                    gdbTargetTypeList.setSelectedCheckbox(null);
                }
            }
        },"Type");
        gdbTargetTypeList.setEnabled(false);
        m.add(gdbTargetTypeList.menu());
        m.addSeparator();
        addBreakGDBMenuItem = makeMenuItem(m,"Add Break");
        stepGDBMenuItem = makeMenuItem(m,"Step I");
        runGDBMenuItem = makeMenuItem(m,"Run");
        menubar.add(m);
    }
    /**
     * update GDB type menu
     */
    private void updateGDBTypeList(String[] types) {
        // Clearing first means reconnecting replaces the entries rather than appending to them:
        // two connects returning 3 types still leave 3 items.
        gdbTargetTypeList.removeAll();
        for(int i = 0 ; i < types.length ; i++) {
            gdbTargetTypeList.newCheckbox(types[i]);
        }
        gdbTargetTypeList.setEnabled(true);
    }

    /**
     * prepare window menu
     */
    private void makeWindowMenu(MenuBar menubar){
        Menu m = new Menu("Window");
        registerWindowItem = makeMenuItem(m,"Register");
        menubar.add(m);
    }

    public void go() {
        // `go` returns immediately; the whole GUI is built later on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                makeGUI();
            }
        });
    }

    public static void main(String[] args) {
        JGDBWindow mainWindow = new JGDBWindow();
        mainWindow.go();
    }

    /**
     * The flag starts true with an empty message; `setError` switches it to failure and stores the
     * text to print.
     */
    class DialogStatus{
        boolean flag = true;
        String message = "";
        public void setError(String mesg){
            flag = false;
            message = mesg;
        }
    }
    /**
     * prepare for Connected Gdb with dialog
     */
    private DialogStatus connectGDBDialog(){
        DialogStatus status = new DialogStatus();
        String s = AWTOptionPane.showTextFieldDialog(frame,
                "Connected to GDB",
                "Input path of GDB which you want to connect",
                "gdb");
        // Trimming makes whitespace-only input count as empty. Empty or null input skips the
        // connect entirely, yet the status still reports success.
        if(s != null) {
            s = s.trim();
        }
        if(s != null && s.length() > 0 ) {
            try {
                // If the constructor throws, gdb keeps its previous value; else that one is quit.
                GDBClient next = new GDBMIInterface(s);
                if(gdb != null) {
                    gdb.doQuit();
                }
                gdb = next;
                // Each new client supplies its own target types, which replace the submenu
                // contents and enable it.
                updateGDBTypeList(gdb.getTargetList());
            } catch (IOException e) {
                status.setError("cannot execute: " + s);
            }
        }
        return status;
    }
    /**
     * prepare for load file with dialog
     */
    private DialogStatus loadFileDialog(){
        DialogStatus status = new DialogStatus();
        FileDialog dialog = new FileDialog(frame,"Open",FileDialog.LOAD);
        dialog.setVisible(true);
        // `FileDialog.getFile` returns null when no file was chosen, which takes the else branch
        // below.
        String filename = dialog.getFile();
        File f = null;
        if(filename != null) {
            f = new File(dialog.getDirectory(),filename);
            if(f != null && !f.exists()) {
                status.setError("no such file: " + f.getAbsolutePath());
            }else if(!gdb.doInit(f, null)){
                status.setError("cannot initialize for " + f.getAbsolutePath());
            }
        }else{
            status.setError("file is not selected");
        }
        return status;
    }
    /**
     * prepare for add break symbol with dialog
     */
    private DialogStatus addBreakDialog(){
        DialogStatus status  = new DialogStatus();
        String s = AWTOptionPane.showTextFieldDialog(frame,
                "Add Break Point",
                "Input Symbol or Address of Break Point",
                null);
        // Short-circuiting calls `setBreakPoint` only for non-empty input. Unlike Connect, the
        // input is not trimmed, and null or empty input reports OK without any call.
        if(s != null && s.length() > 0 && !gdb.setBreakPoint(s)){
            status.setError("cannot set break point at " + s);
        }
        return status;
    }

    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if(e != null) {
            if( obj == connectFileMenuItem) {
                DialogStatus status = connectGDBDialog();
                if( status.flag) {
                    System.out.println("OK");
                }else{
                    System.out.println(status.message);
                }
            }else if( gdb == null && (obj == loadFileMenuItem || obj == addBreakGDBMenuItem
                    || obj == stepGDBMenuItem || obj == runGDBMenuItem)) {
                System.out.println("At first, please connect gdb process");
            }else if( obj == loadFileMenuItem) {
                DialogStatus status = loadFileDialog();
                if( status.flag) {
                    System.out.println("OK");
                }else{
                    System.out.println(status.message);
                }
            }else if( obj == quitFileMenuItem) {
                exit(0);
            }else if( obj == addBreakGDBMenuItem) {
                DialogStatus status = addBreakDialog();
                if( status.flag) {
                    System.out.println("OK");
                }else{
                    System.out.println(status.message);
                }
            }else if( obj ==  stepGDBMenuItem) {
                // Prints the step's result text and then refreshes the register table so it shows
                // the post-step values.
                String result = gdb.stepInstruction();
                System.out.println(result);
                register.update();
            }else if( obj ==  runGDBMenuItem) {
                // The run result is not printed; only the register table is refreshed afterwards.
                gdb.doRun();
                register.update();
            }else if( obj == registerWindowItem) {
                // Without a client, the window opens with whatever the model last held, which is
                // empty before any update.
                if(gdb != null) {
                    register.update();
                }
                register.setVisible(true);
            }
        }
    }

    /**
     * AWT has no group for `CheckboxMenuItem`, so this keeps its own list beside the menu in order
     * to enforce a single checked item.
     */
    class CheckboxMenuItemList {

        ArrayList checkBoxList;
        ItemListener listener;
        Menu menu;

        public CheckboxMenuItemList(ItemListener listener, String label) {
            this.listener = listener;
            checkBoxList = new ArrayList();
            menu = new Menu(label);
        }

        public Menu menu() {
            return menu;
        }

        public void newCheckbox(String name) {
            CheckboxMenuItem item = new CheckboxMenuItem(name);
            // New items start unchecked, and all of them share the one listener passed to the
            // constructor.
            item.setState(false);
            item.addItemListener(listener);
            checkBoxList.add(item);
            menu.add(item);
        }

        public void removeAll() {
            checkBoxList.clear();
            menu.removeAll();
        }

        public void setEnabled(boolean flag) {
            menu.setEnabled(flag);
        }

        /**
         * Checks only the item identical to `btn`; null, or an item not in the list, leaves every
         * entry unchecked.
         */
        public void setSelectedCheckbox(CheckboxMenuItem btn){
            Iterator it = checkBoxList.iterator();
            while(it.hasNext()){
                CheckboxMenuItem b = (CheckboxMenuItem)it.next();
                if(b == btn){
                    b.setState(true);
                }else{
                    b.setState(false);
                }
            }
        }
    }
}
