/*
 * Checked base exception of the simulator, which the other exceptions shown extend directly or
 * indirectly.
 */
package net.cydelix.mics;

public class MicsException extends Exception
{
    public MicsException()
    {
        super();
    }
    public MicsException(String s)
    {
        super(s);
    }
    public MicsException(Throwable e)
    {
        super(e);
    }
}
