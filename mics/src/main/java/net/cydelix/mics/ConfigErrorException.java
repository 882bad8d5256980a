/*
 * Executable-element exception for configuration errors, with no-argument, cause and message
 * constructors that pass straight to the superclass.
 */
package net.cydelix.mics;

public class ConfigErrorException extends ExecutableElementException 
{
    public ConfigErrorException()
    {
        super();
    }
    public ConfigErrorException(Throwable e)
    {
        super(e);
    }
    public ConfigErrorException(String s)
    {
        super(s);
    }
}
