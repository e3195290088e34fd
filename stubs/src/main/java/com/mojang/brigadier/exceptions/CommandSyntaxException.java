// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * A command the user typed could not be understood or run. The message is the error text,
 * followed by " (at position N)" when the place in the typed text is known.
 */
public class CommandSyntaxException extends Exception {
    private final Message rawMessage;
    private final int cursor;

    /** The type only says what kind of error this is; the message carries all the text. */
    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString());
        this.rawMessage = message;
        this.cursor = input == null ? -1 : cursor;
    }

    @Override
    public String getMessage() {
        String text = rawMessage.getString();
        return cursor < 0 ? text : text + " (at position " + cursor + ")";
    }

    /** These are ordinary user errors, so no stack trace is recorded. */
    @Override
    public synchronized Throwable fillInStackTrace() { return this; }
}
