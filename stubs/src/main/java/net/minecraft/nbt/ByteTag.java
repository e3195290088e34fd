// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(boolean value) {
        return value ? ONE : ZERO;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public byte getAsByte() {
        return data;
    }

    @Override
    public short getAsShort() {
        return (short) data;
    }

    @Override
    public int getAsInt() {
        return (int) data;
    }

    @Override
    public long getAsLong() {
        return data;
    }

    @Override
    public float getAsFloat() {
        return data;
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof ByteTag other && other.data == data);
    }

    @Override
    public int hashCode() {
        return Byte.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
