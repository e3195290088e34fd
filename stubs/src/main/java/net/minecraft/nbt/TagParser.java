// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads SNBT text (as written by Tag.toString()) back into tags.
 * Also accepts bare words as strings, true/false as bytes, suffix letters in either case,
 * whitespace between tokens, and single- or double-quoted strings with backslash escapes.
 */
public final class TagParser {
    /**
     * Errors here are made without reader context, so their messages carry no position, and their
     * text is fixed English; Minecraft's parser attaches the cursor position and uses translatable
     * messages.
     */
    private static final DynamicCommandExceptionType ERROR_EXPECTED =
            new DynamicCommandExceptionType(c -> new LiteralMessage("Expected '" + c + "'"));
    private static final SimpleCommandExceptionType ERROR_EXPECTED_KEY = simple("Expected key");
    private static final SimpleCommandExceptionType ERROR_EXPECTED_VALUE = simple("Expected value");
    private static final SimpleCommandExceptionType ERROR_TRAILING = simple("Unexpected trailing data");
    private static final SimpleCommandExceptionType ERROR_UNCLOSED_QUOTE = simple("Unclosed quoted string");
    private static final SimpleCommandExceptionType ERROR_MIXED_LIST = simple("Can't mix tag types in a list");
    private static final SimpleCommandExceptionType ERROR_BAD_ARRAY_ELEMENT = simple("Invalid array element");
    private static final SimpleCommandExceptionType ERROR_TOO_DEEP = simple("Tag nested too deeply");
    private static final DynamicCommandExceptionType ERROR_BAD_ESCAPE =
            new DynamicCommandExceptionType(c -> new LiteralMessage("Invalid escape sequence '\\" + c + "'"));
    private static final DynamicCommandExceptionType ERROR_BAD_ARRAY_TYPE =
            new DynamicCommandExceptionType(c -> new LiteralMessage("Invalid array type '" + c + "'"));

    private static final int MAX_DEPTH = 512;
    /** Whole numbers with an optional b/s/l suffix. */
    private static final Pattern INTEGER = Pattern.compile("[-+]?[0-9]+[bBsSlL]?");
    /** Decimal numbers with an optional f/d suffix (no suffix and no '.'/exponent means int, see above). */
    private static final Pattern DECIMAL =
            Pattern.compile("[-+]?(?:[0-9]+\\.?[0-9]*|\\.[0-9]+)(?:[eE][-+]?[0-9]+)?[fFdD]?");

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Parses a whole SNBT text that must be a single compound. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text == null ? "" : text);
        parser.skipWhitespace();
        if (parser.peek() != '{') {
            throw ERROR_EXPECTED.create('{');
        }
        CompoundTag tag = parser.readCompound(0);
        parser.skipWhitespace();
        if (parser.pos < parser.text.length()) {
            throw ERROR_TRAILING.create();
        }
        return tag;
    }

    private static SimpleCommandExceptionType simple(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message));
    }

    // ---- reader helpers --------------------------------------------------

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private char peek(int offset) {
        int i = pos + offset;
        return i < text.length() ? text.charAt(i) : '\0';
    }

    private boolean canRead() {
        return pos < text.length();
    }

    private void skipWhitespace() {
        while (canRead() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (peek() != c || !canRead()) {
            throw ERROR_EXPECTED.create(c);
        }
        pos++;
    }

    private static boolean isBareChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readBare() {
        int start = pos;
        while (canRead() && isBareChar(text.charAt(pos))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (!canRead()) {
                break;
            }
            char e = text.charAt(pos++);
            switch (e) {
                case '\\', '"', '\'' -> sb.append(e);
                case 'n' -> sb.append('\n');
                case 't' -> sb.append('\t');
                case 'r' -> sb.append('\r');
                case 'b' -> sb.append('\b');
                case 'f' -> sb.append('\f');
                case 's' -> sb.append(' ');
                case 'u' -> {
                    if (pos + 4 > text.length()) {
                        throw ERROR_BAD_ESCAPE.create("u");
                    }
                    try {
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw ERROR_BAD_ESCAPE.create("u" + text.substring(pos, pos + 4));
                    }
                    pos += 4;
                }
                default -> throw ERROR_BAD_ESCAPE.create(e);
            }
        }
        throw ERROR_UNCLOSED_QUOTE.create();
    }

    // ---- grammar ---------------------------------------------------------

    private Tag readValue(int depth) throws CommandSyntaxException {
        skipWhitespace();
        if (depth > MAX_DEPTH) {
            throw ERROR_TOO_DEEP.create();
        }
        char c = peek();
        if (canRead() && c == '{') {
            return readCompound(depth);
        }
        if (canRead() && c == '[') {
            return readListOrArray(depth);
        }
        if (canRead() && (c == '"' || c == '\'')) {
            return StringTag.valueOf(readQuoted());
        }
        String word = readBare();
        if (word.isEmpty()) {
            throw ERROR_EXPECTED_VALUE.create();
        }
        return typeBareWord(word);
    }

    private CompoundTag readCompound(int depth) throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        if (canRead() && peek() == '}') {
            pos++;
            return tag;
        }
        while (true) {
            skipWhitespace();
            String key;
            if (canRead() && (peek() == '"' || peek() == '\'')) {
                key = readQuoted();
            } else {
                key = readBare();
                if (key.isEmpty()) {
                    throw ERROR_EXPECTED_KEY.create();
                }
            }
            expect(':');
            tag.put(key, readValue(depth + 1));
            skipWhitespace();
            if (canRead() && peek() == ',') {
                pos++;
                continue;
            }
            expect('}');
            return tag;
        }
    }

    private Tag readListOrArray(int depth) throws CommandSyntaxException {
        expect('[');
        skipWhitespace();
        if (isBareChar(peek()) && peek(1) == ';') {
            char kind = peek();
            pos += 2;
            return readArray(kind, depth);
        }
        ListTag list = new ListTag();
        skipWhitespace();
        if (canRead() && peek() == ']') {
            pos++;
            return list;
        }
        while (true) {
            Tag value = readValue(depth + 1);
            if (!list.add(value)) {
                throw ERROR_MIXED_LIST.create();
            }
            skipWhitespace();
            if (canRead() && peek() == ',') {
                pos++;
                continue;
            }
            expect(']');
            return list;
        }
    }

    private Tag readArray(char kind, int depth) throws CommandSyntaxException {
        if (kind != 'B' && kind != 'I' && kind != 'L') {
            throw ERROR_BAD_ARRAY_TYPE.create(kind);
        }
        List<NumericTag> values = new ArrayList<>();
        skipWhitespace();
        if (canRead() && peek() == ']') {
            pos++;
        } else {
            while (true) {
                Tag value = readValue(depth + 1);
                int id = value.getId();
                // Any whole-number element is taken and kept as a long with no range check, so
                // [B;300] holds 300, which NbtIo later writes as the byte 44; Minecraft's parser
                // rejects such an element.
                if (!(value instanceof NumericTag n) || id == Tag.TAG_FLOAT || id == Tag.TAG_DOUBLE) {
                    throw ERROR_BAD_ARRAY_ELEMENT.create();
                }
                values.add(n);
                skipWhitespace();
                if (canRead() && peek() == ',') {
                    pos++;
                    continue;
                }
                expect(']');
                break;
            }
        }
        long[] array = values.stream().mapToLong(NumericTag::getAsLong).toArray();
        return new ArrayTag(kind == 'B' ? Tag.TAG_BYTE_ARRAY : kind == 'I' ? Tag.TAG_INT_ARRAY : Tag.TAG_LONG_ARRAY, array);
    }

    /** Turns a bare word into a number, a true/false byte, or else a string. */
    private static Tag typeBareWord(String word) {
        if (word.equalsIgnoreCase("true")) {
            return NumericTag.ofBoolean(true);
        }
        if (word.equalsIgnoreCase("false")) {
            return NumericTag.ofBoolean(false);
        }
        Tag special = specialFloatingPoint(word);
        if (special != null) {
            return special;
        }
        try {
            if (INTEGER.matcher(word).matches()) {
                char last = Character.toLowerCase(word.charAt(word.length() - 1));
                String digits = Character.isDigit(last) ? word : word.substring(0, word.length() - 1);
                switch (last) {
                    case 'b':
                        return NumericTag.ofByte(Byte.parseByte(digits));
                    case 's':
                        return NumericTag.ofShort(Short.parseShort(digits));
                    case 'l':
                        return NumericTag.ofLong(Long.parseLong(digits));
                    default:
                        return NumericTag.ofInt(Integer.parseInt(digits));
                }
            }
            if (DECIMAL.matcher(word).matches()) {
                char last = Character.toLowerCase(word.charAt(word.length() - 1));
                if (last == 'f') {
                    return NumericTag.ofFloat(Float.parseFloat(word.substring(0, word.length() - 1)));
                }
                String digits = last == 'd' ? word.substring(0, word.length() - 1) : word;
                return NumericTag.ofDouble(Double.parseDouble(digits));
            }
        } catch (NumberFormatException outOfRange) {
            // a number that does not fit its type stays a string
        }
        return StringTag.valueOf(word);
    }

    /** NaN and infinities as written by NumericTag.toString(), e.g. "NaNf", "-Infinityd". */
    private static Tag specialFloatingPoint(String word) {
        if (word.length() < 4) {
            return null;
        }
        char last = Character.toLowerCase(word.charAt(word.length() - 1));
        if (last != 'f' && last != 'd') {
            return null;
        }
        String body = word.substring(0, word.length() - 1);
        double value;
        switch (body) {
            case "NaN" -> value = Double.NaN;
            case "Infinity", "+Infinity" -> value = Double.POSITIVE_INFINITY;
            case "-Infinity" -> value = Double.NEGATIVE_INFINITY;
            default -> {
                return null;
            }
        }
        return last == 'f' ? NumericTag.ofFloat((float) value) : NumericTag.ofDouble(value);
    }
}
