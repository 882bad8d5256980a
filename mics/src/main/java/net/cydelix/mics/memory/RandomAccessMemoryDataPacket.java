/*
 * Carries one memory access between a processor and RandomAccessMemory. The two factories are the
 * only way to build one: a read packet gets a zeroed buffer sized from count and bits, and a write
 * packet keeps the caller's array.
 */
package net.cydelix.mics.memory;

import net.cydelix.mics.MicsDataPacket;

/**
 * A memory access: address, count of units, unit width in bits and the data, count*bits/8 bytes
 * big-endian.
 */
public class RandomAccessMemoryDataPacket implements MicsDataPacket
{
    public int address;
    public int count;
    public int bits;
    public byte[] data;

    /**
     * Private, so packets come only from readPacket and writePacket.
     */
    private RandomAccessMemoryDataPacket(int address, int count, int bits, byte[] data)
    {
        this.address = address;
        this.count = count;
        this.bits = bits;
        this.data = data;
    }

    public static RandomAccessMemoryDataPacket readPacket(int address, int count, int bits)
    {
        // Sized as count·bits/8 bytes: two 16-bit units need 4 bytes.
        return new RandomAccessMemoryDataPacket(address, count, bits, new byte[count * bits / 8]);
    }

    public static RandomAccessMemoryDataPacket writePacket(int address, int count, int bits, byte[] data)
    {
        // The array is stored as given, and its length decides how many bytes a write copies.
        return new RandomAccessMemoryDataPacket(address, count, bits, data);
    }
}
