package net.cydelix.mics;

import java.io.File;

import net.cydelix.mics.gui.MicsArchitectureViewer;

public interface MicsShell 
{
    /**
     * The composite calls this with true after a run ends, normally or with an error. It is not
     * called after stop().
     */
    void setMicsEngineEnableState(boolean state);
    
    void exec() throws MicsException;
    void exec(File f) throws MicsException;
    MicsArchitectureViewer getMicsArchitectureViewerData(MicsCompositeElement element);
}
