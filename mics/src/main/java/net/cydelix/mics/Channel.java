/*
 * Element that serves packet read and write requests made by a connected element.
 */
package net.cydelix.mics;

public interface Channel extends IMicsElement
{
    void readRequest(ChannelConnectable who, MicsDataPacket p_data) throws MicsException;
    void writeRequest(ChannelConnectable who, MicsDataPacket p_data) throws MicsException;
}
