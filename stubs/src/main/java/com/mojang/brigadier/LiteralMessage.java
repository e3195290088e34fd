// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier;

/** A message holding fixed text. */
public class LiteralMessage implements Message {
    private final String text;

    public LiteralMessage(String text) { this.text = text; }

    @Override
    public String getString() { return text; }
}
