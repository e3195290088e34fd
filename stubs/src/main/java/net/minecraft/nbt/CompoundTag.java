// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/** A map of named tags, kept in insertion order. Getters never return null. */
public final class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags;

    public CompoundTag() {
        this.tags = new LinkedHashMap<>();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    // ---- put -------------------------------------------------------------

    /** Stores the tag under key; returns the tag it replaced, or null. */
    public Tag put(String key, Tag tag) {
        Objects.requireNonNull(key, "Null key");
        Objects.requireNonNull(tag, "Null value for key " + key);
        return tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        put(key, NumericTag.ofInt(value));
    }

    public void putDouble(String key, double value) {
        put(key, NumericTag.ofDouble(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    /** Stored as a byte, 1 or 0. */
    public void putBoolean(String key, boolean value) {
        put(key, NumericTag.ofBoolean(value));
    }

    public void putLongArray(String key, long[] value) {
        put(key, new ArrayTag(TAG_LONG_ARRAY, value));
    }

    // ---- get -------------------------------------------------------------

    /** The tag under key, or null. */
    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    private NumericTag numeric(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public int getInt(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.getAsInt();
    }

    public double getDouble(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0.0 : n.getAsDouble();
    }

    public boolean getBoolean(String key) {
        NumericTag n = numeric(key);
        return n != null && n.getAsByte() != 0;
    }

    /** The string under key, or "" if missing or not a string tag. */
    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    /** The stored array, or an empty array. */
    public long[] getLongArray(String key) {
        return tags.get(key) instanceof ArrayTag a && a.getId() == TAG_LONG_ARRAY ? a.getAsLongArray() : new long[0];
    }

    /** The compound under key (live), or a new empty compound (not stored) if missing or not a compound. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /**
     * The list under key (live). A new empty list (not stored) is returned when the key is
     * missing, is not a list, or is a non-empty list whose elements are not of elementType.
     */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list
                && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    // ---- misc ------------------------------------------------------------

    /** The live key set, in insertion order. */
    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public Tag remove(String key) {
        return tags.remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int size() {
        return tags.size();
    }

    /** Deep copy. */
    @Override
    public CompoundTag copy() {
        CompoundTag result = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            result.tags.put(e.getKey(), e.getValue().copy());
        }
        return result;
    }

    /**
     * Copies every entry of other into this compound; where both hold a compound under the
     * same key the two are merged recursively. Returns this.
     */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag incoming = e.getValue();
            if (incoming instanceof CompoundTag inc && tags.get(e.getKey()) instanceof CompoundTag mine) {
                mine.merge(inc);
            } else {
                tags.put(e.getKey(), incoming.copy());
            }
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof CompoundTag other && other.tags.equals(tags));
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(keyText(e.getKey())).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    /** A key as written in SNBT: bare if it is a simple word, else quoted. */
    static String keyText(String key) {
        return SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quote(key);
    }
}
