// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

import java.util.Objects;

/** A number: byte, short, int, long, float or double, told apart by the tag id. */
public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    private NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    public static NumericTag ofByte(byte value) { return new NumericTag(TAG_BYTE, value); }
    public static NumericTag ofBoolean(boolean value) { return ofByte((byte) (value ? 1 : 0)); }
    public static NumericTag ofShort(short value) { return new NumericTag(TAG_SHORT, value); }
    public static NumericTag ofInt(int value) { return new NumericTag(TAG_INT, value); }
    public static NumericTag ofLong(long value) { return new NumericTag(TAG_LONG, value); }
    public static NumericTag ofFloat(float value) { return new NumericTag(TAG_FLOAT, value); }
    public static NumericTag ofDouble(double value) { return new NumericTag(TAG_DOUBLE, value); }

    @Override
    public byte getId() { return id; }

    /**
     * The whole-number views narrow by Java rules, truncating decimals toward zero: a double -1.5
     * gives -1 here, where Minecraft's float and double tags floor it to -2.
     */
    public byte getAsByte() { return value.byteValue(); }
    public short getAsShort() { return value.shortValue(); }
    public int getAsInt() { return value.intValue(); }
    public long getAsLong() { return value.longValue(); }
    public float getAsFloat() { return value.floatValue(); }
    public double getAsDouble() { return value.doubleValue(); }

    @Override
    public NumericTag copy() { return this; }

    @Override
    public boolean equals(Object o) { return o instanceof NumericTag other && id == other.id && value.equals(other.value); }

    @Override
    public int hashCode() { return Objects.hash(id, value); }

    /** 1b, 1s, 1, 1L, 1.5f, 1.5d. */
    @Override
    public String toString() {
        return value + switch (id) {
            case TAG_BYTE -> "b";
            case TAG_SHORT -> "s";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
    }
}
