/*
 * Models a byte-array memory that serves both as a data buffer, written from and dumped to streams
 * by the shell, and as a channel for packet reads and writes. Channel requests check the packet's
 * address range before they copy, and a read request returns the filled packet to the requester
 * through writeback. reset leaves the contents as they are.
 */
package net.cydelix.mics.memory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.cydelix.mics.Channel;
import net.cydelix.mics.ChannelConnectable;
import net.cydelix.mics.ConfigErrorException;
import net.cydelix.mics.DataBuffer;
import net.cydelix.mics.DataBufferException;
import net.cydelix.mics.MicsDataPacket;
import net.cydelix.mics.MicsElement;
import net.cydelix.mics.MicsException;

import org.w3c.dom.Node;

/**
 * Memory of `size` bytes (its attribute): a data buffer, and a channel that carries out the
 * accesses processors send it.
 */
public class RandomAccessMemory extends MicsElement implements DataBuffer, Channel
{
    /**
     * Allocated in initialize from the size attribute and starts all zero; it is never resized.
     */
    private byte[] memory;

    public void initialize(String basedir, Node node) throws MicsException
    {
        // Without a size attribute the element is a configuration error.
        Integer size = getAttributeAsInt(node, "size");
        if (size == null)
        {
            throw new ConfigErrorException("no size for memory " + id());
        }
        memory = new byte[size.intValue()];
    }

    public MicsDataPacket read(MicsDataPacket p_data)
    {
        RandomAccessMemoryDataPacket p = (RandomAccessMemoryDataPacket) p_data;
        // Copies p.data.length bytes starting at p.address into the packet's own array and returns
        // that packet.
        System.arraycopy(memory, p.address, p.data, 0, p.data.length);
        return p;
    }

    public void write(MicsDataPacket p_data)
    {
        RandomAccessMemoryDataPacket p = (RandomAccessMemoryDataPacket) p_data;
        System.arraycopy(p.data, 0, memory, p.address, p.data.length);
    }

    public int size()
    {
        return memory.length;
    }

    /**
     * Hex text, 16 bytes a line, each line headed by its address.
     */
    public String toString(int address, int len)
    {
        StringBuffer buf = new StringBuffer();
        // Stops at the end of memory even when len asks for more.
        for (int i = 0; i < len && address + i < memory.length; i++)
        {
            if (i % 16 == 0)
            {
                // A new line starts every 16 bytes, headed by the address of its first byte:
                // address 0x10 with len 20 gives lines at 0x00000010 and 0x00000020, holding 16
                // and 4 bytes.
                buf.append(i == 0 ? "" : "\n").append(String.format("0x%08x:", address + i));
            }
            // Masking with 0xff prints a negative byte as two hex digits, such as ff rather than a
            // sign-extended value.
            buf.append(String.format(" %02x", memory[address + i] & 0xff));
        }
        return buf.toString();
    }

    public void write(int addr, InputStream istream) throws DataBufferException
    {
        try
        {
            // The whole stream is read before the check, so data that does not fit leaves memory
            // untouched.
            byte[] data = istream.readAllBytes();
            check(addr, data.length);
            System.arraycopy(data, 0, memory, addr, data.length);
        }
        catch (IOException e)
        {
            throw new DataBufferException(e);
        }
    }

    public void dump(int addr, int datasize, OutputStream ostream) throws DataBufferException
    {
        check(addr, datasize);
        try
        {
            ostream.write(memory, addr, datasize);
        }
        catch (IOException e)
        {
            throw new DataBufferException(e);
        }
    }

    private void check(int addr, int len) throws DataBufferException
    {
        // With 256 bytes, address 250 and length 8 fail because 258 > 256, while address 248 and
        // length 8 fit exactly.
        if (addr < 0 || len < 0 || addr + len > memory.length)
        {
            throw new DataBufferException("out of memory " + id() + ": " + addr + "+" + len);
        }
    }

    public void readRequest(ChannelConnectable who, MicsDataPacket p_data) throws MicsException
    {
        RandomAccessMemoryDataPacket p = (RandomAccessMemoryDataPacket) p_data;
        // Checking before the copy turns an out-of-range packet into a DataBufferException.
        check(p.address, p.data.length);
        // The filled packet goes back to the requester through its writeback.
        who.writeback(read(p));
    }

    public void writeRequest(ChannelConnectable who, MicsDataPacket p_data) throws MicsException
    {
        RandomAccessMemoryDataPacket p = (RandomAccessMemoryDataPacket) p_data;
        check(p.address, p.data.length);
        write(p);
    }

    /**
     * The contents stay: a reset restarts the processors, not the data loaded.
     */
    public void reset()
    {
    }

    public String[] getConnectedElements()
    {
        // Memory connects to no other element; processors name it instead.
        return new String[0];
    }

    public String getImagePath()
    {
        return "memory.png";
    }

    public String getInfo()
    {
        return "id: " + id() + "\nclass: " + getClass().getName() + "\nsize: " + size() + "\n";
    }
}
