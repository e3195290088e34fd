// Stand-in for Minecraft's registry lookup, written for this project's stand-in server.
package net.minecraft.core;

public interface HolderLookup {
    /** What item and data (de)serialisation is given; the stand-in's registries are global. */
    interface Provider {}
}
