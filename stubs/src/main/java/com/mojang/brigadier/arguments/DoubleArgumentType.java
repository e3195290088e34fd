// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A decimal number within optional bounds. */
public class DoubleArgumentType implements ArgumentType<Double> {
    private final Double low;
    private final Double high;

    private DoubleArgumentType(double low, double high) {
        this.low = low;
        this.high = high;
    }

    public static DoubleArgumentType doubleArg(double min) { return doubleArg(min, Double.MAX_VALUE); }
    public static DoubleArgumentType doubleArg(double min, double max) { return new DoubleArgumentType(min, max); }
    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Bounds are checked with Double.compareTo, so doubleArg(0) rejects "-0" here, while
        // Brigadier's plain < comparison accepts it.
        return NumberBounds.within(reader, start, "Double", reader.readDouble(), low, high);
    }
}
