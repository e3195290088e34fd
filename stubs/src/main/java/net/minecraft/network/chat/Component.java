// Stand-in for Minecraft's chat component, written for this project's stand-in server.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    /** The text of this component followed by that of its siblings. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();
}
