// Stand-in for Minecraft's sign text, written for this project's stand-in server.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

/** Four lines; setMessage returns a changed copy. */
public final class SignText {
    private final Component[] messages;

    public SignText() { this(new Component[] {Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")}); }

    private SignText(Component[] messages) { this.messages = messages; }

    public Component getMessage(int line, boolean filtered) { return messages[line]; }

    public SignText setMessage(int line, Component message) {
        Component[] changed = messages.clone();
        changed[line] = message;
        return new SignText(changed);
    }
}
