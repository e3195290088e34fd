// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A list of tags that all have the same type. The element type is fixed by the
 * first element added to an empty list.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), (byte) TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** Id of the elements' type; TAG_END (0) when the list is empty and untyped. */
    public byte getElementType() {
        return list.isEmpty() ? TAG_END : type;
    }

    private boolean accepts(Tag tag) {
        return list.isEmpty() || tag.getId() == type;
    }

    /** Appends the tag; returns false (and adds nothing) if its type differs from the list's. */
    @Override
    public boolean add(Tag tag) {
        Objects.requireNonNull(tag);
        if (!accepts(tag)) {
            return false;
        }
        type = tag.getId();
        list.add(tag);
        modCount++;
        return true;
    }

    @Override
    public void add(int index, Tag tag) {
        Objects.requireNonNull(tag);
        if (!accepts(tag)) {
            throw new UnsupportedOperationException(
                    "Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
        list.add(index, tag);
        modCount++;
    }

    @Override
    public Tag set(int index, Tag tag) {
        Objects.requireNonNull(tag);
        if (tag.getId() != type && list.size() > 1) {
            throw new UnsupportedOperationException(
                    "Trying to set tag of type " + tag.getId() + " in list of " + type);
        }
        Tag old = list.set(index, tag);
        type = tag.getId();
        return old;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag remove(int index) {
        modCount++;
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public void clear() {
        modCount++;
        list.clear();
        type = TAG_END;
    }

    private Tag at(int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** The string at index, or "" if there is none or it is not a string tag. */
    public String getString(int index) {
        return at(index) instanceof StringTag s ? s.getAsString() : "";
    }

    /** The compound at index (live), or a new empty compound if it is not one. */
    public CompoundTag getCompound(int index) {
        return at(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list at index (live), or a new empty list if it is not one. */
    public ListTag getList(int index) {
        return at(index) instanceof ListTag l ? l : new ListTag();
    }

    public short getShort(int index) {
        return at(index) instanceof NumericTag n ? n.getAsShort() : 0;
    }

    public int getInt(int index) {
        return at(index) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public long getLong(int index) {
        return at(index) instanceof NumericTag n ? n.getAsLong() : 0L;
    }

    public float getFloat(int index) {
        return at(index) instanceof NumericTag n ? n.getAsFloat() : 0.0F;
    }

    public double getDouble(int index) {
        return at(index) instanceof NumericTag n ? n.getAsDouble() : 0.0;
    }

    public int[] getIntArray(int index) {
        return at(index) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    public long[] getLongArray(int index) {
        return at(index) instanceof LongArrayTag a ? a.getAsLongArray() : new long[0];
    }

    /** Deep copy. */
    @Override
    public ListTag copy() {
        List<Tag> copied = new ArrayList<>(list.size());
        for (Tag tag : list) {
            copied.add(tag.copy());
        }
        return new ListTag(copied, type);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof ListTag other && other.list.equals(list));
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
