// Stand-in for Minecraft's chat hover event, written for this project's stand-in server.
package net.minecraft.network.chat;

import net.minecraft.world.item.ItemStack;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }
    public Object getValue() { return value; }

    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
        public static final Action<ItemStackInfo> SHOW_ITEM = new Action<>();
    }

    /** The item shown on hover; a copy, so later changes to the stack do not show. */
    public static class ItemStackInfo {
        private final ItemStack stack;

        public ItemStackInfo(ItemStack stack) { this.stack = stack.copy(); }

        public ItemStack getItemStack() { return stack; }
    }
}
