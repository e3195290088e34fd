// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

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

    /** Appends the tag; returns false (and adds nothing) if its type differs from the list's. */
    @Override
    public boolean add(Tag tag) {
        if (!list.isEmpty() && tag.getId() != type) {
            return false;
        }
        type = tag.getId();
        list.add(tag);
        return true;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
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

    public float getFloat(int index) {
        return at(index) instanceof NumericTag n ? n.getAsFloat() : 0.0F;
    }

    public double getDouble(int index) {
        return at(index) instanceof NumericTag n ? n.getAsDouble() : 0.0;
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
