// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier;

/**
 * What {@link CommandDispatcher#parse} hands back: the typed text and who typed it. The dispatcher
 * does the actual matching when the result is executed or asked for suggestions.
 */
public class ParseResults<S> {
    private final String text;
    private final S source;

    ParseResults(String text, S source) {
        this.text = text;
        this.source = source;
    }

    String text() { return text; }
    S source() { return source; }
}
