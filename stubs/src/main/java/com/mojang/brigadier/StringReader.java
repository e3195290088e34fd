// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier;

import java.util.function.Function;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** A text with a movable cursor, plus readers for the small value kinds commands use. */
public class StringReader implements ImmutableStringReader {
    private final String text;
    private int cursor;

    public StringReader(String text) { this.text = text; }

    @Override
    public String getString() { return text; }

    @Override
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return text.substring(cursor); }

    @Override
    public boolean canRead() { return cursor < text.length(); }
    public char peek() { return text.charAt(cursor); }
    public char read() { return text.charAt(cursor++); }
    public void skip() { cursor++; }

    public static boolean isAllowedInUnquotedString(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** An error pointing at {@code at} in this text. */
    private CommandSyntaxException failAt(int at, String message) {
        cursor = at;
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(this);
    }

    /** Reads the number characters (digits, '.', '-') at the cursor and converts them. */
    private <N> N readNumber(String kind, Function<String, N> convert) throws CommandSyntaxException {
        int from = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) cursor++;
        String digits = text.substring(from, cursor);
        if (digits.isEmpty()) throw failAt(from, "Expected " + kind);
        try {
            return convert.apply(digits);
        } catch (NumberFormatException e) {
            throw failAt(from, "Invalid " + kind + " '" + digits + "'");
        }
    }

    public int readInt() throws CommandSyntaxException { return readNumber("integer", Integer::parseInt); }
    public double readDouble() throws CommandSyntaxException { return readNumber("double", Double::parseDouble); }

    public boolean readBoolean() throws CommandSyntaxException {
        int from = cursor;
        // Reads only an unquoted word, unlike Brigadier, whose readBoolean also takes a quoted
        // string; a quoted true gives "Expected bool" here.
        String word = readUnquotedString();
        if (word.isEmpty()) throw failAt(from, "Expected bool");
        if (word.equals("true")) return true;
        if (word.equals("false")) return false;
        throw failAt(from, "Invalid bool, expected true or false but found '" + word + "'");
    }

    public String readUnquotedString() {
        int from = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return text.substring(from, cursor);
    }
}
