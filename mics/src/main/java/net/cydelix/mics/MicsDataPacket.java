package net.cydelix.mics;

/**
 * データバッファとプロセッサコア間のデータ転送などに使用される，パケット
 * <P>
 */
public interface MicsDataPacket 
{
}
