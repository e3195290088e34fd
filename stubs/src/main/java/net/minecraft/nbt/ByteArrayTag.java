// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = Objects.requireNonNull(data);
    }

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    /** The backing array itself (not a copy), as in the original. */
    public byte[] getAsByteArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    public boolean isEmpty() {
        return data.length == 0;
    }

    public byte get(int index) {
        return data[index];
    }

    public void set(int index, byte value) {
        data[index] = value;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof ByteArrayTag other && Arrays.equals(other.data, data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(data[i]).append("b");
        }
        return sb.append(']').toString();
    }
}
