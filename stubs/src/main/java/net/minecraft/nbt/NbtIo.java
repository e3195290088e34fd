// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Binary NBT, big-endian: each named tag is a type id byte, a modified-UTF-8 name
 * (DataOutput.writeUTF) and the payload. A file holds one compound root named "", in GZIP.
 */
public final class NbtIo {
    private NbtIo() {
    }

    /** Reads a root compound; throws IOException if the root is not a compound. */
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        // The accounter argument is ignored and nesting depth is never checked here, while
        // Minecraft's accounter enforces a byte quota where one is set and a maximum depth even
        // for the unlimited heap.
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(path)))) {
            if (in.readByte() != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a named compound tag");
            }
            in.readUTF();
            return (CompoundTag) readPayload(in, (byte) Tag.TAG_COMPOUND);
        }
    }

    /** Writes the compound to path, creating or truncating the file. */
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(tag, out);
        }
    }

    private static void writePayload(Tag tag, DataOutputStream out) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_SHORT -> out.writeShort(((NumericTag) tag).getAsShort());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).getAsDouble());
            case Tag.TAG_STRING -> out.writeUTF(tag.getAsString());
            case Tag.TAG_BYTE_ARRAY, Tag.TAG_INT_ARRAY, Tag.TAG_LONG_ARRAY -> {
                long[] values = ((ArrayTag) tag).getAsLongArray();
                out.writeInt(values.length);
                for (long v : values) {
                    switch (tag.getId()) {
                        case Tag.TAG_BYTE_ARRAY -> out.writeByte((int) v);
                        case Tag.TAG_INT_ARRAY -> out.writeInt((int) v);
                        default -> out.writeLong(v);
                    }
                }
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.getElementType());
                out.writeInt(list.size());
                for (Tag element : list) {
                    writePayload(element, out);
                }
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                // Keys go out in insertion order, since CompoundTag here keeps a linked map;
                // Minecraft's compound uses a hash map, so its files may list keys in another
                // order.
                for (String key : compound.getAllKeys()) {
                    Tag value = compound.get(key);
                    out.writeByte(value.getId());
                    out.writeUTF(key);
                    writePayload(value, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Cannot write tag of type " + tag.getId());
        }
    }

    private static Tag readPayload(DataInputStream in, byte id) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE:
                return NumericTag.ofByte(in.readByte());
            case Tag.TAG_SHORT:
                return NumericTag.ofShort(in.readShort());
            case Tag.TAG_INT:
                return NumericTag.ofInt(in.readInt());
            case Tag.TAG_LONG:
                return NumericTag.ofLong(in.readLong());
            case Tag.TAG_FLOAT:
                return NumericTag.ofFloat(in.readFloat());
            case Tag.TAG_DOUBLE:
                return NumericTag.ofDouble(in.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY, Tag.TAG_INT_ARRAY, Tag.TAG_LONG_ARRAY: {
                long[] values = new long[in.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = id == Tag.TAG_BYTE_ARRAY ? in.readByte() : id == Tag.TAG_INT_ARRAY ? in.readInt() : in.readLong();
                }
                return new ArrayTag(id, values);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int length = in.readInt();
                List<Tag> elements = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    elements.add(readPayload(in, elementType));
                }
                return new ListTag(elements, elementType);
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                while (true) {
                    byte type = in.readByte();
                    if (type == Tag.TAG_END) {
                        return compound;
                    }
                    String key = in.readUTF();
                    compound.put(key, readPayload(in, type));
                }
            }
            default:
                throw new IOException("Invalid tag type " + id);
        }
    }
}
