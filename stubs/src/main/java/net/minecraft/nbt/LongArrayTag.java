// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = Objects.requireNonNull(data);
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    /** The backing array itself (not a copy), as in the original. */
    public long[] getAsLongArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    public boolean isEmpty() {
        return data.length == 0;
    }

    public long get(int index) {
        return data[index];
    }

    public void set(int index, long value) {
        data[index] = value;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof LongArrayTag other && Arrays.equals(other.data, data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(data[i]).append("L");
        }
        return sb.append(']').toString();
    }
}
