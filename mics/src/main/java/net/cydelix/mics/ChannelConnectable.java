/*
 * Element that can attach to a channel, report its offset on that channel, and receive packets
 * written back to it.
 */
package net.cydelix.mics;

public interface ChannelConnectable extends IMicsElement
{
    int getChannelOffset(Channel channel);
    void writeback(MicsDataPacket p_data) throws MicsException;
}
