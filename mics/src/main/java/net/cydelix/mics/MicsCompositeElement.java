/*
 * Container that builds child elements from XML, sorts them by the interfaces they implement, runs
 * the executable ones as a cycle-stepped engine and presents its data buffers as one address
 * space. initialize creates each child by class name, gives every executable an engine slot, lists
 * channels and connectables, and places each buffer at the end of the previous one. run calls step
 * repeatedly: step advances the cycle, lets each ready executable run both phases, and turns the
 * cycles they report into a wait. Buffer calls by address go to the buffer whose range holds the
 * address, after its offset is subtracted.
 */
package net.cydelix.mics;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import net.cydelix.mics.gui.MicsArchitectureViewer;

import org.w3c.dom.Node;

/**
 * CPU,Memory等のコンポジットエレメント
 * <P>
 * 複数の実行可能，データバッファ，チャネルなどをもち，Micsエンジンとして動作可能．
 * <P>
 * 
 */
public class MicsCompositeElement extends MicsElement 
    implements Runnable,ExecutableElement,DataBuffer,MicsViewable
{
    
    /**
     * Every child in creation order; the other lists hold the same objects seen through their
     * interfaces, and one element can appear in several of them.
     */
    private ArrayList<MicsElement> element; //MicsElementの集合

    //DataBufferを集めたもの
    private ArrayList<DataBuffer> ram;
    //Channel,ChannelConnectableを集めたもの
    private ArrayList<Channel> channel;
    private ArrayList<ChannelConnectable> channelConnectable;

    /**
     * Pairs a buffer with its start address in the composite's address space; the offsets are
     * running sums of the sizes of earlier buffers.
     */
    private class DataBufferElement 
    {
        DataBuffer data;
        int offset;
        public DataBufferElement(DataBuffer data, int offset)
        {
            this.data = data;
            this.offset = offset;
        }
    }
    //DataBuffer型のオブジェクトが増えるごとにオフセットがつけられ，dataBufferElementsに挿入
    private ArrayList<DataBufferElement> dataBufferElements;

    private MicsArchitectureViewer viewer;

    /**
     * Engine slot for one executable: step is its remaining wait in cycles, and it runs its phases
     * only when step is zero.
     */
    private class MicsEngineElement 
    {
        ExecutableElement proc;
        int step; //１サイクルごとに，step -1
        /**
         * Collects the cycles that both phases report during the current turn, until updateCycle
         * moves the total into step.
         */
        int tmpCycle; //両相で返されたサイクル数の合計

        public MicsEngineElement(ExecutableElement proc)
        {
            this.proc = proc;
        }
        
        /**
         * Stops at zero, so an element that is already ready stays ready.
         */
        public void decrement() 
        {
            if (step > 0) 
            {
                step--;
            }
        }

        public void addCycle(int cycle) 
        {
            tmpCycle += cycle;
        }

        /**
         * Only a ready element takes its new wait. Example: phases report 2 and 1, so step becomes
         * 3; the next two steps decrement it to 2 and then 1, so the element skips them, and on
         * the third step it reaches 0 and the element runs again. Phases that report 0 let the
         * element run on every step.
         */
        public void updateCycle() 
        {
                if (isExecutable()) 
                {
                    step = tmpCycle;
                    tmpCycle = 0;
                }
        }

        public boolean isExecutable() 
        {
            return (step == 0);
        }
    }

    private ArrayList<MicsEngineElement> executableElements;
    /**
     * activeFlag marks a run in progress and blocks both reset and a second run. executableFlag is
     * cleared by stop() to end the run loop. Both are volatile, so a change made on another thread
     * is seen by the looping thread.
     */
    private volatile boolean activeFlag,executableFlag;

    /**
     * Zeroes the engine cycle counter but not the wait counters in the slots.
     */
    private void init() 
    {
            activeFlag = false;
            executableFlag = false;
            cycle = 0;
    }

    public MicsCompositeElement() 
    {
            element = new ArrayList<MicsElement>();
            ram = new ArrayList<DataBuffer>();
            channel = new ArrayList<Channel>();
            channelConnectable = new ArrayList<ChannelConnectable>();
            dataBufferElements = new ArrayList<DataBufferElement>();
            executableElements = new ArrayList<MicsEngineElement>();
            init();
    }

    /**
     * Drops every child and slot without calling shutdown or reset on any of them.
     */
    public void clear() 
    {
        element.clear();
        ram.clear();
        channel.clear();
        channelConnectable.clear();
        dataBufferElements.clear();
        executableElements.clear();
        init();
    }

    /**
     * Resets only the executable children, and only while no run is active; otherwise it just
     * prints a message.
     */
    public void reset() 
    {
        if(!activeFlag)
        {
            for(MicsEngineElement element: executableElements)
            {
                element.proc.reset();
            }

            init();
        }
        else
        {
            System.out.println("cannot reset processors while engin is active.");
        }
    }

    /**
     * Clearing executableFlag ends the run loop after the current step. Because run() then finds
     * the flag false, it skips the end-of-run report and does not re-enable the engine in the
     * shell.
     */
    public void stop() 
    {
        executableFlag = false;
        System.out.println("engine is stopped at "+cycle);
        activeFlag = false;
    }

    /**
     * One line per executable, in slot order, built from each element's toString.
     */
    public String getProcStatusString() throws MicsException
    {
        StringBuffer buffer = new StringBuffer();
        for (Iterator<MicsEngineElement> iter = executableElements.iterator(); iter.hasNext();) 
        {
            buffer.append(iter.next().proc.toString() + "\n");
        }
        return buffer.toString();
    }

    /**
     * First half of a step: counts one cycle and shortens every wait by one before any element
     * runs.
     */
    private void stepCycle() 
    {
        cycle++;
        for(MicsEngineElement element: executableElements)
        {
            element.decrement();
        }
    }

    /**
     * Second half of a step: counts another cycle, so the engine cycle grows by two per step, and
     * gives each ready element the wait it has accumulated.
     */
    private void updateCycle() 
    {
        cycle++;
        for(MicsEngineElement element: executableElements)
        {
            element.updateCycle();
        }
    }

    //true;実行継続
    //false;実行終了（停止状態）
    public boolean step() throws MicsException,ExecutableElementException,
    ConfigErrorException,DataBufferException
    {   
        ExecInfo info1,info2;
        // The order matters. Waits shrink before the phases run, so an element whose wait reaches
        // zero runs in this same step. New waits are assigned only after both phases have added
        // their cycles.
        stepCycle();

        info1 = exec_first();

        info2 = exec_second();

        updateCycle();

        // Continues while either phase reports an element that cannot terminate or is still
        // waiting; the run ends only when both phases allow termination.
        return (!info1.isTerminatable() || !info2.isTerminatable());
    }

    private int cycle;

    public void run()
    {
        // A call made while a run is active only prints a message.
        if (!activeFlag) 
        {
            activeFlag = true;
            Calendar calStart = Calendar.getInstance();

            System.out.println("Starting of Execution All at "+calStart.getTime());
            long startTime = calStart.getTimeInMillis();

            // The flag is set before the loop, so stop() can clear it. Its value after the loop
            // tells a normal finish from a stop.
            executableFlag = true;
            try 
            { 
                while(step() && executableFlag);
                activeFlag = false;
            } 
            catch (MicsException e) 
            {
                // Any MicsException from a child ends the run, re-enables the engine in the shell
                // and prints the cycle reached; the early return skips the normal end report.
                activeFlag = false;
                Mics.getInstance().shell().setMicsEngineEnableState(true);
                System.out.println("Program Terminated at "+Calendar.getInstance().getTime()+" abnormally.");                
                System.out.println(e.getMessage()+" at "+cycle);
                return;
            }
            Calendar calEnd = Calendar.getInstance();
            if(executableFlag)
            {
                //プログラム実行終了
                Mics.getInstance().shell().setMicsEngineEnableState(true);

                System.out.println("Program Terminated at "+calEnd.getTime());                
                long endTime = calEnd.getTimeInMillis();
                long execTime = endTime - startTime;
                System.out.print("Execution Cycle: "+cycle+" Time: "+execTime+"ms");
                // Cycles per millisecond equal thousands of cycles per second, hence the kHz
                // label. A run shorter than one millisecond prints no rate, because the divisor
                // would be zero.
                if (execTime > 0) 
                {
                    System.out.println(" C/S: "+(((double) cycle)/((double) execTime))+"kHz");
                } 
                else 
                {
                    System.out.println("");
                }
            }
        } 
        else 
        {
            System.out.println("cannot start while engin is active.");
        }
    }

    /**
     * 一回目の実行を行う．
     * <P>
     * 実行可能なエレメントは，１サイクルの実行を２回に分けて行う．<BR>
     * MicsProcessorクラスの場合は，アドレス生成などが，第一相．
     * ALU実行が第二相と分けて行うことができる．この実装によってパイプライン化なども
     * 実現できる．
     * <P>
     * パイプライン化のため，実行を二回に分けるが．１サイクルのなかでの，どの相から
     * 実行するか，など順序は厳密には保証されないため，並列性が高いようにコーディング
     * すべきである．
     * @return 実行情報
     * @throws MicsException エラーが起きた時にはMicsExceptionを投げる．
     * @see ExecInfo
     */
    public ExecInfo exec_first() throws MicsException
    {
        ExecInfo coreinfo;
        boolean continueFlag = false;
        // A waiting element is skipped but still counts as unable to terminate. A null result adds
        // no cycles and does not keep the composite running.
        for (MicsEngineElement element : executableElements) 
        {
            if(element.isExecutable())
            {
                coreinfo = element.proc.exec_first();
                if(coreinfo != null)
                {
                    element.addCycle(coreinfo.getCycle());
                    if(!coreinfo.isTerminatable())
                    {
                        //このプロセッサコアはまだ終了できない
                        continueFlag = true; //一つでも終了できなければcompositeも終了できない
                    }
                }
            }
            else //待ちサイクル中
            {
                continueFlag = true;
            }
        }
        // The composite reports zero cycles, so an enclosing composite gives it no wait.
        return new ExecInfo(continueFlag == false,0);
    }

    /**
     * 二回目の実行を行う．
     * <P>
     * 実行可能なエレメントは，１サイクルの実行を２回に分けて行う．<BR>
     * MicsProcessorクラスの場合は，アドレス生成などが，第一相．
     * ALU実行が第二相と分けて行うことができる．この実装によってパイプライン化なども
     * 実現できる．
     * <P>
     * CompositeElementの場合は，全てのエレメントのexec_first，exec_secondの実行が
     * 終わっていないといけない．
     * @return 実行情報
     * @throws MicsException エラーが起きた時にはMicsExceptionを投げる．
     * @see ExecInfo
     */
    public ExecInfo exec_second() throws MicsException
    {
        ExecInfo coreinfo;
        boolean continueFlag = false;
        // Follows the same rules as exec_first. An element that was ready in the first phase is
        // still ready here, because waits change only in stepCycle and updateCycle.
        for (MicsEngineElement element : executableElements) 
        {
            if(element.isExecutable())
            {
                coreinfo = element.proc.exec_second();
                if(coreinfo != null)
                {
                    element.addCycle(coreinfo.getCycle());
                    if(!coreinfo.isTerminatable())
                    {
                        //このプロセッサコアはまだ終了できない
                        continueFlag = true; //一つでも終了できなければcompositeも終了できない
                    }
                }
            }
            else
            {
                continueFlag = true;
            }
            
        }
        return new ExecInfo(continueFlag == false,0);
    }

    public String[] getConnectedElements() 
    {
        //このクラスはこの値を使わない
        return null;
    }
            
    private boolean hasMicsElement(String id) 
    {
        boolean flag = false;
        for (MicsElement element1 : element) 
        {
            if (element1.id().equals(id)) 
            {
                flag = true;
                break;
            }
        }
        return flag;
    }    

    public String getImagePath()
    {
        //このクラスはこの値を使わない
        return null;
    }

    /**
     * Nodes are handled in document order, which fixes both the order in which executables run and
     * the buffer address layout. The first class that fails to load or instantiate stops the loop
     * with a MicsException, and elements created before it stay registered.
     */
    private void initializeElement(String basedir, Node[] node)
                            throws MicsException
    {
        //エレメントのインスタンス化，そして初期化
        String type = "";

        for (int i=0; i<node.length; i++)
        {
            Node n = node[i];
            try
            {
                MicsElement newelement;
                type = getAttributeAsString(n, "class");
                String id = getAttributeAsString(n, "id");

                // Created through the system class loader with the no-argument constructor, so the
                // class must be on the application class path and have an accessible constructor
                // of that kind.
                newelement = (MicsElement)ClassLoader.getSystemClassLoader().loadClass(type).newInstance();

                // The element is initialized before it is registered, so its initialize can find
                // elements defined earlier through this composite's lookups, but not itself.
                newelement.initialize_base(this,basedir,id,n);
                element.add(newelement);

                //実行可能なエレメントはexecutableElementsに登録する
                if (newelement instanceof ExecutableElement) 
                {
                    executableElements.add(new MicsEngineElement((ExecutableElement) newelement));
                }
                if (newelement instanceof Channel) 
                {
                    channel.add((Channel) newelement);
                }
                if (newelement instanceof ChannelConnectable) 
                {
                    channelConnectable.add((ChannelConnectable) newelement);
                }
                //DataBufferは直前のDataBufferの末尾をオフセットとして登録する
                if (newelement instanceof DataBuffer) 
                {
                    ram.add((DataBuffer) newelement);

                    // Example: buffers of sizes 256 and 1024 get offsets 0 and 256, and a third
                    // buffer would start at 1280.
                    int offset = 0;
                    //dataBufferElements内の最後の要素を見て，オフセットから計算
                    if (dataBufferElements.size() > 0) 
                    {
                        DataBufferElement element = dataBufferElements.get(dataBufferElements.size() - 1);
                        offset = element.offset + element.data.size();
                    }
                    dataBufferElements.add(new DataBufferElement((DataBuffer) newelement, offset));
                }
            }
            catch(ClassNotFoundException e)
            {
                e.printStackTrace();
                throw new MicsException("no such class: "+type);
            }
            catch(InstantiationException e)
            {
                e.printStackTrace();
                throw new MicsException("cannot instantiation: "+type);
            }
            catch(IllegalAccessException e)
            {
                e.printStackTrace();
                throw new MicsException("illegal access: "+type);
            }
        }
    }

    public void initialize(String basedir, Node node) throws MicsException
    {
        //各エレメントの初期設定を行う
        initializeElement(basedir, getNamedNodeArray(node, "element"));

        // Fetched after every child is registered, so the shell receives a fully populated
        // composite.
        viewer = Mics.getInstance().shell().getMicsArchitectureViewerData(this);
    }

    /**
     * Each call builds a new array, so registrations made later do not change an array already
     * returned.
     */
    public MicsElement[] getMicsElementArray()
    {
        return element.toArray(new MicsElement[element.size()]);
    }

    public DataBuffer[] getDataBufferArray()
    {
        return ram.toArray(new DataBuffer[ram.size()]);
    }

    public Channel[] getChannelArray()
    {
        return channel.toArray(new Channel[channel.size()]);
    }

    public ChannelConnectable[] getChannelConnectableArray()
    {
        return channelConnectable.
                toArray(new ChannelConnectable[channelConnectable.size()]);
    }

    /**
     * Linear search by id; null when no element has that id.
     */
    public IMicsElement getMicsElement(String id, IMicsElement[] elements)
                    throws MicsException
    {
        IMicsElement newe = null;
        try 
        {
            // The first element with an equal id wins, and a missing id gives null. Each element's
            // id() must be non-null, because equals is called on it.
            for (int i = 0; i < elements.length; i++) 
            {
                   if (elements[i].id().equals(id))
                   {
                    newe = elements[i];
                    break;
                   }
            }
        } 
        catch (IndexOutOfBoundsException e) 
        {
            throw new MicsException("no such element: "+id);
        }
        return newe;
    }

    /**
     * Searches only this composite's own children, with no fallback to the enclosing composite.
     */
    public MicsElement getMicsElement(String id) throws MicsException
    {
        return (MicsElement) getMicsElement(id, getMicsElementArray());
    }

    public DataBuffer getDataBuffer(String id) throws MicsException 
    {
        DataBuffer newe = (DataBuffer) getMicsElement(id, getDataBufferArray());
        // A null result falls back to the enclosing composite, so nested composites resolve ids
        // defined at outer levels. With no enclosing composite the null is returned.
        if ((newe == null || !id.equals(newe.id())) && composite != null) 
        {
            newe = composite.getDataBuffer(id);
        }
        return newe;
    }

    public Channel getChannel(String id) throws MicsException
    {
        Channel newe = (Channel) getMicsElement(id, getChannelArray());
        // Uses the same fallback to the enclosing composite as getDataBuffer.
        if ((newe == null || !id.equals(newe.id())) && composite != null) 
        {
            newe = composite.getChannel(id);
        }
        return newe;
    }

    public ChannelConnectable getChannelConnectable(String id) throws MicsException 
    {
        ChannelConnectable newe = (ChannelConnectable) getMicsElement(id, getChannelConnectableArray());
        // Uses the same fallback to the enclosing composite as getDataBuffer.
        if ((newe == null || !id.equals(newe.id())) && composite != null)
        {
            newe = composite.getChannelConnectable(id);
        }
        return newe;
    }

    /**
     * Forwards shutdown to every child in creation order.
     */
    public void shutdown()
    {
        if (element != null)
        {
            for (MicsElement element1 : element) 
            {
                element1.shutdown();
            }
        }
    }

    public void dump(int addr, int size, OutputStream ostream)
            throws DataBufferException
        {
                // The address is composite-wide. The matching buffer's offset is subtracted before
                // the call is passed on, so address 300 in a buffer at offset 256 becomes 44. With
                // no buffers nothing happens.
                DataBufferElement newe = searchDataBuffer(addr);
                if (newe != null) 
                {
                        addr -= newe.offset;
                        newe.data.dump(addr, size, ostream);
                }
        }

        public MicsDataPacket read(MicsDataPacket p_data) 
        {
            // Packet reads are not passed to child buffers; this always returns null.
            return null;
        }
        
    /**
     * The total span is the last buffer's offset plus its size, because offsets are cumulative; it
     * is zero when there are no buffers.
     */
    public int size() 
    {
        if (dataBufferElements.size() == 0)
                return 0;

        DataBufferElement element = dataBufferElements.get(dataBufferElements
        .size() - 1);
        return element.offset + element.data.size();
    }

    public String toString(int addr, int len) 
    {
        // Converts to a buffer-local address just as dump does, and returns null when there are no
        // buffers.
        DataBufferElement newe = searchDataBuffer(addr);
        if (newe != null) 
        {
            addr -= newe.offset;
            return newe.data.toString(addr, len);
        }
        return null;
    }
        
    public void write(MicsDataPacket p_data) 
    {
        //何もしない
    }
    
    public void write(int addr, InputStream istream)
                    throws DataBufferException
    {
        // Converts to a buffer-local address just as dump does, and ignores the stream when there
        // are no buffers.
        DataBufferElement newe = searchDataBuffer(addr);
        if (newe != null) 
        {
            addr -= newe.offset;
            newe.data.write(addr, istream);
        }
    }
        
    /**
     * Scans neighbouring pairs for offset <= addr < next offset. Any address not inside an earlier
     * range, including one past the end, goes to the last buffer. Example: with offsets 0 and 256,
     * address 100 gives the first buffer and 300 gives the second.
     */
    private DataBufferElement searchDataBuffer(int addr) 
    {
        int i = 0;
        for (i = 0; i < dataBufferElements.size() - 1; i++) 
        {
            DataBufferElement e1 = dataBufferElements.get(i);
            DataBufferElement e2 = dataBufferElements.get(i + 1);
            if (e1.offset <= addr && addr < e2.offset) 
            {
                return e1;
            }
        }
        if (dataBufferElements.size() > 0) 
        {
            return dataBufferElements.
            get(dataBufferElements.size() - 1);
        }
        return null;
    }

    public void show() 
    {
        // Does nothing if initialize has not run or the shell supplied no viewer.
        if (viewer != null) 
        {
            viewer.show();
        }
    }
}
