// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

import java.util.Arrays;

/** An array of bytes, ints or longs, told apart by the tag id; the values are kept as longs. */
public final class ArrayTag implements Tag {
    private final byte id;
    private final long[] values;

    public ArrayTag(int id, long[] values) {
        this.id = (byte) id;
        this.values = values;
    }

    @Override
    public byte getId() { return id; }

    public long[] getAsLongArray() { return values; }

    public int[] getAsIntArray() { return Arrays.stream(values).mapToInt(v -> (int) v).toArray(); }

    @Override
    public ArrayTag copy() { return new ArrayTag(id, values.clone()); }

    @Override
    public boolean equals(Object o) { return o instanceof ArrayTag other && id == other.id && Arrays.equals(values, other.values); }

    @Override
    public int hashCode() { return id * 31 + Arrays.hashCode(values); }

    /** [B;1b,2b], [I;1,2], [L;1L,2L]. */
    @Override
    public String toString() {
        String kind = id == TAG_BYTE_ARRAY ? "B" : id == TAG_INT_ARRAY ? "I" : "L";
        String suffix = id == TAG_BYTE_ARRAY ? "b" : id == TAG_INT_ARRAY ? "" : "L";
        StringBuilder text = new StringBuilder("[").append(kind).append(';');
        for (int i = 0; i < values.length; i++) text.append(i > 0 ? "," : "").append(values[i]).append(suffix);
        return text.append(']').toString();
    }
}
