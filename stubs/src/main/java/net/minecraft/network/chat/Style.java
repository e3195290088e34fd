// Stand-in for Minecraft's chat style, written for this project's stand-in server.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null);

    /**
     * Any format, bold included, becomes the colour; Minecraft keeps only colour formats.
     */
    public Style withColor(ChatFormatting color) { return new Style(color, underlined, clickEvent, hoverEvent); }
    public Style withUnderlined(Boolean underlined) { return new Style(color, underlined, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, underlined, clickEvent, hoverEvent); }
    public Style withHoverEvent(HoverEvent hoverEvent) { return new Style(color, underlined, clickEvent, hoverEvent); }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
}
