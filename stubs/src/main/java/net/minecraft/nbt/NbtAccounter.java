// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

/** Size accounting for NBT reads. This stand-in keeps no limit; it is a marker object. */
public final class NbtAccounter {
    private static final NbtAccounter UNLIMITED = new NbtAccounter();

    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return UNLIMITED;
    }
}
