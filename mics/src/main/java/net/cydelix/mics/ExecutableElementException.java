/*
 * MicsException for failures of executable elements, extended by ConfigErrorException, whose
 * constructors forward a message or cause.
 */
package net.cydelix.mics;

public class ExecutableElementException extends MicsException
{
    public ExecutableElementException()
    {
        super();
    }
    public ExecutableElementException(String s)
    {
        super(s);
    }
    public ExecutableElementException(Throwable e)
    {
        super(e);
    }
}
