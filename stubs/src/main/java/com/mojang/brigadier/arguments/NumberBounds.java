// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** The "must not be less/more than" check shared by the number arguments. */
final class NumberBounds {
    private NumberBounds() {}

    /** Returns the value when it is within low..high, else throws an error pointing at start. */
    static <N extends Comparable<N>> N within(StringReader reader, int start, String kind, N value, N low, N high)
            throws CommandSyntaxException {
        String problem = value.compareTo(low) < 0 ? "less than " + low : value.compareTo(high) > 0 ? "more than " + high : null;
        if (problem == null) return value;
        reader.setCursor(start);
        String text = kind + " must not be " + problem + ", found " + value;
        throw new SimpleCommandExceptionType(new LiteralMessage(text)).createWithContext(reader);
    }
}
