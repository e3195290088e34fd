// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier;

/** Read-only view of a text and a position in it. */
public interface ImmutableStringReader {
    String getString();
    int getCursor();
    boolean canRead();
}
