// Stand-in for Minecraft's NBT classes, written for this project's stand-in server.
package net.minecraft.nbt;

/** Common base of the six number tags. */
public abstract class NumericTag implements Tag {
    NumericTag() {
    }

    public abstract byte getAsByte();

    public abstract short getAsShort();

    public abstract int getAsInt();

    public abstract long getAsLong();

    public abstract float getAsFloat();

    public abstract double getAsDouble();

    public abstract Number getAsNumber();

    @Override
    public NumericTag copy() {
        return this; // immutable
    }
}
