/*
 * Gives MICS a command line on standard input: it loads an architecture into the top composite and
 * sends each typed command to it or to one of its elements. A run goes on runThread, and every
 * command except stop first joins that thread, so commands never act on an architecture while it
 * runs. quit or end of input waits for the run, shuts the architecture down and exits the JVM.
 */
package net.cydelix.mics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import net.cydelix.mics.gui.MicsArchitectureViewer;
import net.cydelix.mjlib.util.DataUtil;
import net.cydelix.mjlib.xml.XMLParser;
import net.cydelix.mjlib.xml.XMLParserException;

/**
 * Shell on standard input. `run` goes on its own thread and the prompt comes back at once; `stop`
 * stops it, and any other command waits until the run has ended.
 */
public class MicsConsoleShell implements MicsShell
{
    public static final String PROMPT = "mics> ";
    private static final String HELP =
        "load FILE | run | step | reset | stop | status | info ID | print ADDR LEN"
        + " | write ADDR FILE | dump ADDR LEN FILE | show [ID] | quit";

    /**
     * Null until a load succeeds; top() turns a null here into the "no architecture loaded" error.
     */
    private MicsCompositeElement top;
    /**
     * Non-null only while a run may still be going; waitForRun joins it and clears it.
     */
    private Thread runThread;
    private boolean engineEnabled = true;

    public void setMicsEngineEnableState(boolean state)
    {
        engineEnabled = state;
    }

    /**
     * Loads an architecture: a top composite whose element children the engine creates.
     */
    public void exec(File f) throws MicsException
    {
        // A reload first waits for a running architecture to finish before replacing it.
        waitForRun();
        MicsCompositeElement composite = new MicsCompositeElement();
        try
        {
            composite.initialize_base(null, f.getAbsoluteFile().getParent(), f.getName(),
                                      XMLParser.getTopNode(f));
        }
        catch (XMLParserException e)
        {
            throw new MicsException("cannot read " + f + ": " + e.getMessage());
        }
        // The old architecture is shut down only after the new one has been read, so a file that
        // fails to parse leaves the old one loaded.
        if (top != null)
        {
            top.shutdown();
        }
        top = composite;
        System.out.println("loaded " + f);
    }

    public void exec() throws MicsException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line = "";
        // Loops until end of input, where readLine gives null, or a line that is "quit" after
        // trimming.
        while (line != null && !line.trim().equals("quit"))
        {
            System.out.print(PROMPT);
            System.out.flush();
            try
            {
                line = reader.readLine();
                // Blank lines are skipped without running anything.
                if (line != null && line.trim().length() > 0 && !line.trim().equals("quit"))
                {
                    command(line.trim().split("\\s+"));
                }
            }
            catch (Exception e)
            {
                // Any failure, including an argument index past the end for a command given too
                // few words, is printed, and the prompt comes back.
                System.out.println("error: " + e);
            }
        }
        waitForRun();
        if (top != null)
        {
            top.shutdown();
        }
        // Exits the whole JVM, so this method never returns to its caller.
        System.exit(0);
    }

    public MicsArchitectureViewer getMicsArchitectureViewerData(MicsCompositeElement element)
    {
        return new MicsArchitectureViewer(element);
    }

    private void command(String[] args) throws Exception
    {
        String cmd = args[0];
        // stop is handled before waitForRun, which would otherwise block until the run it is meant
        // to stop had ended.
        if (cmd.equals("stop"))
        {
            top().stop();
            return;
        }
        waitForRun();
        if (cmd.equals("load"))
        {
            exec(new File(args[1]));
        }
        else if (cmd.equals("run"))
        {
            setMicsEngineEnableState(false);
            // The top composite is run as a Runnable on a new thread, so the prompt returns while
            // it runs.
            runThread = new Thread(top());
            runThread.start();
        }
        else if (cmd.equals("step"))
        {
            // Prints "running" when step returns true and "terminated" when it returns false.
            System.out.println(top().step() ? "running" : "terminated");
        }
        else if (cmd.equals("reset"))
        {
            top().reset();
        }
        else if (cmd.equals("status"))
        {
            System.out.print(top().getProcStatusString());
        }
        else if (cmd.equals("info"))
        {
            System.out.print(element(args[1]).getInfo());
        }
        else if (cmd.equals("print"))
        {
            System.out.println(top().toString(DataUtil.parseInt(args[1]), DataUtil.parseInt(args[2])));
        }
        else if (cmd.equals("write"))
        {
            FileInputStream in = new FileInputStream(args[2]);
            top().write(DataUtil.parseInt(args[1]), in);
            in.close();
        }
        else if (cmd.equals("dump"))
        {
            OutputStream out = new FileOutputStream(args[3]);
            top().dump(DataUtil.parseInt(args[1]), DataUtil.parseInt(args[2]), out);
            out.close();
        }
        else if (cmd.equals("show"))
        {
            // With no id, or an id whose element is not MicsViewable, the top composite is shown;
            // an unknown id throws from element instead.
            MicsViewable viewable = args.length > 1 && element(args[1]) instanceof MicsViewable
                ? (MicsViewable) element(args[1]) : top();
            viewable.show();
        }
        else
        {
            // Prints the help text for any command it does not recognise.
            System.out.println("unknown command: " + cmd + "\n" + HELP);
        }
    }

    private MicsCompositeElement top() throws MicsException
    {
        if (top == null)
        {
            throw new MicsException("no architecture loaded");
        }
        return top;
    }

    /**
     * getMicsElement gives null for an unknown id.
     */
    private MicsElement element(String id) throws MicsException
    {
        MicsElement element = top().getMicsElement(id);
        if (element == null)
        {
            throw new MicsException("no such element: " + id);
        }
        return element;
    }

    private void waitForRun()
    {
        // Returns at once when no run was started.
        if (runThread != null)
        {
            try
            {
                // An interrupt is ignored, and runThread is cleared even though the run may not
                // have ended.
                runThread.join();
            }
            catch (InterruptedException e)
            {
            }
            runThread = null;
        }
    }
}
