// Stand-in for Minecraft's registry access, written for this project's stand-in server.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
