// Stand-in for NeoForge's event, written for this project's stand-in server.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted before a mob enters the level. */
public class FinalizeSpawnEvent extends Event implements ICancellableEvent {
    private final Mob entity;
    private final MobSpawnType spawnType;

    public FinalizeSpawnEvent(Mob entity, MobSpawnType spawnType) {
        this.entity = entity;
        this.spawnType = spawnType;
    }

    public Mob getEntity() { return entity; }
    public MobSpawnType getSpawnType() { return spawnType; }
}
