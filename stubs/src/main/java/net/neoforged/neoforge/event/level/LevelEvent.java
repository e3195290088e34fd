// Stand-in for NeoForge's event, written for this project's stand-in server.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    /** Posted when a level is unloaded, at server stop. */
    public static class Unload extends LevelEvent {
        public Unload(Level level) { super(level); }
    }
}
