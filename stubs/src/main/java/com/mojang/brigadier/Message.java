// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier;

/** A piece of text shown to the user, such as an error message. */
public interface Message {
    String getString();
}
