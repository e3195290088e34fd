// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A whole number within optional bounds. */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private final Integer low;
    private final Integer high;

    private IntegerArgumentType(int low, int high) {
        this.low = low;
        this.high = high;
    }

    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // The range error has Brigadier's text but a new exception type, not Brigadier's shared
        // built-in too-low or too-high type.
        return NumberBounds.within(reader, start, "Integer", reader.readInt(), low, high);
    }
}
