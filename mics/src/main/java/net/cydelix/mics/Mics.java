package net.cydelix.mics;

import java.io.File;

/**
 * MICS, the simulator: holds the shell in use, a console shell by default.
 */
public class Mics
{
    private static Mics instance = new Mics();
    private MicsShell shell = new MicsConsoleShell();

    public static Mics getInstance()
    {
        return instance;
    }

    public MicsShell shell()
    {
        return shell;
    }

    /**
     * Loads the architecture file when one is given, then reads typed commands.
     */
    public static void main(String[] args) throws MicsException
    {
        MicsShell shell = getInstance().shell();
        if (args.length > 0)
        {
            try
            {
                shell.exec(new File(args[0]));
            }
            catch (MicsException e)
            {
                System.out.println(e.getMessage());
            }
        }
        shell.exec();
    }
}
