// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.suggestion;

/** One completion offered for the word being typed. */
public record Suggestion(String text) {
    public String getText() { return text; }
}
