// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.exceptions;

/** Marks a kind of command error; each kind makes its own exceptions. */
public interface CommandExceptionType {
}
