// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Text: one unquoted word, or everything to the end of the line. */
public class StringArgumentType implements ArgumentType<String> {
    private enum Extent { WORD, REST }

    private final Extent extent;

    private StringArgumentType(Extent extent) { this.extent = extent; }
    public static StringArgumentType word() { return new StringArgumentType(Extent.WORD); }
    public static StringArgumentType greedyString() { return new StringArgumentType(Extent.REST); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (extent) {
            case WORD:
                return reader.readUnquotedString();
            default:
                String rest = reader.getRemaining();
                reader.setCursor(reader.getString().length());
                return rest;
        }
    }
}
