/*
 * MicsException for data buffer stream loads and dumps, whose constructors pass a message or cause
 * to the superclass.
 */
package net.cydelix.mics;

public class DataBufferException extends MicsException 
{
    public DataBufferException()
    {
        super();
    }
    public DataBufferException(String s)
    {
        super(s);
    }
    
    public DataBufferException(Throwable e)
    {
        super(e);
    }
}
