/*
 * Result of one execution phase: whether the element may terminate, and how many cycles it
 * reports. The composite engine adds both phases' cycle counts into the element's wait before its
 * next turn, and keeps stepping while any phase result says it cannot terminate. The default is
 * terminatable with zero cycles, which adds no wait.
 */
package net.cydelix.mics;

public class ExecInfo
{
    private boolean terminatableFlag;
    private int cycle;
    
    public ExecInfo()
    {
        this(true, 0);
    }
    
    public ExecInfo(boolean terminatable_flag, int cycle)
    {
        terminatableFlag = terminatable_flag;
        this.cycle = cycle;
    }
    
    public void setTerminatableFlag(boolean terminatable_flag)
    {
        terminatableFlag = terminatable_flag;
    }
    
    public boolean isTerminatable()
    {
        return terminatableFlag;
    }
    
    public int getCycle()
    {
        return cycle;
    }
    
    public void setCycle(int cycle)
    {
        this.cycle = cycle;
    }
}
