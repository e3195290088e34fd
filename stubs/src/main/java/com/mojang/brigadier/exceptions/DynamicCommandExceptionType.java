// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.exceptions;

import java.util.function.Function;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

/** An error whose text is made from one value. */
public class DynamicCommandExceptionType implements CommandExceptionType {
    private final Function<Object, Message> describe;

    public DynamicCommandExceptionType(Function<Object, Message> describe) { this.describe = describe; }
    public CommandSyntaxException create(Object value) { return new CommandSyntaxException(this, describe.apply(value)); }

    public CommandSyntaxException createWithContext(ImmutableStringReader reader, Object value) {
        return new CommandSyntaxException(this, describe.apply(value), reader.getString(), reader.getCursor());
    }
}
