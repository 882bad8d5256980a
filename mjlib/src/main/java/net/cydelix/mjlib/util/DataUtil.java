/*
 * Converts between big-endian byte arrays, chars and ints, reading each byte as unsigned, and adds
 * hex formatting, hex-aware integer parsing and array slicing. All methods are static and share no
 * state.
 */
package net.cydelix.mjlib.util;

import java.math.BigInteger;

/**
 * バイトデータなどの変換。
 *
 * Java言語にはC言語のような強制型キャストがないので、
 * バイトデータを型変換するためのユーティリティクラス。
 *
 * int型はBigEndianのbyteArray{MSB,LSB}で保存されているとする。
 *
 */

public class DataUtil {
    public static int toInteger(byte[] d) {
        return toInteger(d,0,d.length);
    }

    public static int toInteger(byte d) {
        return toInteger(new byte[]{d});
    }

    /**
     * Reads s bytes from offset o as a big-endian unsigned value. Only sizes 1, 2 and 4 are read;
     * any other size returns 0. {0x12,0x34} gives 4660, and four 0xFF bytes give -1 because the
     * top bit lands in the sign.
     */
    public static int toInteger(byte[] d,int o,int s) {
        int i=0;

        switch(s) {
        case 1:
            i=i+(d[0+o]&0xff)<<0;
            break;
        case 2:
            i=i+((d[0+o]&0xff)<<8)+((d[1+o]&0xff)<<0);
            break;
        case 4:
            i=i+((d[0+o]&0xff)<<24)+((d[1+o]&0xff)<<16)+((d[2+o]&0xff)<<8)+((d[3+o]&0xff)<<0);
            break;
        }
        return i;
    }

    public static char toChar(byte h, byte l) {
        return toChar(new byte[]{h,l},0,2);
    }

    public static char toChar(byte[] d,int o,int s) {
        char c=0;

        // With two bytes the first is the high byte; any other size reads d[o] alone.
        if(s==2)
            c=(char)((char)(c+(char)((d[0+o]&0xff)<<8))+(char)((d[1+o]&0xff)<<0));
        else
            c=(char)(c+(char)((d[0+o]&0xff)<<0));
        return c;
    }

    public static byte[] toByteArray(char i) {
        byte b[]=new byte[2];
        b[0]=(byte)((i>>8)&0xff);
        b[1]=(byte)((i>>0)&0xff);
        return b;
    }

    public static char toCharL(int i) {
        return (char)(i);
    }

    public static char toCharH(int i) {
        return (char)(i>>16&0xffff);
    }

    public static byte toByteL(char i) {
        return (byte)(i&0xff);
    }

    public static byte toByteH(int i) {
        return (byte)(i>>8&0xff);
    }

    public static int toInteger(char h, char l) {
        // chars are unsigned, so l never carries into or borrows from h: h=1, l=2 gives 65538.
        return ((h<<16)+l);
    }

    public static String toBigEndianValueString(byte[] d) {
        String s="0x";
        for(int i=0;i<d.length;i++) {
            // Prefixing "00" and keeping the last two digits pads each byte to two digits, so
            // {0x0A,0xFF} gives "0x0aff".
            String temp="00"+Integer.toHexString(d[i]&0xFF);
            s=s+temp.substring(temp.length()-2,temp.length());
        }
        return s;
    }

    public static byte[] toByteArray(int i) {
        byte b[]=new byte[4];
        b[0]=(byte)((i>>24)&0xff);
        b[1]=(byte)((i>>16)&0xff);
        b[2]=(byte)((i>>8 )&0xff);
        b[3]=(byte)((i>>0 )&0xff);
        return b;
    }

    /**
     * Keeps the s low-order bytes of i, most significant first: (0x1234, 2) gives {0x12,0x34}.
     */
    public static byte[] toByteArray(int i,int s) {
        byte b[]=new byte[s];
        for(int j=0;j<s;j++)
            b[j]=(byte)((i>>((s-j-1)*8))&0xff);
        return b;
    }

    public static int toLSB8(char c) {
        return c&0xFF;
    }

    public static int toUSB8(char c) {
        return c>>8&0xFF;
    }

    public static int toSiginedInteger(char c) { // force returns signed char
        int i;
        // Reads the char as a 16-bit two's-complement value: 0xFFFF gives -1 and 0x8000 gives
        // -32768.
        if((c&0x8000)==0x8000)
            i=c-65536;
        else
            i=c;
        return i;
    }

    /**
     * 16進変換可能なParseInt
     *
     * @param s 変換する数値
     */
    public static int parseInt(String s) throws NumberFormatException {
        int i;
        // Only a lower-case "0x" prefix selects hex. intValue keeps the low 32 bits, so
        // "0xFFFFFFFF" gives -1.
        if(s.startsWith("0x"))
            i=(new BigInteger(s.substring(2),16)).intValue();
        else
            i=Integer.parseInt(s);
        return i;
    }

    public static byte[] subArray(byte[] d,int s,int e) {
        // e is the number of bytes to copy starting at index s, not an end index: (d,2,3) copies
        // d[2..4].
        byte[] b=new byte[e];
        for(int i=0;i<e;i++) {
            b[i]=d[i+s];
        }
        return b;
    }

}
