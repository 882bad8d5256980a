/*
 * Addressable storage element that reads and writes packets, loads a range from a stream, dumps a
 * range to a stream, or renders a range as text, with size() giving its address span.
 */
package net.cydelix.mics;

import java.io.InputStream;
import java.io.OutputStream;

public interface DataBuffer extends IMicsElement
{
    MicsDataPacket read(MicsDataPacket p_data);
    void write(MicsDataPacket p_data);
    int size();
    String toString(int address,int len);
    void write(int addr,InputStream istream) throws DataBufferException;
    void dump(int addr,int datasize,OutputStream ostream) throws DataBufferException;
}
