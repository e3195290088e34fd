// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Binary NBT, big-endian: each named tag is a type id byte, a modified-UTF-8 name
 * (DataOutput.writeUTF) and the payload. A file holds one compound root named "".
 * The "compressed" methods wrap this in GZIP.
 */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;
    private static final int CHUNK = 1 << 16;

    private NbtIo() {
    }

    // ---- files / streams -------------------------------------------------

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        return read(data, accounter);
    }

    /** Writes GZIP-compressed binary NBT to path, creating or truncating the file. */
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    /** Writes GZIP-compressed binary NBT; finishes the GZIP stream but leaves out open. */
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(new NonClosing(out));
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(gzip));
        write(tag, data);
        data.flush();
        gzip.finish();
        gzip.close();
    }

    /** Uncompressed file read. */
    public static CompoundTag read(Path path) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(in);
        }
    }

    /** Uncompressed file write (creates or truncates). */
    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            write(tag, out);
        }
    }

    // ---- uncompressed ----------------------------------------------------

    public static CompoundTag read(DataInput in) throws IOException {
        return read(in, NbtAccounter.unlimitedHeap());
    }

    /** Reads a root compound; throws IOException if the root is not a compound. */
    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte id = in.readByte();
        if (id != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag (found type " + id + ")");
        }
        in.readUTF(); // root name, normally ""
        return (CompoundTag) readPayload(in, id, 0);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    // ---- payloads --------------------------------------------------------

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_SHORT -> out.writeShort(((NumericTag) tag).getAsShort());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).getAsDouble());
            case Tag.TAG_STRING -> out.writeUTF(tag.getAsString());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] a = ((ByteArrayTag) tag).getAsByteArray();
                out.writeInt(a.length);
                out.write(a);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) tag).getAsIntArray();
                out.writeInt(a.length);
                for (int v : a) {
                    out.writeInt(v);
                }
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = ((LongArrayTag) tag).getAsLongArray();
                out.writeInt(a.length);
                for (long v : a) {
                    out.writeLong(v);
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

    private static Tag readPayload(DataInput in, byte id, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT tree is nested too deeply (over " + MAX_DEPTH + " levels)");
        }
        switch (id) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT:
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                int length = readLength(in);
                byte[] a = new byte[Math.min(length, CHUNK)];
                for (int done = 0; done < length; ) {
                    if (done == a.length) {
                        a = Arrays.copyOf(a, (int) Math.min(length, 2L * a.length));
                    }
                    int n = a.length - done;
                    in.readFully(a, done, n);
                    done += n;
                }
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int length = readLength(in);
                int[] a = new int[Math.min(length, CHUNK)];
                for (int i = 0; i < length; i++) {
                    if (i == a.length) {
                        a = Arrays.copyOf(a, (int) Math.min(length, 2L * a.length));
                    }
                    a[i] = in.readInt();
                }
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                int length = readLength(in);
                long[] a = new long[Math.min(length, CHUNK)];
                for (int i = 0; i < length; i++) {
                    if (i == a.length) {
                        a = Arrays.copyOf(a, (int) Math.min(length, 2L * a.length));
                    }
                    a[i] = in.readLong();
                }
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int length = readLength(in);
                if (elementType == Tag.TAG_END && length > 0) {
                    throw new IOException("Non-empty list with element type TAG_END");
                }
                List<Tag> elements = new ArrayList<>(Math.min(length, CHUNK));
                for (int i = 0; i < length; i++) {
                    elements.add(readPayload(in, elementType, depth + 1));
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
                    compound.put(key, readPayload(in, type, depth + 1));
                }
            }
            default:
                throw new IOException("Invalid tag type " + id);
        }
    }

    private static int readLength(DataInput in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Negative length " + length);
        }
        return length;
    }

    /** Lets the GZIP stream be closed without closing the caller's stream. */
    private static final class NonClosing extends java.io.FilterOutputStream {
        NonClosing(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
            out.flush();
        }
    }
}
