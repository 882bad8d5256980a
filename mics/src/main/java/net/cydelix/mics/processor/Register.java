/*
 * Declares a register value with int and float views, an in-place add, two-operand arithmetic,
 * shift and logic operations returning a Register, negation, equality and greater-than tests, and
 * setters and readers in byte-array form.
 */
package net.cydelix.mics.processor;

public interface Register {
    public int intValue();
    public float floatValue();
    public void reset();
    public void add(int i);
    public Register add(Register a, Register b);
    public Register sub(Register a, Register b);
    public Register mult(Register a, Register b);
    public Register div(Register a, Register b);
    public Register mod(Register a, Register b);
    public Register shiftL(Register a, Register b);
    public Register shiftR(Register a, Register b);
    public Register and(Register a, Register b);
    public Register or(Register a, Register b);
    public void neg(Register a);
    public boolean eqeq(Register a);
    public boolean gt(Register a);
    public void set(byte[] value);
    public void set(Register a);
    public void set(int a);
    public byte[] byteArray(int byteOffset,int width);
    public byte[] byteArray();
}
