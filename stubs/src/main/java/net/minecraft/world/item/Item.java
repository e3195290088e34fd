// Stand-in for Minecraft's item kind, written for this project's stand-in server.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft, names come from the registry path rather than a translation key.
 */
public class Item {
    private final int maxStackSize;

    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** "oak_log" reads "Oak Log". */
    public Component getName(ItemStack stack) {
        StringBuilder name = new StringBuilder();
        for (String word : BuiltInRegistries.ITEM.getKey(this).getPath().split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
