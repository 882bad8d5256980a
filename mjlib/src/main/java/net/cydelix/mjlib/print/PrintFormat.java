/*
 * Renders a printf-style format string into a String. print scans the format, copies plain
 * characters and hands each '%' to convert. convert reads an optional zero flag, a decimal width
 * and a type character, then has makeString convert the next argument and pad it. Only print
 * tracks which argument comes next, advancing after each conversion other than "%%". Conversion is
 * chosen by the argument's runtime class (String, Integer, Short, Long, Byte); any other class
 * uses its own toString. Malformed formats, missing or null arguments and unsupported type
 * characters all surface as FormatException.
 */
package net.cydelix.mjlib.print;

public class PrintFormat {
    public static final String version="PrintFormat 0.2";
    public static final String author="Taro Example (author@mail.example)";
    public static final String copyright="(c) 2003/06/27 All right reserved.";

    /**
     * Type characters matched after '%' and its width digits; PARCENT also marks the start of a
     * conversion and, written twice, a literal percent sign.
     */
    public static final char STRING='s';
    public static final char DECIMALSTRING='d';
    public static final char CHARACTER='c';
    public static final char HEXSTRING='x';
    public static final char OCTALSTRING='o';
    public static final char BINARYSTRING='b';
    public static final char PARCENT='%';

    /**
     * Dispatches on the runtime class because the public overloads box every argument into an
     * Object array. A null argument throws NullPointerException here, which print reports as
     * FormatException.
     */
    private static String toString(Object o,char type) throws FormatException {
	if (o instanceof String)
	    return toString((String)o,type);
	else if (o instanceof Integer)
	    return toString((Integer)o,type);
	else if (o instanceof Short)
	    return toString((Short)o,type);
	else if (o instanceof Long)
	    return toString((Long)o,type);
	else if (o instanceof Byte)
	    return toString((Byte)o,type);

	return (o.toString());
    }

    /**
     * Numeric types parse the text with Integer.decode, so "0x1F", "#1F" and "017" (octal) are
     * accepted; "255" with 'x' gives "ff". A parse failure, a value outside int range, or a type
     * other than s, d, x, o or b throws FormatException.
     */
    private static String toString(String s,char type) throws FormatException {
	String str=null;
	switch (type) {
	case STRING:
	    str=new String(s);
	    break;
	case DECIMALSTRING:
	    try {
		str=Integer.decode(new String(s)).toString();
	    } catch (NumberFormatException e) {
		throw new FormatException();
	    }
	    break;
	case HEXSTRING:
	    try {
		str=Integer.toHexString(Integer.decode(new String(s)));
	    } catch (NumberFormatException e) {
		throw new FormatException();
	    }
	    break;
	case OCTALSTRING:
	    try {
		str=Integer.toOctalString(Integer.decode(new String(s)));
	    } catch (NumberFormatException e) {
		throw new FormatException();
	    }
	    break;
	case BINARYSTRING:
	    try {
		str=Integer.toBinaryString(Integer.decode(new String(s)));
	    } catch (NumberFormatException e) {
		throw new FormatException();
	    }
	    break;
	}
	if (str==null)
	    throw new FormatException();
	return str;
    }
    
    /**
     * Only d, x and b are handled; any other type leaves str null and the check below throws.
     * Negative values print in two's complement, e.g. -1 with 'x' gives "ffffffff".
     */
    private static String toString(Integer i,char type) throws FormatException {
	String str=null;
	
	switch (type) {
	case DECIMALSTRING:
	    str=i.toString();
	    break;
	case HEXSTRING:
	    str=Integer.toHexString(i.intValue());
	    break;
	case BINARYSTRING:
	    str=Integer.toBinaryString(i.intValue());
	    break;
	}
	if (str==null)
	    throw new FormatException();
	return str;
    }

    private static String toString(Byte i,char type) throws FormatException {
	String str=null;
	
	switch (type) {
	case DECIMALSTRING:
	    str=i.toString();
	    break;
	case HEXSTRING:
	    str=Integer.toHexString(i.intValue());
	    // toHexString sign-extends a negative byte to 32 bits, e.g. -2 gives "fffffffe";
	    // characters 6..7 are the byte's own two digits, "fe".
	    if (i.intValue() <0)
		str=str.substring(6,8);
	    break;
	case BINARYSTRING:
	    str=Integer.toBinaryString(i.intValue());
	    // A negative byte's binary form is likewise 32 digits long, and its last 8 are the byte's
	    // bits: -1 gives "11111111".
	    if (i.intValue() <0)
		str=str.substring(24,32);
	    break;
	}
	if (str==null)
	    throw new FormatException();
	return str;
    }

    private static String toString(Long i,char type) throws FormatException {
	String str=null;
	
	switch (type) {
	case DECIMALSTRING:
	    str=i.toString();
	    break;
	case HEXSTRING:
	    str=Long.toHexString(i.longValue());
	    break;
	case BINARYSTRING:
	    str=Long.toBinaryString(i.longValue());
	    break;
	}
	if (str==null)
	    throw new FormatException();
	return str;
    }

    private static String toString(Short i,char type) throws FormatException {
	String str=null;
	
	switch (type) {
	case DECIMALSTRING:
	    str=i.toString();
	    break;
	case HEXSTRING:
	    // Masking with 0xffff stops sign extension, so -1 gives "ffff" rather than "ffffffff".
	    str=Integer.toHexString(i.shortValue() & 0xffff);
	    break;
	case BINARYSTRING:
	    str=Integer.toBinaryString(i.shortValue() & 0xffff);
	    break;
	}
	if (str==null)
	    throw new FormatException();
	return str;
    }

    /**
     * The width is a minimum; longer values are never truncated. With zero_flag, numeric types are
     * right-aligned with '0' and other types with spaces; without it every value is left-aligned.
     * With 42, "%05d" gives "00042", with -5 "-0005"; with "ab", "%5s" gives "ab   ".
     */
    private static String makeString(Object o, int length, char type,
				     boolean zero_flag)
	throws FormatException {
	StringBuffer str=new StringBuffer(0);
	String tmp=toString(o,type);
	
	if (zero_flag) {
	    /* 0 padding mode; a minus sign stays before the zeros */
	    if (type==DECIMALSTRING && tmp.startsWith("-")) {
		str.append('-');
		tmp=tmp.substring(1);
		// The sign counts toward the width, so the run of zeros is one shorter.
		length--;
	    }
	    for (int j=0;j < length-tmp.length();j++) {
		if (type==DECIMALSTRING||type==BINARYSTRING||
		    type==HEXSTRING||type==OCTALSTRING)
		    str.append('0');
		else
		    str.append(' ');
	    }
	    str.append(tmp);
	} else {
	    /* space padding mode */
	    str.append(tmp);
	    for (int j=0;j < length-tmp.length();j++) {
		str.append(' ');
	    }
	}
	if (tmp==null)
	    throw new FormatException();

	return str.toString();
    }

    /**
     * These overloads wrap their arguments in an Object array; autoboxing sends a byte to the Byte
     * converter and a long to the Long one.
     */
    public static String print(String format, byte b)
	throws FormatException {
	return print(format,new Object[]{b});
    }

    public static String print(String format, long l)
	throws FormatException {
	return print(format,new Object[]{l});
    }

    public static String print(String format, int i)
	throws FormatException {
	return print(format,new Object[]{i});
    }

    public static String print(String format, String s)
	throws FormatException {
	return print(format,new Object[]{s});
    }

    public static String print(String format, String s1, String s2)
	throws FormatException {
	return print(format,new Object[]{s1,s2});
    }

    public static String print(String format, Object[] args) 
	throws FormatException {
	StringBuffer output=new StringBuffer(0);
	char next_char;
	int object_point=0;

	// The loop body advances i, not the header: by one for a literal character, or to the index
	// convert returns.
	for (int i=0;i < format.length();) {
	    /* Extract next character */
	    try {
		next_char=format.charAt(i);
	    } catch (IndexOutOfBoundsException e) {
		throw new FormatException(e.toString());
	    }

	    /* If PARCENT, treat as convert */
	    /* otherwise it's character. append to StringBuffer output */
	    if (next_char==PARCENT) {
		// A trailing '%' (as in "abc%") or too few arguments raise index exceptions inside
		// convert, which are reported here as FormatException.
		try {
		    i=convert(format,i,args,object_point,output);
		} catch (NullPointerException e) {
		    throw new FormatException();
		} catch (IndexOutOfBoundsException e) {
		    throw new FormatException();
		}
		// convert returns the index just past the type character, so a '%' there means "%%" was
		// consumed and no argument was used. For example, "%d%%%s" uses args[0] and then args[1].
		if (format.charAt(i-1)!=PARCENT)
		    object_point++;
	    } else {
		output.append(next_char);
		i++;
	    }
	}
	return output.toString();
    }

    /**
     * Starts at the '%' at index i and returns the index after the type character. A leading '0'
     * sets the flag and is also collected as a width digit, so "%05d" parses width "05" as 5.
     * Width digits before a closing '%' are discarded.
     */
    private static int convert(String f, int i,
			       Object[] o,
			       int object_n,
			       StringBuffer output) throws FormatException {
	char format_char;
	int max_length=0;
	StringBuffer tmp=new StringBuffer(0);
	boolean zero_flag=false;

	i++;

	if (f.charAt(i)=='0')
	    zero_flag=true;

	while (i < f.length()) {
	    if (Character.isDigit(f.charAt(i))) {
		tmp.append(f.charAt(i));
		i++;
		continue;
	    }

	    format_char=f.charAt(i);
	    i++;

	    if (format_char==PARCENT) {
		output.append(PARCENT);
		return i;
	    }

	    // With no digits the width is 0, so the value is output unpadded.
	    if ("".equals(tmp.toString())) {
		max_length=0;
	    } else {
		try {
		    // A width too large for int, such as "%99999999999d", throws FormatException.
		    max_length=Integer.parseInt(tmp.toString());
		} catch (NumberFormatException e) {
		    throw new FormatException();
		}
	    }
	    output.append(makeString(o[object_n],max_length,format_char,zero_flag));

	    return i;
	}
	/* format ended before a conversion character */
	throw new FormatException();
    }

    public static void main(String[] args) throws FormatException {
	String format;
	Object argv[];

	// With no arguments, prints the three banner strings. Otherwise args[0] is the format and the
	// rest are Strings, so numeric conversions go through Integer.decode: "%x" "255" prints ff.
	if (args.length==0) {
	    System.out.println(version);
	    System.out.println(author);
	    System.out.println(copyright);
	    return;
	}
	format=args[0];
	argv=new Object[args.length-1];
	for (int i=0;i < args.length-1;i++) {
	    argv[i]=args[i+1];
	}
	System.out.println(print(format,argv));
    }

    /**
     * Returns the two ASCII hex digits of b in lower case, high nibble first; 0xA5 gives
     * {'a','5'}. The shift sign-extends negative bytes, and the 0x0F mask then keeps only the
     * nibble.
     */
    public static byte[] hex_to_a(byte b) {
	byte c[]=new byte[2];
	int d;
	
	d=b>>4;
	d&=0x0F;
	if (d > 9) {
	    // 'a'-1+(d-9) maps 10..15 onto 'a'..'f'.
	    c[0]=(byte)('a'-1+(d-9));
	} else {
	    c[0]=(byte)('0'+d);
	}

	d=b;
	d&=0x0F;
	if (d > 9) {
	    c[1]=(byte)('a'-1+(d-9));
	} else {
	    c[1]=(byte)('0'+d);
	}

	return c;
    }
}
