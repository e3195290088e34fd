// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = Objects.requireNonNull(data);
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    /** The backing array itself (not a copy), as in the original. */
    public int[] getAsIntArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    public boolean isEmpty() {
        return data.length == 0;
    }

    public int get(int index) {
        return data[index];
    }

    public void set(int index, int value) {
        data[index] = value;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof IntArrayTag other && Arrays.equals(other.data, data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(data[i]).append("");
        }
        return sb.append(']').toString();
    }
}
